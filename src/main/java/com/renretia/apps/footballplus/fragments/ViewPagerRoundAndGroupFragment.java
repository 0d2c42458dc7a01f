/*
 * Shows a tabbed pager for a cup or European competition, chosen by the integer NAVIGATION_TYPE
 * argument. onCreate picks the tab set from that type, and onViewCreated picks a matching adapter
 * game type and match type from the same field, so both methods must agree on the type branches. A
 * cup with groups gets two tabs, and every other type gets three.
 */
package com.renretia.apps.footballplus.fragments;

import android.os.Bundle;
import android.view.View;

import com.renretia.apps.footballplus.R;
import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.NotificationFavorites;
import com.renretia.apps.footballplus.navigation.NavigationAdapter;
import com.renretia.apps.footballplus.navigation.ViewPagerAdapterRoundAndGroup;
import com.renretia.apps.footballplus.sliding.ViewPagerItem;

public class ViewPagerRoundAndGroupFragment extends ViewPagerBaseFragment {
	private NavigationAdapter.NavigationType _navigationType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception here is only logged, so the tab list may stay empty or partly filled and
		// _navigationType may stay null.
		try {
			_navigationType = NavigationAdapter.NavigationType.fromKey(getArguments().getInt("NAVIGATION_TYPE"));

			if (_navigationType == NavigationAdapter.NavigationType.CUP_WITH_GROUPS) {
				_tabs.add(new ViewPagerItem(0, getString(R.string.spinnerRound), "72", ""));
				_tabs.add(new ViewPagerItem(1, getString(R.string.txtGroup), "63", "gt=11&tbn=cupgroups"));
			} else {
				// EL_LIVE and UECL_LIVE ask for their own game type, all remaining types for "&gt=6".
				String gt = "&gt=6";
				if (_navigationType == NavigationAdapter.NavigationType.EL_LIVE) {
					gt = "&gt=5";
				} else if (_navigationType == NavigationAdapter.NavigationType.UECL_LIVE) {
					gt = "&gt=20";
				}

				// The group and top scorer tabs share the same gt parameter, while the round tab
				// gets none.
				_tabs.add(new ViewPagerItem(0, getString(R.string.spinnerRound), "62", ""));
				_tabs.add(new ViewPagerItem(1, getString(R.string.txtGroup), "63", gt));
				_tabs.add(new ViewPagerItem(2, getString(R.string.tab_topscorers), "4", gt));
			}
		} catch (Exception ex) {
			Globals.log(ex);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		// A null or unlisted type falls through to the final else and is shown with the CL game
		// type.
		if (_navigationType == NavigationAdapter.NavigationType.CUP_WITH_GROUPS) {
			// This adapter takes the game type before the match type, the reverse of the argument
			// order used by the live-and-group adapter.
			_viewPagerAdapter = new ViewPagerAdapterRoundAndGroup(getChildFragmentManager(), _tabs, Globals.GAME_TYPE.CUP_WITH_GROUPS, NotificationFavorites.MATCH_TYPE.CUP);
		} else if (_navigationType == NavigationAdapter.NavigationType.EL_LIVE) {
			_viewPagerAdapter = new ViewPagerAdapterRoundAndGroup(getChildFragmentManager(), _tabs, Globals.GAME_TYPE.EL, NotificationFavorites.MATCH_TYPE.CLEL);
		} else if (_navigationType == NavigationAdapter.NavigationType.UECL_LIVE) {
			_viewPagerAdapter = new ViewPagerAdapterRoundAndGroup(getChildFragmentManager(), _tabs, Globals.GAME_TYPE.UECL, NotificationFavorites.MATCH_TYPE.CLEL);
		} else {
			_viewPagerAdapter = new ViewPagerAdapterRoundAndGroup(getChildFragmentManager(), _tabs, Globals.GAME_TYPE.CL, NotificationFavorites.MATCH_TYPE.CLEL);
		}

		// A limit of 2 keeps every page alive for both the two-tab and the three-tab layouts.
		_viewPager.setOffscreenPageLimit(2);
		_viewPager.setAdapter(_viewPagerAdapter);

		_slidingTabLayout = view.findViewById(R.id.tabs);
		_slidingTabLayout.setBackgroundResource(R.color.primary);
		_slidingTabLayout.setViewPager(_viewPager);
		_slidingTabLayout.setActivity(getActivity());
		_slidingTabLayout.setSlidingTabEventListener(position -> {
		});
	}
}
