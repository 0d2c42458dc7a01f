/*
 * Holds the app settings decoded from package 100, with field defaults that apply whenever a value
 * is missing. Round numbers of the leagues and cups are plain ints, while the CL, EL and UECL
 * rounds are keys that the callers turn into indexes by passing in their own array of round keys.
 * The round-key lists and the own-ad URL never return null, but the four Integer lists are
 * returned exactly as stored.
 */
package com.renretia.apps.footballplus.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The app settings (package 100): current rounds of each competition, the CL/EL/UECL round keys,
 * logo and consent switches, the consent positions AdHelper checks and the own ad. A new instance
 * holds the plainest usable values.
 */
public class NewSettings {
    /**
     * Leagues start at round 1 and cups at 0, so a fresh instance already names a valid round for
     * each.
     */
    private int currentRoundLiga1 = 1;
    private int currentRoundLiga2 = 1;
    private int currentRoundLiga3 = 1;
    private int currentRoundCup = 0;
    private int currentRoundCupWithGroups = 0;
    private int currentRoundCupTwo = 0;
    private int currentRoundEndspiel = 0;
    /**
     * Keys, not numbers: they only become indexes through indexOfRound against an array the caller
     * supplies.
     */
    private String currentRoundCL = "";
    private String currentRoundEL = "";
    private String currentRoundUECL = "";
    private List<String> clRounds = new ArrayList<String>();
    private List<String> elRounds = new ArrayList<String>();
    private List<String> ueclRounds = new ArrayList<String>();
    private boolean showTeamLogo = true;
    private boolean askForConsent = false;
    private List<Integer> mvvc = new ArrayList<Integer>();
    private List<Integer> mvpc = new ArrayList<Integer>();
    private List<Integer> mvvli = new ArrayList<Integer>();
    private List<Integer> mvpli = new ArrayList<Integer>();
    private String ownAdUrl = "";

    public int getCurrentRoundLiga1() {
        return currentRoundLiga1;
    }

    public int getCurrentRoundLiga2() {
        return currentRoundLiga2;
    }

    public int getCurrentRoundLiga3() {
        return currentRoundLiga3;
    }

    public int getCurrentRoundCup() {
        return currentRoundCup;
    }

    public int getCurrentRoundCupWithGroups() {
        return currentRoundCupWithGroups;
    }

    public int getCurrentRoundCupTwo() {
        return currentRoundCupTwo;
    }

    public int getCurrentRoundEndspiel() {
        return currentRoundEndspiel;
    }

    /**
     * Linear search for the key; a null key, a null array or a key that is absent all give 0, the
     * same result as a match on the first entry. Example: "QF" in {"GS","R16","QF"} gives 2, and
     * "F" gives 0.
     */
    private static int indexOfRound(String round, String[] rounds) {
        if (round == null || rounds == null) {
            return 0;
        }
        for (int i = 0; i < rounds.length; i++) {
            if (round.equals(rounds[i])) {
                return i;
            }
        }
        return 0;
    }

    public int getCurrentRoundCL(String[] rounds) {
        return indexOfRound(currentRoundCL, rounds);
    }

    public int getCurrentRoundEL(String[] rounds) {
        return indexOfRound(currentRoundEL, rounds);
    }

    public int getCurrentRoundUECL(String[] rounds) {
        return indexOfRound(currentRoundUECL, rounds);
    }

    /**
     * When the field is null a new empty list is returned and not stored, so adding to that list
     * does not change the settings.
     */
    public List<String> getCLRounds() {
        return clRounds == null ? new ArrayList<String>() : clRounds;
    }

    public List<String> getELRounds() {
        return elRounds == null ? new ArrayList<String>() : elRounds;
    }

    public List<String> getUECLRounds() {
        return ueclRounds == null ? new ArrayList<String>() : ueclRounds;
    }

    public boolean showTeamLogo() {
        return showTeamLogo;
    }

    public boolean shouldAskForConsent() {
        return askForConsent;
    }

    /**
     * Returned as stored, without a null fallback, unlike the round lists above.
     */
    public List<Integer> getMvvc() {
        return mvvc;
    }

    public List<Integer> getMvpc() {
        return mvpc;
    }

    public List<Integer> getMvvli() {
        return mvvli;
    }

    public List<Integer> getMvpli() {
        return mvpli;
    }

    public String getOwnAdUrl() {
        return ownAdUrl == null ? "" : ownAdUrl;
    }
}
