/*
 * Wraps the swipy library's refresh layout so callers use this package's listener and direction
 * enum. Each call converts between the two enums by constant name.
 */
package com.alvovex.treasureseeker.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull-to-refresh layout of the swipy library, told its directions in this package's terms.
 */
public class SwipyRefreshLayout extends com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout {

    public interface OnRefreshListener {
        void onRefresh(SwipyRefreshLayoutDirection direction);
    }

    public SwipyRefreshLayout(Context context) {
        super(context);
    }

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        super.setOnRefreshListener(new com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection direction) {
                // valueOf(name()) maps by name, so both enums must keep the same constant names or
                // valueOf throws IllegalArgumentException.
                listener.onRefresh(SwipyRefreshLayoutDirection.valueOf(direction.name()));
            }
        });
    }

    public void setDirection(SwipyRefreshLayoutDirection direction) {
        // The same name-based mapping, in the other direction.
        super.setDirection(com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection.valueOf(direction.name()));
    }
}
