package com.alvovex.http.common.callback;

/**
 * @description: HTTP 请求完成
 */
public interface IRequestCompleted {
    /**
     * RequestCallbacks calls this last on every path, after the success, error or failure
     * callback.
     */
    void onRequestCompleted();
}
