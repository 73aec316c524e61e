/*
 * Lets the user drag, pinch-scale and rotate a photo under a crop frame, then saves the framed
 * area as the avatar. onCreate decodes the image from the "path" extra, scaled to the screen, and
 * after the first layout adds a ClipView whose first draw sets the starting scale and offset.
 * onTouch updates the shared imageMatrix from gestures, starting from savedMatrix and the point
 * captured at touch-down. On confirm, clipScreenshot crops the window's pixels to the frame,
 * savaBitmap writes them to AVATAR_FILE_NAME, and that path is returned as the result.
 */
package com.alvovex.treasureseeker.ui.activity.account;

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
import com.alvovex.treasureseeker.ui.widget.ClipView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * --------------------------------
 * Description: 裁剪头像
 * --------------------------------
 */
public class ClipPictureActivity extends Activity implements View.OnTouchListener, View.OnClickListener {
    
    private ImageView imageView;
    private LinearLayout confirmButton;
    private LinearLayout finishLayout;
    private LinearLayout cancelLayout;
    private Bitmap sourceBitmap;
    private ClipView clipView;
    private String imagePath;//未剪裁的头像路径
    /**
     * Built once when the class loads, from the external storage root; the same file is
     * overwritten on every confirm.
     */
    public static final String AVATAR_FILE_NAME = Environment.getExternalStorageDirectory().getPath() +"/threasure/image/avatar"+"/clip.png";//剪裁后的头像路径
    
    //屏幕尺寸
    public int screenWidth = 0;
    public int screenHeight = 0;
    
    //触碰模式
    private int touchMode = 0;

    private Matrix imageMatrix = new Matrix();
    
    /**
     * Snapshot of imageMatrix taken at gesture start; each move rebuilds from it so changes do not
     * compound per event.
     */
    private Matrix savedMatrix = new Matrix();
    
    /**
     * Finger spacing and angle at the moment the second finger went down, used as the baseline for
     * the scale factor and rotation.
     */
    private float oldDistance = 1f;
    
    private float oldRotation = 0;
    
    private PointF startPoint = new PointF();
    
    private PointF midPoint = new PointF();
    
    
    
    
    /**
     * Angle in degrees of the line from the second pointer to the first; atan2 keeps it between
     * -180 and 180, and a difference of (100, 100) gives 45.
     */
    private float calcRotation(MotionEvent event)
    {
        double d1 = event.getX(0) - event.getX(1);
        double d2 = event.getY(0) - event.getY(1);
        return (float)Math.toDegrees(Math.atan2(d2, d1));
    }
    
    private void initScreenSize(){
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }
    
