/*
 * Holds one team of the team database; every getter except the id turns null into "".
 */
package com.renretia.apps.footballplus.models;

/**
 * One team of the team database (package 60).
 */
public class TeamItem {
    private String idTeam;
    private String teamName;
    private String teamShortName;
    private String teamLogoGuid;
    private String alternativeTeamName;

    public TeamItem() {
    }

    /**
     * Leaves the short name, logo and alternative name null, so their getters give "".
     */
    public TeamItem(String idTeam, String teamName) {
        this.idTeam = idTeam;
        this.teamName = teamName;
    }

    public String getIdTeam() {
        return idTeam;
    }

    public String getTeamName() {
        return teamName == null ? "" : teamName;
    }

    public String getTeamShortName() {
        return teamShortName == null ? "" : teamShortName;
    }

    public String getTeamLogoGuid() {
        return teamLogoGuid == null ? "" : teamLogoGuid;
    }

    public String getAlternativeTeamName() {
        return alternativeTeamName == null ? "" : alternativeTeamName;
    }
}
