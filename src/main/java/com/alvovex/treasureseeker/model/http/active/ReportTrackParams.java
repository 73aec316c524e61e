/*
 * Reports a track for an activity; the int fields activityId and distance are always sent, unset
 * strings are not.
 */
package com.alvovex.treasureseeker.model.http.active;

import com.alvovex.treasureseeker.model.http.RequsetParamsBase;

public class ReportTrackParams extends RequsetParamsBase {
    public final String service = "com.alvovex.Activity.treasureTrack";

    public String token;
    public String time;
    public int activityId;
    public String track;
    public int distance;
}
