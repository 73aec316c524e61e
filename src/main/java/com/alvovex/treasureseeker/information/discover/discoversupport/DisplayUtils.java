/*
 * Hides the soft keyboard when a touch lands outside the focused EditText; it is meant to be
 * called with each touch event the activity dispatches. A down event inside any view the caller
 * lists is ignored, so those views can be tapped without closing the keyboard.
 */
package com.alvovex.treasureseeker.information.discover.discoversupport;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.List;

public final class DisplayUtils {

    private static boolean isOutsideEditText(View view, MotionEvent e) {
        return view != null && view instanceof EditText && !isTouchInside(view, e);
    }

    /**
     * Compares the raw screen coordinates of the touch with the view's window position. The bounds
     * are exclusive: for a view at x 100 with width 200, only a rawX strictly between 100 and 300
     * counts as inside.
     */
    private static boolean isTouchInside(View view, MotionEvent e) {
        if (view != null && e != null) {
            int[] views = new int[]{0, 0};
            view.getLocationInWindow(views);
            int x = views[0];
            int y = views[1];
            int height = view.getHeight() + y;
            int width = view.getWidth() + x;
            return (e.getRawX() > x) && (e.getRawX() < width) && (e.getRawY() > y) && (e.getRawY() < height);
        } else {
            return false;
        }
    }

    /**
     * Hide the soft keyboard
     */
    public static void hideInputWhenTouchOtherView(Activity activity, MotionEvent e, List<? extends View> customViews) {
        // Only down events are handled.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            if (customViews != null && !customViews.isEmpty()) {
                for (int i = 0; i < customViews.size(); i++) {
                    if (isTouchInside(customViews.get(i), e))
                        return;
                }
            }
            // Only a focused EditText triggers hiding; with no focused view, or a focused view of
            // another type, nothing happens.
            View v = activity.getCurrentFocus();
            if (isOutsideEditText(v, e)) {
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
    }

}
