/*
 * Parameters for creating an activity. The int fields start, end, isPublic, totalDistance and
 * mapId always go out, as "0" if unset, while unset string fields are dropped.
 */
package com.alvovex.treasureseeker.model.http.active;

import com.alvovex.treasureseeker.model.http.RequsetParamsBase;

/**
 * 名称：CreateActiveParams
 * 描述：发起活动请求参数
 */
public class CreateActiveParams extends RequsetParamsBase {
    public final String service = "com.alvovex.Activity.create";
    public String token;
    public String name;
    public String pic;
    public String type;
    public int start;
    public int end;
    public String userId;
    public String line;
    public String duration;
    public String gift;
    public int isPublic;
    public int totalDistance;
    public int mapId;
}
