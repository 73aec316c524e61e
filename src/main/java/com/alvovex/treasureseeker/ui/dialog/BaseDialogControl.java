/*
 * Tracks which dialogs are on screen by a string tag, so that one tag is never shown twice at
 * once. showDialog records the tag and attaches a dismiss listener that removes it again.
 * showDialog adds the tag without checking it, so callers check isDialogCanShow first.
 */
package com.alvovex.treasureseeker.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class BaseDialogControl {

    protected List<String> buttonDialogTags = new ArrayList<String>();

    // is dialog same tag is show or canshow
    public boolean isDialogCanShow(Activity context, String tag){
        return context != null && !context.isFinishing() &&
                (buttonDialogTags != null && !buttonDialogTags.contains(tag));
    }

    public boolean isDialogShowing(String tag){
        return buttonDialogTags != null && buttonDialogTags.contains(tag);
    }

    // show dialog and add tag for dialog
    public void showDialog(Dialog dialog, String tag) {
        buttonDialogTags.add(tag);
        // This replaces any dismiss listener the caller set earlier, and it is what frees the tag
        // after dismissal.
        dialog.setOnDismissListener(new OnDialogDismiss(tag));
        dialog.show();
    }





    public class OnDialogDismiss implements DialogInterface.OnDismissListener {

        private String tag;
        public OnDialogDismiss(String tag) {
            this.tag = tag;
        }

        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            if (buttonDialogTags != null && !TextUtils.isEmpty(tag)) {
                buttonDialogTags.remove(tag);
            }
        }
    }
}
