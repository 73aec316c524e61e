package com.alvovex.treasureseeker.logic.http.httpresult.account;

import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;

/**
 * 功能描述: 获取用户信息返回的数据类<br/>
 * 1-female(女)，2-male(男)
 * interest 兴趣
 */
public class RsltGetUserInfoParams extends BaseResultParams {

    /**
     * userId,用户编号<br/>
     * nickname,昵称<br/>
     * birthday,生日-date(1999-01-01)<br/>
     * gender,性别-int(1-female 2-male)<br/>
     * interest,兴趣爱好<br/>
     * qq,联系QQ<br/>
     * timeLocation敏感时空<br/>
     * signature,个性签名<br/>
     * poiId,敏感时空签名<br/>
     * headIcon,头像URL<br/>
     * headIconMd5,头像对应的MD5<br/>
     * weight体重<br/>
     * height 身高<br/>
     * hxId 环信id <br/>
     * score,好友 积分 <br/>
     */
    public int userId, gender, friend, totalDistance, score;
    /**
     * poiId is a long, while userId and the other numeric fields are ints.
     */
    public long poiId;
    /**
     * weight and height arrive as strings, not numbers.
     */
    public String nickname, birthday, interest, headIcon, headIconMd5, qq, timeLocation, signature, weight, height, hxId;
}
