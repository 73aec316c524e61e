/*
 * Clips a Volley network image to a circle or rounded rectangle by building a path on each draw
 * and letting the parent draw inside it. Both setters ask for a redraw at once.
 */
package com.alvovex.treasureseeker.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A Volley network image drawn in a round shape: type 0 a circle, type 1 a rectangle with
 * corners of borderRadius dp.
 */
public class RoundNetWorkImageView extends NetworkImageView {
    private int type;
    private int borderRadius;
    private final Path clip = new Path();
    private final RectF bounds = new RectF();

    public RoundNetWorkImageView(Context context) {
        super(context);
    }

    public void setBorderRadius(int borderRadius) {
        this.borderRadius = borderRadius;
        invalidate();
    }

    public void setType(int type) {
        this.type = type;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        bounds.set(0, 0, getWidth(), getHeight());
        if (type == 1) {
            // Converts dp to pixels: a radius of 8 on a density-3 screen gives 24 px corners.
            float radius = borderRadius * getResources().getDisplayMetrics().density;
            clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        } else {
            // Any type other than 1 gives the circle, whose diameter is the shorter side, so a 200
            // by 120 view shows a 120 px circle centred at (100, 60).
            clip.addCircle(bounds.centerX(), bounds.centerY(), Math.min(bounds.width(), bounds.height()) / 2, Path.Direction.CW);
        }
        // The save and restore pair keeps the clip from lasting beyond this draw.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
