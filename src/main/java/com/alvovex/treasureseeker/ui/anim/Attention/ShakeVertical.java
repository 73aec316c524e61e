/*
 * Shakes a view up and down over a duration of 1000: the translationY animation between -10 and 10
 * runs through a CycleInterpolator of 5, giving five back-and-forth cycles.
 */
package com.alvovex.treasureseeker.ui.anim.Attention;

import android.view.View;
import android.view.animation.CycleInterpolator;

import com.alvovex.treasureseeker.ui.anim.BaseAnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class ShakeVertical extends BaseAnimatorSet {

    public ShakeVertical() {
        duration = 1000;
    }

    @Override
    public void setAnimation(View target) {
        ObjectAnimator objAnim = ObjectAnimator.ofFloat(target, "translationY", -10, 10);
        objAnim.setInterpolator(new CycleInterpolator(5));
        animatorSet.playTogether(objAnim);
    }
}
