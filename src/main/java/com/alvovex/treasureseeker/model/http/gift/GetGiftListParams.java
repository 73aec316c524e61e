/*
 * Holds only a token, the single field for the gift-list call.
 */
package com.alvovex.treasureseeker.model.http.gift;

import com.alvovex.treasureseeker.model.http.RequsetParamsBase;

public class GetGiftListParams extends RequsetParamsBase {
	public final String service = "com.alvovex.Gift.list";
	public String token;
}
