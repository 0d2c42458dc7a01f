/*
 * Holds a match line-up as private fields with no setters, read through getters that treat missing
 * data differently by kind. Strings come back as "" and the two teams as empty objects created on
 * first access. In LineupTeam, the goalkeeper, the coach, the three position lists and the
 * starters are returned as stored and may be null. Only the substitutes list is created on demand.
 */
package com.renretia.apps.footballplus.models;

import java.util.ArrayList;

/**
 * The line-up of one match (package 80). Each team lists its players by position when the
 * formation is known; otherwise they come as unplaced starters.
 */
public class Lineup {
    private String formationHome;
    private String formationAway;
    private String spectators;
    private String venueName;
    private LineupTeam teamHome;
    private LineupTeam teamAway;

    public String getFormationHome() {
        return formationHome == null ? "" : formationHome;
    }

    public String getFormationAway() {
        return formationAway == null ? "" : formationAway;
    }

    public String getSpectators() {
        return spectators == null ? "" : spectators;
    }

    public String getVenueName() {
        return venueName == null ? "" : venueName;
    }

    /**
     * Stores the new empty team, so later calls return the same object; its lists are then null
     * except substitutions.
     */
    public LineupTeam getTeamHome() {
        if (teamHome == null) {
            teamHome = new LineupTeam();
        }
        return teamHome;
    }

    public LineupTeam getTeamAway() {
        if (teamAway == null) {
            teamAway = new LineupTeam();
        }
        return teamAway;
    }

    public static class LineupTeam {
        private String teamLogoGuid;
        private LineupItem goalKeeper;
        private ArrayList<LineupItem> defenders;
        private ArrayList<LineupItem> midfielders;
        private ArrayList<LineupItem> forwarders;
        private ArrayList<LineupItem> starters;
        private ArrayList<LineupItem> substitutions;
        private LineupItem coach;

        public String getTeamLogoGuid() {
            return teamLogoGuid == null ? "" : teamLogoGuid;
        }

        // null when the goalkeeper is not known
        public LineupItem getGoalKeeper() {
            return goalKeeper;
        }

        /**
         * No default here, unlike substitutions, so callers must check each position list and the
         * starters for null.
         */
        public ArrayList<LineupItem> getDefenders() {
            return defenders;
        }

        public ArrayList<LineupItem> getMidfielders() {
            return midfielders;
        }

        public ArrayList<LineupItem> getForwarders() {
            return forwarders;
        }

        public ArrayList<LineupItem> getStarters() {
            return starters;
        }

        public ArrayList<LineupItem> getSubstitutions() {
            // Stored on the first call, so items added to the returned list stay on the team.
            if (substitutions == null) {
                substitutions = new ArrayList<LineupItem>();
            }
            return substitutions;
        }

        // null when the coach is not known
        public LineupItem getCoach() {
            return coach;
        }
    }
}
