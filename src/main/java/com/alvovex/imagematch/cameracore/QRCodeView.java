package com.alvovex.imagematch.cameracore;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Camera core of the picture matcher: the preview of the device's camera with a scan box over it.
 * While spotting, it hands one preview frame for each startSpot to processData on a worker
 * thread; the result comes back on the main thread.
 */
public abstract class QRCodeView extends FrameLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {

    /** Told of each result, on the main thread, and of a camera that can't be opened. */
    public interface ImageMatchCallback {
        void onMatchResult(boolean found);

        void onMatchError();
    }

    private static final String TAG = "QRCodeView";
    /** Spotting begins this long after startSpot, once the camera has settled. */
    private static final int SPOT_DELAY = 1500;

    protected Camera camera;
    private final SurfaceView preview;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint boxPaint = new Paint();
    private ExecutorService worker;
    private ImageMatchCallback callback;
    private boolean surfaceReady;
    private boolean spotting;
    private boolean processing;
    private boolean destroyed;
    /** Counts the stops, so that a frame still in work when spotting stops gives no result. */
    private int stops;
    private boolean showRect = true;
    private boolean qrCodeStyle;
    private int previewWidth;
    private int previewHeight;

    private final Runnable spotRunnable = new Runnable() {
        @Override
        public void run() {
            spotting = true;
        }
    };

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        preview = new SurfaceView(context);
        preview.getHolder().addCallback(this);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(4);
        boxPaint.setColor(Color.GREEN);
    }

    public void QRCodeView(ImageMatchCallback callback) {
        this.callback = callback;
    }

    /** Opens the camera and its preview; onMatchError when the camera can't be opened. */
    public void startCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "open camera: " + e);
            camera = null;
        }
        if (camera == null) {
            onCameraError();
            return;
        }
        camera.setDisplayOrientation(90);
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewFormat(ImageFormat.NV21);
        camera.setParameters(parameters);
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        camera.setPreviewCallback(this);
        startCameraPreview();
    }

    public void stopCamera() {
        stopSpot();
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void onDestroy() {
        destroyed = true;
        stopCamera();
        if (worker != null) {
            worker.shutdown();
            worker = null;
        }
    }

    /** Opens the camera if needed; the next preview frame after SPOT_DELAY is processed. */
    public void startSpot() {
        startCamera();
        handler.removeCallbacks(spotRunnable);
        handler.postDelayed(spotRunnable, SPOT_DELAY);
    }

    public void stopSpot() {
        spotting = false;
        stops++;
        handler.removeCallbacks(spotRunnable);
    }

    public void startSpotAndShowRect() {
        startSpot();
        showScanRect();
    }

    public void stopSpotAndHiddenRect() {
        stopSpot();
        hiddenScanRect();
    }

    public void showScanRect() {
        showRect = true;
        invalidate();
    }

    public void hiddenScanRect() {
        showRect = false;
        invalidate();
    }

    /** The scan box becomes a square, as for a QR code. */
    public void changeToScanQRCodeStyle() {
        qrCodeStyle = true;
        invalidate();
    }

    public void openFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void closeFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlashMode(String mode) {
        if (camera != null) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(mode);
                camera.setParameters(parameters);
            } catch (RuntimeException e) {
                Log.e(TAG, "set flash mode: " + e);
            }
        }
    }

    /** Takes a still picture; its JPEG goes to callback. */
    public void takePicture(Camera.PictureCallback callback) {
        if (camera != null) {
            camera.takePicture(null, null, callback);
        }
    }

    /** Starts the preview once both the camera and its surface are there. */
    protected void startCameraPreview() {
        if (camera == null || !surfaceReady) {
            return;
        }
        try {
            camera.setPreviewDisplay(preview.getHolder());
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "start preview: " + e);
            onCameraError();
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        if (!spotting || processing) {
            return;
        }
        spotting = false;
        if (!onSpotBefore()) {
            return;
        }
        processing = true;
        final int width = previewWidth;
        final int height = previewHeight;
        final int round = stops;
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                try {
                    result = processData(data, width, height);
                } catch (RuntimeException e) {
                    Log.e(TAG, "process frame: " + e);
                }
                final boolean found = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        processing = false;
                        if (round == stops) {
                            onSpotResult(found);
                        }
                    }
                });
            }
        });
    }

    /** Called on the main thread before a frame is processed; false stops spotting. */
    protected boolean onSpotBefore() {
        return true;
    }

    /** Processes one NV21 preview frame of width x height, on the worker thread. */
    protected abstract boolean processData(byte[] data, int width, int height);

    protected void onSpotResult(boolean result) {
        if (callback != null) {
            callback.onMatchResult(result);
        }
    }

    protected void onCameraError() {
        if (callback != null) {
            callback.onMatchError();
        }
    }

    /** Runs r on the worker thread, after any frame in work; nothing once the view is destroyed. */
    protected void runOnWorker(Runnable r) {
        if (destroyed) {
            return;
        }
        if (worker == null) {
            worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "match");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        worker.execute(r);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (showRect) {
            // the part of the picture that is matched: the top of the preview, 3:2
            int w = getWidth();
            int boxWidth = qrCodeStyle ? w * 2 / 3 : w;
            int left = (w - boxWidth) / 2;
            int boxHeight = qrCodeStyle ? boxWidth : w * 2 / 3;
            canvas.drawRect(left + 2, 2, left + boxWidth - 2, boxHeight - 2, boxPaint);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startCameraPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
