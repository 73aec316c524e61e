package com.alvovex.http.common.callback;

/**
 * @description: HTTP 请求开始
 */
public interface IInitially {
    /**
     * Signals that a request has begun and carries no data.
     */
    void onRequestStart();
}
