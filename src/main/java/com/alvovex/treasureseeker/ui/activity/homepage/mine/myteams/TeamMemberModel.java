/*
 * A team member in the response, used here as a team's captain: nickname, head icon URL and user
 * id, with a map for other properties. The shown code reads only the nickname, in the adapter's
 * captain text.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.mine.myteams;

import java.util.HashMap;
import java.util.Map;

public class TeamMemberModel {

    private String nickname;
    private String headIcon;
    private Integer userId;
    /**
     * setAdditionalProperty writes into the same map instance that getAdditionalProperties
     * returns.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public String getNickname() {
        return nickname;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public Integer getUserId() {
        return userId;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
