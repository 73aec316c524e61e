/*
 * One team in the list response: a name, a logo URL that the adapter gives to Picasso, a captain,
 * and a numeric team id, plus a map for any other properties. The adapter displays the name, logo
 * and captain. The team id goes to the members screen from the activity and to the share request
 * from the adapter.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.mine.myteams;

import java.util.HashMap;
import java.util.Map;

public class TeamItemModel {

    private String name;
    private String logo;
    private TeamMemberModel captain;
    /**
     * A boxed Integer that is unboxed when the share request assigns it to an int field, so a
     * missing id throws there.
     */
    private Integer teamId;
    /**
     * Holds properties that have no dedicated field. getAdditionalProperties returns this live
     * map.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public TeamMemberModel getCaptain() {
        return captain;
    }

    public Integer getTeamId() {
        return teamId;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setCaptain(TeamMemberModel captain) {
        this.captain = captain;
    }

    public void setTeamId(Integer teamId) {
        this.teamId = teamId;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
