/*
 * Reads the display metrics from a context's resources, and vibrates the device for 200 ms when a
 * vibrator service is available.
 */
package com.alvovex.treasureseeker.util;

import android.content.Context;
import android.os.Vibrator;
import android.util.DisplayMetrics;

public class DeviceUtils {

    public static DisplayMetrics getScreenMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static void vibate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(200);
        }
    }
}
