package com.alvovex.treasureseeker.games_v2.util;

import com.amap.api.maps.model.LatLng;

/**
 * Converts between the map coordinate systems the navigation apps use.
 */
public class CoodinateCovertor {

    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /**
     * GCJ-02 (AMap) to BD-09 (Baidu): the Baidu map's offset of the mars coordinates.
     */
    public static LatLng bd_encrypt(LatLng gcj) {
        double x = gcj.longitude;
        double y = gcj.latitude;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }
}
