package com.alvovex.treasureseeker.ui.dialog.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog without a title or frame whose content comes from onCreateView, sized as a share of
 * the screen (wrapping its content where no share is given). setUiBeforShow fills the content
 * each time the dialog is shown.
 */
public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {
    protected Context mContext;
    private float widthScale;
    private float heightScale;
    private boolean dimEnabled = true;
    private boolean fullScreen;

    public BaseDialog(Context context) {
        super(context);
        mContext = context;
    }

    public abstract android.view.View onCreateView();

    public abstract void setUiBeforShow();

    /** The dialog's width as a share of the screen's. */
    @SuppressWarnings("unchecked")
    public T widthScale(float widthScale) {
        this.widthScale = widthScale;
        return (T) this;
    }

    /** The dialog's height as a share of the screen's. */
    @SuppressWarnings("unchecked")
    public T heightScale(float heightScale) {
        this.heightScale = heightScale;
        return (T) this;
    }

    /** Whether what lies behind the dialog is dimmed. */
    @SuppressWarnings("unchecked")
    public T dimEnabled(boolean dimEnabled) {
        this.dimEnabled = dimEnabled;
        return (T) this;
    }

    /** Whether the dialog hides the status bar. */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(onCreateView());
    }

    @Override
    protected void onStart() {
        super.onStart();
        setUiBeforShow();
        Window window = getWindow();
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        window.setLayout(widthScale > 0 ? (int) (metrics.widthPixels * widthScale) : ViewGroup.LayoutParams.WRAP_CONTENT,
                heightScale > 0 ? (int) (metrics.heightPixels * heightScale) : ViewGroup.LayoutParams.WRAP_CONTENT);
        if (dimEnabled) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        if (fullScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
