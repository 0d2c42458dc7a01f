package com.renretia.apps.footballplus.navigation;

/**
 * One drawer row: its title, the page type it opens and the data source (handler, check and
 * competition shape) that page reads through the Globals.Current* values.
 */
public class NavigationItem {

    private final String _title;
    private final int _level;
    private final NavigationAdapter.NavigationType _navigationType;
    private final String _handler;
    private final String _myCheck;
    private final int _matchesPerRound;
    private final int _roundCount;
    private final String _tournamentPrefix;
    private final int _groupsCount;
    private final String _ligaTag;
    private boolean _checked = false;

    /**
     * level is the row's indentation in the drawer, 1 for a top-level row. Counts of -1 mean the
     * competition has no fixed rounds or groups.
     */
    public NavigationItem(String title, int level, NavigationAdapter.NavigationType navigationType, String handler, String myCheck,
                          int matchesPerRound, int roundCount, String tournamentPrefix, int groupsCount, String ligaTag) {
        _title = title;
        _level = level;
        _navigationType = navigationType;
        _handler = handler;
        _myCheck = myCheck;
        _matchesPerRound = matchesPerRound;
        _roundCount = roundCount;
        _tournamentPrefix = tournamentPrefix;
        _groupsCount = groupsCount;
        _ligaTag = ligaTag;
    }

    public String getTitle() {
        return _title;
    }

    int getLevel() {
        return _level;
    }

    public NavigationAdapter.NavigationType getNavigationType() {
        return _navigationType;
    }

    public String getHandler() {
        return _handler;
    }

    public String getMyCheck() {
        return _myCheck;
    }

    public int getMatchesPerRound() {
        return _matchesPerRound;
    }

    public int getRoundCount() {
        return _roundCount;
    }

    public String getTournamentPrefix() {
        return _tournamentPrefix;
    }

    public int getGroupsCount() {
        return _groupsCount;
    }

    public String getLigaTag() {
        return _ligaTag;
    }

    public boolean isChecked() {
        return _checked;
    }

    public void setChecked(boolean checked) {
        _checked = checked;
    }
}
