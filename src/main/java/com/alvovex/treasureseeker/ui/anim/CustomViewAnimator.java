/*
 * Lets a subclass supply its animators through doAnimator; setAnimation then plays the whole
 * collection together on the inherited animatorSet.
 */
package com.alvovex.treasureseeker.ui.anim;

import android.view.View;

import com.nineoldandroids.animation.Animator;

import java.util.Collection;

public abstract class CustomViewAnimator extends BaseAnimatorSet {

    protected abstract Collection<Animator> doAnimator();

    @Override
    public void setAnimation(View target) {
        animatorSet.playTogether(doAnimator());
    }
}
