/*
 * Package-private dialog click listener that only dismisses the dialog, whichever button was
 * pressed.
 */
package com.alvovex.treasureseeker.games_v2.util;

import android.content.DialogInterface;

/**
 * 单击讯息按钮时的通用行为.
 */
final class DismissClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int i) {
        dialog.dismiss();
    }

}
