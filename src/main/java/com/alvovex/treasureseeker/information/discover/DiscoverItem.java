/*
 * Holds one discover post: the author's id, name and avatar, its text, its read, comment and like
 * counts, the like state, a share URL and its pictures, with a plain getter and setter for each.
 * Some accessors are named unlike their fields: getPic and setPic use pictures, and
 * getPraise_number, isPraise_status and their setters use praiseNumber and praiseStatus.
 */
package com.alvovex.treasureseeker.information.discover;

import java.util.List;

public class DiscoverItem {

    private int addtime;

    private int commentsNumber;

    private String contents;

    private int dynamicId;

    private String headIcon;

    private String nickname;

    private int numberRead;

    /**
     * May be null; DiscoverAdapter then treats the post as text only.
     */
    private List<Pictures> pictures;

    private int praiseNumber;

    private boolean praiseStatus;

    private String shareUrl;

    private int userId;

    public int getAddtime() {
        return addtime;
    }

    public int getCommentsNumber() {
        return commentsNumber;
    }

    public String getContents() {
        return contents;
    }

    public int getDynamicId() {
        return dynamicId;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public String getNickname() {
        return nickname;
    }

    public int getNumberRead() {
        return numberRead;
    }

    /**
     * Returns the stored list itself, or null if it was never set.
     */
    public List<Pictures> getPic() {
        return pictures;
    }

    public int getPraise_number() {
        return praiseNumber;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public int getUserId() {
        return userId;
    }

    public boolean isPraise_status() {
        return praiseStatus;
    }

    public void setAddtime(int addtime) {
        this.addtime = addtime;
    }

    public void setCommentsNumber(int commentsNumber) {
        this.commentsNumber = commentsNumber;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public void setDynamicId(int dynamicId) {
        this.dynamicId = dynamicId;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setNumberRead(int numberRead) {
        this.numberRead = numberRead;
    }

    public void setPic(List<Pictures> pictures) {
        this.pictures = pictures;
    }

    public void setPraise_number(int praiseNumber) {
        this.praiseNumber = praiseNumber;
    }

    public void setPraise_status(boolean praiseStatus) {
        this.praiseStatus = praiseStatus;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
