/*
 * Parameters for fetching a user's info; userId is an int, so it is sent as "0" when left unset.
 */
package com.alvovex.treasureseeker.model.http.account;

import com.alvovex.treasureseeker.model.http.RequsetParamsBase;

/**
 * 名称：GetUerInfoParams
 * 描述：获取用户信息请求参数
 */
public class GetUerInfoParams extends RequsetParamsBase {
    public final String service = "com.alvovex.User.getUserInfo";

    public String token;
    public int userId;
}
