/*
 * Hosts a pull-up camera panel that scans the camera feed and compares frames with a reference
 * photo of the current point. Open and close requests from clicks, drags and callers are queued in
 * openCloseTasks and run by handlerOpenCloseTask on mHandler, which acts only on the newest one.
 * onDragPosition keeps mIsExpanded in step with the drag layout. Once setPointPhoto has loaded the
 * reference into MatchUtil, the preview calls onMatchBefore for the timeout check, onMatchData to
 * convert and match a frame, then onMatchResult, which reports to the OnMatchListener and either
 * restarts scanning or collapses the panel.
 */
package com.alvovex.treasureseeker.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.alvovex.imagematch.cameracore.CameraWatchView;
import com.alvovex.imagematch.matcher.BitmapUtil;
import com.alvovex.imagematch.matcher.MatchUtil;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.games_v2.util.MatchConstant;
import com.alvovex.treasureseeker.model.item.Point;
import com.alvovex.treasureseeker.system.ImageLoaderManager;
import com.alvovex.treasureseeker.util.BitmapUtils;
import com.alvovex.treasureseeker.util.CommonUtil;
import com.alvovex.treasureseeker.util.DeviceUtils;
import com.alvovex.treasureseeker.util.LogUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

/**
 * 活动匹配视图
 */
public class ActiveMatchView extends FrameLayout implements View.OnClickListener, CameraWatchView.ImageMatchCallback, DragSlopLayout.OnDragPositionListener {
    static final String TAG = ActiveMatchView.class.getSimpleName();

    DragSlopLayout dragSlopLayout;          // 下拉布局
    View raceTopView;
    ImageView topArrow;                         // 下箭头
    TextView topArrowHint;                 // 描述
    CameraWatchView cameraPreview;             // 拍照预览和扫描框
    ImageView cameraRect;                     // 扫描框
    View bottomView;                           // 最下面布局
    TextView bottomStepOne;                     // 数字一
    TextView bottomStepTwo;                     // 数字二
    TextView bottomStepThree;                   // 数字三
    ImageView bottomPhoto;                     // 点位照片
    ImageButton openCameraButton;
    LottieAnimationView successAnimView;    // 成功动画
    LottieAnimationView failedAnimView;     // 失败动画
    LottieAnimationView scanningAnimView;   // 扫描动画
    LottieAnimationView matchingAnimView;   // 匹配动画
    /**
     * Holds all four Lottie views so showAnimView can keep at most one of them visible and
     * playing.
     */
    ArrayList<LottieAnimationView> animViews;
    /**
     * Pending open/close requests; handlerOpenCloseTask acts on the last one only and then clears
     * the list.
     */
    LinkedList<OpenCloseTask> openCloseTasks;
    protected Bitmap bitmap;                   // 拍照照片
    /**
     * Created in initViews on the constructing thread's looper; delayed collapses, result reports
     * and task runs all go through it, and each removeCallbacksAndMessages(null) call drops every
     * one of them.
     */
    protected Handler mHandler;
    /**
     * Set by setPointPhoto's image callback once MatchUtil accepts the reference; decides whether
     * opening the camera also starts recognition.
     */
    protected boolean mOriginal = false;    // 初始化bitmap是否成功
    protected boolean mIsExpanded = false;  // View是否处于展开状态
    private long scanStartTime;           // 模式1:扫描开始的时间戳,用于判断10秒后的超时;模式2:匹配次数计数
    private OnMatchListener matchListener;
    private int scanModel = 1;  // 1-按时间(10秒)判断超时 2-按匹配次数判断超时

    public ActiveMatchView(Context context) {
        this(context, null);
    }

    public ActiveMatchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActiveMatchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * yuv转bitmap
     *
     * @param data YUV数据
     * @param w    宽
     * @param h    高
     * @return bitmap
     */
    private static Bitmap yuvToBitmap(byte[] data, int w, int h) {
        // Converts an NV21 preview frame to a bitmap, then rotates it 90 degrees.
        Bitmap bitmap = BitmapUtil.YUVDataToBitmap(data, ImageFormat.NV21, w,
                h);
        return BitmapUtil.getRoateBitmap(bitmap, 90);
    }

