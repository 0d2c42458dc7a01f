package com.renretia.apps.footballplus.navigation;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.renretia.apps.footballplus.fragments.GroupsFragment;
import com.renretia.apps.footballplus.fragments.LiveFragment;
import com.renretia.apps.footballplus.fragments.ScheduleFragment;
import com.renretia.apps.footballplus.fragments.SpinnerFragment;
import com.renretia.apps.footballplus.fragments.StandingFragment;
import com.renretia.apps.footballplus.fragments.TopScorerFragment;
import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.NotificationFavorites;
import com.renretia.apps.footballplus.sliding.ViewPagerItem;

import java.util.List;

/**
 * Pager adapter over a list of tabs. It keeps the legacy user-visible-hint behaviour, so a tab's
 * fragment refreshes itself through setUserVisibleHint when it becomes the shown page, and it
 * remembers the live fragment of each tab for getFragment.
 */
public abstract class ViewPagerAdapterBase extends FragmentPagerAdapter {

    protected final List<ViewPagerItem> _tabs;
    private final SparseArray<Fragment> _fragments = new SparseArray<>();

    @SuppressWarnings("deprecation")
    public ViewPagerAdapterBase(FragmentManager fm, List<ViewPagerItem> tabs) {
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        _tabs = tabs;
    }

    @Override
    public int getCount() {
        return _tabs == null ? 0 : _tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return _tabs.get(position).getTitle();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // A fragment restored by the fragment manager comes back here too, so the map always
        // holds the instance actually shown.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        _fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        _fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * The fragment currently living for a tab, or null when the tab has none.
     */
    public Fragment getFragment(int position) {
        return _fragments.get(position);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        ViewPagerItem tab = _tabs.get(position);
        Fragment fragment = createFragment(position, tab);
        fragment.setArguments(createArguments(position, tab));
        return fragment;
    }

    /**
     * The page for a tab, chosen by the package the tab loads.
     */
    protected Fragment createFragment(int position, ViewPagerItem tab) {
        switch (tab.getPackageId()) {
            case "8":
            case "66":
                return new StandingFragment();
            case "3":
                return new ScheduleFragment();
            case "62":
            case "72":
                return new SpinnerFragment();
            case "63":
                return new GroupsFragment();
            case "4":
                return new TopScorerFragment();
            default:
                // "2", "65" and "73" are match lists; LiveFragment itself falls back to "2" for an
                // empty package id.
                return new LiveFragment();
        }
    }

    /**
     * Arguments every tab page reads: the tab's package id and extras. Subclasses add the game
     * and match types of their competition.
     */
    protected Bundle createArguments(int position, ViewPagerItem tab) {
        Bundle bundle = new Bundle();
        bundle.putString("PACKAGE_ID", tab.getPackageId());
        bundle.putString("EXTRAS", tab.getExtras());
        return bundle;
    }

    protected static void putTypes(Bundle bundle, Globals.GAME_TYPE gameType, NotificationFavorites.MATCH_TYPE matchType) {
        if (gameType != null)
            bundle.putInt("GAME_TYPE", gameType.getIntValue());
        if (matchType != null)
            bundle.putInt("MATCH_TYPE", matchType.getIntValue());
    }
}
