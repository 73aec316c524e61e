/*
 * Parameters requesting avatar upload information; only the service name and, when set, the token
 * are sent.
 */
package com.alvovex.treasureseeker.model.http.account;

import com.alvovex.treasureseeker.model.http.RequsetParamsBase;

public class GetAvatarUploadInfoParams extends RequsetParamsBase {
    public final String service = "com.alvovex.User.getHeadIconUploadInfo";

    public String token;
}
