/*
 * Pairs a request body, and optionally a URL suffix, with a callback, then launches the request on
 * a new thread. excuteHttpRequest uses the retrying HttpConnectThread against the main address.
 * excuteHttpRequestPHP uses the single-attempt variant against the PHP address plus the suffix.
 */
package com.alvovex.treasureseeker.server.biz;

import com.alvovex.treasureseeker.server.HttpConnectThread;
import com.alvovex.treasureseeker.server.HttpConnectThreadPHP;
import com.alvovex.treasureseeker.server.iface.IHttpConnectCallBack;
import com.alvovex.treasureseeker.server.iface.IHttpEventBaseImpl;
import com.alvovex.treasureseeker.server.impl.CommonHttpEventImpl;

public class CommonHttpBiz {
	private IHttpEventBaseImpl eventImpl;
	private IHttpConnectCallBack callBack;
	
	/**
	 * With no suffix, the PHP request goes to the base PHP address alone.
	 */
	public CommonHttpBiz(String body,
            IHttpConnectCallBack callBack ){
		this.eventImpl = new CommonHttpEventImpl(body);
		this.callBack = callBack;
	}
	
	public CommonHttpBiz(String urlSufix, String body,
            IHttpConnectCallBack callBack ){
		this.eventImpl = new CommonHttpEventImpl(urlSufix,body);
		this.callBack = callBack;
	}
	
	/**
	 * Each call starts a fresh thread over the same event object, so repeated calls resend the
	 * same body.
	 */
	public void excuteHttpRequest(){
		new HttpConnectThread(eventImpl, callBack).start();
	}
	
	public void excuteHttpRequestPHP(){
		new HttpConnectThreadPHP(eventImpl, callBack).start();
	}
}
