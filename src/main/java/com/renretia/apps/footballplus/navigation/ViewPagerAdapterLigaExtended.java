package com.renretia.apps.footballplus.navigation;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.renretia.apps.footballplus.sliding.ViewPagerItem;

import java.util.List;

/**
 * League tabs with four tables: the full table, home games only, away games only and half-time
 * scores, at tab positions 1, 2, 4 and 5.
 */
public class ViewPagerAdapterLigaExtended extends ViewPagerAdapterLiga {

    public ViewPagerAdapterLigaExtended(FragmentManager fm, List<ViewPagerItem> tabs, String ligaTag) {
        super(fm, tabs, ligaTag);
    }

    @Override
    protected Bundle createArguments(int position, ViewPagerItem tab) {
        Bundle bundle = super.createArguments(position, tab);

        if (tab.getPackageId().equals("8")) {
            String standingExtra = "";
            if (position == 2)
                standingExtra = "home";
            else if (position == 4)
                standingExtra = "away";
            else if (position == 5)
                standingExtra = "ht";
            bundle.putString("STANDING_EXTRA", standingExtra);
        }

        return bundle;
    }
}
