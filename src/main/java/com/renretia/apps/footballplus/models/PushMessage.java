/*
 * Holds the match a push message refers to, decoded from the message's Base64 JSON. Only the two
 * team names can be set afterwards, so a caller can fill in names the payload lacks; every getter
 * returns its field unchanged, so an absent value comes back as null.
 */
package com.renretia.apps.footballplus.models;

/**
 * The match payload of a push message (Base64 of this JSON).
 */
public class PushMessage {
    private String idSchedule;
    private String idTeamHome;
    private String idTeamAway;
    private String nameTeamHome;
    private String nameTeamAway;
    private String messageType;
    private String info;

    public String getIdSchedule() {
        return idSchedule;
    }

    public String getIdTeamHome() {
        return idTeamHome;
    }

    public String getIdTeamAway() {
        return idTeamAway;
    }

    public String getNameTeamHome() {
        return nameTeamHome;
    }

    public void setNameTeamHome(String nameTeamHome) {
        this.nameTeamHome = nameTeamHome;
    }

    public String getNameTeamAway() {
        return nameTeamAway;
    }

    public void setNameTeamAway(String nameTeamAway) {
        this.nameTeamAway = nameTeamAway;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getInfo() {
        return info;
    }
}
