package com.alvovex.treasureseeker.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.alvovex.treasureseeker.logic.user.UserInfoManager;

/**
 * Base of the app's screens: toasts and a progress dialog callable from any thread, alert dialogs,
 * and the account's login and logout.
 */
public class BaseActivity extends AppCompatActivity implements UserInfoManager.AccountInfoChangeListener {

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserInfoManager.getInstance().registAccountInfoListenr(this);
    }

    @Override
    protected void onDestroy() {
        UserInfoManager.getInstance().unRegistAccountInfoListener(this);
        cancelProgress();
        super.onDestroy();
    }

    public void showToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showProgress() {
        showProgress(getString(com.alvovex.treasureseeker.R.string.loading));
    }

    public void showProgress(int resId) {
        showProgress(getString(resId));
    }

    /**
     * Shows the progress dialog, or changes its text when it is showing already.
     */
    public void showProgress(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(BaseActivity.this);
                    progressDialog.setCancelable(false);
                }
                progressDialog.setMessage(text);
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        });
    }

    public void cancelProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    public void showAlertDialog(boolean cancelable, String title, String[] items,
                                DialogInterface.OnClickListener onItem) {
        new AlertDialog.Builder(this).setCancelable(cancelable).setTitle(title)
                .setItems(items, onItem).show();
    }

    public void showAlertDialog(String title, String msg, String positive, String negative,
                                DialogInterface.OnClickListener onPositive,
                                DialogInterface.OnClickListener onNegative) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
                .setPositiveButton(positive, onPositive)
                .setNegativeButton(negative, onNegative).show();
    }

    @Override
    public void onLogin() {
    }

    @Override
    public void onLogout() {
    }
}
