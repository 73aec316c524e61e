/*
 * Holds a location string and a token for the nearby-user listing call.
 */
package com.alvovex.treasureseeker.model.http.friend;

import com.alvovex.treasureseeker.model.http.RequsetParamsBase;

public class GetNearbyFriendsParams extends RequsetParamsBase {
	public final String service = "com.alvovex.Sns.listNearbyUser";
	public String location;
	public String token;
}
