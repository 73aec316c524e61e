/*
 * Change-password request parameters; the final service field is sent as an entry like the token
 * and both passwords.
 */
package com.alvovex.treasureseeker.model.http.account;

import com.alvovex.treasureseeker.model.http.RequsetParamsBase;

/**
 * 名称：ChangePwdParams
 * 描述：修改密码请求参数
 */
public class ChangePwdParams extends RequsetParamsBase {
    public final String service = "com.alvovex.User.changePassword";

    public String token;
    public String oldPass;
    public String password;
}
