package com.renretia.apps.footballplus.models;

import com.google.gson.annotations.SerializedName;

/**
 * A team id and name in the short form of the team name lists (packages 61 and 71).
 */
public class TeamItemLight {
    @SerializedName("a")
    private String idTeam;
    @SerializedName("c")
    private String teamName;

    public TeamItemLight() {
    }

    public TeamItemLight(String idTeam, String teamName) {
        this.idTeam = idTeam;
        this.teamName = teamName;
    }

    public String getIdTeam() {
        return idTeam;
    }

    public String getTeamName() {
        return teamName == null ? "" : teamName;
    }
}
