/*
 * A button that shrinks to 90% of its size on touch down and springs back to full size when the
 * touch ends or is cancelled. Each change runs as a 500 ms pair of X and Y scale animations. Touch
 * events start these animations, and the listener callbacks attached to them do nothing.
 */
package com.alvovex.treasureseeker.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.OvershootInterpolator;

public class ScaleButton extends AppCompatButton implements Animator.AnimatorListener {
    public ScaleButton(Context context) {
        super(context);
        makeClickable();
    }

    public ScaleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        makeClickable();
    }

    public ScaleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        makeClickable();
    }

    /**
     * A clickable view makes the superclass consume ACTION_DOWN, so the later UP or CANCEL reaches
     * onTouchEvent and the release animation runs.
     */
    private void makeClickable() {
        setClickable(true);
    }

    private void animatePress() {
        final AnimatorSet animatorSet = new AnimatorSet();
        // Both axes animate together from 1 to 0.9, so the button shrinks evenly about its pivot.
        animatorSet.playTogether(ObjectAnimator.ofFloat(this, "scaleX", 1, .9f),
                ObjectAnimator.ofFloat(this, "scaleY", 1, .9f));
        animatorSet.setDuration(500);
        animatorSet.addListener(this);
        animatorSet.start();
    }

    private void animateRelease() {
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(ObjectAnimator.ofFloat(this, "scaleX", .9f, 1.f),
                ObjectAnimator.ofFloat(this, "scaleY", .9f, 1.f));
        // A tension of 4 carries the scale past 1.0 before it settles back at 1.0, which gives the
        // springy release.
        animatorSet.setInterpolator(new OvershootInterpolator(4));
        animatorSet.setDuration(500);
        animatorSet.addListener(this);
        animatorSet.start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Keep the parent from taking over the gesture while the button is pressed
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only DOWN, UP and CANCEL animate; every other action goes straight to the superclass.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            animatePress();
        else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL)
            animateRelease();
        // The superclass still handles the touch, so the animations run alongside normal click
        // handling and do not replace it.
        return super.onTouchEvent(event);
    }

    @Override
    public void onAnimationStart(final Animator animation) {

    }

    @Override
    public void onAnimationEnd(final Animator animation) {

    }

    @Override
    public void onAnimationCancel(final Animator animation) {

    }

    @Override
    public void onAnimationRepeat(final Animator animation) {

    }
}
