/*
 * Holds a match of the league schedule with its scores, kick-off, teams and status, all kept as
 * strings. The round, the lineup flag and the finished check are derived here, and the combined
 * half-time and live score is built by Live.halfTimeAndLiveScore.
 */
package com.renretia.apps.footballplus.models;

/**
 * One match of the league schedule (package 3). An item without a schedule id is a round
 * placeholder that only carries its round number.
 */
public class Schedule {
    private String idSchedule;
    private String idStatus;
    private String round;
    private String scoreHome;
    private String scoreAway;
    private String scoreHalfTimeHome;
    private String scoreHalfTimeAway;
    private String matchTime;
    private String idTeamHome;
    private String idTeamAway;
    private String teamLogoGuid1;
    private String teamLogoGuid2;
    private String lineupConfirmed;
    private String idTv;

    /**
     * Leaves every field null; with setRound this is enough for a round placeholder.
     */
    public Schedule() {
    }

    public String getIdSchedule() {
        return idSchedule;
    }

    public String getRound() {
        return round == null ? "" : round;
    }

    public void setRound(String round) {
        this.round = round;
    }

    /**
     * Trims before parsing, so " 12 " gives 12; an empty, null or non-numeric round such as "R1"
     * gives 0.
     */
    public int getRoundAsInt() {
        try {
            return Integer.parseInt(getRound().trim());
        } catch (Exception ex) {
            return 0;
        }
    }

    public String getScoreHome() {
        return scoreHome;
    }

    public String getScoreAway() {
        return scoreAway;
    }

    public String getScoreHalfTimeHome() {
        return scoreHalfTimeHome;
    }

    public String getScoreHalfTimeAway() {
        return scoreHalfTimeAway;
    }

    public String getMatchTime() {
        return matchTime;
    }

    public String getIdTeamHome() {
        return idTeamHome;
    }

    public String getIdTeamAway() {
        return idTeamAway;
    }

    public String getTeamLogoGuid1() {
        return teamLogoGuid1;
    }

    public String getTeamLogoGuid2() {
        return teamLogoGuid2;
    }

    /**
     * Gives the raw text, not a boolean, and "" when absent, so callers compare the string
     * themselves.
     */
    public String isLineupConfirmedStringValue() {
        return lineupConfirmed == null ? "" : lineupConfirmed;
    }

    public String getIdTv() {
        return idTv;
    }

    /**
     * Only status "10" counts as finished; a null status gives false, because the constant is the
     * receiver.
     */
    public boolean isFinished() {
        return "10".equals(idStatus);
    }

    /**
     * Both sides pass the live score and then the half-time score, in that order, for their own
     * team.
     */
    public String getHalfTimeAndLiveScoreHome() {
        return Live.halfTimeAndLiveScore(scoreHome, scoreHalfTimeHome);
    }

    public String getHalfTimeAndLiveScoreAway() {
        return Live.halfTimeAndLiveScore(scoreAway, scoreHalfTimeAway);
    }
}
