/*
 * Keeps single shared instances of the request-parameter map, the Retrofit service and the clients
 * beneath it, each in its own nested holder class. The JVM initializes a holder class on first
 * use, so each instance is created lazily, once, and without extra locking. Reaching HTTPService
 * first builds the Retrofit client, which in turn builds the OkHttp client.
 */
package com.alvovex.http.common;

import android.os.Handler;
import android.os.Looper;

import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * 工厂类（简单工厂模式）
 * <p>
 * 用于创建 WeakHashMap<String, Object> 网络请求参数 和 HTTPService 网络请求服务
 *
 * @see HTTPService
 */
class HTTPCreator {

    /**
     * 创造网络请求参数
     * 在request包中，我们会继承BaseParams类以定义自己的网络请求参数
     * 在全局，这里统一返回WeakHashMap<String, Object> 对象，
     * 用于把{@link com.alvovex.http.base.BaseParams}子类的参数转化成服务器能识别的；
     * 使用WeakHashMap是为了防止内存泄漏
     *
     * @return 网络请求参数
     */
    static WeakHashMap<String, Object> getParams() {
        // Returns the same map on every call; HTTPClient uses it as its one shared parameter map.
        return ParamsHolder.PARAMS;
    }

    static HTTPService getHttpService() {
        return HTTPServiceHolder.HTTP_SERVICE;
    }

    /**
     * 利用动态代理模式生成网络请求服务
     *
     * @see HTTPService
     */
    private static final class HTTPServiceHolder {
        /**
         * Retrofit's create returns a proxy that turns each annotated HTTPService method into an
         * HTTP call.
         */
        private static final HTTPService HTTP_SERVICE = RetrofitClientHolder.RETROFIT_CLIENT.create(HTTPService.class);
    }

    private static final class ParamsHolder {
        private static final WeakHashMap<String, Object> PARAMS = new WeakHashMap<>();
    }

    private static final class RetrofitClientHolder {

        private static final String BASE_URL = "http://api.app.example";

        /**
         * The scalars converter lets the service methods return raw String bodies, and the
         * relative paths from BaseParams are resolved against the base URL.
         */
        private static final Retrofit RETROFIT_CLIENT = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(OKHTTPClientHolder.OK_HTTP_CLIENT)
                .addConverterFactory(ScalarsConverterFactory.create())
                // Callbacks on the main thread, as Retrofit gives them on Android (off Android it would use OkHttp's thread).
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        new Handler(Looper.getMainLooper()).post(command);
                    }
                })
                .build();
    }

    private static final class OKHTTPClientHolder {

        private static final int TIME_OUT = 60;

        private static final OkHttpClient.Builder BUILDER = new OkHttpClient.Builder();

        /**
         * Only the connect timeout, 60 seconds, is set; the other timeouts keep OkHttp's defaults.
         */
        private static final OkHttpClient OK_HTTP_CLIENT = BUILDER
                .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                .build();
    }
}
