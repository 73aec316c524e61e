package com.easemob.util;

import android.content.Context;

/**
 * Stand-in for EaseMob's density helper, by its short name c (the SDK is not served by any
 * registry): b converts density-independent pixels to pixels.
 */
public class c {

    public static int b(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
