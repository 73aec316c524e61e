/*
 * Data holder extending BaseResultParams with a list of InviteItem entries plus the integers
 * pageNumber and pageSize; it has no methods.
 */
package com.alvovex.treasureseeker.logic.http.httpresult.responseParams;

import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.model.item.InviteItem;

import java.util.ArrayList;

public class RsltGetInviteListParams extends BaseResultParams {

    public ArrayList<InviteItem> invites;
    public int pageNumber;
    public int pageSize;


}
