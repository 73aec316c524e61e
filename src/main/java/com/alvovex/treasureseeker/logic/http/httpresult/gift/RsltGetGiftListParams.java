/*
 * Data holder extending BaseResultParams with a single list of Gift objects named data, and no
 * methods.
 */
package com.alvovex.treasureseeker.logic.http.httpresult.gift;

import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.model.item.Gift;

import java.util.ArrayList;

public class RsltGetGiftListParams extends BaseResultParams {

    public ArrayList<Gift> data;
}
