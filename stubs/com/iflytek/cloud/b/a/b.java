package com.iflytek.cloud.b.a;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the iFlytek speech SDK's time formatter, by its short name b (the SDK is not served
 * by any registry): a(millis) gives the time of a log line.
 */
public class b {
    public static String a(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(millis));
    }
}
