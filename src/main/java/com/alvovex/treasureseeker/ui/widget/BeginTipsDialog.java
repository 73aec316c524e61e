/*
 * Full-screen dialog that plays a list of tip strings one after another. Each tip grows from 1x to
 * 5x while fading out over one second, the next follows 100 ms later, and the dialog dismisses
 * itself after the last. launch shows it only when the context is an Activity that is not
 * finishing. onCreate builds the view and starts the first animation, and onAnimationEnd drives
 * the rest.
 */
package com.alvovex.treasureseeker.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.alvovex.treasureseeker.R;

/**
 * 游戏开始前提示
 */
public class BeginTipsDialog extends Dialog implements Animator.AnimatorListener {
    private Context context;
    private int layoutRes;
    private View contentView;
    private TextView tipTextView;
    private int tipIndex;
    /**
     * Needs at least one entry, as onCreate reads tips[0].
     */
    private String[] tips;
    private AnimatorSet tipAnimatorSet;

    public BeginTipsDialog(Context context, String[] dialogTextList, int layoutRes) {
        super(context, R.style.dialog);
        this.context = context;
        this.layoutRes = layoutRes;
        this.tips = dialogTextList;
    }

    @NonNull
    private AnimatorSet createTipAnimator(TextView textView) {
        AnimatorSet animatorSet = new AnimatorSet();
        // Scale and alpha run together, linearly, for 1000 ms. Each restart begins again from
        // scale 1 and alpha 1, which resets a view left enlarged and transparent by the run
        // before.
        ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(textView, "scaleX", 1.0f, 5.0f);
        animatorScaleX.setInterpolator(new LinearInterpolator());

        ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(textView, "scaleY", 1.0f, 5.0f);
        animatorScaleY.setInterpolator(new LinearInterpolator());

        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(textView, "alpha", 1.0f, 0.0f);
        animatorAlpha.setInterpolator(new LinearInterpolator());

        animatorSet.playTogether(animatorScaleX, animatorScaleY, animatorAlpha);

        animatorSet.setDuration(1000);
        animatorSet.addListener(this);
        return animatorSet;
    }

    private void initContentView() {
        contentView = LayoutInflater.from(context).inflate(layoutRes, null);
        setContentView(contentView);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        // Stretches the window to fill the screen in both directions.
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(layoutParams);
    }

    private void showIfActive() {
        if (isActivityAlive()) {
            show();
        }
    }

    private void dismissIfActive() {
        if (isActivityAlive()) {
            dismiss();
        }
    }

    private boolean isActivityAlive() {
        // Any non-Activity context counts as not alive, so these helpers then never show or
        // dismiss the dialog.
        if (context != null && context instanceof Activity) {
            return !((Activity) context).isFinishing();
        }
        return false;
    }

    public static void launch(Context context, String[] dialogTextList) {
        new BeginTipsDialog(context, dialogTextList, R.layout.dialog_begin_tips).showIfActive();
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Advances to the next tip. The text is swapped while the view is still transparent from
        // the finished fade, and the animation restarts 100 ms later. After the last tip, e.g.
        // index 3 of 3, the dialog closes.
        tipIndex++;
        if (tipIndex < tips.length) {
            tipTextView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showAnim();
                }
            }, 100);
            tipTextView.setText(tips[tipIndex]);
        } else {
            dismissIfActive();
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initContentView();
        tipTextView = (TextView) findViewById(R.id.animTextView);
        tipTextView.setText(tips[0]);
        // A quarter of the screen width in pixels, e.g. 270 px on a 1080 px wide screen.
        int textSize = getContext().getResources().getDisplayMetrics().widthPixels / 4;
        tipTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tipAnimatorSet = createTipAnimator(tipTextView);
        showAnim();
    }

    public void showAnim() {
        tipAnimatorSet.start();
    }
}
