/*
 * Callback for a request that failed with no server response.
 */
package com.alvovex.http.common.callback;

/**
 * @description: 请求失败（未接收到服务器响应）
 */
public interface IFailure {
    void onFailure(final String errMsg);
}
