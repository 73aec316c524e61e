/*
 * Holds the width, height and two image URLs of one picture in a discover post. When a post has
 * just one picture, DiscoverAdapter compares its height with its width to choose between the
 * vertical and horizontal layouts.
 */
package com.alvovex.treasureseeker.information.discover;

public class Pictures {

    /**
     * A height greater than the width selects the vertical layout; equal sizes count as
     * horizontal.
     */
    private int height;

    private String picMini;

    private String picPrimary;

    private int width;

    public int getHeight() {
        return height;
    }

    public String getPicMini() {
        return picMini;
    }

    public String getPicPrimary() {
        return picPrimary;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setPicMini(String picMini) {
        this.picMini = picMini;
    }

    public void setPicPrimary(String picPrimary) {
        this.picPrimary = picPrimary;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
