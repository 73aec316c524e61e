/*
 * Mutable holder for one user's profile, filled from an RsltGetUserInfoParams reply by setValue;
 * its friendship and gender ints are meant to hold the constants declared at the top.
 */
package com.alvovex.treasureseeker.model;

import com.alvovex.treasureseeker.logic.http.httpresult.account.RsltGetUserInfoParams;

public class UserInfo {
    /**
     * Friendship codes do not follow declaration order: BOTH is 1 and FROM is 2, so compare
     * against the named constants rather than ranges.
     */
    public static final int FRIENDSHIP_NONE = -1;
    public static final int FRIENDSHIP_TO = 0;
    public static final int FRIENDSHIP_FROM = 2;
    public static final int FRIENDSHIP_BOTH = 1;

    public static final int GENDER_FEMALE = 0;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_UNKOWN = 2;


    /**
     * setValue never writes id, so it keeps its earlier value, 0 on a new object.
     */
    public int id;
    public int gender;
    public int userId;
    public int friend;
    public int score;

    public String birthday;
    public String headIcon;
    public String headIconMd5;
    public String nickname;
    public String qq;
    public String signature;
    public String interest;

    public String height;
    public String weight;


    public String timeLocation;
    public int totalDistance;

    public String hxId;

    public long poiId;

    /**
     * 设置值
     * @param rsltGetUserInfoParams
     */
    public void setValue(RsltGetUserInfoParams rsltGetUserInfoParams) {
        gender = rsltGetUserInfoParams.gender;

        birthday = rsltGetUserInfoParams.birthday;
        headIcon = rsltGetUserInfoParams.headIcon;
        headIconMd5 = rsltGetUserInfoParams.headIconMd5;
        nickname = rsltGetUserInfoParams.nickname;
        qq = rsltGetUserInfoParams.qq;
        score = rsltGetUserInfoParams.score;
        signature = rsltGetUserInfoParams.signature;
        userId = rsltGetUserInfoParams.userId;
        interest = rsltGetUserInfoParams.interest;
        height = rsltGetUserInfoParams.height;
        weight = rsltGetUserInfoParams.weight;
        timeLocation = rsltGetUserInfoParams.timeLocation;
        totalDistance = rsltGetUserInfoParams.totalDistance;
        hxId = rsltGetUserInfoParams.hxId;
        poiId = rsltGetUserInfoParams.poiId;

        friend = rsltGetUserInfoParams.friend;
    }
}
