package com.alvovex.imagematch.zbarTest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/** Pictures of the matcher's test screens. */
public class BitmapGetter {

    /** The picture in the app's assets under fileName, or null when there is none. */
    public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
        try {
            InputStream in = context.getAssets().open(fileName);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
