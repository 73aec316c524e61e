/*
 * Lists an activity's comments; pageNumber is a string and is left out when empty.
 */
package com.alvovex.treasureseeker.model.http.active;

import com.alvovex.treasureseeker.model.http.RequsetParamsBase;

public class GetCommentParams extends RequsetParamsBase {
    public final String service = "com.alvovex.Activity.listComment";

    public String token;
    public int activityId;
    public String pageNumber;
}
