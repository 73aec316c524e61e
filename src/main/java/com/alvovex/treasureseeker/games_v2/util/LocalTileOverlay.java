package com.alvovex.treasureseeker.games_v2.util;

import com.amap.api.maps.model.LatLng;

/**
 * One cell of a map picture cut by MapUtil.splitToTile: the box between its lower and upper
 * corner.
 */
public class LocalTileOverlay {

    private final LatLng lowerCorner;
    private final LatLng upperCorner;

    public LocalTileOverlay(LatLng lowerCorner, LatLng upperCorner) {
        this.lowerCorner = lowerCorner;
        this.upperCorner = upperCorner;
    }
}
