/*
 * Serializable record of an activity owner's user id, nickname and head icon, where the icon
 * getter turns a bare file name into a full address.
 */
package com.alvovex.treasureseeker.games_v2.models;

import java.io.Serializable;

import jodd.util.StringUtil;

public class GameOwner implements Serializable {
    private String headIcon;
    private String nickname;
    private int userId;

    public String getHeadIcon() {
        if (StringUtil.isEmpty(headIcon)) {
            return "";
        }
        if (!headIcon.startsWith("http://") && ! headIcon.startsWith("https://")) {
            return "http://headicon.example/" + headIcon;
        }
        return headIcon;
    }

    public String getNickname() {
        return nickname;
    }

    public int getUserId() {
        return userId;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
