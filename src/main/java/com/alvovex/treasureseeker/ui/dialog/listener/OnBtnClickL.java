package com.alvovex.treasureseeker.ui.dialog.listener;

/**
 * Told when a dialog's button is pressed.
 */
public interface OnBtnClickL {
    void onBtnClick();
}
