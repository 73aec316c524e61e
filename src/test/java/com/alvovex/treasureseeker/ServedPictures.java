package com.alvovex.treasureseeker;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.InputStream;
import java.net.URL;

/**
 * The pictures the server replacement serves (an upload as Qiniu took it), read with real graphics
 * (the tests run with graphicsMode=NATIVE): Robolectric's default graphics keep no pixels, so that a red and a blue
 * picture upload the same bytes there.
 */
public final class ServedPictures {

    private ServedPictures() {
    }

    /** The picture served at the address. */
    public static Bitmap read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** The picture's colour at (x, y), given as parts of its width and height, give or take JPEG's error. */
    public static void assertColour(int expected, Bitmap picture, double x, double y) {
        int pixel = picture.getPixel((int) (picture.getWidth() * x), (int) (picture.getHeight() * y));
        assertTrue(Integer.toHexString(expected) + " at " + x + "," + y + ": " + Integer.toHexString(pixel),
                Math.abs(Color.red(expected) - Color.red(pixel)) < 16
                        && Math.abs(Color.green(expected) - Color.green(pixel)) < 16
                        && Math.abs(Color.blue(expected) - Color.blue(pixel)) < 16);
    }
}
