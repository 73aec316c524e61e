package com.lzy.okgo.model;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for OkGo's HttpParams (OkGo is not served by any registry): a request's parameters,
 * each name with its values.
 */
public class HttpParams {
    private final Map<String, List<String>> params = new LinkedHashMap<>();

    public void a(HttpParams other) {
        params.putAll(other.params);
    }
}
