package com.alvovex.imagematch.matcher;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;

/**
 * Bitmap helpers of the picture matcher: camera preview frames to bitmaps, turning, cropping and
 * fitting pictures to the matcher's working size.
 */
public class BitmapUtil {

    /**
     * Converts a camera preview frame to an ARGB bitmap of width x height.
     *
     * @param data        the frame
     * @param imageFormat its format; only ImageFormat.NV21 (the preview default) is read
     * @return the bitmap, or null for another format or a short frame
     */
    public static Bitmap YUVDataToBitmap(byte[] data, int imageFormat, int width, int height) {
        int frameSize = width * height;
        if (imageFormat != ImageFormat.NV21 || data == null || data.length < frameSize * 3 / 2) {
            return null;
        }
        int[] argb = new int[frameSize];
        for (int j = 0, yp = 0; j < height; j++) {
            // NV21: the full luma plane, then one V,U pair for each 2x2 block of pixels
            int uvp = frameSize + (j >> 1) * width;
            int u = 0;
            int v = 0;
            for (int i = 0; i < width; i++, yp++) {
                int y = Math.max(0, (0xff & data[yp]) - 16);
                if ((i & 1) == 0) {
                    v = (0xff & data[uvp++]) - 128;
                    u = (0xff & data[uvp++]) - 128;
                }
                int y1192 = 1192 * y;
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                argb[yp] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : value > 262143 ? 262143 : value;
    }

    /**
     * Turns a bitmap clockwise. Quarter turns move the pixels exactly (90 and 270 swap width and
     * height); other angles go through a Matrix.
     */
    public static Bitmap getRoateBitmap(Bitmap bitmap, int degrees) {
        int turn = ((degrees % 360) + 360) % 360;
        if (turn == 0) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (turn % 90 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(turn);
            return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        }
        int[] src = new int[w * h];
        bitmap.getPixels(src, 0, w, 0, 0, w, h);
        int[] dst = new int[w * h];
        int dw = turn == 180 ? w : h;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = src[y * w + x];
                if (turn == 90) {
                    dst[x * dw + (h - 1 - y)] = p;
                } else if (turn == 180) {
                    dst[(h - 1 - y) * dw + (w - 1 - x)] = p;
                } else {
                    dst[(w - 1 - x) * dw + y] = p;
                }
            }
        }
        return Bitmap.createBitmap(dst, dw, turn == 180 ? h : w, Bitmap.Config.ARGB_8888);
    }

    /**
     * Decodes a picture file to exactly width x height: sampled down while it stays at least that
     * big, then cut to the same shape around its centre and scaled.
     *
     * @return the bitmap, or null when the file can't be decoded
     */
    public static Bitmap getCompressedBitmap(String filePath, int width, int height) {
        if (filePath == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        return bitmap == null ? null : fit(bitmap, width, height);
    }

    /** The part of the bitmap at x, y of width x height. */
    public static Bitmap getCorpBitmap(Bitmap bitmap, int x, int y, int width, int height) {
        return Bitmap.createBitmap(bitmap, x, y, width, height);
    }

    /** Cuts the bitmap to the shape of width x height around its centre and scales it to that size. */
    static Bitmap fit(Bitmap bitmap, int width, int height) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w == width && h == height) {
            return bitmap;
        }
        int cropW = w;
        int cropH = h;
        if ((long) w * height > (long) h * width) {
            cropW = Math.max(1, Math.round((float) h * width / height));
        } else {
            cropH = Math.max(1, Math.round((float) w * height / width));
        }
        Bitmap cropped = cropW == w && cropH == h ? bitmap
                : Bitmap.createBitmap(bitmap, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
        return Bitmap.createScaledBitmap(cropped, width, height, true);
    }
}
