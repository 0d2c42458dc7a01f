/*
 * Base for fragments that show tabs in a ViewPager. It inflates the shared pager layout, sets up
 * ad banners next to the pager, and forwards refresh to the fragment on the selected tab.
 * Subclasses fill _tabs in onCreate and set _viewPagerAdapter and _slidingTabLayout in
 * onViewCreated, after onCreateView has found _viewPager. Until those are set, refresh and the tab
 * helpers do nothing or return defaults.
 */
package com.renretia.apps.footballplus.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.renretia.apps.footballplus.R;
import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.navigation.ViewPagerAdapterBase;
import com.renretia.apps.footballplus.sliding.SlidingTabLayout;
import com.renretia.apps.footballplus.sliding.ViewPagerItem;

import java.util.ArrayList;
import java.util.List;

public abstract class ViewPagerBaseFragment extends BaseFragment {

    // view
    private View _viewPagerView;
    protected ViewPager _viewPager;
    protected SlidingTabLayout _slidingTabLayout;

    // objects
    protected List<ViewPagerItem> _tabs = new ArrayList<>();
    /**
     * Null until a subclass sets it, and refresh does nothing while it is null.
     */
    protected ViewPagerAdapterBase _viewPagerAdapter;

    // setting
    protected final String SETTING_LAST_TAB = "SETTING_LAST_TAB";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {

            // If inflation or the ad setup throws, the exception is logged and whatever
            // _viewPagerView holds is returned, which may be null.
            _viewPagerView = inflater.inflate(R.layout.viewpager_fragment, container, false);
            
            // view pager
            _viewPager = (ViewPager) _viewPagerView.findViewById(R.id.viewPager);

            // ads

            // find layout
            View parent = (View) _viewPager.getParent();

            // ads sandwich
            setupBannersWithSandwich(((LinearLayout) parent.findViewById(R.id.ad)));

        } catch (Exception ex) {

            Globals.log(ex);
        }

        return _viewPagerView;
    }

    @Override
    public void refresh(boolean fromCache) {

        try {

            // Whatever fromCache is, the current tab's fragment is refreshed with refresh(false).
            if (_viewPagerAdapter != null) {

                // The position comes from the sliding tab layout, not from the pager. A null
                // fragment, or one that is not a BaseFragment, is skipped.
                Fragment fragment = _viewPagerAdapter.getFragment(_slidingTabLayout.getCurrentPosition());
                if ((fragment != null) && (fragment instanceof BaseFragment)) {
                    
                    ((BaseFragment) fragment).refresh(false);
                }
            }

        } catch (Exception ex) {

            Globals.log(ex);
        }
    }

    /*
     * current tab
     */
    protected int getCurrentTab() {
        
        // Returns 0 before the view exists, the same value as the first tab.
        if (_viewPager != null) {
            return _viewPager.getCurrentItem();
        } else {
            return 0;
        }
    }

    public void setCurrentTab(int tab) {
        try {

            // Only indices below the tab count are applied, so a value that is too large leaves
            // the pager where it is. A negative value passes this check and is left to ViewPager.
            if ((_viewPager != null) && (_tabs.size() > tab)) {

                _viewPager.setCurrentItem(tab);
            }

        } catch (Exception ex) {

            Globals.log(ex);
        }
    }

}
