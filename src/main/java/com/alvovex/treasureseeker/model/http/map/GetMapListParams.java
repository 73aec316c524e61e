/*
 * Holds city, area, thumb and token strings for the map-list call.
 */
package com.alvovex.treasureseeker.model.http.map;

import com.alvovex.treasureseeker.model.http.RequsetParamsBase;

public class GetMapListParams extends RequsetParamsBase {
	public final String service = "com.alvovex.Map.list";
	public String city;
	public String area;
	public String thumb;
	public String token;
}
