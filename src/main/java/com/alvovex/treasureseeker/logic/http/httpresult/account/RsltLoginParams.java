/*
 * Login response adding token, mobile, headIcon and hxId strings and the int fields expiredIn and
 * userId to the inherited code and desc.
 */
package com.alvovex.treasureseeker.logic.http.httpresult.account;

import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;

/**
 * 功能描述: 用户登录返回的数据类<br/>
 */
public class RsltLoginParams extends BaseResultParams {

    /**
     * token<br/>
     * expiredIn登录信息过期时间<br/>
     * mobile手机号<br/>
     * userId用户id<br/>
     * headIcon头像<br/>
     * hxId环信id<br/>
     */
    public String token, mobile, headIcon, hxId;
    public int expiredIn, userId;

}
