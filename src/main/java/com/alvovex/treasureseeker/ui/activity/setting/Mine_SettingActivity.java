/*
 * This settings screen opens the notification, feedback and about screens. It shows the size of
 * the cache folder and can clear it, checks for app updates and logs the user out. An update check
 * sets upgrading, which lets upgradeReceiver turn local progress broadcasts into a progress dialog
 * until a finish action or a value of 100 arrives. Logout first calls the account service. Only
 * when that reports code 0 does it also sign out of the chat library, set MineActivity.quit and
 * close this screen. The receiver is registered in onCreate and removed in onDestroy.
 */
package com.alvovex.treasureseeker.ui.activity.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.alvovex.treasureseeker.MyApplication;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.games_v2.util.AppUpdateUtils;
import com.alvovex.treasureseeker.logic.http.account.AccountBizManager;
import com.alvovex.treasureseeker.logic.http.app.AppBizManager;
import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.logic.http.httpresult.app.CheckUpdateBean;
import com.alvovex.treasureseeker.model.http.IResultCallBack;
import com.alvovex.treasureseeker.model.upgrade.UpgradePreference;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.BaseActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.mine.MineActivity;
import com.alvovex.treasureseeker.util.CommonUtil;

import java.io.File;

public class Mine_SettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Assigned in onCreate before the first refreshCacheSize, which writes to it.
     */
    private TextView cacheSizeView;
    /**
     * Set only by the update-check click; until then every upgrade broadcast is ignored.
     */
    private boolean upgrading = false;

    /**
     * Any action other than upgrade_finish is treated as progress, and a missing extra reads as 0.
     * e.g. a value of 42 shows the dialog with 42%, while 100 or more closes it.
     */
    private BroadcastReceiver upgradeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (upgrading) {
                if (TextUtils.equals("upgrade_finish", intent.getAction())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cancelProgress();
                        }
                    });

                } else {
                    final int progress = intent.getIntExtra("progress", 0);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progress < 100) {
                                showProgress("下载进度：" + progress + "%");
                            } else {
                                cancelProgress();
                            }
                        }
                    });
                }
            }
        }
    };

    private void refreshCacheSize() {
        String cacheDir = CommonUtil.getCacheDir();
        File dir = new File(cacheDir);
        // A missing cache folder shows a fixed zero label without measuring anything.
        if (dir.exists()) {
            long size = CommonUtil.getFolderSize(dir);
            cacheSizeView.setText(CommonUtil.getFormatSize(size));
        } else {
            cacheSizeView.setText("0Byte(s)");
        }
    }

    private void clearCache() {
        CommonUtil.deleteFolderFile(CommonUtil.getCacheDir(), true);
    }

    private void bindClickListeners() {
        findViewById(R.id.tittle_back).setOnClickListener(this);
        findViewById(R.id.notification_layout).setOnClickListener(this);
        findViewById(R.id.about_layout).setOnClickListener(this);
        findViewById(R.id.feedback_layout).setOnClickListener(this);
        findViewById(R.id.clear_cache_layout).setOnClickListener(this);
        findViewById(R.id.check_upgrade_layout).setOnClickListener(this);
        findViewById(R.id.logout).setOnClickListener(this);
    }

    /**
     * The result is handled on the UI thread. A null result or any non-zero code counts as
     * failure: it dismisses the progress shown by the confirm dialog and keeps the screen open.
     */
    private void logout() {
        AccountBizManager.getInstance().logoutAccount(new IResultCallBack() {
            @Override
            public void onResultBack(final BaseResultParams params) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (params == null || params.code != 0) {
                            cancelProgress();
                            showToast(R.string.logout_fail);
                        } else {
                            // On success the chat sign-out is started and the quit flag raised,
                            // then the progress is dismissed before finish.
                            logoutChat();
                            MineActivity.quit = true;
                            cancelProgress();
                            finish();
                        }
                    }
                });
            }
        });
    }

    private void logoutChat() {
        // All three callbacks are empty, so the chat result is never observed and the caller
        // finishes without waiting for it.
        EMChatManager.getInstance().logout(new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int i, String s) {
            }

            @Override
            public void onProgress(int i, String s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tittle_back:
                finish();
                break;

            case R.id.notification_layout:
                startActivity(new Intent(this, Setting_NotificationSettingActivity.class));
                break;

            case R.id.feedback_layout:
                startActivity(new Intent(this, Setting_FeedbackActivity.class));
                break;

            case R.id.about_layout:
                startActivity(new Intent(this, Setting_AboutActivity.class));
                break;

            case R.id.clear_cache_layout:
                new AlertDialog.Builder(this)
                        .setTitle(R.string.prompt)
                        .setMessage(R.string.clear_cache_prompt)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The toast appears before deletion runs. The size is measured
                                // again afterwards so the label shows what is left.
                                showToast(R.string.clear_cache_success);
                                clearCache();
                                refreshCacheSize();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create().show();
                break;

            case R.id.check_upgrade_layout:
                // Set before the request so the progress broadcasts that follow are shown.
                upgrading = true;
                AppBizManager.getInstance().checkUpdate(new IResultCallBack() {
                    @Override
                    public void onResultBack(BaseResultParams params) {
                        // A null result is dropped. Otherwise the result is cast to
                        // CheckUpdateBean, and on the UI thread AppUpdateUtils is set up with this
                        // activity and then asked to update, in that order.
                        if (params != null) {
                            final CheckUpdateBean checkUpdateBean = (CheckUpdateBean) params;

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AppUpdateUtils.init(Mine_SettingActivity.this, checkUpdateBean, false);
                                    AppUpdateUtils.appUpdate();
                                }
                            });
                        }
                    }
                });
                break;

            case R.id.logout:
                new AlertDialog.Builder(this)
                        .setTitle(R.string.prompt)
                        .setMessage(R.string.quit_prompt)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Shown here and dismissed in logout once the result arrives.
                                showProgress(getString(R.string.operating_logout));
                                logout();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create().show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        ((TextView) findViewById(R.id.title)).setText(R.string.setting);
        bindClickListeners();

        // The new-version marker shows only when a stored version code is higher than the
        // installed one; the default 0 keeps it hidden.
        int newVersionCode = UpgradePreference.getInstance().getValue("new_version_code", 0);
        if (newVersionCode > CommonUtil.getVersionCode()) {
            findViewById(R.id.new_version_icon).setVisibility(View.VISIBLE);
        }
        // With no saved token there is no session to end, so the logout button stays hidden until
        // onLogin shows it.
        if (TextUtils.isEmpty(SPreference.getInstance().getValue("token", ""))) {
            findViewById(R.id.logout).setVisibility(View.GONE);
        }

        cacheSizeView = (TextView) findViewById(R.id.cache_size);
        refreshCacheSize();

        // Both actions are received through the application-wide LocalBroadcastManager; onDestroy
        // must unregister from that same instance.
        IntentFilter filter = new IntentFilter();
        filter.addAction("upgrade_progress");
        filter.addAction("upgrade_finish");
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(upgradeReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(upgradeReceiver);
        super.onDestroy();
    }

    @Override
    public void onLogin() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.logout).setVisibility(View.VISIBLE);
            }
        });
    }
}
