package com.alvovex.treasureseeker.games_v2.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class CommonUtils {

    /**
     * Whether the app with this package name is installed, such as a navigation app.
     */
    public static boolean isAvilible(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
