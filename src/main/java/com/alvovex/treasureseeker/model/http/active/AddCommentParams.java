/*
 * Parameters for posting a comment on an activity; activityId is sent even when zero.
 */
package com.alvovex.treasureseeker.model.http.active;

import com.alvovex.treasureseeker.model.http.RequsetParamsBase;

public class AddCommentParams extends RequsetParamsBase {
    public final String service = "com.alvovex.Activity.addComment";

    public String token;
    public int activityId;
    public String comment;
}
