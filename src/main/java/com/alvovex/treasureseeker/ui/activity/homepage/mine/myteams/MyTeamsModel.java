/*
 * Response body for the team list request, filled by HTTPClient's parse step: a code, a desc and a
 * result list of teams, plus a map for properties outside these fields. MyTeamsActivity reads only
 * getResult.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.mine.myteams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyTeamsModel {

    private Integer code;
    private String desc;

    /**
     * Stays null until the parser sets it, so a response without a result leaves getResult
     * returning null.
     */
    private List<TeamItemModel> result = null;

    /**
     * setAdditionalProperty writes into this map and getAdditionalProperties returns the map
     * itself, so callers can change it.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Integer getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public List<TeamItemModel> getResult() {
        return result;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setResult(List<TeamItemModel> result) {
        this.result = result;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
