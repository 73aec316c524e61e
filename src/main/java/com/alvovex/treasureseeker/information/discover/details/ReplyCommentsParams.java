/*
 * Request parameters that post a reply, with the given text, to an existing comment by its id.
 */
package com.alvovex.treasureseeker.information.discover.details;

import com.alvovex.http.base.PrivateParams;

public final class ReplyCommentsParams extends PrivateParams {
    public String service = "com.alvovex.Dynamic.replyComment";
    
    public int commentId;
    
    public String contents;
}
