/*
 * Data holder extending BaseResultParams with a list of NearbyFriend entries named users, plus the
 * integers pageSize and count.
 */
package com.alvovex.treasureseeker.logic.http.httpresult.friend;

import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.model.item.NearbyFriend;

import java.util.ArrayList;

public class RsltGetNearbyFriendsParams extends BaseResultParams {

    public ArrayList<NearbyFriend> users;
    public int pageSize;
    public int count;
}
