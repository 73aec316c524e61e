/*
 * Location report parameters; all fields are strings, so each is omitted while null or empty.
 */
package com.alvovex.treasureseeker.model.http.account;

import com.alvovex.treasureseeker.model.http.RequsetParamsBase;

public class ReportLocationParams extends RequsetParamsBase {
    public final String service = "com.alvovex.User.reportLocation";

    public String token;
    public String location;
    public String activityId;
}
