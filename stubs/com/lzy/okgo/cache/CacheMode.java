package com.lzy.okgo.cache;

/**
 * Stand-in for OkGo's CacheMode (OkGo is not served by any registry): how a request uses the
 * cache; NO_CACHE never does.
 */
public enum CacheMode {
    NO_CACHE
}
