/*
 * Data holder extending BaseResultParams with one MapDetailInfo object; MapBizManager.getMapDetail
 * converts response bodies into it.
 */
package com.alvovex.treasureseeker.logic.http.httpresult.map;

import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.model.item.MapDetailInfo;

public class ResultGetMapDetailParams extends BaseResultParams {

    public MapDetailInfo map;
}
