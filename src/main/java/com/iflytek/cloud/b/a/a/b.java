/*
 * Appends timestamped log lines to a RandomAccessFile, one writer at a time under the lock object
 * c. a() reports whether file logging is on, and a(level, message, tag) formats a line with b(...)
 * and writes it as gb2312 bytes.
 */
package com.iflytek.cloud.b.a.a;

import android.text.TextUtils;

import java.io.IOException;
import java.io.RandomAccessFile;

public class b {
    private static RandomAccessFile a = null;
    private static boolean b_3 = false;
    private static Object c = new Object();

    public static void a(String level, String message, String tag) {
        // With no open file, nothing is written and the lock is not taken.
        if (a == null) {
            return;
        }
        synchronized (c) {
            try {
                byte[] bytes = b(level, message, tag).getBytes("gb2312");
                a.write(bytes, 0, bytes.length);
            } catch (IOException e) {
                // A write failure is only reported through a_2.a; if that routes back here, the
                // same thread re-enters lock c, which Java allows.
                a_2.a(e.toString());
            }
        }
    }

    public static boolean a() {
        return b_3;
    }

    /**
     * Builds a line such as "[time][tag][D] message" ending in a newline; the tag bracket is left
     * out when the tag is null or empty.
     */
    private static String b(String level, String message, String tag) {
        StringBuilder sb = new StringBuilder();
        sb.append("[").append(com.iflytek.cloud.b.a.b.a(System.currentTimeMillis())).append("]");
        if (!TextUtils.isEmpty(tag)) {
            sb.append("[").append(tag).append("]");
        }
        sb.append("[").append(level).append("]");
        sb.append(" ").append(message);
        sb.append("\n");
        return sb.toString();
    }
}
