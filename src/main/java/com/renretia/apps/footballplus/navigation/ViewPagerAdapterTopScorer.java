package com.renretia.apps.footballplus.navigation;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.renretia.apps.footballplus.fragments.TeamCounterFragment;
import com.renretia.apps.footballplus.fragments.TopScorerFragment;
import com.renretia.apps.footballplus.sliding.ViewPagerItem;

import java.util.List;

/**
 * Statistics of a league: top scorers, then team counters for yellow cards (liga1 only), red
 * cards, penalties and missed penalties.
 */
public class ViewPagerAdapterTopScorer extends ViewPagerAdapterBase {

    private static final String[] COUNTERS_WITH_YELLOW = {"14", "15", "16", "17"};
    private static final String[] COUNTERS = {"15", "16", "17"};

    private final String _ligaTag;

    public ViewPagerAdapterTopScorer(FragmentManager fm, List<ViewPagerItem> tabs, String ligaTag) {
        super(fm, tabs);
        _ligaTag = ligaTag;
    }

    @Override
    protected Fragment createFragment(int position, ViewPagerItem tab) {
        if (position == 0)
            return new TopScorerFragment();
        return new TeamCounterFragment();
    }

    /**
     * The top scorer tab gets no game type, so it loads the league's statistics without a
     * filter. Each counter tab gets its counter package by position.
     */
    @Override
    protected Bundle createArguments(int position, ViewPagerItem tab) {
        Bundle bundle = super.createArguments(position, tab);

        if (position > 0) {
            String[] counters = "liga1".equals(_ligaTag) ? COUNTERS_WITH_YELLOW : COUNTERS;
            if (position - 1 < counters.length)
                bundle.putString("PACKAGE_ID", counters[position - 1]);
        }

        return bundle;
    }
}
