/*
 * Holds the list of discover entries parsed from one response; it is null until set.
 */
package com.alvovex.treasureseeker.information.discover;

import java.util.List;

public class Discover {

    private List<DiscoverItem> items;

    public List<DiscoverItem> getDiscover() {
        return items;
    }

    public void setDiscover(List<DiscoverItem> items) {
        this.items = items;
    }
}
