/*
 * Data holder extending BaseResultParams with a pageNumber and a list of JoinItem entries named
 * data, and no pageSize field.
 */
package com.alvovex.treasureseeker.logic.http.httpresult.responseParams;

import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.model.item.JoinItem;

import java.util.ArrayList;

public class RsltGetJoinListParams extends BaseResultParams {

    public int pageNumber;
    public ArrayList<JoinItem> data;
}
