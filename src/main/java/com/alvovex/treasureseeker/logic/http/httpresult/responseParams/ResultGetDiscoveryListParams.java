/*
 * Data holder extending BaseResultParams with one list of DiscoveryItem objects named discover; it
 * has no paging fields.
 */
package com.alvovex.treasureseeker.logic.http.httpresult.responseParams;

import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.model.item.DiscoveryItem;

import java.util.ArrayList;

public class ResultGetDiscoveryListParams extends BaseResultParams {
    public ArrayList<DiscoveryItem> discover;
}
