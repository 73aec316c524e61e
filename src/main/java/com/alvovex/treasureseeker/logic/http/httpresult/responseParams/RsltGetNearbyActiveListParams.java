/*
 * Data holder extending BaseResultParams with pageNumber, pageSize and a list of ActiveItem
 * entries, the same shape as RsltGetActiveRecordParams.
 */
package com.alvovex.treasureseeker.logic.http.httpresult.responseParams;

import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.model.item.ActiveItem;

import java.util.ArrayList;

public class RsltGetNearbyActiveListParams extends BaseResultParams {

    public int pageNumber;
    public int pageSize;
    public ArrayList<ActiveItem> activities;
}
