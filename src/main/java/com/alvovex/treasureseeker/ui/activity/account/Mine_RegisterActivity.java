/*
 * Serves both new-account registration and password reset, chosen by the IS_FORGET_PASSWORD extra
 * read in bindViews. onCreate first requests an app token, which SmsTokenCallback stores under
 * "app_token" for later SMS-code requests. The SMS button sends the code request and starts a
 * 60-second countdown driven by a Timer that posts message 106 once a second. The submit button
 * validates the form and calls either regist or resetPassword. Each network callback reports back
 * by posting a code from 100 to 105 to the main-thread handler, which hides the progress dialog,
 * shows a toast, and closes the screen on success.
 */
package com.alvovex.treasureseeker.ui.activity.account;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.logic.http.account.AccountBizManager;
import com.alvovex.treasureseeker.logic.http.app.AppBizManager;
import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.logic.http.httpresult.account.RsltLoginParams;
import com.alvovex.treasureseeker.model.http.IResultCallBack;
import com.alvovex.treasureseeker.model.http.account.GetSmsCodeParams;
import com.alvovex.treasureseeker.model.http.account.RegistParams;
import com.alvovex.treasureseeker.model.http.account.ResetPwdParams;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.BaseActivity;
import com.alvovex.treasureseeker.util.LogUtil;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册界面
 */
