/*
 * Disk cache of bitmaps keyed by strings, with least-recently-used eviction. Each key maps to a
 * file named cache_ plus the URL-encoded key. put compresses the bitmap to that file, records key
 * and path in an access-ordered map, and then trims. get and containsKey look in the map first
 * and, on a miss, adopt a matching file already on disk. The counters entryCount and totalSize
 * follow the map size and the summed file lengths and decide eviction. Instances come only from
 * openCache.
 */
package com.alvovex.treasureseeker.logic.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alvovex.treasureseeker.util.CommonUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DiskLruCache {

    /**
     * Matches only names with the cache_ prefix that createFilePath gives every cache file, so
     * other files in the directory survive clearing.
     */
    private static final FilenameFilter cacheFileFilter = new FilenameFilter() {
        @Override
        public boolean accept(final File dir, final String name) {
            return name.startsWith("cache_");
        }
    };
    private final int maxEntries = 64; // 最多缓存64个文件
    private int entryCount = 0; // 当前缓存的文件数
    /**
     * Raised in addEntry by each added file's length and lowered in trimToSize by each evicted
     * file's length.
     */
    private int totalSize = 0; // 当前的已缓存文件的大小
    /**
     * openCache replaces this default with its maxByteSize argument through the constructor.
     */
    private long maxSize = 5 * 1024 * 1024; // 默认最多缓存5M的文件容量
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG; // 默认保存图片格式是JPEG
    /**
     * Changed only through setCompressParams and read by writeBitmap.
     */
    private int quality = 70; // 默认保存图片质量, 0-100, 100表示高质量
    private final int bufferSize = 4096;
    private final File cacheDir;
    /**
     * Access order true makes each get or put move the key to the end, so the iterator's first
     * entry is the least recently used; containsKey does not change the order. The synchronized
     * wrapper guards single calls, while get and put also lock on it for their whole sequence.
     */
    private final Map<String, String> entries = Collections.synchronizedMap(
            new LinkedHashMap<String, String>(32, 0.75f, true));

    private DiskLruCache(final File cacheDir, final long maxByteSize) {
        this.cacheDir = cacheDir;
        this.maxSize = maxByteSize;
    }

    /**
     * Works without an open instance: it resolves the directory under the app cache dir and
     * deletes its cache_ files there; a live instance's map is not touched.
     */
    public static void clearCache(final Context context, String path) {
        File diskCacheDir = getDiskCacheDir(context, path);
        deleteCacheFiles(diskCacheDir);
    }

    public static String createFilePath(final File cacheDir, final String key) {
        String path = null;
        try {
            path = CommonUtil.getImgDir()
                    + File.separator + "cache_" + URLEncoder.encode(key.replace("*", ""), "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return path;
    }

    /**
     * Only builds the File; the directory is created later by openCache.
     */
    public static File getDiskCacheDir(final Context context, final String uniqueName) {

        final String cachePath = context.getCacheDir().getPath();
        return new File(cachePath + File.separator + uniqueName);
    }

    /**
     * mkdir creates just the last level, so parent directories must exist. Returns null when the
     * path is still not a writable directory, so callers must check the result.
     */
    public static DiskLruCache openCache(final Context context, final File cacheDir,
                                         final long maxByteSize) {
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
        if (cacheDir.isDirectory() && cacheDir.canWrite()) {
            return new DiskLruCache(cacheDir, maxByteSize);
        }
        return null;
    }

    private static void deleteCacheFiles(final File dir) {
        final File[] files = dir.listFiles(cacheFileFilter);
        // listFiles returns null when the directory does not exist
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            files[i].delete();
        }
    }

    /**
     * entryCount is resynced from the map size, but totalSize always adds the file length, so
     * callers add a key only when it is absent from the map, as get, put and containsKey all do.
     */
    private void addEntry(String key, String file) {
        entries.put(key, file);
        entryCount = entries.size();
        totalSize += new File(file).length();
    }

    /**
     * Returns the result of Bitmap.compress. The stream is closed in finally even when compress
     * throws, and an IOException from opening or closing reaches put.
     */
    private boolean writeBitmap(final Bitmap data, final String path) throws IOException {

        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(path), bufferSize);
            return data.compress(compressFormat, quality, out);
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    // Evicts at most four least recently used entries while over the count or size limit
    private void trimToSize() {

        int count = 0;
        // At most four removals per call, so a cache far over its limits shrinks across several
        // puts; e.g. with 70 entries and maxEntries 64, one call removes four and leaves 66.
        // Called only from put while it holds the entries lock, which iterating a synchronized map
        // requires.
        while (count < 4 && (entryCount > maxEntries || totalSize > maxSize)) {
            final Map.Entry<String, String> toRemove = entries.entrySet().iterator().next();
            final File file = new File(toRemove.getValue());
            // The length is read before delete, because File.length returns 0 once the file is
            // gone.
            final long size = file.length();
            entries.remove(toRemove.getKey());
            file.delete();
            entryCount = entries.size();
            totalSize -= size;
            count++;
        }
    }

    /**
     * Deletes the cache_ files in cacheDir; the entries map and the counters keep their values.
     */
    public void clearCache() {
        deleteCacheFiles(cacheDir);
    }

    /**
     * Unlike get and put, this does not lock entries for the whole check. A true result means the
     * key is now in the map, so a later get finds its path there.
     */
    public boolean containsKey(final String key) {

        boolean contained = false;
        // The assignment keeps the map result; on a miss, the disk check below replaces it.
        if (!(contained = entries.containsKey(key))) {
            final String path = createFilePath(cacheDir, key);
            final File file = new File(path);
            if (contained = file.exists()) {
                addEntry(key, path);
            }
        }
        return contained;
    }

    public String createFilePath(final String key) {
        return createFilePath(cacheDir, key);
    }

    /**
     * Only paths are cached, so every call decodes the file again. Returns null when the key is
     * unknown and no file exists, when decodeFile cannot decode the file, or when decoding runs
     * out of memory.
     */
    public Bitmap get(final String key) {

        synchronized (entries) {
            try {
                // Looking the key up also marks it as most recently used.
                String path = entries.get(key);
                if (path != null) {
                    return BitmapFactory.decodeFile(path);
                }
                // On a map miss, a file left on disk from an earlier run is registered and
                // decoded.
                path = createFilePath(cacheDir, key);
                final File file = new File(path);
                if (!file.exists()) {
                    return null;
                }
                addEntry(key, path);
                return BitmapFactory.decodeFile(path);
            } catch (final OutOfMemoryError e) {
            }
            return null;
        }
    }

    /**
     * Does nothing if the key is already mapped, even for a different bitmap. The entry is
     * registered, and a trim runs, only when compress reports success. Write errors are caught and
     * dropped.
     */
    public void put(final String key, final Bitmap data) {

        synchronized (entries) {
            if (entries.get(key) == null) {
                try {
                    final String path = createFilePath(cacheDir, key);
                    if (writeBitmap(data, path)) {
                        addEntry(key, path);
                        // The new entry is the most recent one, so this trim evicts it last.
                        trimToSize();
                    }
                } catch (final FileNotFoundException e) {
                } catch (final IOException e) {
                }
            }
        }
    }

    /**
     * Affects only later writes; files already on disk keep their format and quality. The quality
     * value is passed straight to Bitmap.compress, which expects 0 to 100.
     */
    public void setCompressParams(final Bitmap.CompressFormat compressFormat, final int quality) {
        this.compressFormat = compressFormat;
        this.quality = quality;
    }
}
