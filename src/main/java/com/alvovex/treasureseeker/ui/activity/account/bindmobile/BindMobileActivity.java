/*
 * Binds a mobile number to an account in two server calls. requestSmsCode asks for a code to be
 * sent to the typed number, and bindMobile then sends the number and the code with the account to
 * bind. That account is the stored login token or, when there is none, the saved third-party login
 * details. Both server answers are handled on the UI thread. A successful bind stores the number
 * as "MOBILE" and closes the screen.
 */
package com.alvovex.treasureseeker.ui.activity.account.bindmobile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.logic.http.account.AccountBizManager;
import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.model.http.IResultCallBack;
import com.alvovex.treasureseeker.model.http.account.BindMobileParams;
import com.alvovex.treasureseeker.model.http.account.GetSmsCodeParams;
import com.alvovex.treasureseeker.storage.PersonalPreference;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.BaseActivity;

/**
 * 绑定手机号: 为登录的账号 (如微信、QQ登录的), 无人登录时为本机最近一次微信或QQ登录的账号, 绑定一个手机号,
 * 凭短信验证码确认。
 */
public class BindMobileActivity extends BaseActivity implements View.OnClickListener {
    private EditText mobileEdit;
    private EditText smsCodeEdit;
    /**
     * The get-code button. It is disabled while a code request is pending and enabled again only
     * after a failed one.
     */
    private TextView smsButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile);
        ((TextView) findViewById(R.id.title)).setText(R.string.bind_mobile);
        mobileEdit = (EditText) findViewById(R.id.mobile);
        smsCodeEdit = (EditText) findViewById(R.id.smsCode);
        smsButton = (TextView) findViewById(R.id.smsbutton);
        findViewById(R.id.tittle_back).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        smsButton.setOnClickListener(this);
    }

    private void requestSmsCode(String mobile) {
        GetSmsCodeParams params = new GetSmsCodeParams();
        params.token = SPreference.getInstance().getValue("token", "");
        params.mobile = mobile;
        // The action tells the server the code is for binding; the token is sent even when it is
        // empty.
        params.action = "bindmobile";
        AccountBizManager.getInstance().getSmsCode(params, new IResultCallBack() {
            @Override
            public void onResultBack(final BaseResultParams result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null answer shows an empty toast. A successful one leaves the button
                        // disabled.
                        if (result != null && result.code == 0) {
                            showToast(R.string.smscode_is_sent);
                        } else {
                            smsButton.setEnabled(true);
                            showToast(result == null ? "" : result.desc);
                        }
                    }
                });
            }
        });
    }

    private void bindMobile(final String mobile, String smsCode) {
        // The dialog stays up until the answer arrives, and it is cancelled first in either
        // outcome.
        showProgress(R.string.loading);
        BindMobileParams params = new BindMobileParams();
        params.token = SPreference.getInstance().getValue("token", "");
        if (TextUtils.isEmpty(params.token)) { // 无人登录: 绑到本机最近一次微信或QQ登录的账号, 凭登录界面为它发的账号
            // With nothing saved, "{}" parses to params whose fields are all unset. The number and
            // code are set afterwards, so they replace any saved values.
            params = JSON.parseObject(PersonalPreference.getInstance().getValue("third_login", "{}"), BindMobileParams.class);
        }
        params.mobile = mobile;
        params.smscode = smsCode;
        AccountBizManager.getInstance().getCommon(params, new IResultCallBack() {
            @Override
            public void onResultBack(final BaseResultParams result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cancelProgress();
                        if (result != null && result.code == 0) {
                            // Only a successful bind updates the stored number, and it does so
                            // before the screen closes.
                            SPreference.getInstance().setValue("MOBILE", mobile);
                            showToast(R.string.bind_mobile_success);
                            finish();
                        } else {
                            showToast(result == null ? "" : result.desc);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Read once for every button, including back, where it goes unused.
        String mobile = mobileEdit.getText().toString();
        switch (v.getId()) {
            case R.id.tittle_back:
                finish();
                break;
            case R.id.smsbutton:
                if (TextUtils.isEmpty(mobile)) {
                    showToast(R.string.mobile_is_empty);
                } else {
                    // Disabled before the request so that repeated taps do not ask for more codes.
                    smsButton.setEnabled(false);
                    requestSmsCode(mobile);
                }
                break;
            case R.id.submit:
                String smsCode = smsCodeEdit.getText().toString();
                // Checked in order, number before code, so only the first missing value is
                // reported.
                if (TextUtils.isEmpty(mobile)) {
                    showToast(R.string.mobile_is_empty);
                } else if (TextUtils.isEmpty(smsCode)) {
                    showToast(R.string.smscode_is_empty);
                } else {
                    bindMobile(mobile, smsCode);
                }
                break;
        }
    }
}
