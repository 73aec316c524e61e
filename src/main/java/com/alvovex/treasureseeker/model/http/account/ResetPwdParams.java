/*
 * Parameters that verify an SMS code and set a new password by mobile number, without any token
 * field.
 */
package com.alvovex.treasureseeker.model.http.account;

import com.alvovex.treasureseeker.model.http.RequsetParamsBase;

/**
 * 名称：ResetPwdParams
 * 描述：验证短信验证码和修改密码请求参数
 */
public class ResetPwdParams extends RequsetParamsBase {
    public final String service = "com.alvovex.User.verifySmsCodeAndChangePassword";

    public String mobile;
    public String password;
    public String smscode;
}
