/*
 * Holds a squad member's name and shirt number, each returned as "" when absent.
 */
package com.renretia.apps.footballplus.models;

/**
 * One person of a squad (package 91).
 */
public class TeamPlayerItem {
    private String personName;
    private String shirtNumber;

    public String getPersonName() {
        return personName == null ? "" : personName;
    }

    public String getShirtNumber() {
        return shirtNumber == null ? "" : shirtNumber;
    }
}
