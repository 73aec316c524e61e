package com.alvovex.imagematch.zbarTest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.AttributeSet;

import com.alvovex.imagematch.cameracore.QRCodeView;
import com.alvovex.imagematch.matcher.BitmapUtil;
import com.alvovex.imagematch.matcher.MatchUtil;

/**
 * The camera of the matcher's test screens: each spotted preview frame, turned upright, is
 * matched with the reference as the game does it (the top 480x320 of the frame at 480 wide).
 * While a listener is registered, a still picture taken here becomes the reference, and the
 * listener gets it.
 */
public class MatchView extends QRCodeView {

    /** Gets the new reference picture, on any thread. */
    public interface SetOrginalImage {
        void setImage(Bitmap bitmap);
    }

    private static SetOrginalImage orginalImageListener;

    public MatchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setOrginalImage(SetOrginalImage listener) {
        orginalImageListener = listener;
    }

    /** Starts the preview again, which stops on a still picture. */
    public void startPreview() {
        startCameraPreview();
    }

    @Override
    public void takePicture(final Camera.PictureCallback callback) {
        super.takePicture(new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(final byte[] data, Camera camera) {
                final SetOrginalImage listener = orginalImageListener;
                if (listener != null) {
                    runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length);
                            if (picture != null) {
                                Bitmap reference = upright(picture);
                                MatchUtil.setOriginal(getContext(), reference);
                                listener.setImage(reference);
                            }
                        }
                    });
                }
                callback.onPictureTaken(data, camera);
            }
        });
    }

    @Override
    protected boolean processData(byte[] data, int width, int height) {
        Bitmap frame = BitmapUtil.YUVDataToBitmap(data, ImageFormat.NV21, width, height);
        return frame != null && MatchUtil.match(upright(frame));
    }

    /** The top 480x320 of the picture turned upright and brought to 480 wide. */
    private static Bitmap upright(Bitmap landscape) {
        Bitmap bitmap = BitmapUtil.getRoateBitmap(landscape, 90);
        int height = bitmap.getHeight() * 480 / bitmap.getWidth();
        if (bitmap.getWidth() != 480) {
            bitmap = Bitmap.createScaledBitmap(bitmap, 480, height, true);
        }
        return BitmapUtil.getCorpBitmap(bitmap, 0, 0, 480, Math.min(320, height));
    }
}
