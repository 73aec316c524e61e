/*
 * Change-password reply declaring its own desc, which hides BaseResultParams.desc.
 */
package com.alvovex.treasureseeker.logic.http.httpresult.account;

import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;

public class RsltChangePwdParams extends BaseResultParams {
	
	
	public String desc;

}
