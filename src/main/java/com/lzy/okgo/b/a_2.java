/*
 * Adds a protected boolean a, initially false, to request base b; the constructor only passes the
 * URL on.
 */
package com.lzy.okgo.b;

public abstract class a_2<R extends a_2> extends b<R> {
    protected boolean a = false;

    public a_2(String url) {
        super(url);
    }
}
