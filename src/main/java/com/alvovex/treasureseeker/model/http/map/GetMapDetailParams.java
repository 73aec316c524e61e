/*
 * Holds an integer map ID and a token for the map-info call.
 */
package com.alvovex.treasureseeker.model.http.map;

import com.alvovex.treasureseeker.model.http.RequsetParamsBase;

public class GetMapDetailParams extends RequsetParamsBase {
	public final String service = "com.alvovex.Map.info";
	public int mapId;
	public String token;
}
