/*
 * Draws a filled triangle spanning the whole view, pointing up when gravity is Gravity.TOP and
 * down when it is Gravity.BOTTOM; the setters store the value and call invalidate so onDraw
 * repaints with it.
 */
package com.alvovex.treasureseeker.ui.dialog.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

public class TriangleView extends View {
    private Paint paint;
    private Path path;
    private int color;
    /**
     * Starts at 0, which matches neither branch in onDraw, so nothing is drawn until setGravity
     * gives TOP or BOTTOM.
     */
    private int gravity;

    public TriangleView(Context context) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        path = new Path();
    }

    public TriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        path = new Path();
    }

    public int getColor() {
        return color;
    }

    public int getGravity() {
        return gravity;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        paint.setColor(color);
        // The reused path is cleared first so shapes from earlier draws do not pile up.
        path.reset();
        if (gravity == Gravity.TOP) {
            // Apex at the top centre, base along the bottom; for a 20 by 10 view the corners are
            // (10,0), (0,10) and (20,10).
            path.moveTo(width / 2, 0);
            path.lineTo(0, height);
            path.lineTo(width, height);
            path.close();
        } else if (gravity == Gravity.BOTTOM) {
            path.moveTo(0, 0);
            path.lineTo(width, 0);
            path.lineTo(width / 2, height);
            path.close();
        }
        canvas.drawPath(path, paint);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
    }
}
