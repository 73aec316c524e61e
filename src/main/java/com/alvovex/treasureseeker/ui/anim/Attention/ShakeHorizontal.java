/*
 * Shakes a view sideways over a duration of 1000: the translationX animation between -10 and 10
 * runs through a CycleInterpolator of 5, giving five back-and-forth cycles.
 */
package com.alvovex.treasureseeker.ui.anim.Attention;

import android.view.View;
import android.view.animation.CycleInterpolator;

import com.alvovex.treasureseeker.ui.anim.BaseAnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class ShakeHorizontal extends BaseAnimatorSet {

    public ShakeHorizontal() {
        duration = 1000;
    }

    @Override
    public void setAnimation(View target) {
        ObjectAnimator objAnim = ObjectAnimator.ofFloat(target, "translationX", -10, 10);
        objAnim.setInterpolator(new CycleInterpolator(5));
        animatorSet.playTogether(objAnim);

    }
}
