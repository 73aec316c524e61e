/*
 * Holds paging, user and token fields for a discovery-list request, with page size defaulting to
 * twenty.
 */
package com.alvovex.treasureseeker.model.http.active.requestParams;

import com.alvovex.treasureseeker.model.http.RequsetParamsBase;

public class GetDiscoveryListParams extends RequsetParamsBase {
	public String pageSize = "20";
	public String pageNumber;
	public String userId;
	public String token;
}
