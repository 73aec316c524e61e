/*
 * Holds one user who praised a post: an id and a nickname, plus a map of extra name/value pairs.
 * The adapter joins the nicknames of the detail's list into the praise row.
 */
package com.alvovex.treasureseeker.information.discover.details;

import java.util.HashMap;
import java.util.Map;

public class PraiseUser {

    private Integer userId;
    private String nickname;
    /**
     * Created with each instance, so it is never null. The getter returns this same map, and
     * setAdditionalProperty replaces any value already stored under that name.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     *
     * @return
     *     The userId
     */
    public Integer getUserId() {
        return userId;
    }

    /**
     *
     * @param userId
     *     The userId
     */
    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    /**
     *
     * @return
     *     The nickname
     */
    public String getNickname() {
        return nickname;
    }

    /**
     *
     * @param nickname
     *     The nickname
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     *
     * @return
     *     The additionalProperties
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     *
     * @param name
     * @param value
     */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
