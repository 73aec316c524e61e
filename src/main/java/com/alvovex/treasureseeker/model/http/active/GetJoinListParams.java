/*
 * Lists an activity's participants; here pageNumber is an int, so it is sent as "0" when unset.
 */
package com.alvovex.treasureseeker.model.http.active;

import com.alvovex.treasureseeker.model.http.RequsetParamsBase;

/**
 * 名称：GetJoinListParams
 * 描述：获取活动参与者请求参数
 */
public class GetJoinListParams extends RequsetParamsBase {
    public final String service = "com.alvovex.Activity.getJoinList";

    public String token;
    public int activityId;
    public int pageNumber;
}
