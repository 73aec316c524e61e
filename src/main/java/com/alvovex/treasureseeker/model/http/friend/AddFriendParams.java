/*
 * Holds the token and string user ID sent with the add-friend call.
 */
package com.alvovex.treasureseeker.model.http.friend;

import com.alvovex.treasureseeker.model.http.RequsetParamsBase;

public class AddFriendParams extends RequsetParamsBase {
	public final String service = "com.alvovex.Sns.add";
	public String token;
	public String userId;
}
