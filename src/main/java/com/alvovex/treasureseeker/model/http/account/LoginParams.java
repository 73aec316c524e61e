/*
 * Login request parameters for phone-and-password or third-party login. Unset strings are left out
 * of the request, but appID (2), type (3) and gender (0 unless assigned) are always sent because
 * ints are never empty.
 */
package com.alvovex.treasureseeker.model.http.account;

import com.alvovex.treasureseeker.model.http.RequsetParamsBase;

/**
 * 名称：LoginParams
 * 描述：登录请求参数
 */
public class LoginParams extends RequsetParamsBase {
    public final String service = "com.alvovex.User.login";

    /** 用户手机号 */
    public String mobile;
    /** 用户密码 */
    public String password;
    /** 应用id */
    public int appID = 2;
    /** 登录类型 */
    public int type = 3;
    /** 三方登录 openId */
    public String openId;
    /** 用户昵称，三方登录使用 */
    public String nickname;
    /** 用户头像，三方登录使用 */
    public String headIcon;
    /** 用户性别 */
    public int gender;
    /** 用户地理位置 */
    public String location;
    /** 三方登录token */
    public String thirdToken;
}