public class Mine_RegisterActivity extends BaseActivity implements
        View.OnClickListener {
    /** 忘记密码常量 */
    public static final String IS_FORGET_PASSWORD = "is_forget_password";
    /** 标题文本 */
    private TextView titleView;
    /** 手机号码编辑文本框 */
    private EditText mobileEdit;
    /** 密码编辑文本框 */
    private EditText passwordEdit;
    /** 再次输入密码编辑文本框 */
    private EditText passwordAgainEdit;
    /** 短信验证码编辑文本框 */
    private EditText smsCodeEdit;
    /** 注册按钮 */
    private Button registButton;
    /** 获取短信验证码按钮 */
    private TextView smsButton;
    /** 忘记密码标记 */
    private boolean isForgetPassword = false;
    /** 定时任务 */
    private TimerTask timerTask;
    /** 定时器 */
    private Timer timer;
    /** 倒计时剩余秒数 */
    private int countdown;
    /** 用于处理从handler线程反馈回来的消息 */
    @SuppressLint("HandlerLeak")
    private Handler handler;

    /**
     * Created in onCreate on the main thread. The network callbacks and the Timer thread only post
     * codes here, so all view changes happen on the main thread.
     */
    private void createHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Codes pair up as success and failure: 100/101 for the SMS code, 102/103 for
                // registration and 104/105 for reset, while 106 is the countdown tick. Failure
                // codes carry the server's desc text in obj, or an empty string when there was no
                // reply.
                switch (msg.what) {
                // 获取短信验证码成功
                case 100:
                    cancelProgress();
                    showToast(R.string.smscode_is_sent);
                    break;
                // 获取短信验证码失败
                case 101:
                    cancelProgress();
                    showToast((String) msg.obj);
                    break;
                // 注册成功
                case 102:
                    cancelProgress();
                    showToast(R.string.regist_success);
                    // 关闭注册界面
                    finish();
                    break;
                // 注册失败
                case 103:
                    cancelProgress();
                    showToast((String) msg.obj);
                    break;
                // 密码找回成功
                case 104:
                    cancelProgress();
                    showToast(R.string.password_reset_success);
                    finish();
                    break;
                // 密码找回失败
                case 105:
                    cancelProgress();
                    showToast((String) msg.obj);
                    break;
                // 倒计时每秒更新
                case 106:
                    // The countdown > 0 guard ignores ticks still queued after the count reached
                    // zero. Starting from 60, the button shows 59, 58 and so on. The 60th tick
                    // brings the count to 0, stops the Timer and re-enables the button about 60
                    // seconds after the click.
                    if (countdown > 0) {
                        countdown--;
                        if (countdown == 0) {
                            // 停止计时功能
                            stopCountdown();
                            // 重置获取短信验证码按钮及字体
                            smsButton.setText(R.string.get_smscode);
                            smsButton.setEnabled(true);
                            smsButton.setTextColor(getResources().getColor(R.color.my_item_color));
                        } else {
                            // 更新获取短信验证码按钮文字内容
                            smsButton.setText(getResources().getString(
                                    R.string.smscode_second, countdown));
                        }
                    }
                    break;
                }
            }
        };
    }

    /**
     * 发送获取验证码请求
     * 
     * @param mobile
     *            用户手机号码
     */
    private void requestSmsCode(String mobile) {
        // No progress dialog is shown here; the countdown on the button is the only feedback until
        // message 100 or 101 arrives.
        GetSmsCodeParams params = new GetSmsCodeParams();
        params.mobile = mobile;
        // Uses the app token that SmsTokenCallback stored after the request made in onCreate. If
        // that reply has not arrived yet, the empty default is sent.
        params.token = SPreference.getInstance().getValue("app_token", "");
        // The action tells the server which flow the code is for. It must agree with the choice in
        // onClick between resetPassword and regist.
        if (isForgetPassword) {
            params.action = "findpassword";
        } else {
            params.action = "register";
        }
        // 调用账号类中设置手机客户端服务器相关的服务
        AccountBizManager.getInstance().getSmsCode(params,
                new IResultCallBack() {
                    @Override
                    public void onResultBack(BaseResultParams params) {
                        // 未成功连接到服务器
                        if (params == null) {
                            // A missing reply counts as failure with an empty message, so the
                            // toast text is empty. The countdown keeps running either way, and
                            // only reaching zero re-enables the button.
                            handler.sendMessage(handler.obtainMessage(101, ""));
                        }
                        // 已成功连接到服务器
                        else if (params != null && params.code == 0) {
                            handler.sendEmptyMessage(100);
                        }
                        // 失败，返回错误信息
                        else {
                            handler.sendMessage(handler.obtainMessage(101,
                                    params.desc));
                        }
                    }
                });
    }

    /**
     * 发送注册请求
     * 
     * @param mobile
     *            手机号码
     * @param password
     *            密码
     * @param smscode
     *            短信验证码
     */
    private void regist(String mobile, String password, String smscode) {
        // Registration sends no token, only the form values and the stored "location" value, which
        // is empty if none is saved.
        showProgress(R.string.loading);
        RegistParams params = new RegistParams();
        params.mobile = mobile;
        params.password = password;
        params.smscode = smscode;
        params.location = SPreference.getInstance().getValue(
                "location", "");
        // 调用账号类中设置手机客户端服务器相关的服务
        AccountBizManager.getInstance().regist(params, new IResultCallBack() {
            @Override
            public void onResultBack(BaseResultParams params) {
                // 未成功连接到服务器
                if (params == null) {
                    handler.sendMessage(handler.obtainMessage(103, ""));
                }
                // 已成功连接到服务
                else if (params != null && params.code == 0) {
                    // 解码params后获得登录相关结果的值
                    final RsltLoginParams rsltLoginParams = JSON.parseObject(
                            JSON.toJSONString(params), RsltLoginParams.class);
                    // 非空，值存入SPreference类函数中
                    if (rsltLoginParams != null) {
                        // 保存token
                        SPreference.getInstance().setValue(
                                "token",
                                rsltLoginParams.token);
                        // 保存用户手机号码
                        SPreference.getInstance().setValue(
                                "MOBILE",
                                rsltLoginParams.mobile);
                        // 保存用户id
                        SPreference.getInstance().setValue(
                                "UID",
                                rsltLoginParams.userId);
                        // 登录账号: AccountBizManager.regist has announced the login already
                        // 登录聊天服务器, as LoginActivity does with the reply's hxId
                        EMChatManager.getInstance().login(rsltLoginParams.hxId, rsltLoginParams.hxId, new EMCallBack() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError(int i, String s) {
                                LogUtil.i("Mine_RegisterActivity", "登陆聊天服务器失败！");
                            }

                            @Override
                            public void onProgress(int i, String s) {
                            }
                        });
                    }
                    // Message 102 is sent whenever code is 0, even if the login fields could not
                    // be read, and without waiting for the chat login. A chat login failure is
                    // only logged and does not stop the screen from closing.
                    handler.sendEmptyMessage(102);
                } else {
                    // Any nonzero code reports the server's desc through message 103 and leaves
                    // the form open for another try.
                    handler.sendMessage(handler.obtainMessage(103,
                            params.desc));
                }
            }
        });
    }

    /**
     * 初始化控件
     */
    private void bindViews() {
        // 控件初始化
        titleView = (TextView) findViewById(R.id.title);
        mobileEdit = (EditText) findViewById(R.id.mobile);
        passwordEdit = (EditText) findViewById(R.id.password);
        passwordAgainEdit = (EditText) findViewById(R.id.password_again);
        smsCodeEdit = (EditText) findViewById(R.id.smsCode);
        registButton = (Button) findViewById(R.id.regist);
        smsButton = (TextView) findViewById(R.id.smsbutton);

        // 获取忘记密码标签，若处于忘记密码状态则将界面各项内容更改为重置密码字样
        isForgetPassword = getIntent().getBooleanExtra(IS_FORGET_PASSWORD,
                false);
        // In reset mode the password label keeps its layout text; only register mode relabels it.
        if (isForgetPassword) {
            titleView.setText(R.string.password_forget_title);
            registButton.setText(R.string.password_reset);
        } else {
            // 设置字段为设置密码
            ((TextView) findViewById(R.id.password_name))
                    .setText(R.string.password_set);
            titleView.setText(R.string.regist);
            registButton.setText(R.string.regist);
        }

    }

    /**
     * 重置密码
     * 
     * @param mobile
     *            手机号码
     * @param password
     *            密码
     * @param smscode
     *            短信验证码
     */
    private void resetPassword(String mobile, String password, String smscode) {
        showProgress(R.string.loading);
        ResetPwdParams params = new ResetPwdParams();
        params.mobile = mobile;
        params.password = password;
        params.smscode = smscode;
        // Unlike regist, this stores no token or user data; on success the screen simply closes.
        AccountBizManager.getInstance().resetPwd(params, new IResultCallBack() {
            @Override
            public void onResultBack(BaseResultParams params) {
                // 未成功连接到服务器
                if (params == null) {
                    // As in regist, a null reply is treated as failure with an empty message.
                    handler.sendMessage(handler.obtainMessage(105, ""));
                }
                // 已成功连接到服务器
                else if (params.code == 0) {
                    handler.sendEmptyMessage(104);
                } else {
                    handler.sendMessage(handler.obtainMessage(105,
                            params.desc));
                }
            }
        });

    }

    /**
     * 为控件绑定监听事件
     */
    private void bindListeners() {
        findViewById(R.id.tittle_back).setOnClickListener(this);
        smsButton.setOnClickListener(this);
        findViewById(R.id.regist).setOnClickListener(this);
    }

    /**
     * Both the delay and the period are 1000 ms, so the first tick comes one second after the
     * click. A new Timer and task are made on each start, because a cancelled Timer cannot
     * schedule again.
     */
    private void startCountdown() {
        // 通过实现run函数来实现TimerTask
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The task runs on the Timer's own thread, so it only posts 106 and leaves the
                // counting and the view update to the handler.
                handler.sendEmptyMessage(106);
            }
        };
        /** 通过Timer类来安排TimerTask任务，使其工作 */
        timer = new Timer();
        // 计时器计时，时间间隔为1秒
        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * The null checks let this run both from the zero tick and again from onDestroy. The fields
     * are cleared so that the next start builds fresh objects.
     */
    private void stopCountdown() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tittle_back:
            finish();
            break;
        // 点击注册按钮
        case R.id.regist: {
            // 获取手机号码,判断是否为空
            String mobile = mobileEdit.getText().toString();
            // Checks run in this order: mobile, SMS code, password, a length of at least 6, then
            // the confirmation match. The first failure shows its toast and returns without
            // sending any request. For example "12345" is rejected as too short, while "123456"
            // passes on to the match check.
            if (TextUtils.isEmpty(mobile)) {
                // 弹出警告取词提示框
                showToast(R.string.mobile_is_empty);
                return;
            }
            // 获取短信验证码，判断是否为空
            String smsCode = smsCodeEdit.getText().toString();
            if (TextUtils.isEmpty(smsCode)) {
                showToast(R.string.smscode_is_empty);
                return;
            }
            // 获取密码文本框中的输入内容
            String password = passwordEdit.getText().toString();
            // 密码不能为空
            if (TextUtils.isEmpty(password)) {
                showToast(R.string.passowrd_is_empty);
                return;
            }
            // 密码不能太短
            if (password.length() < 6) {
                showToast(R.string.password_too_short);
                return;
            }
            // 再次输入密码
            String passwordAgain = passwordAgainEdit.getText().toString();
            // 两次输入密码需一致
            if (!TextUtils.equals(password, passwordAgain)) {
                showToast(R.string.password_not_equal);
                return;
            }

            // passwordAgain equals password here, having passed the match check, so reset and
            // register receive the same text.
            if (isForgetPassword) {
                resetPassword(mobile, passwordAgain, smsCode);
            } else {
                regist(mobile, password, smsCode);
            }
            break;
        }
        case R.id.smsbutton: {
            // 获取注册手机号码文本框中的输入内容
            String mobile = mobileEdit.getText().toString();
            if (TextUtils.isEmpty(mobile)) {
                // 弹出警告取词提示框
                showToast(R.string.mobile_is_empty);
                return;
            }
            // The button is greyed and disabled before the request goes out, so repeated taps
            // cannot start a second countdown or request while one is running.
            smsButton.setTextColor(getResources().getColor(android.R.color.darker_gray));
            smsButton.setEnabled(false);
            countdown = 60;
            startCountdown();
            // 发送获取验证码请求
            requestSmsCode(mobile);
            break;
        }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        bindViews();
        createHandler();
        bindListeners();
        // Fetched once per screen. The result is used only by the SMS-code request, which reads it
        // from storage rather than from this call.
        AppBizManager.getInstance().getAppToken(new SmsTokenCallback(this));
    }

    @Override
    protected void onDestroy() {
        // Stops the Timer so that no 106 ticks are posted to the handler after the activity is
        // gone.
        stopCountdown();
        super.onDestroy();
    }

}
