/*
 * Fetches the logged-in user's info: same service as GetUerInfoParams but with no user id field.
 */
package com.alvovex.treasureseeker.model.http.account;

import com.alvovex.treasureseeker.model.http.RequsetParamsBase;

/**
 * 名称：GetMyInfoParams
 * 描述：获取登录用户信息请求参数
 */
public class GetMyInfoParams extends RequsetParamsBase {
    public final String service = "com.alvovex.User.getUserInfo";

    public String token;
}
