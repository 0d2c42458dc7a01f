/*
 * Holds one table row as strings, parsed to ints only when rows are compared or counted. Any
 * instance also serves as the comparator: it ranks by points, then goal difference, then goals
 * scored, unless makeItSortByName switched that instance to team names. CalcBlitz clones the rows,
 * adds the matches in play from the package-2 live cache and re-ranks them, and setIsLive only
 * flags the rows whose team plays such a match. The transient flags and the sort state stay local
 * to this process.
 */
package com.renretia.apps.footballplus.models;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.Team;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * One row of a league or group table. As a Comparator it orders rows the way the table is ranked
 * (points, goal difference, goals scored), or by team name after makeItSortByName.
 */
public class Standings implements Comparator<Standings>, Cloneable {
    private String idTeam;
    private String position;
    private String gamesPlayed;
    private String gamesWon;
    private String gamesDraw;
    private String gamesLost;
    private String goalsFor;
    private String goalsAgainst;
    private String goalsDiff;
    private String points;
    private String info;
    private String teamLogoGuid;
    private String teamLongName;

    /**
     * Transient, so Gson neither reads nor writes these; they are set by CalcBlitz, setIsLive and
     * addResult.
     */
    public transient boolean isLive = false;
    public transient boolean isLastItemOfThisInfoType = false;

    /**
     * Only the comparator instance uses this state; clone resets it so copied rows never sort by
     * name by accident.
     */
    private transient boolean _sortByName = false;
    private transient Context _sortByNameContext = null;

    public Standings() {
    }

