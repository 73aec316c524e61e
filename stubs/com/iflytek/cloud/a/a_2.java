package com.iflytek.cloud.a;

import android.content.Context;

/**
 * Stand-in for the iFlytek speech SDK's context holder, by its short name a_2 (the SDK is not
 * served by any registry): a(Context) keeps the application's context for the SDK.
 */
public class a_2 {
    private static Context context;

    public static void a(Context applicationContext) {
        context = applicationContext;
    }
}
