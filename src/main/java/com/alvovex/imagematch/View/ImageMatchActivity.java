/*
 * Runs a camera image-matching screen around a MatchView. takePhoto captures a frame, which is
 * rotated 90 degrees, cut to 480x320 and handed to MatchUtil as the reference image, then shown in
 * previewView before the camera preview restarts. Match outcomes arrive through onMatchResult,
 * which vibrates and on failure calls startSpot again. initMatcher sets MatchUtil up for 480x320
 * and onDestroy releases it; onResume starts the camera and onStop stops it.
 */
package com.alvovex.imagematch.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Environment;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alvovex.imagematch.cameracore.QRCodeView;
import com.alvovex.imagematch.matcher.BitmapUtil;
import com.alvovex.imagematch.matcher.MatchUtil;
import com.alvovex.imagematch.zbarTest.MatchView;
import com.alvovex.treasureseeker.ui.activity.BaseActivity;
import com.alvovex.treasureseeker.util.DeviceUtils;
import com.alvovex.treasureseeker.util.LogUtil;

public class ImageMatchActivity extends BaseActivity implements Camera.PictureCallback, QRCodeView.ImageMatchCallback {
    MatchView matchView;
    ImageView previewView;

    void startSpotting() {
        matchView.startSpot();
    }

    void stopSpotting() {
        matchView.stopSpot();
    }

    void initMatcher() {
        LogUtil.d("ImageMatchActivity: init");
        layoutMatchView();
        matchView.startCamera();
        matchView.QRCodeView(this);
        matchView.hiddenScanRect();

        // 480x320 is the same size used for cropped photos and for the reference image loaded from
        // storage.
        MatchUtil.init(480, 320);
    }

    void takePhoto() {
        matchView.takePicture(this);
    }


    void loadOriginalImage() {

        // Loads test.jpg from external storage, requested at 480x320, as the reference image in
        // place of a photo.
        Bitmap originalBitmap = BitmapUtil.getCompressedBitmap(Environment.getExternalStorageDirectory().getPath() + "/treasure/image/test.jpg", 480, 320);

        MatchUtil.setOriginal(this, originalBitmap);
        showBitmap(originalBitmap);
    }

    @Override
    protected void onDestroy() {
        LogUtil.d("ImageMatchActivity:onDestroy");
        matchView.onDestroy();
        MatchUtil.release();
        super.onDestroy();
    }

    void resizePreview(int width, int height) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        previewView.setLayoutParams(params);

    }

    void showBitmap(final Bitmap bitmap) {
        // Posted to the UI thread because onPictureTaken calls this from a worker thread, and
        // views may be touched only on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resizePreview(bitmap.getWidth(), bitmap.getHeight());
                previewView.setImageBitmap(bitmap);
                // Posting puts startPreview after the resize and image change above; the preview
                // must be restarted because the Camera stops it after takePicture.
                matchView.post(new Runnable() {
                    @Override
                    public void run() {
                        matchView.startPreview();
                    }
                });
            }
        });
    }


    void layoutMatchView() {
        Display display = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // MatchView takes half the display in each direction, e.g. 540x960 on a 1080x1920 display.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(display.getWidth() / 2, display.getHeight() / 2);
        matchView.setLayoutParams(params);

    }

    @Override
    public void onMatchResult(boolean found) {
        // Vibrates for both outcomes; only a failure calls startSpot again.
        DeviceUtils.vibate(this);
        if (found) {
            showToast("成功匹配");
        } else {
            showToast("匹配失败");
            matchView.startSpot();
        }


    }

    @Override
    public void onPictureTaken(final byte[] data, Camera camera) {
        // Decoding and rotating the JPEG run on a new thread, keeping that work off the UI thread;
        // showBitmap hands the result back to it.
        new Thread(new Runnable() {
            @Override
            public void run() {

                Bitmap originalBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                Matrix m = new Matrix();
                // Rotated 90 degrees with filtering, then passed to getCorpBitmap with 0, 0, 480,
                // 320 before becoming the reference.
                m.preRotate(90);

                Bitmap tmp = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), m, true);
                Bitmap bitmap = BitmapUtil.getCorpBitmap(tmp, 0, 0, 480, 320);
                MatchUtil.setOriginal(getApplicationContext(), bitmap);
                showBitmap(bitmap);
            }
        }).start();

    }

    @Override
    protected void onResume() {
        LogUtil.d("ImageMatchActivity: onResume");
        // Skips the restart when matchView has not been set.
        if (matchView != null) {
            matchView.startCamera();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        LogUtil.d("ImageMatchActivity: onStop");
        matchView.stopCamera();
        super.onStop();
    }

    @Override
    public void onMatchError() {
        // Reports a camera-open error in a long toast.
        Toast.makeText(this, "打开相机出错", Toast.LENGTH_LONG).show();
    }
}
