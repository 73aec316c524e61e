/*
 * Lets the user position a picture under a fixed crop frame and saves the framed screen region as
 * an image file. onCreate decodes the file named by the "path" extra, bounded by the screen size.
 * After the first layout pass it adds a ClipView overlay, whose draw-complete callback sets the
 * picture's initial scale and offset in imageMatrix. onTouch then edits that same matrix: one
 * finger drags, two fingers scale and rotate about their midpoint. The confirm control grabs the
 * window's drawing cache, cuts out the frame rectangle, writes it to AVATAR_FILE_NAME and returns
 * that path as the result.
 */
package com.alvovex.imagematch.View;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alvovex.treasureseeker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 剪切头像界面
 */

@SuppressWarnings({"ALL", "unused"})
public class ClipPictureActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

    /**
     * 照片路径
     */
    private String imagePath;

    /**
     * 头像文件路径
     */
    public static final String AVATAR_FILE_NAME = Environment.getExternalStorageDirectory().getPath() + "/treasure/image/clip/clip.png";

    private ImageView srcPic;

    private LinearLayout finishLayout;
    private LinearLayout cancelLayout;
    private LinearLayout sureLayout;

    private Bitmap bitmap;
    // The one matrix that srcPic draws with; the overlay setup and onTouch both post transforms
    // onto it, so the initial fit and later gestures build on each other.
    private Matrix imageMatrix = new Matrix();
    // Snapshot taken when a gesture starts; each move restores it before applying the gesture's
    // total change, so offsets measured from the start are not added twice.
    private Matrix savedMatrix = new Matrix();
    // 0 means no gesture, 1 a one-finger drag, 2 a two-finger scale and rotate.
    private int mode = 0;               // 初始状态
    private PointF startPoint = new PointF();
    private PointF midPoint = new PointF();

    //覆盖层
    private ClipView clipView;
    // Finger spacing and angle captured when the second finger goes down; move events compare
    // against these.
    private float oldDistance = 1f;
    private float oldRotation = 0;

    /**
     * 根据两点计算缩放比例
     *
     * @param event event
     * @return float
     */
    private float calculateSpacing(MotionEvent event) {
        // Distance between pointers 0 and 1, e.g. offsets 30 and 40 give 50; the event must carry
        // at least two pointers.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 根据两点计算旋转的角度
     *
     * @param event event
     * @return float
     */
    private float calculateRotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        // atan2 of the offset between the fingers gives the angle of the line joining them, from
        // -180 to 180 degrees, e.g. offsets 10 and 10 give 45; only differences between two calls
        // are used.
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    // Decodes the file to fit about width by height. A bounds-only pass reads the size, then
    // inSampleSize is the truncated scale ratio plus one, using the width ratio for landscape
    // images and the height ratio otherwise. Example: a 4000x3000 file for a 1080x1920 screen
    // gives 4000/1080 = 3.7, so the sample size is 4 and the result is about 1000x750. If either
    // side is already under the target, size stays 0 and the sample size is 1. Any exception
    // yields null.
    private Bitmap decodeScaledBitmap(String url, int width, int height) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(url, opts);

            int w = opts.outWidth;
            int h = opts.outHeight;

            double size = 0;
            int newWidth, newHeight;

            if ((w >= width) && (h >= height)) {
                if (w > h) {
                    size = (double) w / (double) width;
                    newWidth = width;
                    newHeight = (int) (h / size);
                } else {
                    size = (double) h / (double) height;
                    newHeight = height;
                    newWidth = (int) (w / size);
                }
            } else {
                newWidth = w;
                newHeight = h;
            }
            // 设置inSampleSize
            opts.inSampleSize = (int) size + 1;
            // 设置inJustDecodeBounds为false
            opts.inJustDecodeBounds = false;
            opts.outHeight = newHeight;
            opts.outWidth = newWidth;
            bitmap = BitmapFactory.decodeFile(url, opts);
        } catch (Exception e) {
        }

        return bitmap;
    }

    public int screenWidth = 0;
    public int screenHeight = 0;

    /**
     * 读取屏幕大小
     */
    private void readScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * 设置覆盖层参数
     *
     * @param topBarHeight topBarHeight
     * @param bitmap       bitmap
     */
    private void setupClipView(int topBarHeight, final Bitmap bitmap) {
        // topBarHeight is srcPic's top offset, known only after layout; the frame geometry is
        // known only once the overlay has drawn, hence the listener.
        clipView = new ClipView(this);
        clipView.setCustomTopBarHeight(topBarHeight);
        clipView.addOnDrawCompleteListener(new ClipView.OnDrawListenerComplete() {

            @Override
            public void onDrawCompelete() {
                // Removing the listener first matters because postScale and postTranslate build on
                // imageMatrix; a second run would scale and shift the picture again.
                clipView.removeOnDrawCompleteListener();
                int clipHeight = clipView.getClipHeight();
                // 50 px are added to the frame width used for the fit and the midpoint below;
                // captureClipArea crops with the unpadded width.
                int clipWidth = clipView.getClipWidth() + 50;
                int midX = clipView.getClipLeftMargin() + (clipWidth / 2);
                int midY = clipView.getClipTopMargin() + (clipHeight / 2);
                int imageWidth = bitmap.getWidth();
                int imageHeight = bitmap.getHeight();
                // 按裁剪框求缩放比例
                float scale = (clipWidth * 1.0f) / imageWidth;
                if (imageWidth > imageHeight) {
                    scale = (clipHeight * 1.0f) / imageHeight;
                }
                // 起始中心点
                float imageMidX = imageWidth / 2;
                // This is the scaled picture's vertical centre counted from the top bar.
                // Translating by midY minus it puts that centre on the frame's centre line, while
                // x is left at 0.
                float imageMidY = clipView.getCustomTopBarHeight() + imageHeight * scale / 2;
                // With the MATRIX scale type, the ImageView draws using imageMatrix instead of its
                // own fit.
                srcPic.setScaleType(ImageView.ScaleType.MATRIX);
                // 缩放
                imageMatrix.postScale(scale, scale);
                // 平移
                imageMatrix.postTranslate(0, midY - imageMidY);
                srcPic.setImageMatrix(imageMatrix);
                srcPic.setImageBitmap(bitmap);

            }
        });
        // Adds the overlay on top of the existing layout at full size, which triggers the draw
        // that completes the setup.
        this.addContentView(clipView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or the call throws.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.activity_clip_image);

        readScreenSize();
        imagePath = getIntent().getStringExtra("path");
        // A null result, from a missing path extra or a missing or undecodable file, closes the
        // activity with no result set, so the caller sees RESULT_CANCELED.
        bitmap = decodeScaledBitmap(imagePath, screenWidth, screenHeight);
        if (bitmap == null) {
            finish();
            return;
        }

        srcPic = (ImageView) findViewById(R.id.src_pic);
        srcPic.setOnTouchListener(this);

        // srcPic's top is valid only after layout; the listener removes itself so setupClipView,
        // which adds a new overlay, runs once.
        srcPic.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                srcPic.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                setupClipView(srcPic.getTop(), bitmap);

            }
        });

        finishLayout = (LinearLayout) findViewById(R.id.layout_finish);

        sureLayout = (LinearLayout) findViewById(R.id.sure);
        cancelLayout = (LinearLayout) findViewById(R.id.line_cancle);
        finishLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);
        sureLayout.setOnClickListener(this);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
        // Masking strips the pointer index bits, so secondary-finger events match
        // ACTION_POINTER_DOWN and ACTION_POINTER_UP.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // 手指压下屏幕
            case MotionEvent.ACTION_DOWN:
                // 设置拖拉模式
                mode = 1;
                // Each move rebuilds the matrix from this snapshot plus the total displacement:
                // starting at 100,200 and moving to 130,180 translates by 30,-20.
                savedMatrix.set(imageMatrix);
                startPoint.set(event.getX(), event.getY());
                break;
            // The second finger's spacing, angle and midpoint become the baseline for scaling and
            // rotation.
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDistance = calculateSpacing(event);
                oldRotation = calculateRotation(event);
                savedMatrix.set(imageMatrix);
                midPoint.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                mode = 2;
                break;
            // Lifting either finger of a pinch ends the gesture; the remaining finger does not
            // drag until a new ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                mode = 0;
                break;
            // 手指在屏幕上移动，改变图片的位置或大小
            case MotionEvent.ACTION_MOVE:
                if (mode == 1) {
                    // 拖动
                    imageMatrix.set(savedMatrix);
                    float dx = event.getX() - startPoint.x;
                    float dy = event.getY() - startPoint.y;
                    imageMatrix.postTranslate(dx, dy);
                } else if (mode == 2) {
                    // 缩放
                    float newDist = calculateSpacing(event);
                    // Scaling is skipped while the fingers are within 10 px. Otherwise spacing
                    // going from 100 to 150 gives a 1.5 scale about the midpoint.
                    if (newDist > 10f) {
                        imageMatrix.set(savedMatrix);
                        float scale = newDist / oldDistance;
                        imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }
                    // The angle is the change since the second finger went down, applied about the
                    // same midpoint: going from 30 to 45 degrees rotates by 15.
                    float angle = calculateRotation(event) - oldRotation;
                    imageMatrix.postRotate(angle, midPoint.x, midPoint.y);
                }
                break;
            default:
                // 默认
                break;
        }
        // 设置ImageView的Matrix
        view.setImageMatrix(imageMatrix);
        // Returning true consumes the touch stream, so later MOVE and UP events keep arriving
        // here.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.line_cancle://取消
                finish();
                break;
            case R.id.sure://确定
                // The capture and file write run on the UI thread before setResult; the returned
                // bitmap is not used.
                captureClipArea();

                //返回
                Intent intent = new Intent();
                intent.putExtra("path", AVATAR_FILE_NAME);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 获取裁剪框内截图
     *
     * @return Bitmap
     */
    private Bitmap captureClipArea() {
        // 获取屏幕
        View decorView = getWindow().getDecorView();
        // The drawing cache is a bitmap of the whole window as drawn, overlay included, so the
        // crop holds what the user sees.
        decorView.setDrawingCacheEnabled(true);
        decorView.buildDrawingCache();

        // 获取状态栏高度
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // The visible frame's top is added to the frame's top margin before cutting from the decor
        // view's cache, which starts at the window top.
        int statusBarHeight = rect.top;

        Bitmap finalBitmap = Bitmap.createBitmap(decorView.getDrawingCache(), clipView.getClipLeftMargin(), clipView.getClipTopMargin() + statusBarHeight, clipView.getClipWidth(), clipView.getClipHeight());
        savaBitmap(finalBitmap);
        // The cache is released once the crop has been saved.
        decorView.destroyDrawingCache();
        return finalBitmap;
    }

    /**
     * 保存bitmap在本地
     *
     * @param bitmap bitmap
     */
    public void savaBitmap(Bitmap bitmap) {
        File destDir = new File(Environment.getExternalStorageDirectory().getPath() + "/treasure/image/clip");
        if (!destDir.exists() || !destDir.isDirectory()) {
            destDir.mkdirs();
        }

        // If the file can't be created or opened, fos stays null and the compress and close steps
        // are skipped.
        FileOutputStream fos = null;
        File file = new File(AVATAR_FILE_NAME);
        try {
            file.createNewFile();
            fos = new FileOutputStream(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 剪切
        Bitmap bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());

        if (fos != null) {
            // Encoded as JPEG at quality 100.
            bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        }
        try {
            if (fos != null) {
                fos.flush();
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        if (!bitmap1.isRecycled()) {
            bitmap1.recycle();
        }

    }
}
