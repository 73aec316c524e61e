/*
 * Declares the callbacks an HttpTask reports to: onReceiveResponseData takes a raw response,
 * onDealHttpError takes a numeric error code with its message, and both carry the command and a
 * string-to-integer map alongside the task.
 */
package com.alvovex.treasureseeker.model.httputil;

import java.util.HashMap;

import org.apache.http.HttpResponse;

/**
 * http处理回调函数
 */
public interface HttpTaskListener {
    /**
     * 网络错误
     */
    public static final int ERROR_SocketException = 1;
    public static final int ERROR_SocketTimeoutException = 2;
    public static final int ERROR_IOException = 3;
    public static final int ERROR_ClientProtocolException = 4;
    public static final int ERROR_Throwable = 5;
    public static final int ERROR_URI_format_error = 6;
    public static final int ERROR_ClassCastException = 7;

    /**
     * 解析错误
     */
    public static final int ERROR_Decode = 10;

    /* 以下为命令 */

    /**
     * 下载文件
     */
    public static final int CMD_DOWN_FILE = 1;

    public void onReceiveResponseData(int cmd,
                                      HashMap<String, Integer> cmdexpand, HttpResponse response,
                                      HttpTask httpTask);

    /**
     * errorCode takes the ERROR_ values, which reuse 1 just as CMD_DOWN_FILE does, so cmd and
     * errorCode must never be checked against each other's constants.
     */
    public void onDealHttpError(int cmd,
                                HashMap<String, Integer> cmdexpand, int errorCode, String error,
                                HttpTask httpTask);
}
