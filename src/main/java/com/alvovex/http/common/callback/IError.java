/*
 * Callback for a request that got a server response but failed.
 */
package com.alvovex.http.common.callback;

import android.support.annotation.NonNull;

/**
 * @description: 请求发生错误（已接收到服务器响应）
 */
public interface IError {
    void onError(int code, @NonNull String msg);
}
