/*
 * Holds public fields for one page of the activity-list call; page size defaults to the string
 * twenty.
 */
package com.alvovex.treasureseeker.model.http.active.requestParams;

import com.alvovex.treasureseeker.model.http.RequsetParamsBase;

public class GetActiveListParams extends RequsetParamsBase {
	public final String service = "com.alvovex.Activity.getActivityList";
	public String pageSize = "20";
	public String pageNumber;
	public String filter;
	public String token;
	public String mapId;
}
