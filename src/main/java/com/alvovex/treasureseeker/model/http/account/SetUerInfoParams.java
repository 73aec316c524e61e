/*
 * Profile update parameters; every string field left null or empty is omitted, so only assigned
 * profile values are sent. gender is an int and goes out as "0" when unassigned.
 */
package com.alvovex.treasureseeker.model.http.account;

import com.alvovex.treasureseeker.model.http.RequsetParamsBase;

/**
 * 名称：SetUerInfoParams
 * 描述：设置用户信息参数
 */
public class SetUerInfoParams extends RequsetParamsBase {
    public final String service = "com.alvovex.User.setUserInfo";

    public String token;
    public String nickname;
    public int gender;
    public String qq;
    public String interest;
    public String birthday;
    public String signature;
    public String height;
    public String weight;
    public String headIcon;
    public String headIconMd5;
}
