/*
 * Requests upload information for activity pictures; only the service name and token are sent.
 */
package com.alvovex.treasureseeker.model.http.active;

import com.alvovex.treasureseeker.model.http.RequsetParamsBase;

public class GetPicUploadInfoParams extends RequsetParamsBase {
    public final String service = "com.alvovex.Activity.getPicUploadInfo";

    public String token;
}
