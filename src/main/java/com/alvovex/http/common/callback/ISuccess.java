/*
 * Callback that receives the parsed result of a successful request.
 */
package com.alvovex.http.common.callback;

import android.support.annotation.NonNull;

/**
 * @description: HTTP 请求成功
 */
public interface ISuccess<T> {
    void onSuccess(@NonNull T t);
}
