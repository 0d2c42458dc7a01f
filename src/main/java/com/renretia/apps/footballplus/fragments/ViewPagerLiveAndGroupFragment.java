/*
 * Shows a two-page tabbed pager for one league, given by the LIGA_TAG argument: a live page and a
 * standings page. onCreate builds the tab list that onViewCreated later hands to the adapter, so
 * the list is complete before the pager exists. onPause stores the selected tab under a key that
 * includes the league tag.
 */
package com.renretia.apps.footballplus.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.renretia.apps.footballplus.R;
import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.NotificationFavorites;
import com.renretia.apps.footballplus.navigation.ViewPagerAdapterLiveAndGroup;
import com.renretia.apps.footballplus.sliding.SlidingTabLayout;
import com.renretia.apps.footballplus.sliding.ViewPagerItem;

public class ViewPagerLiveAndGroupFragment extends ViewPagerBaseFragment {
	private String _ligaTag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_ligaTag = getArguments().getString("LIGA_TAG", "");
		// Both tabs share the same parameter string, which differs only by the league tag; with no
		// tag the string ends at "idg=".
		_tabs.add(new ViewPagerItem(0, getString(R.string.tab_live), "65", "gt=15&idg=" + _ligaTag));
		_tabs.add(new ViewPagerItem(1, getString(R.string.tab_standings), "66", "gt=15&idg=" + _ligaTag));
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		_viewPagerAdapter = new ViewPagerAdapterLiveAndGroup(getChildFragmentManager(), _tabs, NotificationFavorites.MATCH_TYPE.INTERNATIONAL, Globals.GAME_TYPE.INTERNATIONAL);
		// With two tabs this is 1, so the page not on screen is kept alive too.
		_viewPager.setOffscreenPageLimit(_tabs.size() - 1);
		_viewPager.setAdapter(_viewPagerAdapter);

		_slidingTabLayout = view.findViewById(R.id.tabs);
		_slidingTabLayout.setBackgroundResource(R.color.primary);
		_slidingTabLayout.setViewPager(_viewPager);
		_slidingTabLayout.setActivity(getActivity());
		_slidingTabLayout.setSlidingTabEventListener(new SlidingTabLayout.SlidingTabEventListener() {
			@Override
			public void onTabChanged(int newPageNumber) {
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();

		try {
			// Save the current page
			int currentTab = getCurrentTab();

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			SharedPreferences.Editor editor = prefs.edit();
			// Keying by tag keeps one saved tab per league, e.g. tag "liga1" gives the key
			// "SETTING_LAST_TABliga1".
			editor.putInt("SETTING_LAST_TAB" + _ligaTag, currentTab);
			editor.commit();
		} catch (Exception ex) {
			Globals.log(ex);
		}
	}
}
