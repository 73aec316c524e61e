/*
 * Crops Picasso images round through CommonUtil.toRoundBitmap, under a fixed cache key.
 */
package com.alvovex.treasureseeker.ui.commons;

import android.graphics.Bitmap;

import com.alvovex.treasureseeker.util.CommonUtil;
import com.squareup.picasso.Transformation;

/**
 * Picasso's round crop of a picture.
 */
public class CircleTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap round = CommonUtil.toRoundBitmap(source);
        // Picasso expects the input to be recycled once a new bitmap replaces it, but not when the
        // same one is returned.
        if (round != source) {
            source.recycle();
        }
        return round;
    }

    @Override
    public String key() {
        return "circle";
    }
}
