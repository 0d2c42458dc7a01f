/*
 * Shows a tabbed pager of player statistics for one league given by LIGA_TAG, with a yellow cards
 * tab only for "liga1". onCreate numbers the tabs in order, and onViewCreated passes them with the
 * tag to the adapter.
 */
package com.renretia.apps.footballplus.fragments;

import android.os.Bundle;
import android.view.View;

import com.renretia.apps.footballplus.R;
import com.renretia.apps.footballplus.navigation.ViewPagerAdapterTopScorer;
import com.renretia.apps.footballplus.sliding.ViewPagerItem;

public class ViewPagerTopScorerFragment extends ViewPagerBaseFragment {
	private String _ligaTag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_ligaTag = getArguments().getString("LIGA_TAG", "");
		_tabs.add(new ViewPagerItem(0, getString(R.string.tab_topscorers), "", ""));
		// i holds the next free position, so later tabs follow on without gaps: "liga1" yields
		// positions 0 to 4, and any other tag yields 0 to 3.
		int i = 1;
		if (_ligaTag.equals("liga1")) {
			_tabs.add(new ViewPagerItem(1, getString(R.string.tab_yellowcards), "", ""));
			i = 2;
		}
		_tabs.add(new ViewPagerItem(i++, getString(R.string.tab_redcards), "", ""));
		_tabs.add(new ViewPagerItem(i++, getString(R.string.tab_penalty), "", ""));
		_tabs.add(new ViewPagerItem(i++, getString(R.string.tab_missedpenalty), "", ""));
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		_viewPagerAdapter = new ViewPagerAdapterTopScorer(getChildFragmentManager(), _tabs, _ligaTag);
		// Size minus one keeps every tab alive, e.g. 4 for five tabs.
		_viewPager.setOffscreenPageLimit(_tabs.size() - 1);
		_viewPager.setAdapter(_viewPagerAdapter);

		_slidingTabLayout = view.findViewById(R.id.tabs);
		_slidingTabLayout.setBackgroundResource(R.color.primary);
		_slidingTabLayout.setViewPager(_viewPager);
		_slidingTabLayout.setActivity(getActivity());
	}
}
