/*
 * Runs one HTTP request described by a builder: the constructor stores the URL, callbacks and
 * optional raw body, and get, post, put or delete pick an HTTPMethod and hand it to execute, which
 * builds a Retrofit call on the shared HTTPService and enqueues it. The parameter map is not per
 * client but the single map from HTTPCreator, which every constructor clears and refills, so a
 * request sends the parameters of the most recently constructed client. Replies arrive through
 * RequestCallbacks, while the initially callback is fired directly before the call is made.
 */
package com.alvovex.http.common;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alvovex.http.base.HTTPMethod;
import com.alvovex.http.common.callback.IError;
import com.alvovex.http.common.callback.IFailure;
import com.alvovex.http.common.callback.IInitially;
import com.alvovex.http.common.callback.IRequestCompleted;
import com.alvovex.http.common.callback.ISuccess;
import com.alvovex.http.common.callback.RequestCallbacks;

import java.util.WeakHashMap;

import okhttp3.RequestBody;

import retrofit2.Call;

/**
 * 网络请求客户端
 * <p>
 * 通过HTTPClientBuilder设置请求参数，同时提供回调方法
 * <p>
 * 可通过HTTPClientBuilder的{@link HTTPClientBuilder#build()}方法实例化
 *
 */
public final class HTTPClient<T> {

    private final String url;

    /**
     * 请求参数，当提交参为Raw类型时，此项为空
     */
    private static final WeakHashMap<String, Object> params = HTTPCreator.getParams();

    private final Class<T> responseType;
    private final IInitially initiallyCallback;
    private final IRequestCompleted completedCallback;
    private final ISuccess<T> successCallback;
    private final IError errorCallback;
    private final IFailure failureCallback;

    /**
     * 提交数据为Raw类型时携带的数据
     */
    private final RequestBody body;

    public HTTPClient(@NonNull String url,
                      @NonNull WeakHashMap<String, Object> params,
                      @NonNull Class<T> responseType,
                      @Nullable IInitially initiallyCallback,
                      @Nullable IRequestCompleted completedCallback,
                      @Nullable ISuccess<T> successCallback,
                      @Nullable IFailure failureCallback,
                      @Nullable IError errorCallback,
                      @Nullable RequestBody body) {

        this.url = url;
        // Clearing first drops the previous client's entries before this client's are copied in.
        this.params.clear();
        this.params.putAll(params);
        this.responseType = responseType;
        this.initiallyCallback = initiallyCallback;
        this.completedCallback = completedCallback;
        this.successCallback = successCallback;
        this.errorCallback = errorCallback;
        this.failureCallback = failureCallback;
        this.body = body;
    }

    /**
     * 用于创建请求回调
     *
     */
    private RequestCallbacks<T> createCallbacks() {
        // A new RequestCallbacks per request receives the completed, success, error and failure
        // callbacks plus responseType; the initially callback is not among them.
        return new RequestCallbacks<T>(completedCallback, successCallback, errorCallback, failureCallback, responseType);
    }

    /**
     * 通用执行请求
     * <p>
     * 传入不同{@link HTTPMethod}即可执行不同类型的网络请求
     *
     * @see HTTPMethod
     */
    private void execute(final HTTPMethod method) {
        final HTTPService service = HTTPCreator.getHttpService();
        Call<String> call = null;

        // Fires on the calling thread before the call exists, so it runs even when no call is
        // made.
        if (initiallyCallback != null) {
            initiallyCallback.onRequestStart();
        }

        switch (method) {
            case GET:
                call = service.get(url, params);
                break;
            case POST:
                call = service.post(url, params);
                break;
            case POST_RAW:
                call = service.postRaw(url, body);
                break;
            case PUT:
                call = service.put(url, params);
                break;
            case PUT_RAW:
                call = service.putRaw(url, body);
                break;
            case DELETE:
                call = service.delete(url, params);
                break;
            // UPLOAD reaches this branch, so call stays null and nothing is enqueued.
            default:
                break;
        }

        if (call != null) {
            // enqueue returns at once; the request runs asynchronously and its callbacks are
            // delivered later through HTTPCreator's callback executor.
            call.enqueue(createCallbacks());
        }
    }

    /**
     * 便于我们创建Builder对象
     */
    public static <T> HTTPClientBuilder<T> builder() {
        return new HTTPClientBuilder<T>();
    }

    /**
     * 执行Delete请求
     */
    public final void delete() {
        execute(HTTPMethod.DELETE);
    }

    /**
     * 执行Get请求
     */
    public final void get() {
        execute(HTTPMethod.GET);
    }

    /**
     * 执行Post请求
     */
    public final void post() {
        // With no raw body the parameters go as a form; with one, the shared map must be empty, as
        // after raw("{}") without params(), otherwise a RuntimeException is thrown before anything
        // is sent.
        if (body == null) {
            execute(HTTPMethod.POST);
        } else {
            if (!params.isEmpty()) {
                throw new RuntimeException("params must be null");
            }
            execute(HTTPMethod.POST_RAW);
        }
    }

    /**
     * 执行Put请求
     */
    public final void put() {
        // Same choice as post: form fields without a body, the raw body only when the shared map
        // is empty.
        if (body == null) {
            execute(HTTPMethod.PUT);
        } else {
            if (!params.isEmpty()) {
                throw new RuntimeException("params must be null");
            }
            execute(HTTPMethod.PUT_RAW);
        }
    }
}
