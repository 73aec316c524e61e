package com.alvovex.treasureseeker.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.logic.user.UserInfoManager;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Marker;

/**
 * Base of the app's screens: toasts and a progress dialog callable from any thread, alert dialogs,
 * the account's login and logout, and the look of a route's point markers on a map.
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

    /**
     * Shows a marker as the index-th point (from 0) of a route of total points: the start icon
     * first, the end icon last, and between them the target icon with its number.
     */
    protected void selectMarkerView(Marker marker, int index, int total) {
        if (index == 0) {
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.line_start)));
        } else if (index == total - 1) {
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.line_end)));
        } else {
            Bitmap target = BitmapFactory.decodeResource(getResources(), R.drawable.line_target)
                    .copy(Bitmap.Config.ARGB_8888, true);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(target.getHeight() / 2f);
            new Canvas(target).drawText(String.valueOf(index), target.getWidth() / 2f,
                    (target.getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(target));
        }
    }

    /**
     * Shows a marker as the index-th point of a route still being drawn, whose end is not known.
     */
    protected void selectMarkerView(Marker marker, int index) {
        selectMarkerView(marker, index, Integer.MAX_VALUE);
    }

    /**
     * Gives a marker back the plain target icon of a point not on the route.
     */
    protected void setDefaultMarkerView(Marker marker) {
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(
                BitmapFactory.decodeResource(getResources(), R.drawable.line_target)));
    }
}
