/*
 * Data holder extending BaseResultParams with a single list of Friend objects; it has no behavior
 * of its own.
 */
package com.alvovex.treasureseeker.logic.http.httpresult.friend;

import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.model.item.Friend;

import java.util.ArrayList;

public class Result_GetMyFriends_Params extends BaseResultParams {

    public ArrayList<Friend> friends;
}
