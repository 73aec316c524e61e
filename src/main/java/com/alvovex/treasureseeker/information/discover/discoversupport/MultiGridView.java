/*
 * GridView that grows to show all of its rows when its height is wrap-content, as it is when
 * placed inside a scrolling list row.
 */
package com.alvovex.treasureseeker.information.discover.discoversupport;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public final class MultiGridView extends GridView {

    public MultiGridView(Context context) {
        super(context);
    }

    public MultiGridView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wrap-content height: measure with the largest AT_MOST size so every row is laid out
        int heightSpec = getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT ?
                MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST) : heightMeasureSpec;
        // The size is shifted right by two because a measure spec keeps its mode in the top two
        // bits. Any other height setting passes through unchanged.
        super.onMeasure(widthMeasureSpec, heightSpec);
    }

}
