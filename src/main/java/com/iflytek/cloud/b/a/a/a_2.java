/*
 * Sends debug messages to two places: logcat under the tag in a while Setting.a is set, and the
 * file log in b while b.a() reports it enabled. a(String) marks file lines D, and b(String) marks
 * them S.
 */
package com.iflytek.cloud.b.a.a;

import android.util.Log;

import com.iflytek.cloud.Setting;

public class a_2 {
    // Also lets b(String) write to logcat
    private static boolean b_3 = false;
    private static String a = "MscSpeechLog";

    public static void a(String message) {
        if (Setting.a) {
            Log.d(a, message);
        }
        if (b.a()) {
            b.a("D", message, null);
        }
    }

    public static void b(String message) {
        if (Setting.a && b_3) {
            Log.d(a, message);
        }
        if (b.a()) {
            b.a("S", message, null);
        }
    }
}
