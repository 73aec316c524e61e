/*
 * Data holder extending BaseResultParams with an ActiveItem list plus pageNumber and pageSize,
 * matching RsltGetNearbyActiveListParams field for field.
 */
package com.alvovex.treasureseeker.logic.http.httpresult.responseParams;

import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.model.item.ActiveItem;

import java.util.ArrayList;

public class RsltGetActiveRecordParams extends BaseResultParams {

    public ArrayList<ActiveItem> activities;
    public int pageNumber;
    public int pageSize;
}