    /**
     * 根据手机的分辨率,调整CameraWatchView的比例
     *
     * @param params 预览控件的布局参数
     * @return 按屏幕高宽比调整高度后的布局参数
     */
    private ViewGroup.LayoutParams adjustHeightToScreen(ViewGroup.LayoutParams params) {
        DisplayMetrics screenMetrics = DeviceUtils.getScreenMetrics(getContext());
        int screenWidth = screenMetrics.widthPixels;
        int screenHeight = screenMetrics.heightPixels;
        // Multiplies before dividing so integer division loses less; e.g. width 1080 on a
        // 1080x1920 screen gives 1080*1920/1080 = 1920, so the preview takes the screen's aspect
        // ratio.
        params.height = params.width * screenHeight / screenWidth;
        return params;
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_active_match, this);
        dragSlopLayout = (DragSlopLayout) findViewById(R.id.race_drag_slop);
        raceTopView = findViewById(R.id.race_top);
        topArrow = (ImageView) findViewById(R.id.race_top_arrow);
        topArrowHint = (TextView) findViewById(R.id.race_top_arrow_hint);
        cameraPreview = (CameraWatchView) findViewById(R.id.race_camera_preview);
        cameraRect = (ImageView) findViewById(R.id.race_camera_rect);
        bottomView = findViewById(R.id.race_bottom);
        bottomStepOne = (TextView) findViewById(R.id.race_bottom_step_one);
        bottomStepTwo = (TextView) findViewById(R.id.race_bottom_step_two);
        bottomStepThree = (TextView) findViewById(R.id.race_bottom_step_three);
        bottomPhoto = (ImageView) findViewById(R.id.race_bottom_photo);
        openCameraButton = (ImageButton) findViewById(R.id.race_bottom_open_camera);

        successAnimView = (LottieAnimationView) findViewById(R.id.animation_view_success);
        failedAnimView = (LottieAnimationView) findViewById(R.id.animation_view_failed);
        scanningAnimView = (LottieAnimationView) findViewById(R.id.animation_view_scanning);
        matchingAnimView = (LottieAnimationView) findViewById(R.id.animation_view_matching);
        animViews = new ArrayList<>();
        animViews.add(successAnimView);
        animViews.add(failedAnimView);
        animViews.add(scanningAnimView);
        animViews.add(matchingAnimView);

        openCloseTasks = new LinkedList<>();

        // 按照屏幕比例(原始高度/原始屏幕宽度),计算拍照预览控件的实际高度
        ViewGroup.LayoutParams layoutParams = cameraPreview.getLayoutParams();
        // The params are changed in place; setLayoutParams is still needed so the view lays out
        // again with the new height.
        adjustHeightToScreen(layoutParams);
        cameraPreview.setLayoutParams(layoutParams);

