/*
 * Rocks a view by 10, then 6, then 3 degrees each way before returning to 0 over 1000, while the
 * alpha animator holds full opacity.
 */
package com.alvovex.treasureseeker.ui.anim.Attention;

import android.view.View;

import com.alvovex.treasureseeker.ui.anim.BaseAnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class Swing extends BaseAnimatorSet {
    public Swing() {
        duration = 1000;
    }

    @Override
    public void setAnimation(View target) {
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(target, "alpha",1,1,1,1,1,1,1,1),
                ObjectAnimator.ofFloat(target, "rotation", 0, 10, -10, 6, -6, 3, -3, 0));
    }

}
