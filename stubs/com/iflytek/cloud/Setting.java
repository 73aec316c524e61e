package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek speech SDK's Setting (the SDK is not served by any registry; the first
 * commit holds a few of its classes): a is whether the SDK logs to logcat.
 */
public class Setting {
    public static boolean a = false;
}
