/*
 * Returns the message at index i from the table picked by locale a: US and traditional Chinese
 * have their own tables, any other locale uses b.d, and an index out of range gives an empty
 * string.
 */
package com.iflytek.cloud.d;

import java.util.Locale;

public class a_2 {
    private static Locale a = Locale.CHINA;

    public static String a(int i) {
        String[] messages = b.d;
        if (a.equals(Locale.US)) {
            messages = c.d;
        } else if (a.equals(Locale.TRADITIONAL_CHINESE)) {
            messages = d.d;
        }
        return (i < 0 || i >= messages.length) ? "" : messages[i];
    }
}
