/*
 * Holds a squad split by position, with a single coach entry and a list for each position group.
 * The fields have no defaults and the getters return them as stored, so any group that was never
 * set is null, and callers check before iterating.
 */
package com.renretia.apps.footballplus.models;

import java.util.ArrayList;

/**
 * The squad of a team (package 91) by position; players without a known position are in players.
 */
public class TeamPlayers {
    private TeamPlayerItem coach;
    private ArrayList<TeamPlayerItem> goalKeepers;
    private ArrayList<TeamPlayerItem> defenders;
    private ArrayList<TeamPlayerItem> midfielders;
    private ArrayList<TeamPlayerItem> forwarders;
    private ArrayList<TeamPlayerItem> players;

    public TeamPlayerItem getCoach() {
        return coach;
    }

    public ArrayList<TeamPlayerItem> getGoalKeepers() {
        return goalKeepers;
    }

    public ArrayList<TeamPlayerItem> getDefenders() {
        return defenders;
    }

    public ArrayList<TeamPlayerItem> getMidfielders() {
        return midfielders;
    }

    public ArrayList<TeamPlayerItem> getForwarders() {
        return forwarders;
    }

    public ArrayList<TeamPlayerItem> getPlayers() {
        return players;
    }
}
