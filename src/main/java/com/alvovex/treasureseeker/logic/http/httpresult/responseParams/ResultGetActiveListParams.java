/*
 * Data holder extending BaseResultParams with paging integers and two separate lists, spread and
 * activities, that share the ActiveItem element type, so code reading one list must not assume it
 * came from the other.
 */
package com.alvovex.treasureseeker.logic.http.httpresult.responseParams;

import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.model.item.ActiveItem;

import java.util.ArrayList;

public class ResultGetActiveListParams extends BaseResultParams {

    public int pageNumber;
    public int pageSize;
    public ArrayList<ActiveItem> spread;
    public ArrayList<ActiveItem> activities;
}
