/*
 * Collects app-wide helpers: cache subfolder paths, recursive folder size, size formatting and
 * deletion, version and density lookups, a text share chooser, resource-based time and distance
 * strings, and square, round and rounded-corner bitmap crops. Lookups go through
 * MyApplication.getInstance(), so that instance has to exist first. toRoundBitmap clips
 * changeBitmapScale's centred square with half its side as radius, while toFilletBitmap clips the
 * whole bitmap with a tenth of its shorter side.
 */
package com.alvovex.treasureseeker.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.alvovex.treasureseeker.MyApplication;
import com.alvovex.treasureseeker.R;

import java.io.File;
import java.text.DecimalFormat;

public class CommonUtil {

    public static String getCacheDir() {
        return MyApplication.getInstance().getCacheDir().getAbsolutePath();
    }

    public static String getImgDir() {
        return dir("images");
    }

    public static String getUpgradeDir() {
        return dir("upgrade");
    }

    /**
     * mkdirs runs on each call and its result is unchecked, so the path comes back even when the
     * folder could not be made.
     */
    private static String dir(String name) {
        File dir = new File(getCacheDir(), name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static long getFolderSize(File file) {
        long size = 0;
        File[] files = file.listFiles();
        // listFiles is null for a plain file or an unreadable path, so that case counts only the
        // file's own length.
        if (files == null) {
            return file.length();
        }
        for (File f : files) {
            size += f.isDirectory() ? getFolderSize(f) : f.length();
        }
        return size;
    }

    public static String getFormatSize(long size) {
        DecimalFormat format = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return format.format(size / 1024.0) + "KB";
        }
        return format.format(size / 1024.0 / 1024.0) + "MB";
    }

    public static void deleteFolderFile(String path, boolean deleteThisPath) {
        File file = new File(path);
        File[] files = file.listFiles();
        // Children go first because File.delete removes only empty folders; with deleteThisPath
        // false only the contents are removed.
        if (files != null) {
            for (File f : files) {
                deleteFolderFile(f.getAbsolutePath(), true);
            }
        }
        if (deleteThisPath) {
            file.delete();
        }
    }

    public static int getVersionCode() {
        MyApplication app = MyApplication.getInstance();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static float getDensity() {
        return MyApplication.getInstance().getResources().getDisplayMetrics().density;
    }

    public static void shareMsg(Context context, String title, String text, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The URL follows the text with no separator, so any space between them has to be part of
        // text.
        intent.putExtra(Intent.EXTRA_TEXT, text + url);
        context.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * seconds as days, hours, minutes and seconds.
     */
    public static String getTime(Context context, int seconds) {
        StringBuilder sb = new StringBuilder();
        // For example 90061 gives day 1, hour 3661 / 3600 = 1, minute 90061 % 3600 / 60 = 1 and
        // second 1; zero day, hour and minute parts are left out, but seconds always show.
        int day = seconds / 86400, hour = seconds % 86400 / 3600, minute = seconds % 3600 / 60;
        if (day > 0) sb.append(day).append(context.getString(R.string.day));
        if (hour > 0) sb.append(hour).append(context.getString(R.string.hour));
        if (minute > 0) sb.append(minute).append(context.getString(R.string.minute));
        return sb.append(seconds % 60).append(context.getString(R.string.second)).toString();
    }

    public static String getDistance(Context context, int meters) {
        if (meters < 1000) {
            return meters + context.getString(R.string.meter);
        }
        // From 1000 metres on, kilometres show with one decimal: 1530 gives "1.5" plus the
        // kilometre unit.
        return new DecimalFormat("0.0").format(meters / 1000.0) + context.getString(R.string.kilometer);
    }

    /**
     * A square crop of the bitmap, to be rounded.
     */
    public static Bitmap changeBitmapScale(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // A 400x300 bitmap gives size 300 and a crop starting at x = 50, y = 0.
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
    }

    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        Bitmap square = changeBitmapScale(bitmap);
        return clip(square, square.getWidth() / 2f);
    }

    public static Bitmap toFilletBitmap(Bitmap bitmap) {
        return clip(bitmap, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 10f);
    }

    private static Bitmap clip(Bitmap bitmap, float radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        // SRC_IN keeps bitmap pixels only where the rounded rectangle was drawn, leaving the
        // corners transparent, so the shape has to be drawn before the bitmap.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
