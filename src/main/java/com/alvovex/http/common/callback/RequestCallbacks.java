/*
 * Adapts a Retrofit string callback into the app's optional listeners. The raw body is parsed as
 * JSON, and its integer "code" field decides between the error listener and a second parse into
 * the requested type for the success listener. Transport failures go to the failure listener with
 * the throwable's message. Non-2xx statuses go to the error listener with the HTTP status and
 * reason. Both onFailure and onResponse end by notifying the completion listener, and any listener
 * may be null, in which case it is skipped.
 */
package com.alvovex.http.common.callback;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @description: 请求回调类
 */

public final class RequestCallbacks<T> implements Callback<String> {

    private final IRequestCompleted completedCallback;
    private final ISuccess<T> successCallback;
    private final IError errorCallback;
    private final IFailure failureCallback;
    /**
     * Target class for the second fastjson parse; the whole body, not a nested field, is bound to
     * it, so T describes the top-level JSON object.
     */
    private final Class<T> responseType;

    public RequestCallbacks(
            IRequestCompleted completedCallback,
            ISuccess<T> successCallback,
            IError errorCallback,
            IFailure failureCallback,
            Class<T> responseType
    ) {
        this.completedCallback = completedCallback;
        this.successCallback = successCallback;
        this.errorCallback = errorCallback;
        this.failureCallback = failureCallback;
        this.responseType = responseType;
    }

    /**
     * 完成请求
     */
    private void notifyCompleted() {
        if (completedCallback != null) {
            completedCallback.onRequestCompleted();
        }
    }

    @Override
    public void onFailure(@NonNull Call<String> call, @NonNull Throwable throwable) {
        if (failureCallback != null) {
            // getLocalizedMessage can be null for throwables created without a message; IFailure's
            // parameter carries no @NonNull.
            failureCallback.onFailure(throwable.getLocalizedMessage());
        }
        notifyCompleted();
    }

    @Override
    public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
        if (response.isSuccessful()) {
            if (call.isExecuted()) {
                // Body handling runs only when a success listener is registered; without one, a
                // 2xx response calls neither success nor error, only completion.
                if (successCallback != null) {
                    final String json = response.body();
                    JSONObject result = null;
                    try {
                        // This first parse only reads the envelope; a malformed body reports code
                        // -1 with the parser's message and leaves result null, so nothing further
                        // runs.
                        result = JSON.parseObject(json);
                    } catch (JSONException e) {
                        if (errorCallback != null) {
                            errorCallback.onError(-1, e.getMessage());
                        }
                    }
                    if (result != null) {
                        // fastjson's getIntValue yields 0 for a missing key, so a body with no
                        // code field takes the success path.
                        final int code = result.getIntValue("code");
                        if (code == 0) {
                            T object = null;
                            try {
                                // The same body is parsed again into responseType; a binding
                                // failure reports -1, and a null object reaches neither success
                                // nor error.
                                object = JSON.parseObject(json, responseType);
                            } catch (JSONException e) {
                                if (errorCallback != null) {
                                    errorCallback.onError(-1, e.getMessage());
                                }
                            }
                            if (object != null) {
                                successCallback.onSuccess(object);
                            }
                        } else {
                            if (errorCallback != null) {
                                final String desc;
                                // Codes 3 and 4 get fixed re-login messages whatever the body
                                // says; any other non-zero code passes the server's desc, which is
                                // null if absent. Example: {"code":7,"desc":"x"} calls onError(7,
                                // "x").
                                switch (code) {
                                    case 3:
                                        desc = "请重新登录";
                                        break;
                                    case 4:
                                        desc = "秘钥失效，请重新登录";
                                        break;
                                    default:
                                        desc = result.getString("desc");
                                        break;
                                }
                                errorCallback.onError(code, desc);
                            }
                        }
                    }
                }
            }
        } else {
            if (errorCallback != null) {
                // The HTTP status and reason phrase, such as 404 with its message, go to the error
                // listener without the body being read.
                errorCallback.onError(response.code(), response.message());
            }
        }
        // Runs after every branch, including those that called no other listener.
        notifyCompleted();
    }
}
