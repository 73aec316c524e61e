/*
 * Base class for request events. Subclasses build an HttpPost and pass it to getPost, which
 * executes it with a new DefaultHttpClient and returns the body of a 200 response. Any other
 * status is logged and surfaces as a plain IOException. The request threads map that exception to
 * their IOException error code.
 */
package com.alvovex.treasureseeker.server.iface;

import com.alvovex.treasureseeker.util.LogUtil;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class IHttpEventBaseImpl implements IHttpEventBase{
	private static final String logTag = IHttpEventBaseImpl.class.getSimpleName();
	
	@Override
	public abstract String excuteHttpPost() throws IOException;

	@Override
	public abstract String excuteHttpPostPHP() throws IOException;
	
	/**
	 * Uses 15000 ms for both the connect timeout and the read timeout.
	 */
	public String getPost(HttpPost request) throws IOException {
        return getPost(request, 15000);
    }
	
	public String getPost(HttpPost post, int timeout)
			throws IOException {
		HttpResponse response;
		try {
	            // A connect or read that exceeds the timeout surfaces from execute as an
	            // IOException subtype.
	            post.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeout);
	            post.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, timeout);
	            DefaultHttpClient client = new DefaultHttpClient();
	            response = client.execute(post);
	            int resultCode = response.getStatusLine().getStatusCode();
	            if (response.getStatusLine().getStatusCode() == 200) {
	                String result = EntityUtils.toString(response.getEntity());
	                // Consumes the entity so the response stream is finished before abort runs in
	                // the finally block.
	                response.getEntity().consumeContent();
	                LogUtil.i("http-"+logTag, "60 result = " + result);
	                return result ;
	            } else {
	            	JSONObject errorJsonobject = new JSONObject();
	            	try {
	            		errorJsonobject.put("returnCode",""+resultCode);
						LogUtil.w(logTag, "51 statusCode = "+resultCode);
					} catch (JSONException e) {
						LogUtil.e(logTag, "54 http connect jsonException");
					}
					// The status code is not carried in the exception; only the log line records
					// it.
					throw new IOException();
	            }
		} finally {
			// Runs on both success and failure and aborts the request, so its connection is
			// released even when a non-200 response was left unread.
			if(post != null){
				post.abort();
			}
		}

	}
}
