package com.renretia.apps.footballplus.navigation;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.NotificationFavorites;
import com.renretia.apps.footballplus.sliding.ViewPagerItem;

import java.util.List;

/**
 * Rounds (62 or 72), groups (63) and top scorers (4) of a cup or European competition; every tab
 * gets the competition's game and match type.
 */
public class ViewPagerAdapterRoundAndGroup extends ViewPagerAdapterBase {

    private final Globals.GAME_TYPE _gameType;
    private final NotificationFavorites.MATCH_TYPE _matchType;

    public ViewPagerAdapterRoundAndGroup(FragmentManager fm, List<ViewPagerItem> tabs, Globals.GAME_TYPE gameType, NotificationFavorites.MATCH_TYPE matchType) {
        super(fm, tabs);
        _gameType = gameType;
        _matchType = matchType;
    }

    @Override
    protected Bundle createArguments(int position, ViewPagerItem tab) {
        Bundle bundle = super.createArguments(position, tab);
        putTypes(bundle, _gameType, _matchType);
        return bundle;
    }
}
