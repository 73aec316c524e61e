package com.alvovex.treasureseeker.ui.anim;

import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;

/**
 * An animation effect: setAnimation puts the effect's animators for a view into animatorSet,
 * which runs for duration milliseconds.
 */
public abstract class BaseAnimatorSet {
    protected long duration = 500;
    protected AnimatorSet animatorSet = new AnimatorSet();

    public abstract void setAnimation(View target);
}
