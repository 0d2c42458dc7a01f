/*
 * Builds this variant's drawer entries and the round lists of its cups. getNavigationAdapter adds
 * twelve NavigationItems in a fixed order, each carrying a handler name and check value together
 * with numbers and keys for its competition. The spinner methods hand out copies of the two
 * round-key arrays, and they also build display names that line up index by index with those keys.
 */
package com.renretia.apps.footballplus.helpers;

import android.content.Context;

import com.renretia.apps.footballplus.R;
import com.renretia.apps.footballplus.navigation.NavigationAdapter;
import com.renretia.apps.footballplus.navigation.NavigationAdapter.NavigationType;
import com.renretia.apps.footballplus.navigation.NavigationItem;

/**
 * This app variant's own configuration: its push table, its competitions in the drawer and the
 * round keys of its cups. MainActivity appends the European competitions and Settings after the
 * items built here, so the order below fixes the stored drawer positions.
 */
public class GlobalsToOverride {

    /**
     * The push table the device registers for. The dashboard can switch it to another table.
     */
    public static String Push_Table = "Portugal";

    /**
     * These names are used as handler names in the data URL built by
     * Globals.downloadDataFromSpecificHandler. Each one must therefore match a handler that the
     * data server answers, or its pages get no data.
     */
    private static final String HANDLER_LIGA1 = "PrimeiraLigaHandler";
    private static final String HANDLER_LIGA2 = "SegundaLigaHandler";
    private static final String HANDLER_INTERNATIONAL = "InternationalHandler";
    private static final String MY_CHECK = "HANDLER_SECRET_PLACEHOLDER";

    /**
     * The entries are round keys, not labels. getSpinnerNames maps "1/8", "1/4", "1/2" and "Final"
     * to their own strings. Any other key gets the round label followed by the key, so "3" becomes
     * the spinnerRound text plus " 3".
     */
    private static final String[] SPINNER_EXTRAS_CUP1 = {"1", "2", "3", "1/8", "1/4", "1/2", "Final"};
    private static final String[] SPINNER_EXTRAS_CUP2 = {"1", "2", "1/2", "Final"};

    public static NavigationAdapter getNavigationAdapter(Context context) {
        NavigationAdapter adapter = new NavigationAdapter(context);

        adapter.addItem(new NavigationItem(context.getString(R.string.menu_liga1), 1, NavigationType.LIGA, HANDLER_LIGA1, MY_CHECK, 4, 14, "", -1, "liga1"));
        adapter.addItem(new NavigationItem(context.getString(R.string.menu_liga2), 1, NavigationType.LIGA_EXTENTED, HANDLER_LIGA2, MY_CHECK, 3, 10, "", -1, "liga2"));
        // The stat entry reuses the first league's handler, check and key, so it reads from the
        // same data source as the first league.
        adapter.addItem(new NavigationItem(context.getString(R.string.menu_stat_highscore), 1, NavigationType.STAT_HIGHSCORE, HANDLER_LIGA1, MY_CHECK, 4, 14, "", -1, "liga1"));
        adapter.addItem(new NavigationItem(context.getString(R.string.menu_cup_with_groups), 1, NavigationType.CUP_WITH_GROUPS, HANDLER_LIGA1, MY_CHECK, -1, -1, "CUPG", 1, "cupwithgroups"));
        adapter.addItem(new NavigationItem(context.getString(R.string.menu_cup_two), 1, NavigationType.CUP_TWO, HANDLER_LIGA1, MY_CHECK, -1, -1, "CUP2", -1, "cuptwo"));
        adapter.addItem(new NavigationItem(context.getString(R.string.menu_cup), 1, NavigationType.CUP, HANDLER_LIGA1, MY_CHECK, -1, -1, "CUP", -1, "cup"));
        adapter.addItem(new NavigationItem(context.getString(R.string.menu_international_live), 1, NavigationType.INTERNATIONAL_LIVE, HANDLER_INTERNATIONAL, MY_CHECK, -1, -1, "INT", -1, "intlive"));
        adapter.addItem(new NavigationItem(context.getString(R.string.menu_international), 1, NavigationType.INTERNATIONAL, HANDLER_INTERNATIONAL, MY_CHECK, -1, -1, "INT", -1, "int"));
        adapter.addItem(new NavigationItem(context.getString(R.string.menu_group_a), 1, NavigationType.LIVE_WITH_GROUP, HANDLER_INTERNATIONAL, MY_CHECK, -1, -1, "INT", 1, "A"));
        adapter.addItem(new NavigationItem(context.getString(R.string.menu_top_scorer), 1, NavigationType.TOP_SCORER, HANDLER_INTERNATIONAL, MY_CHECK, -1, -1, "INT", -1, "int"));
        // The last argument here is a query fragment rather than a short key. Its gt=15 is the
        // code of Globals.GAME_TYPE.INTERNATIONAL.
        adapter.addItem(new NavigationItem(context.getString(R.string.menu_only_live), 1, NavigationType.ONLY_LIVE, HANDLER_INTERNATIONAL, MY_CHECK, -1, -1, "INT", -1, "round=Final&gt=15"));
        // The dashboard entry has empty handler, check and key strings, so it names no data
        // source.
        adapter.addItem(new NavigationItem(context.getString(R.string.menu_dashboard), 1, NavigationType.DASHBOARD, "", "", -1, -1, "", -1, ""));

        return adapter;
    }

    /**
     * Round keys of the first cup (also used by the cup with groups and the international
     * rounds), in spinner order.
     */
    public static String[] getSpinnerExtrasCup1() {
        // A clone is returned, so a caller that edits the array cannot change the keys that
        // getSpinnerNamesCup1 still reads.
        return SPINNER_EXTRAS_CUP1.clone();
    }

    public static String[] getSpinnerExtrasCup2() {
        return SPINNER_EXTRAS_CUP2.clone();
    }

    /**
     * Display names aligned one-to-one with getSpinnerExtrasCup1.
     */
    public static String[] getSpinnerNamesCup1(Context context) {
        // The private array is passed without a copy because getSpinnerNames only reads it. The
        // result has the same length and order, so name i labels key i.
        return getSpinnerNames(context, SPINNER_EXTRAS_CUP1);
    }

    public static String[] getSpinnerNamesCup2(Context context) {
        return getSpinnerNames(context, SPINNER_EXTRAS_CUP2);
    }

    private static String[] getSpinnerNames(Context context, String[] rounds) {
        String[] names = new String[rounds.length];
        for (int i = 0; i < rounds.length; i++) {
            String round = rounds[i];
            // Matches are exact and case-sensitive. For SPINNER_EXTRAS_CUP2 the names come out as
            // the round label plus " 1", the round label plus " 2", the spinnerSemi string and the
            // spinnerFinal string.
            if (round.equals("1/8"))
                names[i] = context.getString(R.string.spinnerEight);
            else if (round.equals("1/4"))
                names[i] = context.getString(R.string.spinnerQuarter);
            else if (round.equals("1/2"))
                names[i] = context.getString(R.string.spinnerSemi);
            else if (round.equals("Final"))
                names[i] = context.getString(R.string.spinnerFinal);
            else
                names[i] = context.getString(R.string.spinnerRound) + " " + round;
        }
        // The array is new on every call, so callers may keep or change it freely.
        return names;
    }
}
