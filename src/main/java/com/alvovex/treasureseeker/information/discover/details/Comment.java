/*
 * Holds one comment on a post as parsed from an HTTP response: its id, text, time, the writer's
 * id, nickname and avatar, and the nickname and id it answers. DiscoverDetail keeps a list of
 * these. The activity inserts one at the front of that list after a comment or reply succeeds. The
 * adapter reads the avatar, nickname, time and contents to fill each comment row.
 */
package com.alvovex.treasureseeker.information.discover.details;

import java.util.HashMap;
import java.util.Map;

public class Comment {

    /**
     * Read by the activity's onItemClick to choose the comment a reply targets. It must be
     * non-null for any comment the user can tap, because it is unboxed into an int there.
     */
    private Integer commentsId;
    private String contents;
    /**
     * A primitive int, so it reads as 0 until set; the adapter passes it to convertTimeToFormat
     * for the time label.
     */
    private int comment_time;
    private Integer writerId;
    private String commentsUser_nickname;
    /**
     * When null or empty, the adapter cancels any pending image load for the row and shows the
     * default avatar instead.
     */
    private String commentsUser_headIcon;
    private String responseNickname;
    /**
     * Typed Object, so whatever value is set is kept as is, with no conversion.
     */
    private Object responseId;
    /**
     * Created with each instance, so it is never null. The getter hands out this same map, so
     * callers' changes show up here. Setting a name that is already present replaces its value.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * 
     * @return
     *     The commentsId
     */
    public Integer getCommentsId() {
        return commentsId;
    }

    /**
     * 
     * @param commentsId
     *     The commentsId
     */
    public void setCommentsId(Integer commentsId) {
        this.commentsId = commentsId;
    }

    /**
     * 
     * @return
     *     The contents
     */
    public String getContents() {
        return contents;
    }

    /**
     * 
     * @param contents
     *     The contents
     */
    public void setContents(String contents) {
        this.contents = contents;
    }

    /**
     * 
     * @return
     *     The comment_time
     */
    public int getComment_time() {
        return comment_time;
    }

    /**
     * 
     * @param comment_time
     *     The comment_time
     */
    public void setComment_time(int comment_time) {
        this.comment_time = comment_time;
    }

    /**
     * 
     * @return
     *     The writerId
     */
    public Integer getWriterId() {
        return writerId;
    }

    /**
     * 
     * @param writerId
     *     The writerId
     */
    public void setWriterId(Integer writerId) {
        this.writerId = writerId;
    }

    /**
     * 
     * @return
     *     The commentsUser_nickname
     */
    public String getCommentsUser_nickname() {
        return commentsUser_nickname;
    }

    /**
     * 
     * @param commentsUser_nickname
     *     The commentsUser_nickname
     */
    public void setCommentsUser_nickname(String commentsUser_nickname) {
        this.commentsUser_nickname = commentsUser_nickname;
    }

    /**
     * 
     * @return
     *     The commentsUser_headIcon
     */
    public String getCommentsUser_headIcon() {
        return commentsUser_headIcon;
    }

    /**
     * 
     * @param commentsUser_headIcon
     *     The commentsUser_headIcon
     */
    public void setCommentsUser_headIcon(String commentsUser_headIcon) {
        this.commentsUser_headIcon = commentsUser_headIcon;
    }

    /**
     * 
     * @return
     *     The responseNickname
     */
    public String getResponseNickname() {
        return responseNickname;
    }

    /**
     * 
     * @param responseNickname
     *     The responseNickname
     */
    public void setResponseNickname(String responseNickname) {
        this.responseNickname = responseNickname;
    }

    /**
     * 
     * @return
     *     The responseId
     */
    public Object getResponseId() {
        return responseId;
    }

    /**
     * 
     * @param responseId
     *     The responseId
     */
    public void setResponseId(Object responseId) {
        this.responseId = responseId;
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
