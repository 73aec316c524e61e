/*
 * Data holder extending BaseResultParams with one list of MapItem objects;
 * MapBizManager.getMapList converts response bodies into it.
 */
package com.alvovex.treasureseeker.logic.http.httpresult.map;

import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.model.item.MapItem;

import java.util.ArrayList;

public class RsltGetMapListParams extends BaseResultParams{

    public ArrayList<MapItem> maps;
}
