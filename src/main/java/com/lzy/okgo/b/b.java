/*
 * Base request builder: the constructor stores the URL in both b and d, adds default headers, and
 * seeds params, headers, f, g and e from the global config com.lzy.okgo.a_2.a(). a(name, value)
 * adds a header and returns this typed as R for chaining.
 */
package com.lzy.okgo.b;

import android.text.TextUtils;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;

public abstract class b<R extends b> {
    protected String d;
    protected CacheMode f;
    protected String c;
    protected String b;
    /**
     * Stays -1 only until the constructor copies config.e() into it.
     */
    protected long g = -1;
    protected HttpParams h = new HttpParams();
    protected HttpHeaders i = new HttpHeaders();
    protected int e;
    protected List<Interceptor> j = new ArrayList<>();

    public b(String url) {
        this.b = url;
        this.d = url;
        com.lzy.okgo.a_2 config = com.lzy.okgo.a_2.a();
        String language = HttpHeaders.a();
        // Default Accept-Language and User-Agent headers are added only when HttpHeaders supplies
        // non-empty values.
        if (!TextUtils.isEmpty(language)) {
            a("Accept-Language", language);
        }
        String userAgent = HttpHeaders.b();
        if (!TextUtils.isEmpty(userAgent)) {
            a("User-Agent", userAgent);
        }
        if (config.f() != null) {
            this.h.a(config.f());
        }
        if (config.g() != null) {
            this.i.a(config.g());
        }
        // With no global cache mode, f stays null.
        if (config.d() != null) {
            this.f = config.d();
        }
        this.g = config.e();
        this.e = config.c();
    }

    public R a(String name, String value) {
        this.i.a(name, value);
        // R is the concrete subclass, so chained calls keep its type: new c(url).a("k","v")
        // returns a c.
        return (R) this;
    }
}
