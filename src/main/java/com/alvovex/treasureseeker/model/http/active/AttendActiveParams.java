/*
 * Parameters for joining an activity identified by activityId, which as an int is always sent.
 */
package com.alvovex.treasureseeker.model.http.active;

import com.alvovex.treasureseeker.model.http.RequsetParamsBase;

/**
 * 名称：AttendActiveParams
 * 描述：参加活动请求参数
 */
public class AttendActiveParams extends RequsetParamsBase {
    public final String service = "com.alvovex.Activity.join";

    public String token;
    public int activityId;
}
