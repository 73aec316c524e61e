package com.lzy.okgo;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;

/**
 * Stand-in for OkGo's shared settings, by its short name a_2 (OkGo is not served by any registry;
 * the first commit holds a few of its request classes): the parameters and headers every request
 * starts with, its cache mode and time and its retry count. Nothing sets them here, so a request
 * starts with none, no cache and no retry.
 */
public class a_2 {
    private static a_2 instance;
    private HttpParams commonParams;
    private HttpHeaders commonHeaders;
    private CacheMode cacheMode = CacheMode.NO_CACHE;
    private long cacheTime = -1;
    private int retryCount;

    public static synchronized a_2 a() {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    public HttpParams f() {
        return commonParams;
    }

    public HttpHeaders g() {
        return commonHeaders;
    }

    public CacheMode d() {
        return cacheMode;
    }

    public long e() {
        return cacheTime;
    }

    public int c() {
        return retryCount;
    }
}
