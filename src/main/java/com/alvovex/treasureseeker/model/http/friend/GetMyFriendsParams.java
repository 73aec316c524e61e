/*
 * Holds only a token, the single field for the my-friends list call.
 */
package com.alvovex.treasureseeker.model.http.friend;

import com.alvovex.treasureseeker.model.http.RequsetParamsBase;

public class GetMyFriendsParams extends RequsetParamsBase {
	public final String service = "com.alvovex.Sns.getMyFriends";
	public String token;
}
