/*
 * Detects a tap by keeping the row under the finger at touch-down, then reports a click at
 * lift-off if the same row is there and the finger moved less than the touch slop; returning false
 * lets the list still scroll.
 */
package com.chad.library.adapter.base.listener;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x's OnItemClickListener (not served by any
 * registry): added to a RecyclerView as a touch listener, it reports a tap on a row with the
 * row's adapter position, and leaves the touches to the list.
 */
public abstract class OnItemClickListener implements RecyclerView.OnItemTouchListener {
    private View downChild;
    private float downX;
    private float downY;

    public abstract void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position);

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downChild = recyclerView.findChildViewUnder(event.getX(), event.getY());
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(recyclerView.getContext()).getScaledTouchSlop();
                View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
                if (child != null && child == downChild
                        && Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop) {
                    int position = recyclerView.getChildAdapterPosition(child);
                    if (position != RecyclerView.NO_POSITION
                            && recyclerView.getAdapter() instanceof BaseQuickAdapter) {
                        onSimpleItemClick((BaseQuickAdapter) recyclerView.getAdapter(), child, position);
                    }
                }
                downChild = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                downChild = null;
                break;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
