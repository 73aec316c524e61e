/*
 * Turns a view a quarter turn. With reverse true it rotates from 0 to -90 degrees, otherwise from
 * -90 back to 0, so one instance of each kind undoes the other.
 */
package com.alvovex.treasureseeker.ui.anim.Attention;

import android.view.View;

import com.alvovex.treasureseeker.ui.anim.BaseAnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class RotateExpand extends BaseAnimatorSet {
    private boolean reverse;

    public RotateExpand(boolean reverse) {
        this.reverse = reverse;
    }

    @Override
    public void setAnimation(View target) {
        if (reverse) {
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(target, "rotation", 0, -90)
            );
        } else {
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(target, "rotation", -90, 0));
        }
    }
}
