package com.jzxiang.pickerview.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;
import android.widget.TextView;

import com.jzxiang.pickerview.a.a_2;

import java.util.Arrays;

/**
 * Stand-in for the JZXiang picker's WheelView (the library is not served by any registry): a
 * vertical wheel showing five items of its adapter around the current one between two lines. A
 * drag or a fling turns it, a tap on an item above or below turns it there, and it always comes to
 * rest on an item, which is the current item.
 */
public class WheelView extends View {

    /** Told when the current item changes. */
    public interface OnChangedListener {
        void onChanged(WheelView wheel, int oldItem, int newItem);
    }

    private static final int VISIBLE_ITEMS = 5;
    /** Items drawn on each side of the current one: the visible ones and one more for the scroll. */
    private static final int SIDE = VISIBLE_ITEMS / 2 + 1;

    private a_2 adapter;
    private int currentItem;
    private boolean cyclic;
    private int selectedTextColor;
    private OnChangedListener changedListener;
    private final View[] itemViews = new View[2 * SIDE + 1];
    private int itemHeight;
    /** How far the items are moved down from their resting place, less than an item. */
    private int offset;
    private int downY;
    private int lastY;
    private int lastScrollerY;
    private VelocityTracker velocityTracker;
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final Paint linePaint = new Paint();

    private final Runnable flingRunner = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                int y = scroller.getCurrY();
                scrollItems(y - lastScrollerY);
                lastScrollerY = y;
            }
            if (scroller.isFinished()) {
                settle();
            } else {
                postOnAnimation(this);
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        linePaint.setColor(0xFFDDDDDD);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setViewAdapter(a_2 adapter) {
        this.adapter = adapter;
        Arrays.fill(itemViews, null);
        itemHeight = 0;
        offset = 0;
        scroller.forceFinished(true);
        setCurrentItem(currentItem);
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Makes index current; past the ends it wraps round on a cyclic wheel and stops at the end otherwise. */
    public void setCurrentItem(int index) {
        int count = count();
        if (count == 0) {
            return;
        }
        index = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            if (changedListener != null) {
                changedListener.onChanged(this, old, index);
            }
        }
        invalidate();
    }

    /** A cyclic wheel goes on from its last item to its first. */
    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /** The text colour of the current item, where the items are plain text views; 0 keeps theirs. */
    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        invalidate();
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    public void setOnChangedListener(OnChangedListener listener) {
        changedListener = listener;
    }

    private int count() {
        return adapter == null ? 0 : adapter.b();
    }

    private int itemHeight() {
        if (itemHeight == 0) {
            View view = count() > 0 ? itemView(SIDE, currentItem) : null;
            if (view != null) {
                view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                itemHeight = view.getMeasuredHeight();
            }
            if (itemHeight == 0) {
                itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
            }
        }
        return itemHeight;
    }

    private View itemView(int slot, int index) {
        View view = adapter.a(index, itemViews[slot], null);
        itemViews[slot] = view;
        if (view != null && view.getLayoutParams() == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(itemHeight() * VISIBLE_ITEMS, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = count();
        int h = itemHeight();
        int width = getWidth();
        int centerTop = (getHeight() - h) / 2;
        for (int k = -SIDE; k <= SIDE && count > 0; k++) {
            int index = currentItem + k;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            View view = itemView(k + SIDE, index);
            if (view == null) {
                continue;
            }
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            view.layout(0, 0, width, h);
            TextView selected = k == 0 && selectedTextColor != 0 && view instanceof TextView ? (TextView) view : null;
            int normalColor = selected != null ? selected.getCurrentTextColor() : 0;
            if (selected != null) {
                selected.setTextColor(selectedTextColor);
            }
            canvas.save();
            canvas.translate(0, centerTop + k * h + offset);
            view.draw(canvas);
            canvas.restore();
            if (selected != null) {
                selected.setTextColor(normalColor);
            }
        }
        canvas.drawLine(0, centerTop, width, centerTop, linePaint);
        canvas.drawLine(0, centerTop + h, width, centerTop + h, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || count() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                removeCallbacks(flingRunner);
                downY = lastY = y;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                scrollItems(y - lastY);
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(y - downY) < touchSlop && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // A tap: the item under the finger becomes current.
                    int centerTop = (getHeight() - itemHeight()) / 2;
                    offset = 0;
                    setCurrentItem(currentItem + (int) Math.floor((y - centerTop) / (float) itemHeight()));
                } else if (Math.abs(velocity) > minFlingVelocity) {
                    lastScrollerY = 0;
                    scroller.fling(0, 0, 0, velocity, 0, 0, -1000000, 1000000);
                    postOnAnimation(flingRunner);
                } else {
                    settle();
                }
                break;
        }
        return true;
    }

    /** Moves the items by dy pixels, making current the item that comes to the middle. */
    private void scrollItems(int dy) {
        int h = itemHeight();
        int count = count();
        offset += dy;
        int target = currentItem - offset / h;
        if (!cyclic) {
            target = Math.max(0, Math.min(count - 1, target));
        }
        offset -= (currentItem - target) * h;
        if (!cyclic && ((target == 0 && offset > 0) || (target == count - 1 && offset < 0))) {
            // At an end: the wheel gives a little and stops.
            offset = Math.max(-h / 3, Math.min(h / 3, offset));
            scroller.forceFinished(true);
        }
        setCurrentItem(target);
        invalidate();
    }

    /** Brings the wheel to rest on the item nearest the middle. */
    private void settle() {
        int h = itemHeight();
        int target = currentItem;
        if (offset > h / 2) {
            target--;
        } else if (offset < -h / 2) {
            target++;
        }
        offset = 0;
        setCurrentItem(target);
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(flingRunner);
        super.onDetachedFromWindow();
    }
}
