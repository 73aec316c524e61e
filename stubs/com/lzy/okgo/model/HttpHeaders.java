package com.lzy.okgo.model;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for OkGo's HttpHeaders (OkGo is not served by any registry): a request's headers, with
 * the default Accept-Language (a()) and User-Agent (b()) of this machine.
 */
public class HttpHeaders {
    private final Map<String, String> headers = new LinkedHashMap<>();

    public static String a() {
        Locale locale = Locale.getDefault();
        return locale.getCountry().isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + locale.getCountry();
    }

    public static String b() {
        return System.getProperty("http.agent");
    }

    public void a(String name, String value) {
        if (name != null && value != null) {
            headers.put(name, value);
        }
    }

    public void a(HttpHeaders other) {
        headers.putAll(other.headers);
    }
}
