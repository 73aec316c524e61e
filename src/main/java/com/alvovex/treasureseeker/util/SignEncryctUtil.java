package com.alvovex.treasureseeker.util;

import java.util.Map;

public class SignEncryctUtil {

    /**
     * The form body "k1=v1&k2=v2" of the fields in the map's order; values go as they are.
     */
    public static String mapToBean(Map<String, String> map) {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return body.toString();
    }
}
