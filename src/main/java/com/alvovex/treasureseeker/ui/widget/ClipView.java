/*
 * Draws a dark, see-through mask over the whole view except a centred square window with a white
 * outline. The window is worked out again on every draw, and then the one registered listener is
 * told. The getters give the last window worked out, so they only mean something after the first
 * draw.
 */
package com.alvovex.treasureseeker.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 裁剪框: 盖在图片上的半透明遮罩, 中间留出一个正方形的裁剪区。每次绘制完成后通知监听者
 * (此时裁剪区的大小和位置已知)。
 */
public class ClipView extends View {

    public interface OnDrawListenerComplete {
        void onDrawCompelete();
    }

    private final Paint maskPaint = new Paint();
    private final Paint borderPaint = new Paint();
    private OnDrawListenerComplete listener;
    /** 顶部标题栏的高度, 裁剪区在它下面的区域中居中 */
    private int customTopBarHeight;
    private int clipLeftMargin;
    private int clipTopMargin;
    private int clipWidth;
    private int clipHeight;

    public ClipView(Context context) {
        super(context);
        // 0xaa000000 is black with alpha 0xaa, so the picture shows dimly through the mask.
        maskPaint.setColor(0xaa000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
    }

    public void setCustomTopBarHeight(int height) {
        customTopBarHeight = height;
    }

    public int getCustomTopBarHeight() {
        return customTopBarHeight;
    }

    public void addOnDrawCompleteListener(OnDrawListenerComplete listener) {
        this.listener = listener;
    }

    public void removeOnDrawCompleteListener() {
        listener = null;
    }

    public int getClipWidth() {
        return clipWidth;
    }

    public int getClipHeight() {
        return clipHeight;
    }

    public int getClipLeftMargin() {
        return clipLeftMargin;
    }

    public int getClipTopMargin() {
        return clipTopMargin;
    }

    /** 裁剪区的宽: 宽度和可用高度中较小者的3/4 */
    protected int clipWidth(int width, int availableHeight) {
        // For a 1080 by 1920 view under a 120 px top bar, min(1080, 1800) * 3 / 4 = 810.
        return Math.min(width, availableHeight) * 3 / 4;
    }

    /** 裁剪区的高: 正方形 */
    protected int clipHeight(int clipWidth) {
        return clipWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        clipWidth = clipWidth(width, height - customTopBarHeight);
        clipHeight = clipHeight(clipWidth);
        // In the same example, (1080 - 810) / 2 = 135 px on each side.
        clipLeftMargin = (width - clipWidth) / 2;
        // Centres the window in the space below the top bar, and max(0, ...) keeps it from rising
        // into the bar. In the example, 120 + (1800 - 810) / 2 = 615.
        clipTopMargin = customTopBarHeight + Math.max(0, (height - customTopBarHeight - clipHeight) / 2);
        int right = clipLeftMargin + clipWidth;
        int bottom = clipTopMargin + clipHeight;
        // Four rectangles cover the areas above, left of, right of and below the window, leaving
        // the window itself clear.
        canvas.drawRect(0, 0, width, clipTopMargin, maskPaint);
        canvas.drawRect(0, clipTopMargin, clipLeftMargin, bottom, maskPaint);
        canvas.drawRect(right, clipTopMargin, width, bottom, maskPaint);
        canvas.drawRect(0, bottom, width, height, maskPaint);
        canvas.drawRect(clipLeftMargin, clipTopMargin, right, bottom, borderPaint);
        // Runs after every draw, not just the first, so a listener that wants only one result can
        // call removeOnDrawCompleteListener.
        if (listener != null) {
            listener.onDrawCompelete();
        }
    }
}
