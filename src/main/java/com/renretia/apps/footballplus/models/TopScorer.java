/*
 * Holds one top-scorer row; the name, team and goal getters give "" for null.
 */
package com.renretia.apps.footballplus.models;

/**
 * One row of the top scorer list (package 4).
 */
public class TopScorer {
    private String idPlayer;
    private String playerName;
    private String teamShortName;
    private String goals;

    /**
     * Returned without a null fallback, unlike the other getters.
     */
    public String getIdPlayer() {
        return idPlayer;
    }

    public String getPlayerName() {
        return playerName == null ? "" : playerName;
    }

    public String getTeamShortName() {
        return teamShortName == null ? "" : teamShortName;
    }

    public String getGoals() {
        return goals == null ? "" : goals;
    }
}
