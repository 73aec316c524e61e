/*
 * A single shared instance builds and shows two match-related dialogs through the inherited tag
 * tracking. The fail dialog gets its title, three step texts and a retry button from string
 * resources. The guide dialog appears at most once, because a stored preference flag is checked
 * and then set before it shows.
 */
package com.alvovex.treasureseeker.ui.dialog;

import android.app.Activity;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.dialog.custom.MatchFailDialog;
import com.alvovex.treasureseeker.ui.dialog.custom.MatchGuidDialog;
import com.alvovex.treasureseeker.ui.dialog.listener.OnBtnClickL;

public class UseDialogControl extends BaseDialogControl {

    private static UseDialogControl instance;

    private UseDialogControl() {
    }

    public static UseDialogControl getInstance() {
        if (instance == null)
            synchronized (UseDialogControl.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // each creating an instance.
                if (instance == null) {
                    instance = new UseDialogControl();
                }
            }
        return instance;
    }

    /**
     * 活动匹配失败提示
     *
     * @param activity
     * @param listener
     */
    public void showMatchFailDialog(Activity activity, OnBtnClickL listener) {
        if (isDialogCanShow(activity, "match_fail")) {
            MatchFailDialog mHintDialog =
                    new MatchFailDialog(activity);
            mHintDialog.setmTitleText(activity
                    .getString(R.string.active_match_fail_title));

            mHintDialog.setmContentText1(activity
                    .getString(R.string.active_match_fail_step1));
            mHintDialog.setmContentText2(activity
                    .getString(R.string.active_match_fail_step2));
            mHintDialog.setmContentText3(activity
                    .getString(R.string.active_match_fail_step3));
            mHintDialog.setmButtonText(activity
                    .getString(R.string.active_match_again));
            mHintDialog.setmButtonClickL(listener);

            // This tag must match the one checked above, or repeated calls could stack duplicate
            // dialogs.
            showDialog(mHintDialog, "match_fail");
        }
    }

    /**
     * 活动匹配之前，首次提示
     *
     * @param activity
     * @param listener
     */
    public void showMatchGuideDialog(Activity activity, OnBtnClickL listener) {
        if (!SPreference.getInstance().getValue("match_guide",
                false)) {
            // If the activity is finishing, the flag stays false, so the guide is offered again on
            // a later call.
            if (isDialogCanShow(activity, "match_guide")) {
                MatchGuidDialog mHintDialog =
                        new MatchGuidDialog(activity);

                mHintDialog.setmButtonClickL(listener);
                // The flag is written before the dialog shows, so the guide counts as seen even if
                // the user never taps its button.
                SPreference.getInstance().setValue("match_guide", true);
                showDialog(mHintDialog, "match_guide");
            }
        }

    }
}
