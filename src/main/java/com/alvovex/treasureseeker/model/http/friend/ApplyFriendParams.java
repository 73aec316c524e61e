/*
 * Holds a token and an integer user ID for the friend-apply call.
 */
package com.alvovex.treasureseeker.model.http.friend;

import com.alvovex.treasureseeker.model.http.RequsetParamsBase;

public class ApplyFriendParams extends RequsetParamsBase {
	public final String service = "com.alvovex.Sns.apply";
	public String token;
	public int userId;
}
