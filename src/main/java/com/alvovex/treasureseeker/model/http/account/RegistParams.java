/*
 * Registration request parameters: phone, password, SMS code and location are sent when non-empty,
 * and appID is always sent, defaulting to 2.
 */
package com.alvovex.treasureseeker.model.http.account;

import com.alvovex.treasureseeker.model.http.RequsetParamsBase;

/**
 * 名称：RegistParams
 * 描述：注册请求参数
 */
public class RegistParams extends RequsetParamsBase {
    public final String service = "com.alvovex.User.register";

    /** 用户手机号 */
    public String mobile;
    /** 用户密码 */
    public String password;
    /** 短信验证码 */
    public String smscode;
    /** 应用id */
    public int appID = 2;
    /** 用户地理位置 */
    public String location;
}