        mHandler = new Handler();
        dragSlopLayout.setDragPositionListener(this);
        // Passes this view, as its ImageMatchCallback, to the preview.
        cameraPreview.QRCodeView(this);
        topArrow.setOnClickListener(this);
        openCameraButton.setOnClickListener(this);
        // Sets the matcher to 480x320, the same size onMatchData crops each frame to.
        MatchUtil.init(480, 320);   // 初始化匹配
    }

    private void updateArrowState(boolean isExpanded) {
        // Re-enables dragging, which onClick switches off while a task is pending.
        dragSlopLayout.setEnabled(true);
        if (isExpanded) {
            // Expanded: arrow at 0 degrees, pull-down hint, camera button selected; collapsed
            // turns the arrow 180 degrees and shows the pull-up hint.
            topArrow.setRotation(0);
            topArrowHint.setText(R.string.pull_down_to_open_camera);
            openCameraButton.setSelected(true);
        } else {
            topArrow.setRotation(180);
            topArrowHint.setText(R.string.pull_up_to_open_camera);
            openCameraButton.setSelected(false);
        }
    }

    /**
     * 设置原始参数值
     *
     * @param bitmap 原始图片
     * @return 是否设置成功
     */
    private boolean setOriginalBitmap(Bitmap bitmap) {
        return MatchUtil.setOriginal(getContext(), bitmap);
    }

    /**
     * 展开activeMatch
     */
    private void expandDragView() {
        // Clears every pending handler message first, so a delayed collapse or timeout report
        // queued earlier cannot undo this expansion.
        mHandler.removeCallbacksAndMessages(null);
        if (!mIsExpanded) {
            dragSlopLayout.expandDragStatus();
        }
    }

    /**
     * 收起activeMatch
     *
     * @param isImmediate 是否立即关闭
     */
    private void collapseDragView(boolean isImmediate) {
        // Clears pending messages first so only this collapse stays queued.
        mHandler.removeCallbacksAndMessages(null);
        if (mIsExpanded) {
            // Immediate close stops recognition and collapses with no animation; the other path
            // shows the failure animation and collapses one second later. Both leave dragging
            // disabled until updateArrowState turns it back on.
            if (isImmediate) {
                cameraPreview.stopSpot();
                dragSlopLayout.collapsedDragStatus();
                dragSlopLayout.setEnabled(false);
            } else {
                // 显示失败Anim
                showAnimView(failedAnimView);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dragSlopLayout.collapsedDragStatus();
                        dragSlopLayout.setEnabled(false);
                    }
                }, 1000);
            }
        }
    }

    /**
     * 匹配Bitmap
     *
     * @param bitmap bitmap
     * @return 是否匹配成功
     */
    private boolean matchBitmap(Bitmap bitmap) {
        return MatchUtil.match(bitmap);
    }

    /**
     * 显示方形扫描框
     */
    private void showCameraRect() {
        showAnimView(scanningAnimView);
        if (this.cameraPreview != null && cameraPreview.getVisibility() != View.VISIBLE) {
            // Zero marks the scan as not started, so onMatchBefore restarts its timeout count only
            // when the preview becomes visible.
            this.scanStartTime = 0;   // camera开启才算开始扫描,重置扫描状态
            this.cameraPreview.setVisibility(View.VISIBLE);
        }

        if (this.cameraRect != null && cameraRect.getVisibility() != View.VISIBLE) {
            this.cameraRect.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏方形扫描框
     */
    private void hideCameraRect() {
        showAnimView(null);
        if (this.cameraPreview != null && cameraPreview.getVisibility() != View.GONE) {
            // Reset so the next scan starts a fresh timeout count.
            this.scanStartTime = 0;
            this.cameraPreview.setVisibility(View.GONE);
        }

        if (this.cameraRect != null && cameraRect.getVisibility() != View.GONE) {
            this.cameraRect.setVisibility(View.GONE);
        }
    }

    /**
     * Collapses with the failure animation, then one second later reports (false, true) to the
     * listener and ignores its return value. The report is posted after collapseDragView because
     * that call clears the handler queue and would drop an earlier post.
     */
    private void onMatchTimeout() {
        collapseDragView(false);
        if (this.matchListener != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    matchListener.onMatchResult(false, true);
                }
            }, 1000);
        }
    }

    /**
     * Switches to the matching animation through mHandler, so the change runs on the handler's
     * thread. Skipped while collapsed, while already shown, or while the failure animation is
     * showing, so a pending collapse keeps its failure animation.
     */
    void showMatchingAnim() {
        if (mIsExpanded
                && matchingAnimView.getVisibility() != View.VISIBLE
                && failedAnimView.getVisibility() != View.VISIBLE) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showAnimView(matchingAnimView);
                }
            });
        }
    }

    /**
     * Shows and plays only the given view and cancels and hides the other three; null hides all
     * four. If the given view is already visible the call does nothing, so repeated calls do not
     * restart its animation.
     */
    void showAnimView(LottieAnimationView animView) {
        if (animView == null || animView.getVisibility() != View.VISIBLE) {
            for (LottieAnimationView view : animViews) {
                if (animView != null && animView == view && view.getVisibility() != VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                    view.playAnimation();
                } else {
                    if (view.isAnimating()) {
                        view.cancelAnimation();
                    }
                    if (view.getVisibility() != View.GONE) {
                        view.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Coalesces requests: each call drops pending handler messages and reschedules, and the
     * runnable acts on the newest task only, then clears the list. Drag callbacks run at once;
     * clicks and the post methods wait 450 ms, so several quick requests end up as one action.
     * Nothing is scheduled when the list is empty.
     */
    public void handlerOpenCloseTask(boolean dragMotion) {
        if (openCloseTasks != null && openCloseTasks.size() > 0) {
            mHandler.removeCallbacksAndMessages(null);
            long delayMillis = dragMotion ? 0 : 450;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The arrow follows mIsExpanded as last reported by onDragPosition, not the
                    // state this task moves to.
                    updateArrowState(mIsExpanded);                // 更新箭头
                    OpenCloseTask task = openCloseTasks.getLast();
                    if (TextUtils.equals(OpenCloseTask.TASK_ACTION_OPEN, task.getAction())) {
                        expandDragView();
                    } else if (TextUtils.equals(OpenCloseTask.TASK_ACTION_CLOSE, task.getAction())) {
                        collapseDragView(false);
                    } else if (TextUtils.equals(OpenCloseTask.TASK_ACTION_OPEN_CAMERA, task.getAction())) {
                        // Recognition starts only when the reference photo is already in
                        // MatchUtil; otherwise just the camera runs, and setPointPhoto's callback
                        // starts recognition once the photo is accepted.
                        expandDragView();
                        if (mOriginal) {
                            startSpotAndShowRect();
                        } else {
                            startCameraAndShowRect();
                        }
                    } else if (TextUtils.equals(OpenCloseTask.TASK_ACTION_CLOSE_CAMERA, task.getAction())) {
                        // Collapses at once with no animation, then stops recognition and hides
                        // the preview and all animations.
                        collapseDragView(true);
                        stopSpotAndHiddenRect();
                    }
                    openCloseTasks.clear();
                }
            }, delayMillis);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.race_top_arrow:
            case R.id.race_bottom_open_camera:
                // 处理上拉下拉,执行期间移除点击事件
                OpenCloseTask task;
                // Collapsed queues OPEN, expanded queues CLOSE_CAMERA.
                if (!mIsExpanded) {
                    task = new OpenCloseTask(OpenCloseTask.TASK_ACTION_OPEN);
                } else {
                    task = new OpenCloseTask(OpenCloseTask.TASK_ACTION_CLOSE_CAMERA);
                }
                openCloseTasks.addLast(task);
                // Dragging and both click listeners stay off until onDragPosition sees the state
                // change and restores them, so repeated taps cannot stack up tasks.
                dragSlopLayout.setEnabled(false);
                handlerOpenCloseTask(false);
                topArrow.setOnClickListener(null);
                openCameraButton.setOnClickListener(null);
                break;
        }
    }

    /**
     * Clears pending messages and drops the handler, stops recognition and then the camera,
     * destroys the preview and releases the matcher that initViews set up with MatchUtil.init.
     */
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        cameraPreview.stopSpot();
        cameraPreview.stopCamera();
        cameraPreview.onDestroy();
        MatchUtil.release();
    }

    @Override
    public void onDragPosition(int position, float offset, boolean isExpanded) {
        // Acts only when the expansion state flips, so drag movement within one state queues
        // nothing. A finished expand queues OPEN_CAMERA and a finished collapse CLOSE_CAMERA, both
        // run without delay; the click listeners removed in onClick are restored here.
        if (mIsExpanded != isExpanded) {
            LogUtil.i(TAG, "onDragPosition-isExpand:" + isExpanded);
            mIsExpanded = isExpanded;
            OpenCloseTask task;
            if (mIsExpanded) {
                task = new OpenCloseTask(OpenCloseTask.TASK_ACTION_OPEN_CAMERA);
            } else {
                task = new OpenCloseTask(OpenCloseTask.TASK_ACTION_CLOSE_CAMERA);
            }
            openCloseTasks.addLast(task);
            handlerOpenCloseTask(true);
            topArrow.setOnClickListener(this);
            openCameraButton.setOnClickListener(this);
        }
    }

    @Override
    public boolean onMatchBefore() {
        LogUtil.i(TAG, "onMatchBefore-mCurrentScanStub:" + scanStartTime);
        // Mode 2 counts calls in scanStartTime: from 0, calls one to 51 increment it, and the 52nd
        // sees 51 > 50, resets the count and times out, returning false.
        if (scanModel == 2) {   // 按匹配次数判断超时
            if (this.scanStartTime > 50) {  // 超过50次后超时
                this.scanStartTime = 0;
                onMatchTimeout();
                return false;
            } else {
                this.scanStartTime++;
            }
        } else { // 按时间判断超时
            // Mode 1: the first call after a reset stores the current time; later calls time out
            // once more than MatchConstant.TIME_OF_MATCH_IMAGE_TIMEOUT milliseconds have passed
            // since then.
            long currentTimeMillis = System.currentTimeMillis();
            if (this.scanStartTime > 0 && currentTimeMillis - this.scanStartTime > MatchConstant.TIME_OF_MATCH_IMAGE_TIMEOUT) {
                this.scanStartTime = 0;
                onMatchTimeout();
                return false;
            }
            if (this.scanStartTime == 0) {
                this.scanStartTime = currentTimeMillis;
            }
        }
        return true;
    }

    @Override
    public boolean onMatchData(byte[] data, int w, int h) {
        LogUtil.i(TAG, "onMatchData-onMatchData()");
        // Switches to the matching animation unless the failure animation is showing.
        showMatchingAnim();
        bitmap = yuvToBitmap(data, w, h);

        // The factor maps h to 480: h = 720 gives 0.667 and the frame is shrunk; h = 478 gives
        // about 1.004, close enough to 1 that scaling is skipped.
        float scale = 480.0F / h;
        if (Math.abs(scale - 1.0f) > 0.01F) {// 如果scale与1相差小于0.01就不进行处理
            bitmap = BitmapUtils.scaleImage(bitmap, scale, scale);
        }

        new SimpleDateFormat("MMdd_HHmmss", Locale.getDefault()).format(new Date());

        // 图片大小必须是480*320
        return matchBitmap(Bitmap.createBitmap(bitmap, 0, 0, 480, 320));
    }

    @Override
    public void onMatchError() {
        // Only forwards to the listener; scanning state and animations are left unchanged.
        LogUtil.i(TAG, "onMatchError-onMatchError()");
        if (this.matchListener != null) {
            this.matchListener.onMatchError();
        }
    }

    /**
     * 处理识别结果
     *
     * @param result 识别结果
     */
    @Override
    public void onMatchResult(boolean result) {
        LogUtil.i(TAG, "onMatchResult-result:" + result);
        // With no listener, or a listener returning false, scanning restarts. Returning true
        // collapses the view after one second, showing the success animation on a match and the
        // failure animation otherwise.
        if (this.matchListener == null || !this.matchListener.onMatchResult(result, false)) {
            cameraPreview.startSpot();
        } else {
            collapseDragView(false);
            // The success animation replaces the failure animation that collapseDragView(false)
            // just showed, since showAnimView hides the others; the collapse still follows one
            // second later.
            if (result) {
                showAnimView(successAnimView);
            }
        }
    }

    public void onStop() {
        // Collapses immediately with no animation, stopping recognition and dropping any pending
        // delayed work.
        collapseDragView(true);
    }

    public void postDismissDragView() {
        // Queued like a click: runs after 450 ms unless a newer request replaces it.
        OpenCloseTask task = new OpenCloseTask(OpenCloseTask.TASK_ACTION_CLOSE);
        openCloseTasks.addLast(task);
        handlerOpenCloseTask(false);
    }

    public void postShowDragView() {
        OpenCloseTask task = new OpenCloseTask(OpenCloseTask.TASK_ACTION_OPEN);
        openCloseTasks.addLast(task);
        handlerOpenCloseTask(false);
    }

    public void scrollInScreen(int lastOffset) {
        dragSlopLayout.scrollInScreen(lastOffset);
    }

    public void scrollOutScreen(int lastOffset) {
        dragSlopLayout.scrollOutScreen(lastOffset);
    }

    public void setOnMatchListener(OnMatchListener listener) {
        this.matchListener = listener;
    }

    /**
     * 设置当前图片,图片必须有值
     *
     * @param point point
     * @param pos   pos
     * @param size  size
     */
    public void setPointPhoto(Point point, int pos, int size) {
        // Position 0 is treated as 1. The steps show previous, current and next numbers: pos 1 of
        // 3 sets two = 1 and three = 2; pos 3 of 3 sets one = 2 and two = 3; pos 2 of 4 sets 1, 2,
        // 3. A slot with no neighbour keeps its old text.
        if (pos == 0) {
            pos = 1;
        }

        if (pos == 1) {
            if (pos != size) {
                bottomStepThree.setText(String.valueOf(pos + 1));
            }

        } else {
            if (pos == size) {
                bottomStepOne.setText(String.valueOf(pos - 1));
            } else {
                bottomStepOne.setText(String.valueOf(pos - 1));
                bottomStepThree.setText(String.valueOf(pos + 1));
            }
        }

        bottomStepTwo.setText(String.valueOf(pos));
        // Cleared until the new reference is accepted, so opening the camera meanwhile starts only
        // the preview.
        mOriginal = false;
        // At density 2.0, 165*2+0.5 = 330.5 truncates to 330 px, and 105 dp becomes 210 px.
        int width = (int) (165f * CommonUtil.getDensity() + 0.5);  // 乘以密度并四舍五入,以dp为单位形式显示
        int height = (int) (105f * CommonUtil.getDensity() + 0.5);
        final String url = "http://activitypic.example/" + point.pic +
                "?imageView2/1/" + width + "/h/" + height;
        ImageLoaderManager.getInstance().displayRoundImage(getContext(), bottomPhoto, R.drawable.active_default, R.drawable.active_default, url, new ImageLoaderManager.OnImageLoaderListener() {
            @Override
            public void onLoadFinish(Bitmap bitmap) {
                // Loads the fetched bitmap into MatchUtil as the reference; recognition starts at
                // once only if it is accepted and the drag layout reports status 1001.
                boolean result = setOriginalBitmap(bitmap);
                LogUtil.i(TAG, "onLoadFinish:" + result);
                if (result) {
                    mOriginal = true;
                }
                if (result && dragSlopLayout.getDragStatus() == 1001) {
                    startSpotAndShowRect();
                }

                // The same URL is then fetched as a file, and its path is handed to the preview.
                ImageLoaderManager.getInstance().downloadImage(getContext(), url, new ImageLoaderManager.OnDownloadListener<File>() {
                    @Override
                    public void onDownloadFinish(File file) {

                        cameraPreview.setLocalImagePath(file.getAbsolutePath());

                    }
                });
            }
        });
    }

    /**
     * 设置扫描模式
     *
     * @param scanModel 1-按时间(10秒)判断超时 2-按匹配次数判断超时
     */
    public void setScanModel(int scanModel) {
        // Other values are ignored. The counter is reset because scanStartTime holds a timestamp
        // in mode 1 and a count in mode 2.
        if (scanModel == 1 || scanModel == 2) {
            this.scanModel = scanModel;
            this.scanStartTime = 0;
        }
    }

    /**
     * Shows the preview and scanning animation and starts the camera without recognition.
     */
    public void startCameraAndShowRect() {
        LogUtil.i(TAG, "startCameraAndShowRect");
        showCameraRect();
        cameraPreview.startCamera();
    }

    /**
     * Shows the preview and scanning animation and starts recognition.
     */
    public void startSpotAndShowRect() {
        LogUtil.i(TAG, "startSpotAndShowRect:显示扫描框，并且延迟1.5秒后开始识别");
        showCameraRect();
        cameraPreview.startSpot();
    }

    /**
     * Stops the camera, then hides the preview and all animations.
     */
    public void stopCameraAndHiddenRect() {
        LogUtil.i(TAG, "stopCameraAndHiddenRect");
        cameraPreview.stopCamera();
        hideCameraRect();
    }

    /**
     * Stops recognition, then hides the preview and all animations.
     */
    public void stopSpotAndHiddenRect() {
        LogUtil.i(TAG, "stopSpotAndHiddenRect");
        cameraPreview.stopSpot();
        hideCameraRect();
    }

    /**
     * 匹配监听器
     */
    public interface OnMatchListener {

        /**
         * 匹配结果
         *
         * @param result  匹配结果
         * @param timeout 是否因超时结束
         * @return 返回true, 关闭界面,activeMatch关闭拍照与匹配过程
         */
        boolean onMatchResult(boolean result, boolean timeout);

        /**
         * 匹配异常处理
         */
        void onMatchError();
    }

    /**
     * 展开/关闭任务
     */
    private class OpenCloseTask {

        /**
         * Action keys compared with TextUtils.equals in handlerOpenCloseTask; an unknown action
         * runs nothing but still clears the list.
         */
        public static final String TASK_ACTION_OPEN = "open";               // 展开
        public static final String TASK_ACTION_CLOSE = "close";             // 关闭
        public static final String TASK_ACTION_OPEN_CAMERA = "open_camera"; // 展开相机
        public static final String TASK_ACTION_CLOSE_CAMERA = "close_camera";// 关闭相机
        private String action;

        public OpenCloseTask(String action) {
            this.action = action;
        }

        public String getAction() {
            return this.action;
        }
    }
}
