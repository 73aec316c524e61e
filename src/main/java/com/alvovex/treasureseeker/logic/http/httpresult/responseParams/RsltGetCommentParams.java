/*
 * Data holder extending BaseResultParams with a list of CommentItem entries plus the integers
 * pageSize and pageNumber; it has no methods.
 */
package com.alvovex.treasureseeker.logic.http.httpresult.responseParams;

import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.model.item.CommentItem;

import java.util.ArrayList;

public class RsltGetCommentParams extends BaseResultParams{

    public ArrayList<CommentItem> comments;
    public int pageSize;
    public int pageNumber;
}
