package com.alvovex.imagematch.cameracore;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.alvovex.imagematch.matcher.BitmapUtil;
import com.alvovex.imagematch.matcher.MatchUtil;

/**
 * The camera of a point's picture match: its host decides on each preview frame (onMatchData),
 * one frame for each startSpot, and may stop spotting before one (onMatchBefore).
 */
public class CameraWatchView extends QRCodeView {

    public interface ImageMatchCallback {
        /** On the main thread before a frame is processed; false stops spotting. */
        boolean onMatchBefore();

        /** Decides on one NV21 preview frame of width x height, on a worker thread. */
        boolean onMatchData(byte[] data, int width, int height);

        /** The decision, on the main thread. */
        void onMatchResult(boolean result);

        /** The camera can't be opened. */
        void onMatchError();
    }

    private ImageMatchCallback watchCallback;

    public CameraWatchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        hiddenScanRect(); // the host draws its own scan box
    }

    public void QRCodeView(ImageMatchCallback callback) {
        this.watchCallback = callback;
    }

    /**
     * The local file of the reference picture: it becomes the matcher's reference, read on the
     * worker thread between frames.
     */
    public void setLocalImagePath(final String path) {
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = BitmapUtil.getCompressedBitmap(path, 480, 320);
                if (bitmap != null) {
                    MatchUtil.setOriginal(getContext(), bitmap);
                }
            }
        });
    }

    @Override
    protected boolean onSpotBefore() {
        return watchCallback != null && watchCallback.onMatchBefore();
    }

    @Override
    protected boolean processData(byte[] data, int width, int height) {
        return watchCallback != null && watchCallback.onMatchData(data, width, height);
    }

    @Override
    protected void onSpotResult(boolean result) {
        if (watchCallback != null) {
            watchCallback.onMatchResult(result);
        }
    }

    @Override
    protected void onCameraError() {
        if (watchCallback != null) {
            watchCallback.onMatchError();
        }
    }
}
