/*
 * Holds one discovery feed entry behind private fields with one getter and one setter per field;
 * each setter stores its argument as given and each getter returns it unchanged, with no checks or
 * conversion. Nothing ties the fields together, so they can be set in any order.
 */
package com.alvovex.treasureseeker.model.item;

/**
 * 
 * 文件名: DiscoveryItem.java
 * 描述: 发现动态条目
 */
public class DiscoveryItem {

    /**
     * Boxed Long, so it stays null until set; unboxing a null from getAddtime into a long throws
     * NullPointerException.
     */
    private Long addtime;
    private String contents;
    /**
     * Ids here are Strings, unlike the int userId in other item classes, so compare them as text.
     */
    private String dynamicId;
    private String headIcon;
    private String nickname;
    /**
     * Kept as a String, so any numeric use needs parsing first.
     */
    private String numberRead;
    private String pic;
    /**
     * Both int fields default to 0 when never set.
     */
    private int praise_number;
    private int praise_status;
    private String shareUrl;
    private String userId;

    public Long getAddtime() {
        return this.addtime;
    }

    public String getContents() {
        return this.contents;
    }

    public String getDynamicId() {
        return this.dynamicId;
    }

    public String getHeadIcon() {
        return this.headIcon;
    }

    public String getNickname() {
        return this.nickname;
    }

    public String getNumberRead() {
        return this.numberRead;
    }

    public String getPic() {
        return this.pic;
    }

    public int getPraise_number() {
        return this.praise_number;
    }

    public int getPraise_status() {
        return this.praise_status;
    }

    public String getShareUrl() {
        return this.shareUrl;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setAddtime(Long addtime) {
        this.addtime = addtime;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public void setDynamicId(String dynamicId) {
        this.dynamicId = dynamicId;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setNumberRead(String numberRead) {
        this.numberRead = numberRead;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setPraise_number(int praise_number) {
        this.praise_number = praise_number;
    }

    public void setPraise_status(int praise_status) {
        this.praise_status = praise_status;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
