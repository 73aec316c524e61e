/*
 * Parameters for fetching one activity's details by activityId, sent as "0" if never assigned.
 */
package com.alvovex.treasureseeker.model.http.active;

import com.alvovex.treasureseeker.model.http.RequsetParamsBase;

/**
 * 名称：GetActiveInfoParams
 * 描述：获取活动信息请求参数
 */
public class GetActiveInfoParams extends RequsetParamsBase {
    public final String service = "com.alvovex.Activity.getActivityInfo";

    public String token;
    public int activityId;
}
