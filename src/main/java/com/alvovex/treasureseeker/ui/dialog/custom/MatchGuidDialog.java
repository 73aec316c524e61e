/*
 * A full-screen guide overlay that can only be closed by its single image button. onCreateView
 * finds that button and setUiBeforShow attaches the click handler. A click dismisses the overlay
 * and then calls the optional listener.
 */
package com.alvovex.treasureseeker.ui.dialog.custom;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.ui.dialog.base.BaseDialog;
import com.alvovex.treasureseeker.ui.dialog.listener.OnBtnClickL;

/**
 * 找宝新手指导dialog
 */
public class MatchGuidDialog extends BaseDialog<MatchGuidDialog> implements View.OnClickListener {


    private ImageButton knowButton;
    private OnBtnClickL buttonClickListener;

    public MatchGuidDialog(Context context) {
        super(context);
        // Full width and height with dimming off, so the overlay layout itself covers the screen.
        heightScale(1.0f);
        widthScale(1.0f);
        setFullScreen(true);
        dimEnabled(false);

        // Back press and outside touch are disabled, leaving the button as the only exit.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_know:

                // The dialog is cancelled before the listener runs; with no listener set it simply
                // closes.
                cancel();
                if (buttonClickListener != null){
                    buttonClickListener.onBtnClick();
                }
                break;
        }

    }


    @Override
    public View onCreateView() {
        View inflate = View.inflate(mContext, R.layout.dialog_match_guid, null);
        knowButton = (ImageButton)inflate.findViewById(R.id.dialog_know);
        return inflate;
    }

    @Override
    public void setUiBeforShow() {

        knowButton.setOnClickListener(this);
    }

    public void setmButtonClickL(OnBtnClickL mButtonClickL) {
        this.buttonClickListener = mButtonClickL;
    }

}
