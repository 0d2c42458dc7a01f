package com.renretia.apps.footballplus.models;

/**
 * One row of an event counter (packages 14-17: a team and its count; package 23: a player of that
 * team, whose name comes in idTeam, and the player's count).
 */
public class TeamCounter {
    private String idTeam;
    private String counter;

    public String getIdTeam() {
        return idTeam;
    }

    public String getCounter() {
        return counter == null ? "" : counter;
    }
}
