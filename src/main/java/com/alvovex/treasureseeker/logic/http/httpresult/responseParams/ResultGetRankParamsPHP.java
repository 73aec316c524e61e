/*
 * Data holder shaped like ResultGetRankParams, but with RankItemPHP elements and no myRank field.
 */
package com.alvovex.treasureseeker.logic.http.httpresult.responseParams;

import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.model.item.RankItemPHP;

import java.util.ArrayList;

public class ResultGetRankParamsPHP extends BaseResultParams {

    public ArrayList<RankItemPHP> rank;
}
