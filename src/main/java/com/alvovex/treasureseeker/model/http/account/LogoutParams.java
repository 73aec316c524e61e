/*
 * Logout request parameters: the service name plus the session token when one is set.
 */
package com.alvovex.treasureseeker.model.http.account;

import com.alvovex.treasureseeker.model.http.RequsetParamsBase;

/**
 * 名称：LogoutParams
 * 描述：注销请求参数
 */
public class LogoutParams extends RequsetParamsBase {
    public final String service = "com.alvovex.User.logout";

    public String token;
}