    private void setupClipView(int customTopBarHeight,Bitmap bitmap){
        clipView = new ClipView(this);
        clipView.setCustomTopBarHeight(customTopBarHeight);
        clipView.addOnDrawCompleteListener(new ClipView.OnDrawListenerComplete() {
            
            @Override
            public void onDrawCompelete() {
                
                // Removed first so the initial placement runs only on the first draw.
                clipView.removeOnDrawCompleteListener();
                int clipHeight = clipView.getClipHeight();
                int clipWidth = clipView.getClipWidth() + 50;
                int midX = clipView.getClipLeftMargin() + (clipWidth / 2);
                int midY = clipView.getClipTopMargin() + (clipHeight / 2);
                
                int imageWidth = bitmap.getWidth();
                int imagHeight = bitmap.getHeight();
                
                // Fits the width to the frame for square or tall images and the height for wide
                // ones; a 1080x810 image under a 600-pixel-high frame gets a scale of 600/810,
                // about 0.74.
                float scale = (clipWidth * 1.0f) / imageWidth;
                if (imageWidth > imagHeight) {
                    scale = (clipHeight * 1.0f) / imagHeight;
                }
                
                float initPostionX = imageWidth / 2;
                
                // This is where the scaled image's centre sits before translating, and dy moves it
                // onto the frame's centre; at scale 0.74 with a top bar of 40, 300 + 40 = 340, so
                // a midY of 500 gives dy = 160.
                float initPostionY = imagHeight * scale / 2f;
                initPostionY += clipView.getCustomTopBarHeight();
                
                float dy = midY - initPostionY;
                
                imageView.setScaleType(ImageView.ScaleType.MATRIX);
                imageMatrix.postScale(scale, scale);
                imageMatrix.postTranslate(0, dy);
                
                imageView.setImageMatrix(imageMatrix);
                imageView.setImageBitmap(bitmap);
            }
        });
        
        addContentView(clipView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    }
    
    /**
     * Stores the midpoint of the first two pointers in the given point, which becomes the pivot
     * for pinch scale and rotation.
     */
    private void calcMidPoint(PointF point, MotionEvent event)
    {
        point.set((event.getX(0) + event.getX(1)) / 2.0F, (event.getY(0) + event.getY(1)) / 2.0F);
    }
    
    /**
     * Distance between the first two pointers; fingers at (100,100) and (160,180) are 100 pixels
     * apart.
     */
    private float calcSpacing(MotionEvent event)
    {
        float f1 = event.getX(0) - event.getX(1);
        float f2 = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(f1 * f1 + f2 * f2);
    }
    
    /**
     * @Title: clipScreenshot 
     * @Description: 剪切截图，生成文件
     * @return Bitmap
     */
    private Bitmap clipScreenshot() {
        View view = getWindow().getDecorView();
        // The drawing cache is the whole window as currently rendered, so the crop is taken from
        // what is on screen, not from the source bitmap.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);// 顶部状态栏高度
        // The status bar height is added to the frame's top margin to place the crop in the decor
        // view, whose pixels start above the status bar.
        int statusBarHeight = rect.top;
        
        Bitmap clipBitmap = Bitmap.createBitmap(view.getDrawingCache(), clipView.getClipLeftMargin(), statusBarHeight
                + clipView.getClipTopMargin(), clipView.getClipWidth(), clipView.getClipHeight());
        savaBitmap(clipBitmap);
        view.destroyDrawingCache();
        return clipBitmap;
    }
    
    /**
     * Decodes the file at path, downsampled toward wWidth by wHeight; returns null when decoding
     * fails or throws.
     */
    public Bitmap createBitmap(String path, int wWidth, int wHeight) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            // 得到图片的宽度、高度；
            int imgWidth = opts.outWidth;
            int imgHeight = opts.outHeight;
            // 计算图片长边与目标宽度或高度的比例；取大于该比例的最小整数；
            double ratio;
            // If either side is below the target, the image is decoded at full size, because a
            // ratio of 0 gives a sample size of 1.
            if (imgWidth < wWidth || imgHeight < wHeight) {
                ratio = 0;
                wWidth = imgWidth;
                wHeight = imgHeight;
            } else {
                if (imgWidth > imgHeight) {// 宽图
                    // Ratio of the longer side to its target; a 4000x3000 image against a
                    // 1080-wide target gives 3.70, a target height of 810 and a sample size of 4.
                    ratio = (double) imgWidth / wWidth;
                    wHeight = (int) (imgHeight / ratio);
                } else {
                    ratio = (double) imgHeight / wHeight;
                    wWidth = (int) (imgWidth / ratio);
                }
            }
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            newOpts.inSampleSize = (int) ratio + 1;
            newOpts.inJustDecodeBounds = false;
            newOpts.outHeight = wHeight;
            newOpts.outWidth = wWidth;
            bitmap = BitmapFactory.decodeFile(path, newOpts);
        } catch (Exception e) {
        }
        return bitmap;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.line_cancle:
            finish();
            break;
        case R.id.sure:
            // The crop is saved before the result is set, so the caller can read the file at the
            // returned path once this activity finishes.
            clipScreenshot();
            Intent intent = new Intent();
            intent.putExtra("path", AVATAR_FILE_NAME);
            setResult(Activity.RESULT_OK,intent);
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.activity_clip_image);
        initScreenSize();
        imagePath = getIntent().getStringExtra("path");
        
        sourceBitmap = createBitmap(imagePath, screenWidth, screenHeight);
        // There is nothing to crop if the file could not be decoded, so the activity closes
        // without setting a result.
        if (sourceBitmap == null) {
            finish();
            return;
        }
        
        imageView = (ImageView)findViewById(R.id.src_pic);
        imageView.setOnTouchListener(this);
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // Runs once, after the first layout, when imageView.getTop() is valid; that value
                // is passed as the clip view's top bar height.
                imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                setupClipView(imageView.getTop(),sourceBitmap);
            }
            
        });
        
        finishLayout = (LinearLayout)findViewById(R.id.layout_finish);
        confirmButton = (LinearLayout)findViewById(R.id.sure);
        cancelLayout = (LinearLayout)findViewById(R.id.line_cancle);
        
        finishLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            // 记录模式为拖拉照片模式
            savedMatrix.set(imageMatrix);
            startPoint.set(event.getX(), event.getY());
            touchMode = 1;
            break;
        case MotionEvent.ACTION_POINTER_UP:
        case MotionEvent.ACTION_UP: {
            // Lifting any finger ends the gesture, and the remaining finger does not drag until it
            // is pressed again.
            touchMode = 0;
        }
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            // 大于10手指任然在屏幕上
            oldDistance = calcSpacing(event);
            oldRotation = calcRotation(event);
            // Pinch mode starts only when the fingers are more than 10 pixels apart, which also
            // keeps the scale divisor away from zero.
            if (oldDistance > 10f) {
                savedMatrix.set(imageMatrix);
                calcMidPoint(midPoint, event);
                touchMode = 2;
            }
            break;
        case MotionEvent.ACTION_MOVE: {
            if (touchMode == 1) {// 拖动模式
                imageMatrix.set(savedMatrix);
                // 设置位移
                float translateX = event.getX() - startPoint.x;
                float translateY = event.getY() - startPoint.y;
                imageMatrix.postTranslate(translateX, translateY);
            } else if (touchMode == 2) {// 缩放模式
                float spacing = calcSpacing(event);
                if (spacing > 10.0f) {
                    imageMatrix.set(savedMatrix);
                    // Scale is relative to the starting spacing; fingers moving from 100 to 150
                    // pixels apart give a factor of 1.5 about the start midpoint.
                    float factor = spacing / oldDistance;
                    imageMatrix.postScale(factor, factor, midPoint.x, midPoint.y);
                }
                
                // Total turn since the second finger went down, applied after the scale about the
                // same midpoint.
                float rotation = calcRotation(event)-oldRotation;
                imageMatrix.postRotate(rotation, midPoint.x, midPoint.y);
            }
          }
          break;
        }
        view.setImageMatrix(imageMatrix);
        return true;
    }
    
    /**
     * @Title: savaBitmap 
     * @Description: 保存图片
     * @param @param bitmap 
     * @return void
     */
    public void savaBitmap(Bitmap bitmap){
    	
    	File saveFolder = new File(Environment.getExternalStorageDirectory().getPath() +"/threasure/image/avatar");
    	if(!saveFolder.exists() || !saveFolder.isDirectory()){
    		saveFolder.mkdirs();
    	}
    	
        File imagePath = new File(AVATAR_FILE_NAME);
        FileOutputStream fos = null;
        try {
            imagePath.createNewFile();
            fos = new FileOutputStream(imagePath);
        } catch (Exception e) {
            e.printStackTrace();
            return;
            
        }
        
        // Writes JPEG data at quality 100; if opening the stream failed, the method has already
        // returned without writing.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        try {
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
}
