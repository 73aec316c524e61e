/*
 * Reports reaching a point of an activity; pointId, qa and track are strings omitted while empty,
 * while activityId is always sent.
 */
package com.alvovex.treasureseeker.model.http.active;

import com.alvovex.treasureseeker.model.http.RequsetParamsBase;

/**
 * 名称：ReachPointParams
 * 描述：到达点请求参数
 */
public class ReachPointParams extends RequsetParamsBase {
    public final String service = "com.alvovex.Activity.reach";

    public String token;
    public int activityId;
    public String pointId;
    public String qa;
    public String track;
}
