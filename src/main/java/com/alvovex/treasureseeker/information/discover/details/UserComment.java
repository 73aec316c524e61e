package com.alvovex.treasureseeker.information.discover.details;

import java.util.HashMap;
import java.util.Map;

/**
 * Response to a comment or reply request. Despite its plural name, comments holds the single new
 * Comment.
 */
public class UserComment {

    /**
     * The activity inserts this at the head of the post's comment list without a null check.
     */
    private Comment comments;
    private Integer code;
    private String desc;
    /**
     * Unmatched response keys end up here. The getter returns this same live map.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * 
     * @return
     *     The comments
     */
    public Comment getComments() {
        return comments;
    }

    /**
     * 
     * @param comments
     *     The comments
     */
    public void setComments(Comment comments) {
        this.comments = comments;
    }

    /**
     * 
     * @return
     *     The code
     */
    public Integer getCode() {
        return code;
    }

    /**
     * 
     * @param code
     *     The code
     */
    public void setCode(Integer code) {
        this.code = code;
    }

    /**
     * 
     * @return
     *     The desc
     */
    public String getDesc() {
        return desc;
    }

    /**
     * 
     * @param desc
     *     The desc
     */
    public void setDesc(String desc) {
        this.desc = desc;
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
