/*
 * Edit box that shows a clear icon in the right compound-drawable slot whenever it holds text. The
 * constructor loads and sizes the icon, and onTextChanged shows or hides it as the text changes.
 * onTouchEvent treats a finger-up over the right padding area as a tap on the icon and empties the
 * text, which hides the icon again through onTextChanged.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.message;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 带清除按钮的输入框: while it holds text, a clear icon shows at its right end, and a tap on the
 * icon empties it.
 */
public class ClearEditText extends AppCompatEditText {
    private Drawable clearDrawable;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        clearDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        // 20 dp in pixels; at density 2.0 the icon is 40 by 40 px.
        int size = (int) (20 * getResources().getDisplayMetrics().density);
        clearDrawable.setBounds(0, 0, size, size);
        // Any text set while the super constructor ran came before clearDrawable existed, so the
        // icon state is worked out here.
        setClearIconVisible(length() > 0);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // The left, top and bottom drawables are kept; only index 2, the right one, changes.
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP counts, and only while the icon shows; with width 300 and total right
        // padding 50, a tap needs x above 250.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()) {
            setText("");
            // The event is consumed, so the base class does not handle this tap.
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // called by the super constructor too, before the icon is there
        if (clearDrawable != null) {
            setClearIconVisible(text.length() > 0);
        }
    }
}
