/*
 * Data holder extending BaseResultParams with a list of RankItem entries and a separate integer
 * myRank beside the list.
 */
package com.alvovex.treasureseeker.logic.http.httpresult.responseParams;

import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.model.item.RankItem;

import java.util.ArrayList;

public class ResultGetRankParams extends BaseResultParams {

    public ArrayList<RankItem> rank;
    public int myRank;
}
