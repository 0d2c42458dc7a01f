/*
 * Holds one match as private string fields and derives display values and checks from them. Helper
 * methods turn missing values into "" or 0 and join live and half-time scores. Status checks
 * compare idStatus with fixed ids, and getGameType maps the numeric type through
 * Globals.GAME_TYPE. Team names fall back to the Team database when the match carries none.
 * idSchedule and the team ids are returned raw and may be null.
 */
package com.renretia.apps.footballplus.models;

import android.content.Context;

import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.Team;

/**
 * One match as the live packages (2, 62, 65, 67, 72, 73) send it. Times are seconds since 1970
 * (UTC) and scores are strings; an empty score means the match has not started.
 */
public class Live {
    private String idSchedule;
    private String idStatus;
    private String scoreHome;
    private String scoreAway;
    private String scoreHalfTimeHome;
    private String scoreHalfTimeAway;
    private String matchTime;
    private String matchStarted;
    private String secondHalfStarted;
    private String idTeamHome;
    private String idTeamAway;
    private String teamLongNameHome;
    private String teamLongNameAway;
    private String teamLogoGuid1;
    private String teamLogoGuid2;
    private String lineupConfirmed;
    private String gameType;
    private String ligaTypeId;
    private String groupName;

    // Set by the list that shows the match (CL/EL ordering), never read from JSON.
    public transient boolean IsOfSpecialInterestLast = false;
    public transient boolean IsOfNoSpecialInterestFirst = false;

    /**
     * Leaves every field null, so string getters give "", numeric getters give 0, getGameType
     * gives null and every status check gives false.
     */
    public Live() {
    }

    /**
     * Status, game type, names and start flags stay null, so such a match counts as neither
     * finished nor active and has no game type.
     */
    public Live(String idSchedule, String scoreHome, String scoreAway, String matchTime, String idTeamHome, String idTeamAway,
                String scoreHalfTimeHome, String scoreHalfTimeAway, String lineupConfirmed, String teamLogoGuid1, String teamLogoGuid2) {
        this.idSchedule = idSchedule;
        this.scoreHome = scoreHome;
        this.scoreAway = scoreAway;
        this.matchTime = matchTime;
        this.idTeamHome = idTeamHome;
        this.idTeamAway = idTeamAway;
        this.scoreHalfTimeHome = scoreHalfTimeHome;
        this.scoreHalfTimeAway = scoreHalfTimeAway;
        this.lineupConfirmed = lineupConfirmed;
        this.teamLogoGuid1 = teamLogoGuid1;
        this.teamLogoGuid2 = teamLogoGuid2;
    }

    private static String notNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * Null, blank or non-numeric input throws inside and yields 0, e.g. " 3 " gives 3 and "" gives
     * 0. A missing score therefore reads the same as a score of 0.
     */
    private static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * For example, ("2", "1") gives "2 (1)", ("2", "") gives "2", and ("", "1") gives "" because
     * an empty live score hides the half-time one.
     */
    static String halfTimeAndLiveScore(String score, String halfTimeScore) {
        if (score == null || score.equals("")) {
            return "";
        }
        if (halfTimeScore == null || halfTimeScore.equals("")) {
            return score;
        }
        return score + " (" + halfTimeScore + ")";
    }

    public String getIdSchedule() {
        return idSchedule;
    }

    public String getIdStatus() {
        return notNull(idStatus);
    }

    public String getIdTeamHome() {
        return idTeamHome;
    }

    public String getIdTeamAway() {
        return idTeamAway;
    }

    public String getTeamLogoGuid1() {
        return notNull(teamLogoGuid1);
    }

    public String getTeamLogoGuid2() {
        return notNull(teamLogoGuid2);
    }

    public String getLigaTypeId() {
        return notNull(ligaTypeId);
    }

    public String getGroupName() {
        return notNull(groupName);
    }

    public String getTimeSince1970() {
        return notNull(matchTime);
    }

    public String getMatchStarted() {
        return notNull(matchStarted);
    }

    public String getSecondHalfStarted() {
        return notNull(secondHalfStarted);
    }

    public int getScoreLiveHomeAsInt() {
        return toInt(scoreHome);
    }

    public int getScoreLiveAwayAsInt() {
        return toInt(scoreAway);
    }

    int getScoreHalfTimeHomeAsInt() {
        return toInt(scoreHalfTimeHome);
    }

    int getScoreHalfTimeAwayAsInt() {
        return toInt(scoreHalfTimeAway);
    }

    public String getHalfTimeAndLiveScoreHome() {
        return halfTimeAndLiveScore(scoreHome, scoreHalfTimeHome);
    }

    public String getHalfTimeAndLiveScoreAway() {
        return halfTimeAndLiveScore(scoreAway, scoreHalfTimeAway);
    }

    /**
     * An empty type gives null, and a non-numeric one is passed to fromKey as 0.
     */
    public Globals.GAME_TYPE getGameType() {
        if (gameType == null || gameType.trim().equals("")) {
            return null;
        }
        return Globals.GAME_TYPE.fromKey(toInt(gameType));
    }

    /**
     * A null game type matches none of the six values and gives false.
     */
    public boolean isEuro() {
        Globals.GAME_TYPE type = getGameType();
        return type == Globals.GAME_TYPE.CL || type == Globals.GAME_TYPE.EL || type == Globals.GAME_TYPE.UECL
                || type == Globals.GAME_TYPE.CLQ || type == Globals.GAME_TYPE.ELQ || type == Globals.GAME_TYPE.UECLQ;
    }

    /**
     * Accepts "1", or "true" in any case after trimming, e.g. " TRUE "; null, "0" and anything
     * else give false.
     */
    public boolean isLineupConfirmed() {
        String value = notNull(lineupConfirmed).trim();
        return value.equals("1") || value.equalsIgnoreCase("true");
    }

    public boolean isFinished() {
        return getIdStatus().equals("10");
    }

    public boolean isPostponed() {
        return getIdStatus().equals("11");
    }

    public boolean isCancelled() {
        return getIdStatus().equals("12");
    }

    // Kicked off and the ball is rolling (first or second half); half time is not active.
    public boolean isActive() {
        return getIdStatus().equals("7") || getIdStatus().equals("9");
    }

    // The bell is offered for every match that can still send notifications.
    public boolean showNotificationFavorite() {
        // Any status other than "10", "11" and "12", including an empty one, offers the bell.
        return !isFinished() && !isPostponed() && !isCancelled();
    }

    public String getTeamLongNameHome(Context context) {
        return teamLongName(context, teamLongNameHome, idTeamHome);
    }

    public String getTeamLongNameAway(Context context) {
        return teamLongName(context, teamLongNameAway, idTeamAway);
    }

    /**
     * A name sent with the match wins. Otherwise the team database is asked, which builds a team
     * with an empty name for an unknown or null id.
     */
    private static String teamLongName(Context context, String name, String idTeam) {
        if (name != null && !name.equals("")) {
            return name;
        }
        try {
            return notNull(Team.getTeamItemFromOnlineCache(context, idTeam).getTeamName());
        } catch (Exception ex) {
            Globals.log(ex);
            return "";
        }
    }
}
