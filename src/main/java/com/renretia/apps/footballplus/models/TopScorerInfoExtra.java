/*
 * Holds the start and the two team short names of a match, each "" when absent.
 */
package com.renretia.apps.footballplus.models;

/**
 * One match a player scored in (package 7).
 */
public class TopScorerInfoExtra {
    private String matchStart;
    private String teamHomeShortName;
    private String teamAwayShortName;

    public String getMatchStart() {
        return matchStart == null ? "" : matchStart;
    }

    public String getTeamHomeShortName() {
        return teamHomeShortName == null ? "" : teamHomeShortName;
    }

    public String getTeamAwayShortName() {
        return teamAwayShortName == null ? "" : teamAwayShortName;
    }
}
