/*
 * Holds one person's id, name and shirt number as private strings with no setters, and each getter
 * returns "" where its field is null.
 */
package com.renretia.apps.footballplus.models;

/**
 * One person of a line-up (player or coach).
 */
public class LineupItem {
    private String idPlayer;
    private String personName;
    private String shirtNumber;

    public String getIdPlayer() {
        return idPlayer == null ? "" : idPlayer;
    }

    public String getPersonName() {
        return personName == null ? "" : personName;
    }

    public String getShirtNumber() {
        return shirtNumber == null ? "" : shirtNumber;
    }
}
