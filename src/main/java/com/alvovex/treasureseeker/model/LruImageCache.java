/*
 * Acts as Volley's in-memory image cache: an LRU map from URL to Bitmap whose capacity is a tenth
 * of the heap limit, measured in KB.
 */
package com.alvovex.treasureseeker.model;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class LruImageCache implements ImageLoader.ImageCache {
    // 获取应用可用内存， 并拿出可用内存的1/10做缓存，并转化单位为Kb
    private int maxMemoryKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
    /**
     * Example: a 64 MB heap limit gives 65536 KB, so the cache holds up to 6553 KB of bitmaps.
     */
    private int cacheSizeKb = maxMemoryKb / 10;

    private final LruCache<String, Bitmap> bitmapCache;
    public LruImageCache() {
        bitmapCache = new LruCache<String, Bitmap>(cacheSizeKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Measured in KB to match the capacity; a 100x100 bitmap with 400-byte rows counts
                // as 39.
                return value.getRowBytes() * value.getHeight() / 1024;
            }
        };
    }

    @Override
    public Bitmap getBitmap(String url) {
        if (url == null || url.equals("")) {
            return null;
        }

        return bitmapCache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        if (url == null || bitmap == null) {
            return;
        }
        // The first stored bitmap for a URL wins; this lookup also marks an existing entry as
        // recently used.
        Bitmap bmCache = getBitmap(url);
        if (bmCache == null) {
            bitmapCache.put(url, bitmap);
        }
    }
}
