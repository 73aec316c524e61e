/*
 * Fields of the request that binds a mobile number.
 */
package com.alvovex.treasureseeker.model.http.account;

import com.alvovex.treasureseeker.model.http.RequsetParamsBase;

/**
 * 名称：BindMobileParams
 * 描述：为登录的账号绑定手机号请求参数
 */
public class BindMobileParams extends RequsetParamsBase {
    /**
     * Final, so every instance names the same server method.
     */
    public final String service = "com.alvovex.User.bindMobile";

    public String token;
    public String mobile;
    public String smscode;
    /** 无人登录时: 微信 (5) 或QQ (4) 登录所发的 type、openId、thirdToken */
    public int type;
    public String openId;
    public String thirdToken;
}
