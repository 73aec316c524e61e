/*
 * Holds the app-update check call's fields: an integer version code and a device string.
 */
package com.alvovex.treasureseeker.model.http.app;

import com.alvovex.treasureseeker.model.http.RequsetParamsBase;

public class CheckUpdateParams extends RequsetParamsBase {
	public final String service = "com.alvovex.App.apkCheckUpdate";
	public int versioncode;
	public String device;
}
