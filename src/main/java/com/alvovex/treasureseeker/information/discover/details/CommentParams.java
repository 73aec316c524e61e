/*
 * Request parameters that post a new top-level comment, with the given text, on a post.
 */
package com.alvovex.treasureseeker.information.discover.details;

import com.alvovex.http.base.PrivateParams;

public class CommentParams extends PrivateParams{
	public String service = "com.alvovex.Dynamic.comment";
	
    public int dynamicId;

    public String contents;
}
