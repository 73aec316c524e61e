package com.alvovex.treasureseeker.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A frame whose last child is a panel that the user drags up and down: expanded it shows whole,
 * collapsed it shows only its first child (the handle) at the bottom, and it can also be moved
 * out of the screen. The listener hears every move of the panel, and the new status once the
 * panel rests in its place.
 */
public class DragSlopLayout extends FrameLayout {

    public static final int STATUS_EXPANDED = 1001;
    public static final int STATUS_COLLAPSED = 1002;
    public static final int STATUS_EXIT = 1003;
    public static final int STATUS_SCROLL = 1004;
    private static final int SETTLE_DURATION = 250;

    public interface OnDragPositionListener {
        /**
         * @param position   the panel's top within this layout
         * @param offset     how far it is expanded: 0 collapsed, 1 expanded
         * @param isExpanded whether it rests expanded
         */
        void onDragPosition(int position, float offset, boolean isExpanded);
    }

    private final ViewDragHelper dragHelper;
    private OnDragPositionListener listener;
    private View dragView;
    private int status = STATUS_COLLAPSED;
    /** Where the panel rests, or is going. */
    private int target = STATUS_COLLAPSED;
    /** Where the panel last came to rest: a move reports it until the panel rests again. */
    private int rested = STATUS_COLLAPSED;
    private ValueAnimator animator;

    public DragSlopLayout(Context context) {
        this(context, null);
    }

    public DragSlopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return child == dragView && isEnabled();
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                return Math.max(expandedTop(), Math.min(top, collapsedTop()));
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                return collapsedTop() - expandedTop();
            }

            @Override
            public void onViewDragStateChanged(int state) {
                if (state == ViewDragHelper.STATE_DRAGGING) {
                    status = STATUS_SCROLL;
                }
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                notifyPosition(top);
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                boolean expand = yvel < 0 || (yvel == 0 && dragView.getTop() < (expandedTop() + collapsedTop()) / 2);
                settle(expand ? STATUS_EXPANDED : STATUS_COLLAPSED);
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        dragView = getChildAt(getChildCount() - 1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (dragView != null && (animator == null || !animator.isRunning())) {
            dragView.offsetTopAndBottom(targetTop(target) - dragView.getTop());
        }
    }

    /** A panel taken off its window stops sliding: its listener may have gone with its screen. */
    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    public void setDragPositionListener(OnDragPositionListener listener) {
        this.listener = listener;
    }

    public int getDragStatus() {
        return status;
    }

    public void expandDragStatus() {
        settle(STATUS_EXPANDED);
    }

    public void collapsedDragStatus() {
        settle(STATUS_COLLAPSED);
    }

    /** Brings the panel from out of the screen back to its collapsed place, in duration ms. */
    public void scrollInScreen(int duration) {
        slide(STATUS_COLLAPSED, duration);
    }

    /** Moves the panel out of the screen, in duration ms. */
    public void scrollOutScreen(int duration) {
        slide(STATUS_EXIT, duration);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isEnabled() && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        dragHelper.processTouchEvent(event);
        return true;
    }

    private int expandedTop() {
        return getHeight() - dragView.getHeight();
    }

    private int collapsedTop() {
        View handle = dragView instanceof ViewGroup && ((ViewGroup) dragView).getChildCount() > 0
                ? ((ViewGroup) dragView).getChildAt(0) : dragView;
        return getHeight() - handle.getHeight();
    }

    private int targetTop(int aStatus) {
        switch (aStatus) {
            case STATUS_EXPANDED:
                return expandedTop();
            case STATUS_EXIT:
                return getHeight();
            default:
                return collapsedTop();
        }
    }

    private void settle(int aStatus) {
        slide(aStatus, SETTLE_DURATION);
    }

    /**
     * Moves the panel to its place for aStatus in duration ms; the listener hears each step, and
     * the new status once the panel is there.
     */
    private void slide(final int aStatus, int duration) {
        if (dragView == null) {
            return;
        }
        if (animator != null) {
            animator.cancel();
        }
        target = aStatus;
        status = STATUS_SCROLL;
        animator = ValueAnimator.ofInt(dragView.getTop(), targetTop(aStatus));
        animator.setDuration(Math.max(0, duration));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int top = (Integer) animation.getAnimatedValue();
                dragView.offsetTopAndBottom(top - dragView.getTop());
                notifyPosition(top);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) {
                    status = aStatus;
                    rested = aStatus;
                    notifyPosition(dragView.getTop());
                }
            }
        });
        animator.start();
    }

    private void notifyPosition(int top) {
        if (listener != null) {
            int range = collapsedTop() - expandedTop();
            float offset = range <= 0 ? 0f : (collapsedTop() - (float) top) / range;
            listener.onDragPosition(top, Math.max(0f, Math.min(1f, offset)), rested == STATUS_EXPANDED);
        }
    }
}
