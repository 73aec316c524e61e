/*
 * Holds a token and a nickname string for the user search call.
 */
package com.alvovex.treasureseeker.model.http.friend;

import com.alvovex.treasureseeker.model.http.RequsetParamsBase;

public class SearchFriendParams extends RequsetParamsBase{
	public final String service = "com.alvovex.Sns.search";
	public String token;
	public String nickname;
}
