/*
 * Sends a single POST through the event's excuteHttpPostPHP on its own thread and reports the
 * outcome to the callback, with no retry. On success it logs and delivers the response body. Each
 * checked failure becomes a {"code","desc"} JSON string with its own code. The finally block
 * delivers the result, or null if an unchecked exception escaped, on this worker thread.
 */
package com.alvovex.treasureseeker.server;

import com.alvovex.treasureseeker.server.iface.IHttpConnectCallBack;
import com.alvovex.treasureseeker.server.iface.IHttpEventBase;
import com.alvovex.treasureseeker.util.LogUtil;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpConnectThreadPHP extends Thread{
	
	private IHttpEventBase eventBase;
	private IHttpConnectCallBack callBack;
	

	public HttpConnectThreadPHP(IHttpEventBase eventBase,
			IHttpConnectCallBack callBack) {
		this.eventBase = eventBase;
		this.callBack = callBack;
	}
	
	private String buildResultJson(String errorCode, String errorDesc){
		JSONObject result = new JSONObject();
		try{
			result.put("code",errorCode);
			result.put("desc", errorDesc);
		}catch (JSONException e) {
		}
		return result.toString();
	}
	
	private static final String logTag = HttpConnectThreadPHP.class.getSimpleName(); 
	
	@Override 
	public void run(){
		String result = null;
		try {
			// the event interface only declares IOException; these keep the catch clauses below legal
			if (false) {
				throw (JSONException) null;
			}
			if (false) {
				throw (TimeoutException) null;
			}
			result = eventBase.excuteHttpPostPHP();
			LogUtil.i("http-"+logTag, "result::"+result);
		}catch (ClientProtocolException e) {
			result = buildResultJson("600001", "ClientProtocolException");
			LogUtil.e(logTag, "ClientProtocolException");
		}catch (JSONException e) {
			result = buildResultJson("600002", "JSONException");
			LogUtil.e(logTag, "JSONException");
		}catch(IOException e){
			result = buildResultJson("600003", "IOException");
			LogUtil.e(logTag, "IOException");
		}catch(TimeoutException e){
			result = buildResultJson("600004", "TimeoutException");
			LogUtil.e(logTag, "TimeoutException");
		}finally{
			callBack.onHttpFinishCallBack(result);
		}
	}
}
