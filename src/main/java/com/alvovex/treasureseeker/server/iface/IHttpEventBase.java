/*
 * Declares the two POST operations the request threads call; each returns the response body.
 */
package com.alvovex.treasureseeker.server.iface;

import java.io.IOException;

public interface IHttpEventBase {
	public String excuteHttpPost() throws IOException;
	
	public String excuteHttpPostPHP() throws IOException;
}
