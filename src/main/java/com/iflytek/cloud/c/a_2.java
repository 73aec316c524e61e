/*
 * Holds string parameters in a map: a(key, value[, overwrite]) stores non-empty pairs, b() and
 * clone() copy the map, and toString() cleans the values in place through c(), then joins them as
 * key=value pairs separated by commas and logs the result.
 */
package com.iflytek.cloud.c;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class a_2 {
    HashMap<String, String> a = new HashMap<>();

    public void a(String key, String value) {
        a(key, value, true);
    }

    public void a(String key, String value, boolean overwrite) {
        // Pairs with a null or empty key or value are dropped without notice, so an empty value
        // cannot clear an existing entry.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        // With overwrite false, an existing key keeps its first value; a("k","1") then
        // a("k","2",false) leaves k=1.
        if (overwrite || !this.a.containsKey(key)) {
            this.a.put(key, value);
        }
    }

    public void a() {
        this.a.clear();
    }

    public a_2 b() {
        a_2 copy = new a_2();
        for (Map.Entry<String, String> entry : this.a.entrySet()) {
            // Copies through a(key, value), giving a new map that holds the same string objects.
            copy.a(entry.getKey(), entry.getValue());
        }
        return copy;
    }

    @Override
    public Object clone() {
        return b();
    }

    // Replaces separators in every value and cuts it to 124 characters
    public void c() {
        for (Map.Entry<String, String> entry : this.a.entrySet()) {
            // Separator characters become |, so a value cannot break the comma-joined form; "a
            // b,c" becomes "a|b|c".
            String value = entry.getValue().replaceAll("[,\n ]", "|");
            if (value.length() > 124) {
                value = value.substring(0, 124);
            }
            entry.setValue(value);
        }
    }

    @Override
    public String toString() {
        // Cleaning here rewrites the stored values, so later reads see the changed text.
        c();
        StringBuffer stringBuffer = new StringBuffer();
        for (Map.Entry<String, String> entry : this.a.entrySet()) {
            stringBuffer.append(entry.getKey());
            stringBuffer.append("=");
            stringBuffer.append(entry.getValue());
            stringBuffer.append(",");
        }
        // Drops the trailing comma; an empty map yields an empty string.
        if (stringBuffer.length() > 0) {
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        }
        String result = stringBuffer.toString();
        com.iflytek.cloud.b.a.a.a_2.b(result);
        return result;
    }
}
