package com.alvovex.treasureseeker.system;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.alvovex.treasureseeker.logic.image.MD5;
import com.alvovex.treasureseeker.util.CommonUtil;
import com.alvovex.treasureseeker.util.LogUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads pictures from the net: shows them with rounded corners in image views (through Picasso)
 * and downloads them into files of the cache folder. Listeners are called on the main thread.
 */
public class ImageLoaderManager {

    private static final String TAG = ImageLoaderManager.class.getSimpleName();

    /** Gets the picture, or null when it could not be had. */
    public interface OnImageLoaderListener {
        void onLoadFinish(Bitmap bitmap);
    }

    /** Gets the downloaded file; it is not called when the download fails. */
    public interface OnDownloadListener<T> {
        void onDownloadFinish(T result);
    }

    private static ImageLoaderManager instance;

    /** Picasso holds its targets weakly: the loads under way are kept here, one for each view. */
    private final Map<ImageView, Target> loading = new HashMap<>();
    private final ExecutorService downloader = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OkHttpClient client;

    public static synchronized ImageLoaderManager getInstance() {
        if (instance == null) {
            instance = new ImageLoaderManager();
        }
        return instance;
    }

    public void displayRoundImage(Context context, ImageView imageView, int loadingRes, int errorRes, String url) {
        displayRoundImage(context, imageView, loadingRes, errorRes, url, null);
    }

    /**
     * Shows loadingRes, then the picture at url with rounded corners, or errorRes when it can't
     * be had. A later call for the same view replaces this one.
     */
    public void displayRoundImage(Context context, final ImageView imageView, int loadingRes, int errorRes,
                                  String url, final OnImageLoaderListener listener) {
        Target previous = loading.remove(imageView);
        if (previous != null) {
            Picasso.get().cancelRequest(previous);
        }
        if (url == null || url.isEmpty()) {
            imageView.setImageResource(errorRes);
            if (listener != null) {
                listener.onLoadFinish(null);
            }
            return;
        }
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                loading.remove(imageView);
                imageView.setImageBitmap(CommonUtil.toFilletBitmap(bitmap));
                if (listener != null) {
                    listener.onLoadFinish(bitmap);
                }
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                loading.remove(imageView);
                LogUtil.e(TAG, "load failed: " + e);
                imageView.setImageDrawable(errorDrawable);
                if (listener != null) {
                    listener.onLoadFinish(null);
                }
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                imageView.setImageDrawable(placeHolderDrawable);
            }
        };
        loading.put(imageView, target);
        Picasso.get().load(url).placeholder(loadingRes).error(errorRes).into(target);
    }

    /** Downloads url into the cache folder once; later calls get the same file. */
    public void downloadImage(Context context, final String url, final OnDownloadListener<File> listener) {
        final File file = new File(new File(context.getCacheDir(), "images"), MD5.Md5(url));
        downloader.execute(new Runnable() {
            @Override
            public void run() {
                if (file.length() > 0 || download(url, file)) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadFinish(file);
                        }
                    });
                }
            }
        });
    }

    private boolean download(String url, File file) {
        File part = new File(file.getPath() + ".part");
        try {
            if (client == null) {
                client = new OkHttpClient();
            }
            file.getParentFile().mkdirs();
            Response response = client.newCall(new Request.Builder().url(url).build()).execute();
            try {
                if (!response.isSuccessful()) {
                    LogUtil.e(TAG, "download " + url + ": HTTP " + response.code());
                    return false;
                }
                InputStream in = response.body().byteStream();
                OutputStream out = new FileOutputStream(part);
                try {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            } finally {
                response.close();
            }
            return part.renameTo(file);
        } catch (Exception e) {
            LogUtil.e(TAG, "download " + url + ": " + e);
            part.delete();
            return false;
        }
    }
}
