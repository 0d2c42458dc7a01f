package com.renretia.apps.footballplus.models;

/**
 * One event of a match (package 6): goal, card, penalty or substitution. eventBelongTo is "1" for
 * the home team and "2" for the away team.
 */
public class LiveMatchInfoExtra {
    private String idEventType;
    private String minute;
    private String idPlayer;
    private String playerName;
    private String assistName;
    private String eventBelongTo;

    public String getIdEventType() {
        return idEventType == null ? "" : idEventType;
    }

    public String getMinute() {
        return minute == null ? "" : minute;
    }

    public String getIdPlayer() {
        return idPlayer == null ? "" : idPlayer;
    }

    public String getPlayerName() {
        return playerName == null ? "" : playerName;
    }

    public String getAssistName() {
        return assistName == null ? "" : assistName;
    }

    public String getEventBelongTo() {
        return eventBelongTo == null ? "" : eventBelongTo;
    }
}