    private static String notNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * A null value throws inside the try and ends up as 0 like any unparsable text; "-3 " gives
     * -3.
     */
    private static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception ex) {
            return 0;
        }
    }

    public String getIdTeam() {
        return idTeam;
    }

    public String getPosition() {
        return notNull(position);
    }

    public int getPositionAsInt() {
        return toInt(position);
    }

    public String getGamesPlayed() {
        return notNull(gamesPlayed);
    }

    public String getGamesWon() {
        return notNull(gamesWon);
    }

    public String getGamesDraw() {
        return notNull(gamesDraw);
    }

    public String getGamesLost() {
        return notNull(gamesLost);
    }

    public String getGoalsFor() {
        return notNull(goalsFor);
    }

    public String getGoalsAgainst() {
        return notNull(goalsAgainst);
    }

    public String getGoalsDiff() {
        return notNull(goalsDiff);
    }

    public String getPoints() {
        return notNull(points);
    }

    public String getInfo() {
        return notNull(info);
    }

    public String getTeamLogoGuid() {
        return notNull(teamLogoGuid);
    }

    // The name the table sends with the row ("" when the table relies on the team lists).
    public String getTeamLongName(Context context) {
        return notNull(teamLongName);
    }

    /**
     * Changes only how this instance compares rows; the context is kept to look up names from the
     * team cache.
     */
    public void makeItSortByName(Context context) {
        _sortByName = true;
        _sortByNameContext = context;
    }

    /**
     * The rows compared are lhs and rhs; this instance only supplies the mode.
     */
    @Override
    public int compare(Standings lhs, Standings rhs) {
        if (_sortByName) {
            return sortName(_sortByNameContext, lhs).compareToIgnoreCase(sortName(_sortByNameContext, rhs));
        }
        return compareTableOrder(lhs, rhs);
    }

    /**
     * Prefers the name sent with the row; when it is "", the name comes from the team cache, and a
     * failed lookup is logged and leaves "", which sorts before every other name.
     */
    private static String sortName(Context context, Standings standing) {
        String name = standing.getTeamLongName(context);
        if (name.equals("")) {
            try {
                name = notNull(Team.getTeamItemFromOnlineCache(context, standing.getIdTeam()).getTeamName());
            } catch (Exception ex) {
                Globals.log(ex);
            }
        }
        return name;
    }

    /**
     * Descending on each key in turn: 30 against 28 points gives 28 - 30 = -2, so the 30-point row
     * comes first. Rows level on points, difference and goals give 0 and keep the order they came
     * in, because Collections.sort is stable.
     */
    private static int compareTableOrder(Standings lhs, Standings rhs) {
        int result = toInt(rhs.points) - toInt(lhs.points);
        if (result == 0) {
            result = toInt(rhs.goalsDiff) - toInt(lhs.goalsDiff);
        }
        if (result == 0) {
            result = toInt(rhs.goalsFor) - toInt(lhs.goalsFor);
        }
        return result;
    }

    /**
     * Shallow copy; the String fields are shared, but addResult assigns new strings, so the
     * original row is left unchanged.
     */
    @Override
    public Standings clone() {
        try {
            Standings copy = (Standings) super.clone();
            copy._sortByName = false;
            copy._sortByNameContext = null;
            return copy;
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Only statuses "7", "8" and "9" count as in play, both in CalcBlitz and in setIsLive.
     */
    private static boolean isInPlay(Live live) {
        String status = live.getIdStatus();
        return status.equals("7") || status.equals("8") || status.equals("9");
    }

    /**
     * Null or "" gives an empty list without calling Gson; malformed JSON throws, which both
     * callers catch.
     */
    private static ArrayList<Live> parseLives(String liveJson) {
        if (liveJson == null || liveJson.equals("")) {
            return new ArrayList<Live>();
        }
        ArrayList<Live> lives = new Gson().fromJson(liveJson, new TypeToken<ArrayList<Live>>() {}.getType());
        return lives == null ? new ArrayList<Live>() : lives;
    }

    /**
     * Takes the first "se=" part of the &-separated extras: "a=1&se=home" gives "home"; no such
     * part gives "".
     */
    private static String getStandingExtra(String extras) {
        if (extras == null) {
            return "";
        }
        for (String part : extras.split("&")) {
            if (part.startsWith("se=")) {
                return part.substring(3);
            }
        }
        return "";
    }

    /**
     * Counts one match into the row; the difference is recomputed from the new totals. Example: 10
     * for and 8 against plus a 2-1 win gives 12, 9 and a difference of 3, with 3 points added. No
     * check stops the same match from being counted twice.
     */
    private void addResult(int scored, int conceded) {
        gamesPlayed = String.valueOf(toInt(gamesPlayed) + 1);
        goalsFor = String.valueOf(toInt(goalsFor) + scored);
        goalsAgainst = String.valueOf(toInt(goalsAgainst) + conceded);
        goalsDiff = String.valueOf(toInt(goalsFor) - toInt(goalsAgainst));
        if (scored > conceded) {
            gamesWon = String.valueOf(toInt(gamesWon) + 1);
            points = String.valueOf(toInt(points) + 3);
        } else if (scored == conceded) {
            gamesDraw = String.valueOf(toInt(gamesDraw) + 1);
            points = String.valueOf(toInt(points) + 1);
        } else {
            gamesLost = String.valueOf(toInt(gamesLost) + 1);
        }
        isLive = true;
    }

    /**
     * Returns the table as it stands with the live scores of the cached package-2 matches in play.
     * The rows are clones, re-ranked and renumbered; the info codes stay with the positions. The
     * given list is not changed, and is returned as it is when no match is in play.
     * The extras select the same table variant as package 8: "se=home" counts only the home side,
     * "se=away" only the away side, "se=ht" the half-time score.
     */
    public static ArrayList<Standings> CalcBlitz(Context context, ArrayList<Standings> standings, String extras) {
        try {
            if (standings == null || standings.size() == 0) {
                return standings;
            }

            // Reads the cached package-2 live data for the same extras; a missing or empty cache
            // gives no matches and the input list is returned.
            ArrayList<Live> lives = parseLives(Globals.readFromCacheFile(context, Globals.getCurrentCacheLive("2", extras)));
            ArrayList<Live> inPlay = new ArrayList<Live>();
            for (Live live : lives) {
                if (isInPlay(live)) {
                    inPlay.add(live);
                }
            }
            if (inPlay.size() == 0) {
                return standings;
            }

            // A copy ordered by position, so that index i holds the row ranked i + 1; an
            // unparsable position counts as 0 and sorts first.
            ArrayList<Standings> byPosition = new ArrayList<Standings>(standings);
            Collections.sort(byPosition, new Comparator<Standings>() {
                @Override
                public int compare(Standings lhs, Standings rhs) {
                    return lhs.getPositionAsInt() - rhs.getPositionAsInt();
                }
            });

            ArrayList<Standings> result = new ArrayList<Standings>();
            Map<String, Standings> byTeam = new HashMap<String, Standings>();
            // Clones keyed by team id; if two rows shared an id, only the later clone would
            // receive live results.
            for (Standings standing : byPosition) {
                Standings copy = standing.clone();
                copy.isLive = false;
                copy.isLastItemOfThisInfoType = false;
                result.add(copy);
                byTeam.put(standing.getIdTeam(), copy);
            }

            // "home" turns off the away side and "away" the home side; any other value, "ht"
            // included, counts both.
            String standingExtra = getStandingExtra(extras);
            boolean countHome = !standingExtra.equals("away");
            boolean countAway = !standingExtra.equals("home");

            for (Live live : inPlay) {
                int home = live.getScoreLiveHomeAsInt();
                int away = live.getScoreLiveAwayAsInt();
                if (standingExtra.equals("ht") && !live.getIdStatus().equals("7")) {
                    // From half time on, the half-time table keeps the half-time score.
                    home = live.getScoreHalfTimeHomeAsInt();
                    away = live.getScoreHalfTimeAwayAsInt();
                }
                // A team missing from this table, such as one in another group, gives null and its
                // side is skipped.
                Standings teamHome = byTeam.get(live.getIdTeamHome());
                Standings teamAway = byTeam.get(live.getIdTeamAway());
                if (countHome && teamHome != null) {
                    teamHome.addResult(home, away);
                }
                if (countAway && teamAway != null) {
                    teamAway.addResult(away, home);
                }
            }

            // A plain instance ranks by table order; ties keep the position order of the clones.
            Collections.sort(result, new Standings());

            // Starts from the first row's own info, so row 0 is never flagged; a row is flagged
            // when its info differs from the row above. Example: infos "CL", "CL", "" flag only
            // the third row.
            String previousInfo = result.size() > 0 ? byPosition.get(0).getInfo() : "";
            for (int i = 0; i < result.size(); i++) {
                Standings row = result.get(i);
                row.position = String.valueOf(i + 1);
                // The info code belongs to the rank, so a team moving up takes over the code of
                // its new position.
                row.info = byPosition.get(i).info;
                if (!previousInfo.equals(row.getInfo())) {
                    row.isLastItemOfThisInfoType = true;
                    previousInfo = row.getInfo();
                }
            }
            return result;
        } catch (Exception ex) {
            Globals.log(ex);
            return standings;
        }
    }

    // Marks the teams that play a match in play in the given live JSON.
    public static void setIsLive(ArrayList<Standings> standings, String liveJson) {
        // Clears and sets the flag of each row in list order; if a row has a null team id, the
        // exception stops the loop and later rows keep their previous flag.
        try {
            if (standings == null) {
                return;
            }
            ArrayList<Live> lives = parseLives(liveJson);
            for (Standings standing : standings) {
                standing.isLive = false;
                for (Live live : lives) {
                    if (isInPlay(live) && (standing.getIdTeam().equals(live.getIdTeamHome()) || standing.getIdTeam().equals(live.getIdTeamAway()))) {
                        standing.isLive = true;
                    }
                }
            }
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }
}
