/*
 * Tab host for one league, whose tag comes from the LIGA_TAG argument. onCreate builds seven tabs,
 * and onViewCreated hands them to ViewPagerAdapterLigaExtended and the sliding tab strip. The
 * opening tab is GOTO_TAB, or, when that is 0, the tab last saved for this league tag. onPause
 * stores the current tab under SETTING_LAST_TAB plus the tag, so each league keeps its own choice.
 */
package com.renretia.apps.footballplus.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.renretia.apps.footballplus.R;
import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.navigation.ViewPagerAdapterLigaExtended;
import com.renretia.apps.footballplus.sliding.SlidingTabLayout;
import com.renretia.apps.footballplus.sliding.ViewPagerItem;

public class ViewPagerLigaExtendedFragment extends ViewPagerBaseFragment {

    private String _ligaTag; 
    private int _gotoTab;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);

        // get argument
        Bundle args = getArguments();
        // A missing tag becomes empty, so every fragment without a tag shares the single key
        // SETTING_LAST_TAB.
        _ligaTag = args.getString("LIGA_TAG", "");
        _gotoTab = args.getInt("GOTO_TAB", 0);

        // add tabs
        _tabs.add(new ViewPagerItem(0, getString(R.string.tab_live), "2", ""));
        _tabs.add(new ViewPagerItem(1, getString(R.string.tab_standings), "8", ""));
        _tabs.add(new ViewPagerItem(2, getString(R.string.tab_standings), "8", ""));
        _tabs.add(new ViewPagerItem(3, getString(R.string.tab_schedule), "3", ""));
        _tabs.add(new ViewPagerItem(4, getString(R.string.tab_standings), "8", ""));
        _tabs.add(new ViewPagerItem(5, getString(R.string.tab_standings), "8", ""));
        // The seventh tab's title depends on the tag: liga1 gets tab_relegation_supercup, and any
        // other tag gets tab_relegation.
        if (_ligaTag.equals("liga1")) {
            
            _tabs.add(new ViewPagerItem(3, getString(R.string.tab_relegation_supercup), "73", ""));            
        } else {
            
            _tabs.add(new ViewPagerItem(3, getString(R.string.tab_relegation), "73", ""));
        }

        // get last choosed tab if exists
        if (_gotoTab == 0) {
            
            // A GOTO_TAB of 0 looks the same as a missing argument, so an explicit request for the
            // first tab also falls back to the saved tab.
            _gotoTab = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt(SETTING_LAST_TAB + _ligaTag, 0);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // init viewpager adapter
        _viewPagerAdapter = new ViewPagerAdapterLigaExtended(getChildFragmentManager(), _tabs, _ligaTag);
        // With seven tabs the limit is 6, so every page stays alive and switching tabs does not
        // recreate them.
        _viewPager.setOffscreenPageLimit(_tabs.size() - 1);
        _viewPager.setAdapter(_viewPagerAdapter);

        // sliding tabs
        _slidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.tabs);
        _slidingTabLayout.setBackgroundResource(R.color.primary);
        _slidingTabLayout.setViewPager(_viewPager);
        _slidingTabLayout.setActivity(getActivity());

        // set sliding tab event listener
        _slidingTabLayout.setSlidingTabEventListener(new SlidingTabLayout.SlidingTabEventListener() {

            // Empty listener, so a tab change triggers nothing here.
            @Override
            public void onTabChanged(int newPosition) {
            }
        });

        // select last tab if exists
        setCurrentTab(_gotoTab);
    }

    @Override
    public void onPause() {

        super.onPause();
        
        try {

            // save tab
            int currentTab = getCurrentTab();            

            // save
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
            // The key is the constant joined to the tag; for example, the tag liga1 gives
            // "SETTING_LAST_TABliga1".
            editor.putInt(SETTING_LAST_TAB + _ligaTag, currentTab);
            // commit writes synchronously, so the tab is stored before onPause returns.
            editor.commit();
            
        } catch (Exception ex) {
            
            Globals.log(ex);
        }        
    }   
}
