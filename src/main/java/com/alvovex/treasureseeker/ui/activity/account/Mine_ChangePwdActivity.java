/*
 * Change-password screen: the submit button requires non-empty old and new passwords, then sends
 * them with the saved token through AccountBizManager.changePwd. The result callback moves onto
 * the UI thread. On code 0 it shows a success toast and closes the screen. Otherwise it stays open
 * and shows the failure message, filled with the server's desc, or with an empty string when no
 * result came back.
 */
package com.alvovex.treasureseeker.ui.activity.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.logic.http.account.AccountBizManager;
import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.logic.http.httpresult.account.RsltChangePwdParams;
import com.alvovex.treasureseeker.model.http.IResultCallBack;
import com.alvovex.treasureseeker.model.http.account.ChangePwdParams;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.BaseActivity;

/**
 * 设置密码界面
 * <p/>
 * 个人中心之修改密码
 */
public class Mine_ChangePwdActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private EditText oldPasswordInput, newPasswordInput;

    private void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        oldPasswordInput = (EditText) findViewById(R.id.passwordold);
        newPasswordInput = (EditText) findViewById(R.id.passwordnew);
        titleView.setText(R.string.password_modify_title);

    }

    /**
     * The token is read from SPreference at send time; an empty string is sent when none is
     * stored.
     */
    private void changePassword(String oldPass, String password) {
        ChangePwdParams params = new ChangePwdParams();
        params.token = SPreference.getInstance().getValue("token", "");
        params.oldPass = oldPass;
        params.password = password;
        AccountBizManager.getInstance().changePwd(params, new IResultCallBack() {

            @Override
            public void onResultBack(final BaseResultParams params) {

                // All result handling is posted to the UI thread, because it shows toasts and may
                // finish the activity.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (params == null) {
                            // The failure string takes one format argument: "" when no result
                            // arrived, param.desc when the server answered with a nonzero code.
                            showToast(getResources().getString(R.string.password_change_fail, ""));
                        } else {
                            // The result is cast to RsltChangePwdParams; code 0 means the password
                            // was changed.
                            RsltChangePwdParams param = (RsltChangePwdParams) params;
                            if (param.code == 0) {
                                showToast(R.string.password_change_success);
                                finish();
                            } else {
                                showToast(getResources().getString(R.string.password_change_fail, param.desc));
                            }
                        }
                    }
                });

            }
        });

    }

    private void bindClickListeners() {
        findViewById(R.id.tittle_back).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tittle_back:// 返回
                finish();
                break;

            case R.id.submit:// 确定

                // Each empty field stops with its own toast, and break leaves the switch before
                // changePassword runs; for example, an empty old password never reaches the check
                // of the new one.
                String oldPwd = oldPasswordInput.getText().toString();
                if (TextUtils.isEmpty(oldPwd)) {
                    showToast(R.string.passowrd_old_empty);
                    break;
                }
                String newPwd = newPasswordInput.getText().toString();
                if (TextUtils.isEmpty(newPwd)) {
                    showToast(R.string.passowrd_new_empty);
                    break;
                }
                changePassword(oldPwd, newPwd);
                break;

            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        initViews();
        // Listeners are bound after initViews, so the submit handler can rely on both input fields
        // being set.
        bindClickListeners();
    }

}
