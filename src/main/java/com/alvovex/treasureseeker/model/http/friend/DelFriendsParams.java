/*
 * Holds the token and string user ID for the friend-delete call.
 */
package com.alvovex.treasureseeker.model.http.friend;

import com.alvovex.treasureseeker.model.http.RequsetParamsBase;

public class DelFriendsParams extends RequsetParamsBase{
	public final String service="com.alvovex.Sns.del";
	public String token;
	public String userId;
}
