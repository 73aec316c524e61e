/*
 * Holds a feedback submission's contact and content strings; platform and type are integer codes
 * both preset to two.
 */
package com.alvovex.treasureseeker.model.http.basic;

import com.alvovex.treasureseeker.model.http.RequsetParamsBase;

public class FeedbackParams extends RequsetParamsBase {
    public final String service = "com.alvovex.Basic.feedback";
    public String mobile;
    public String qq;
    public String content;
    public int platform = 2;
    public int type = 2;
}
