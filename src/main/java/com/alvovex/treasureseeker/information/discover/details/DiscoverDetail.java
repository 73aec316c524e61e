package com.alvovex.treasureseeker.information.discover.details;

import com.alvovex.treasureseeker.information.discover.Pictures;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One post as parsed from the detail request. It also carries its praise list and comments. The
 * adapter turns it into rows: row 0 is the post, row 1 the praises, and rows 2 and up are
 * comments.
 */
public class DiscoverDetail {

    /**
     * The activity unboxes this into CommentParams.dynamicId, so it must be non-null before a
     * comment is sent.
     */
    private Integer dynamicId;
    private Integer userId;
    private String contents;
    private String shareUrl;
    private Integer numberRead;
    private Integer addtime;
    private String nickname;
    private String headIcon;
    /**
     * When null, the post uses the text-only layout (view type 0). A non-null list picks its
     * layout from its size.
     */
    private List<Pictures> pic = null;
    private String praiseUserNickname;
    /**
     * The adapter treats any value above 0 as "praised".
     */
    private int praise_status;
    private Integer praise_number;
    /**
     * When null, the praise row shows the placeholder text. When empty, it shows an empty string.
     */
    private List<PraiseUser> praiseUser = null;
    private Integer commentsNumber;
    /**
     * The adapter and activity read this without a null check. New comments are inserted at index
     * 0, so the list must accept add(0, ...).
     */
    private List<Comment> comments = null;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     *
     * @return
     *     The dynamicId
     */
    public Integer getDynamicId() {
        return dynamicId;
    }

    /**
     *
     * @param dynamicId
     *     The dynamicId
     */
    public void setDynamicId(Integer dynamicId) {
        this.dynamicId = dynamicId;
    }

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
     *     The shareUrl
     */
    public String getShareUrl() {
        return shareUrl;
    }

    /**
     *
     * @param shareUrl
     *     The shareUrl
     */
    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    /**
     *
     * @return
     *     The numberRead
     */
    public Integer getNumberRead() {
        return numberRead;
    }

    /**
     *
     * @param numberRead
     *     The numberRead
     */
    public void setNumberRead(Integer numberRead) {
        this.numberRead = numberRead;
    }

    /**
     *
     * @return
     *     The addtime
     */
    public Integer getAddtime() {
        return addtime;
    }

    /**
     *
     * @param addtime
     *     The addtime
     */
    public void setAddtime(Integer addtime) {
        this.addtime = addtime;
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
     *     The headIcon
     */
    public String getHeadIcon() {
        return headIcon;
    }

    /**
     *
     * @param headIcon
     *     The headIcon
     */
    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    /**
     *
     * @return
     *     The pic
     */
    public List<Pictures> getPic() {
        return pic;
    }

    /**
     *
     * @param pic
     *     The pic
     */
    public void setPic(List<Pictures> pic) {
        this.pic = pic;
    }

    /**
     *
     * @return
     *     The praiseUserNickname
     */
    public String getPraiseUserNickname() {
        return praiseUserNickname;
    }

    /**
     *
     * @param praiseUserNickname
     *     The praiseUserNickname
     */
    public void setPraiseUserNickname(String praiseUserNickname) {
        this.praiseUserNickname = praiseUserNickname;
    }

    /**
     *
     * @return
     *     The praise_status
     */
    public int getPraise_status() {
        return praise_status;
    }

    /**
     *
     * @param praise_status
     *     The praise_status
     */
    public void setPraise_status(int praise_status) {
        this.praise_status = praise_status;
    }

    /**
     *
     * @return
     *     The praise_number
     */
    public Integer getPraise_number() {
        return praise_number;
    }

    /**
     *
     * @param praise_number
     *     The praise_number
     */
    public void setPraise_number(Integer praise_number) {
        this.praise_number = praise_number;
    }

    /**
     *
     * @return
     *     The praiseUser
     */
    public List<PraiseUser> getPraiseUser() {
        return praiseUser;
    }

    /**
     *
     * @param praiseUser
     *     The praiseUser
     */
    public void setPraiseUser(List<PraiseUser> praiseUser) {
        this.praiseUser = praiseUser;
    }

    /**
     *
     * @return
     *     The commentsNumber
     */
    public Integer getCommentsNumber() {
        return commentsNumber;
    }

    /**
     *
     * @param commentsNumber
     *     The commentsNumber
     */
    public void setCommentsNumber(Integer commentsNumber) {
        this.commentsNumber = commentsNumber;
    }

    /**
     *
     * @return
     *     The comments
     */
    public List<Comment> getComments() {
        return comments;
    }

    /**
     *
     * @param comments
     *     The comments
     */
    public void setComments(List<Comment> comments) {
        this.comments = comments;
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
