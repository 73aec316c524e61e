/*
 * Runs one HTTP POST off the calling thread and passes the outcome to a callback. The thread calls
 * the event's excuteHttpPost. If that throws anything, it logs the message and tries exactly once
 * more. Checked failures on the retry become a small JSON string with a code and a description.
 * Whatever result holds when run exits, including null, goes to onHttpFinishCallBack from the
 * finally block, on this worker thread.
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

public class HttpConnectThread extends Thread {
    private static final String logTag = HttpConnectThread.class.getSimpleName();
    private IHttpEventBase eventBase;
    private IHttpConnectCallBack callBack;

    public HttpConnectThread(IHttpEventBase eventBase,
                             IHttpConnectCallBack callBack) {
        this.eventBase = eventBase;
        this.callBack = callBack;
    }

    /**
     * Returns the error payload as a string, for example {"code":"600003","desc":"IOException"}.
     */
    private String buildResultJson(String errorCode, String errorDesc) {
        JSONObject result = new JSONObject();
        try {
            result.put("code", errorCode);
            result.put("desc", errorDesc);
        } catch (JSONException e) {
        }
        return result.toString();
    }

    @Override
    public void run() {
        // Starts as null, so if the retry throws an unchecked exception the callback still runs
        // but receives null.
        String result = null;
        try {
            result = eventBase.excuteHttpPost();
            // The finally block still runs after this return, so a successful first attempt
            // delivers the response body to the callback.
            return;
        } catch (Exception e1) {
            LogUtil.e("Http Fail:"+e1.getMessage());
            // one retry after a failed request
            try {
                // the event interface only declares IOException; these keep the catch clauses below legal
                if (false) {
                    throw (JSONException) null;
                }
                if (false) {
                    throw (TimeoutException) null;
                }
                result = eventBase.excuteHttpPost();
                return;
            } catch (ClientProtocolException e) {
                result = buildResultJson("600001", "ClientProtocolException");
                LogUtil.e(logTag, "ClientProtocolException");
                return;
            } catch (JSONException e) {
                result = buildResultJson("600002", "JSONException");
                LogUtil.e(logTag, "JSONException");
                return;
            } catch (IOException e) {
                result = buildResultJson("600003", "IOException");
                LogUtil.e(logTag, "IOException");
                return;
            } catch (TimeoutException e) {
                result = buildResultJson("600004", "TimeoutException");
                LogUtil.e(logTag, "TimeoutException");
                return;
            }
        }finally {
            // Runs on every exit path, so the callback fires once per run.
            callBack.onHttpFinishCallBack(result);
        }

    }
}
