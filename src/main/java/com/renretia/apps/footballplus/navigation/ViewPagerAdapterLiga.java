package com.renretia.apps.footballplus.navigation;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.NotificationFavorites;
import com.renretia.apps.footballplus.sliding.ViewPagerItem;

import java.util.List;

/**
 * League tabs: live (2), table (8), schedule (3) and relegation/supercup (73). The relegation tab
 * gets the RELEGATION game type, so LiveFragment builds its game-type filter from the liga tag.
 */
public class ViewPagerAdapterLiga extends ViewPagerAdapterBase {

    protected final String _ligaTag;

    public ViewPagerAdapterLiga(FragmentManager fm, List<ViewPagerItem> tabs, String ligaTag) {
        super(fm, tabs);
        _ligaTag = ligaTag;
    }

    @Override
    protected Bundle createArguments(int position, ViewPagerItem tab) {
        Bundle bundle = super.createArguments(position, tab);
        bundle.putString("LIGA_TAG", _ligaTag);

        if (tab.getPackageId().equals("73"))
            putTypes(bundle, Globals.GAME_TYPE.RELEGATION, NotificationFavorites.MATCH_TYPE.LIGA);
        else
            putTypes(bundle, Globals.GAME_TYPE.LIGA, NotificationFavorites.MATCH_TYPE.LIGA);

        return bundle;
    }
}
