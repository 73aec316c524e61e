/*
 * Data holder extending BaseResultParams with two integer counts, size and total, and a list of
 * SearchFriendItem entries named pois.
 */
package com.alvovex.treasureseeker.logic.http.httpresult.friend;

import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.model.item.SearchFriendItem;

import java.util.ArrayList;

public class Result_Friend_Search_Params extends BaseResultParams {

    public int size;
    public int total;
    public ArrayList<SearchFriendItem> pois;
}
