/*
 * Receives the outcome of a request thread: a response body, an error JSON string, or null.
 */
package com.alvovex.treasureseeker.server.iface;

public interface IHttpConnectCallBack {

	public void onHttpFinishCallBack(String jsonResult);
	
}
