/*
 * Collects the registration data of this device through setters alone, with no getters, so its
 * field names and types are exactly what serialization reads. It has per-league switches for the
 * three leagues and single switches for the cup and the three European competitions, plus identity
 * fields such as the token and app version.
 */
package com.renretia.apps.footballplus.models;

/**
 * The push registration of this device: its token and notification settings, sent as the JSON
 * body of the registration POST.
 */
public class PushAndroid {
    /**
     * Strings left unset stay null and booleans stay false, so every value the caller does not set
     * goes out as that default.
     */
    private String token;
    /**
     * Kept as a String, not a boolean, so the caller decides its exact text.
     */
    private String isPro;
    private String appVersion;
    private String pushTableSuffix;
    private String language;
    private String timeZone;
    /**
     * A single switch next to the per-competition ones; nothing here ties it to the others, so the
     * caller sets them consistently.
     */
    private boolean hasAll;
    /**
     * Each league has a main switch plus goal, start/stop and pause switches; only the first
     * league also has a lineup switch.
     */
    private boolean liga1;
    private boolean liga1Goal;
    private boolean liga1StartStop;
    private boolean liga1Pause;
    private boolean liga1Lineup;
    private boolean liga2;
    private boolean liga2Goal;
    private boolean liga2StartStop;
    private boolean liga2Pause;
    private boolean liga3;
    private boolean liga3Goal;
    private boolean liga3StartStop;
    private boolean liga3Pause;
    private boolean cup;
    private boolean cl;
    private boolean el;
    private boolean uecl;
    /**
     * One String per league rather than a list; the caller builds the text of the ids that are
     * switched off.
     */
    private String unSelectedTeamIdsLiga1;
    private String unSelectedTeamIdsLiga2;
    private String unSelectedTeamIdsLiga3;

    public void setToken(String token) {
        this.token = token;
    }

    public void setIsPro(String isPro) {
        this.isPro = isPro;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setPushTableSuffix(String pushTableSuffix) {
        this.pushTableSuffix = pushTableSuffix;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setHasAll(boolean hasAll) {
        this.hasAll = hasAll;
    }

    public void setLiga1(boolean liga1) {
        this.liga1 = liga1;
    }

    public void setLiga1Goal(boolean liga1Goal) {
        this.liga1Goal = liga1Goal;
    }

    public void setLiga1StartStop(boolean liga1StartStop) {
        this.liga1StartStop = liga1StartStop;
    }

    public void setLiga1Pause(boolean liga1Pause) {
        this.liga1Pause = liga1Pause;
    }

    public void setLiga1Lineup(boolean liga1Lineup) {
        this.liga1Lineup = liga1Lineup;
    }

    public void setLiga2(boolean liga2) {
        this.liga2 = liga2;
    }

    public void setLiga2Goal(boolean liga2Goal) {
        this.liga2Goal = liga2Goal;
    }

    public void setLiga2StartStop(boolean liga2StartStop) {
        this.liga2StartStop = liga2StartStop;
    }

    public void setLiga2Pause(boolean liga2Pause) {
        this.liga2Pause = liga2Pause;
    }

    public void setLiga3(boolean liga3) {
        this.liga3 = liga3;
    }

    public void setLiga3Goal(boolean liga3Goal) {
        this.liga3Goal = liga3Goal;
    }

    public void setLiga3StartStop(boolean liga3StartStop) {
        this.liga3StartStop = liga3StartStop;
    }

    public void setLiga3Pause(boolean liga3Pause) {
        this.liga3Pause = liga3Pause;
    }

    public void setCup(boolean cup) {
        this.cup = cup;
    }

    public void setCL(boolean cl) {
        this.cl = cl;
    }

    public void setEL(boolean el) {
        this.el = el;
    }

    public void setUECL(boolean uecl) {
        this.uecl = uecl;
    }

    public void setUnSelectedTeamIdsLiga1(String unSelectedTeamIdsLiga1) {
        this.unSelectedTeamIdsLiga1 = unSelectedTeamIdsLiga1;
    }

    public void setUnSelectedTeamIdsLiga2(String unSelectedTeamIdsLiga2) {
        this.unSelectedTeamIdsLiga2 = unSelectedTeamIdsLiga2;
    }

    public void setUnSelectedTeamIdsLiga3(String unSelectedTeamIdsLiga3) {
        this.unSelectedTeamIdsLiga3 = unSelectedTeamIdsLiga3;
    }
}
