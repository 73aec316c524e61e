package com.alvovex.imagematch.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The cover of the crop screen: dims all but the clip box, a 3:2 box at most 480 pixels wide (the
 * size of the matcher's pictures), in the middle of the space below the top bar. The listener
 * hears when the box has been drawn, and so measured.
 */
public class ClipView extends View {

    public interface OnDrawListenerComplete {
        void onDrawCompelete();
    }

    private static final int CLIP_WIDTH = 480;

    private final Paint mask = new Paint();
    private final Paint border = new Paint();
    private int customTopBarHeight;
    private int clipWidth;
    private int clipHeight;
    private int clipLeftMargin;
    private int clipTopMargin;
    private OnDrawListenerComplete listener;

    public ClipView(Context context) {
        super(context);
        mask.setColor(0xaa000000);
        border.setColor(Color.WHITE);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(2);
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

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        clipWidth = Math.min(CLIP_WIDTH, width);
        clipHeight = clipWidth * 2 / 3;
        clipLeftMargin = (width - clipWidth) / 2;
        clipTopMargin = customTopBarHeight + Math.max(0, (height - customTopBarHeight - clipHeight) / 2);
        int right = clipLeftMargin + clipWidth;
        int bottom = clipTopMargin + clipHeight;
        canvas.drawRect(0, customTopBarHeight, width, clipTopMargin, mask);
        canvas.drawRect(0, bottom, width, height, mask);
        canvas.drawRect(0, clipTopMargin, clipLeftMargin, bottom, mask);
        canvas.drawRect(right, clipTopMargin, width, bottom, mask);
        canvas.drawRect(clipLeftMargin, clipTopMargin, right, bottom, border);
        if (listener != null) {
            listener.onDrawCompelete();
        }
    }
}
