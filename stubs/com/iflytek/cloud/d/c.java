package com.iflytek.cloud.d;

/**
 * Stand-in for the iFlytek speech SDK's error texts in English, by its short name c (the SDK is
 * not served by any registry), read by the first commit's d.a_2 by error number.
 */
public class c {
    public static String[] d = {"Success", "Network unavailable", "Network timeout", "Invalid parameter",
            "Engine busy", "Unknown error"};
}
