/*
 * Searches activities near a location; every field is a string, and pageSize defaults to "20"
 * unless cleared to null or empty.
 */
package com.alvovex.treasureseeker.model.http.active;

import com.alvovex.treasureseeker.model.http.RequsetParamsBase;

/**
 * 名称：GetNearbyActiveListParams
 * 描述：获取附近活动请求参数
 */
public class GetNearbyActiveListParams extends RequsetParamsBase {
    public final String service = "com.alvovex.Activity.getNearbyActivity";

    public String token;
    public String location;
    public String radis;
    public String pageNumber;
    public String pageSize = "20";
}
