/*
 * Lists invitations page by page, with the token and a string page number, each sent only when
 * non-empty.
 */
package com.alvovex.treasureseeker.model.http.active;

import com.alvovex.treasureseeker.model.http.RequsetParamsBase;

public class GetListInviteParams extends RequsetParamsBase {
    public final String service = "com.alvovex.Activity.listInvite";

    public String token;
    public String pageNumber;
}
