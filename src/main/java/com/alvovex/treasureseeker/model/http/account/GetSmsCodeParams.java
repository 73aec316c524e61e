/*
 * SMS verification code request parameters; action defaults to "register" and is sent unless set
 * to null or empty.
 */
package com.alvovex.treasureseeker.model.http.account;

import com.alvovex.treasureseeker.model.http.RequsetParamsBase;

/**
 * 名称：GetSmsCodeParams
 * 描述：获取短信验证码请求参数
 */
public class GetSmsCodeParams extends RequsetParamsBase {
    public final String service = "com.alvovex.Basic.getSmsCode";

    public String token;
    public String mobile;
    public String action = "register";
}
