/*
 * Holds the token call's fields, with its service name fixed and app ID preset to two.
 */
package com.alvovex.treasureseeker.model.http.app;

import com.alvovex.treasureseeker.model.http.RequsetParamsBase;

public class GetAppTokenParams extends RequsetParamsBase {
    public final String service = "com.alvovex.App.getToken";
    public int appID = 2;
    public String secret = "YOUR_APP_SECRET";
}
