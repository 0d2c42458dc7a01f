package com.renretia.apps.footballplus.models;

import java.util.ArrayList;

/**
 * One group's table (package 63). A group name may carry its phase after an underscore, e.g. "A_2".
 */
public class GroupStanding {
    private String groupName;
    private ArrayList<Standings> standings;

    public String getGroupName() {
        return groupName == null ? "" : groupName;
    }

    public ArrayList<Standings> getStandings() {
        if (standings == null) {
            standings = new ArrayList<Standings>();
        }
        return standings;
    }
}
