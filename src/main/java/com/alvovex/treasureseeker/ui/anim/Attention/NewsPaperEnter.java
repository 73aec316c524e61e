/*
 * Grows a view from a tenth of its size to full size and fades it in while unwinding its rotation
 * from 1080 degrees to 0, three full turns, all at once.
 */
package com.alvovex.treasureseeker.ui.anim.Attention;

import android.view.View;

import com.alvovex.treasureseeker.ui.anim.BaseAnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class NewsPaperEnter extends BaseAnimatorSet {
    @Override
    public void setAnimation(View target) {
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(target, "scaleX", 0.1f, 0.5f, 1),
                ObjectAnimator.ofFloat(target, "scaleY", 0.1f, 0.5f, 1),
                ObjectAnimator.ofFloat(target, "alpha", 0, 1),
                ObjectAnimator.ofFloat(target, "rotation", 1080, 720, 360, 0));
    }
}
