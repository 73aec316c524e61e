/*
 * Ranking request parameters; activityId and activityID are distinct keys, and both are sent, like
 * every int field here.
 */
package com.alvovex.treasureseeker.model.http.active;

import com.alvovex.treasureseeker.model.http.RequsetParamsBase;

public class GetRankParams extends RequsetParamsBase {
    public final String service = "com.alvovex.Activity.getRanking";

    public String token;
    public int activityId;
    public int pageNumber;
    public int type;
    public int uid;
    public int activityID;
}
