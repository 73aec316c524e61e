/*
 * Adds space between the children of a RecyclerView laid out in a line and paints dividers in that
 * space. getItemOffsets reserves dividerSize pixels after each child: below it for VERTICAL, to
 * its right otherwise. onDraw paints that gap with the divider drawable, the fill paint, or both.
 * The constructor picks the source: the theme's listDivider at 2 px, a given drawable at its
 * intrinsic height, or the theme drawable plus a solid colour at a given size.
 */
package com.alvovex.treasureseeker.ui.activity.question;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerSpace extends RecyclerView.ItemDecoration {
    /**
     * Single theme attribute read in the base constructor, so index 0 of the styled array refers
     * to it.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable divider;
    private Paint paint;
    private int orientation;
    /**
     * Gap in pixels used both for the item offsets and for the drawn thickness; it stays 2 unless
     * a later constructor replaces it.
     */
    private int dividerSize = 2;

    public RecyclerSpace(Context context, int orientation) {
        // Any value other than the two LinearLayoutManager orientations is rejected with
        // IllegalArgumentException before resources are read.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        this.orientation = orientation;
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        // The styled attributes must be recycled once the drawable has been taken out of them.
        a.recycle();
    }

    public RecyclerSpace(Context context, int orientation, @DrawableRes int drawableId) {
        this(context, orientation);
        divider = ContextCompat.getDrawable(context, drawableId);
        // The intrinsic height becomes the gap even in horizontal orientation, where it sets the
        // width of the bars.
        dividerSize = divider.getIntrinsicHeight();
    }

    /**
     * The theme divider set by the base constructor stays in place, so both are painted; the
     * rectangle is drawn second and covers the drawable in the same bounds.
     */
    public RecyclerSpace(Context context, int orientation, int dividerSize, @ColorInt int color) {
        this(context, orientation);
        this.dividerSize = dividerSize;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    private void drawHorizontalDivider(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts just past the child's bottom margin. e.g. a child ending at 100 with an 8 px
            // margin and size 2 gets a line from 108 to 110, across the list's padded width.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (paint != null) {

                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    private void drawVerticalDivider(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Mirrors the horizontal case along x: the bar starts past the right margin and fills
            // the list's padded height.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // A vertical list keeps the gap below each child, a horizontal one to its right.
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // VERTICAL draws horizontal lines in the gap below each child; the other value draws
        // upright bars in the gap at each child's right edge.
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawHorizontalDivider(c, parent);
        } else {
            drawVerticalDivider(c, parent);
        }
    }
}
