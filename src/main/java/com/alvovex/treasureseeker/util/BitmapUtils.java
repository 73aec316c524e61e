/*
 * Scales a bitmap by separate horizontal and vertical factors, returning a new filtered bitmap
 * made through a scale matrix.
 */
package com.alvovex.treasureseeker.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapUtils {

    public static Bitmap scaleImage(Bitmap bitmap, float sx, float sy) {
        Matrix matrix = new Matrix();
        matrix.postScale(sx, sy);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
