/*
 * Builds the argument bundles for a pager whose tabs all belong to one group. The base class
 * supplies each tab's package id and extras, and this adapter adds the same game and match type to
 * every tab.
 */
package com.renretia.apps.footballplus.navigation;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.NotificationFavorites;
import com.renretia.apps.footballplus.sliding.ViewPagerItem;

import java.util.List;

/**
 * Matches (65) and table (66) of one group; every tab gets the same match and game type.
 */
public class ViewPagerAdapterLiveAndGroup extends ViewPagerAdapterBase {

    private final NotificationFavorites.MATCH_TYPE _matchType;
    private final Globals.GAME_TYPE _gameType;

    public ViewPagerAdapterLiveAndGroup(FragmentManager fm, List<ViewPagerItem> tabs, NotificationFavorites.MATCH_TYPE matchType, Globals.GAME_TYPE gameType) {
        super(fm, tabs);
        _matchType = matchType;
        _gameType = gameType;
    }

    @Override
    protected Bundle createArguments(int position, ViewPagerItem tab) {
        Bundle bundle = super.createArguments(position, tab);
        // putTypes skips a null type, so a page built with a null type gets no GAME_TYPE or
        // MATCH_TYPE key for it.
        putTypes(bundle, _gameType, _matchType);
        return bundle;
    }
}
