/*
 * Serializable holder for a race map's id, picture, name, tile, bound and center strings.
 * ActivityData parses center through MapUtil to get the map center, and splits bound for isInMap.
 */
package com.alvovex.treasureseeker.games_v2.models;

import java.io.Serializable;

public  class GameMap implements Serializable {
    private int mapId;
    private String pic;
    /**
     * Two coordinates separated by ';', south-west first, as ActivityData.isInMap reads them.
     */
    private String bound;
    private String center;
    private String name;
    private String tile;

    public int getMapId() {
        return mapId;
    }

    public String getBound() {
        return bound;
    }

    public String getCenter() {
        return center;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public String getTile() {
        return tile;
    }

    public void setBound(String bound) {
        this.bound = bound;
    }

    public void setCenter(String center) {
        this.center = center;
    }

    public void setMapId(int mapId) {
        this.mapId = mapId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setTile(String tile) {
        this.tile = tile;
    }
}
