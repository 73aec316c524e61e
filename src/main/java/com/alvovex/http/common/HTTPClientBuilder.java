/*
 * Collects the pieces of a request step by step and hands them to HTTPClient in build. params sets
 * both the path and the parameter map from a BaseParams object, raw sets a JSON body instead,
 * parse fixes the reply type, and the callback setters store what HTTPClient will invoke. Calls
 * can come in any order, except that parse must precede success, since success takes an ISuccess
 * of the builder's current type.
 */
package com.alvovex.http.common;

import android.support.annotation.NonNull;

import com.alvovex.http.base.BaseParams;
import com.alvovex.http.common.callback.IError;
import com.alvovex.http.common.callback.IFailure;
import com.alvovex.http.common.callback.IInitially;
import com.alvovex.http.common.callback.IRequestCompleted;
import com.alvovex.http.common.callback.ISuccess;

import java.util.WeakHashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 网络请求客户端建造者
 * <p>
 * 以流式编程方式构建{@link HTTPClient}对象，设置其中的相关参数，
 * 最后用{@link #build()}方法创建对象
 *
 */
public final class HTTPClientBuilder<T> {

    private String url = null;

    /**
     * 定义网络请求参数
     */
    private final WeakHashMap<String, Object> params = new WeakHashMap<>();

    private Class<T> responseType = null;

    private IInitially initiallyCallback = null;
    private IRequestCompleted completedCallback = null;
    private ISuccess<T> successCallback = null;
    private IError errorCallback = null;
    private IFailure failureCallback = null;

    /**
     * 该项用于提交原生的数据
     */
    private RequestBody body = null;

    /**
     * Package-private: instances come from HTTPClient.builder().
     */
    HTTPClientBuilder() {
    }

    /**
     * 构建{@link HTTPClient}客户端
     */
    public final HTTPClient<T> build() {
        // Failure precedes error here to match the order of HTTPClient's constructor; url stays
        // null unless params was called.
        return new HTTPClient<>(url, params, responseType, initiallyCallback,
                completedCallback, successCallback, failureCallback, errorCallback, body);
    }

    /**
     *
     * @see IRequestCompleted
     */
    public final HTTPClientBuilder<T> completed(@NonNull IRequestCompleted callback) {
        this.completedCallback = callback;
        return this;
    }

    /**
     *
     * @see IError
     */
    public final HTTPClientBuilder<T> error(@NonNull IError callback) {
        this.errorCallback = callback;
        return this;
    }

    /**
     *
     * @see IFailure
     */
    public final HTTPClientBuilder<T> failure(@NonNull IFailure callback) {
        this.failureCallback = callback;
        return this;
    }

    /**
     *
     * @see IInitially
     */
    public final HTTPClientBuilder<T> initially(@NonNull IInitially callback) {
        this.initiallyCallback = callback;
        return this;
    }

    /**
     * 以键值对的方式来提交参数
     */
    public final HTTPClientBuilder<T> params(@NonNull BaseParams params) {
        // The only place url is set, taken from relativeToURL, which is "rest" unless the subclass
        // overrides it.
        this.url = params.relativeToURL();
        // Clearing means a second params call replaces the first rather than merging with it.
        this.params.clear();
        this.params.putAll(params.getParams());
        return this;
    }

    /**
     * The class that a reply is parsed into; the builder is typed by it from here on.
     */
    @SuppressWarnings("unchecked")
    public final <R> HTTPClientBuilder<R> parse(@NonNull Class<R> responseType) {
        // The cast returns this same object retyped, so fields set earlier are kept.
        HTTPClientBuilder<R> builder = (HTTPClientBuilder<R>) this;
        builder.responseType = responseType;
        return builder;
    }

    /**
     * 以Raw的方式提交数据
     *
     */
    public final HTTPClientBuilder raw(@NonNull String raw) {
        // The string is sent as given with a JSON UTF-8 content type; HTTPClient then requires the
        // parameter map to be empty.
        this.body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), raw);
        return this;
    }

    /**
     *
     * @see ISuccess
     */
    public final HTTPClientBuilder<T> success(@NonNull ISuccess<T> callback) {
        this.successCallback = callback;
        return this;
    }
}
