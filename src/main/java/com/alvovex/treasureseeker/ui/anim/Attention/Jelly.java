/*
 * Scales a view up from 0.3 on both axes, overshooting to 0.9, dipping to 0.8 and settling at 1,
 * while fading it from 0.2 to opaque over the duration of 700.
 */
package com.alvovex.treasureseeker.ui.anim.Attention;

import android.view.View;

import com.alvovex.treasureseeker.ui.anim.BaseAnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class Jelly extends BaseAnimatorSet {
    public Jelly() {
        duration = 700;
    }

    @Override
    public void setAnimation(View target) {
        animatorSet.playTogether(ObjectAnimator.ofFloat(target, "scaleX", 0.3f, 0.5f, 0.9f, 0.8f, 0.9f, 1),
                ObjectAnimator.ofFloat(target, "scaleY", 0.3f, 0.5f, 0.9f, 0.8f, 0.9f, 1),
                ObjectAnimator.ofFloat(target, "alpha", 0.2f, 1));
    }
}
