/*
 * A non-cancelable failure dialog with a title, three content lines, a close image button and a
 * confirm button. The setters only store strings and a listener in fields; setUiBeforShow copies
 * them into the views that onCreateView located, so values set after that call are not reflected.
 * Both buttons dismiss the dialog, but only the confirm button then notifies the listener.
 */
package com.alvovex.treasureseeker.ui.dialog.custom;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.ui.dialog.base.BaseDialog;
import com.alvovex.treasureseeker.ui.dialog.listener.OnBtnClickL;

/**
 * 找宝失败dialog
 */
public class MatchFailDialog extends BaseDialog<MatchFailDialog> implements View.OnClickListener {

    private ImageButton closeButton;
    private TextView titleView;
    private TextView contentView1;
    private TextView contentView2;
    private TextView contentView3;
    private Button confirmButton;
    private String titleText;
    private String contentText1;
    private String contentText2;
    private String contentText3;
    private String buttonText;
    private OnBtnClickL buttonClickListener;


    public MatchFailDialog(Context context) {
        super(context);

        widthScale(0.7f);
        // Back press and outside touches are both disabled, so the two buttons handled in onClick
        // are the only ways to close it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }


    @Override
    public void onClick(View v) {
        // Dispatch is by view id because one listener instance serves both buttons.
        switch (v.getId()) {
            case R.id.dialog_close:
                cancel();
                break;
            case R.id.dialog_button:
                // Dismissal happens before the callback, so the listener runs with the dialog
                // already cancelled; a null listener just closes it.
                cancel();
                if (buttonClickListener != null){
                    buttonClickListener.onBtnClick();
                }
                break;
        }

    }


    @Override
    public View onCreateView() {
        // Views are looked up once here and kept in fields, which setUiBeforShow needs to be
        // non-null.
        View inflate = View.inflate(mContext, R.layout.dialog_match_fail, null);

        closeButton = inflate.findViewById(R.id.dialog_close);
        titleView = inflate.findViewById(R.id.dialog_title);
        contentView1 = inflate.findViewById(R.id.dialog_content_1);
        contentView2 = inflate.findViewById(R.id.dialog_content_2);
        contentView3 = inflate.findViewById(R.id.dialog_content_3);
        confirmButton = inflate.findViewById(R.id.dialog_button);
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        // Text fields never set are still null; TextView.setText(null) shows empty text.
        titleView.setText(titleText);
        contentView1.setText(contentText1);
        contentView2.setText(contentText2);
        contentView3.setText(contentText3);
        confirmButton.setText(buttonText);

        // Both clicks route back to onClick in this class.
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    public void setmButtonClickL(OnBtnClickL mButtonClickL) {
        this.buttonClickListener = mButtonClickL;
    }

    public void setmButtonText(String mButtonText) {
        this.buttonText = mButtonText;
    }

    public void setmContentText1(String mContentText1) {
        this.contentText1 = mContentText1;
    }
    public void setmContentText2(String mContentText2) {
        this.contentText2 = mContentText2;
    }
    public void setmContentText3(String mContentText3) {
        this.contentText3 = mContentText3;
    }

    public void setmTitleText(String mTitleText) {
        this.titleText = mTitleText;
    }
}
