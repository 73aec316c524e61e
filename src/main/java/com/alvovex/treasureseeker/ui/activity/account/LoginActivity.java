/*
 * Login screen with three ways in: mobile number and password, WeChat through ShareSDK, and QQ
 * through the Tencent SDK. Each successful path builds a LoginParams with its own type code (3, 5
 * or 4) and the saved location, then ends in loginWithParams, which sends it through
 * AccountBizManager. Outcomes come back as messages to a Handler built in onCreate: 1000 saves the
 * typed username, returns RESULT_OK and closes; 1001 shows an error toast. Messages 1002 and 1003
 * are posted after delays when the local broadcasts "wx_login_success" and "wx_login_failed"
 * arrive. A successful account login also starts the chat-server login with the returned hxId.
 */
package com.alvovex.treasureseeker.ui.activity.account;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.alvovex.treasureseeker.MyApplication;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.logic.http.account.AccountBizManager;
import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.logic.http.httpresult.account.RsltLoginParams;
import com.alvovex.treasureseeker.model.UserInfo;
import com.alvovex.treasureseeker.model.http.IResultCallBack;
import com.alvovex.treasureseeker.model.http.account.LoginParams;
import com.alvovex.treasureseeker.storage.PersonalPreference;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.BaseSingleActivity;
import com.alvovex.treasureseeker.ui.activity.account.bindmobile.BindMobileActivity;
import com.alvovex.treasureseeker.util.LogUtil;
import com.easemob.chat.EMChatManager;
import com.tencent.connect.a_2;
import com.tencent.tauth.b;
import com.tencent.tauth.c;
import com.tencent.tauth.d;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseSingleActivity implements View.OnClickListener {

    /**
     * Simple class name used as the log tag here; it is package-private, and ChatLoginCallBack and
     * ChatDataLoader read it through their activity reference.
     */
    final String tag = getClass().getSimpleName();
    private EditText usernameInput, passwordInput;

    /**
     * QQ登录相关
     */
    private c qqTencent;
    /**
     * Created in fetchQqUserInfo from this activity and qqTencent.c(), then given the profile
     * listener.
     */
    private a_2 qqUserInfo;
    /**
     * Created in loginQQ and reused in onActivityResult to receive the QQ result; it stays null
     * until loginQQ has run.
     */
    private BaseUiListener qqUiListener;

    /**
     * Assigned in initHandler during onCreate; the receivers and SDK callbacks below only post to
     * it, so it must exist before any of them fire.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler;

    /**
     * 登陆结果出来时的广播接收者
     */
    private BroadcastReceiver loginSuccessReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Waits 3000 ms before message 1002, which saves the username and closes the screen
            // without setting a result.
            handler.sendEmptyMessageDelayed(1002, 3000);

        }
    };
    private BroadcastReceiver loginFailedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // After 1000 ms, message 1003 hides progress and shows the WeChat failure toast.
            handler.sendEmptyMessageDelayed(1003, 1000);

        }
    };

    /**
     * Maps a ShareSDK WeChat PlatformDb onto LoginParams: the user id becomes openId, the token
     * becomes thirdToken, and type is 5; a null db gives null.
     */
    private LoginParams buildLoginParams(PlatformDb db) {
        if (db == null)
            return null;
        else {
            LoginParams params = new LoginParams();
            params.openId = db.getUserId(); // 获取用户帐号
            params.thirdToken = db.getToken(); // 获取用户令牌

            params.type = 5;// 5为微信登录

            // location carries the stored "location" preference, or an empty string when none is
            // saved.
            params.location = SPreference.getInstance().getValue("location", "");
            String nickname = db.getUserName();
            String headIcon = db.getUserIcon();
            // Nickname and icon URL are URL-encoded as UTF-8 and left unset when empty; for
            // example the nickname "a b" is sent as "a+b".
            try {
                if (!TextUtils.isEmpty(nickname))
                    params.nickname = URLEncoder.encode(nickname, "UTF-8");
                if (!TextUtils.isEmpty(headIcon))
                    params.headIcon = URLEncoder.encode(headIcon, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return params;
        }

    }

    /**
     * The Handler is built with no Looper argument, so it binds to the thread running onCreate,
     * the main thread; messages posted from SDK or network callbacks therefore run their UI work
     * there.
     */
    private void initHandler() {
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Account login succeeded: hides progress, stores a non-empty typed username
                    // under "last_login_username" for initViews to prefill next time, returns
                    // RESULT_OK and finishes.
                    case 1000:
                        //用户名存本地
                        cancelProgress();
                        String name = usernameInput.getText().toString();
                        if (!TextUtils.isEmpty(name)) {
                            PersonalPreference.getInstance().setValue("last_login_username", name);
                        }
                        setResult(RESULT_OK);
                        finish();

                        break;
                    // Sent 3 s after the "wx_login_success" broadcast; it saves the username like
                    // 1000, inside a catch-all, then finishes without calling setResult.
                    case 1002:
                        try {//用户名存本地
                            name = usernameInput.getText().toString();
                            if (!TextUtils.isEmpty(name)) {
                                PersonalPreference.getInstance().setValue("last_login_username", name);
                            }
                        } catch (Exception e) {
                        }
                        cancelProgress();
                        finish();
                        break;
                    // Sent 1 s after the "wx_login_failed" broadcast.
                    case 1003:
                        cancelProgress();
                        showToast("微信登陆失败，请重试！");
                        break;
                    // Generic failure: msg.obj is the toast text; loginWithParams puts the
                    // server's desc there, while the other senders post empty messages.
                    case 1001:
                        cancelProgress();
                        String txt = (String) msg.obj;
                        showToast(txt);
                        break;
                }
            }
        };
    }

    /**
     * 提交登录请求
     *
     * @param params 登录参数
     */
    private void loginWithParams(LoginParams params) {
        // Replaces any dialog already showing, such as the "jumping" one from the WeChat or QQ
        // path, with the logging-in one.
        cancelProgress();
        showProgress(R.string.login_doing);
        if (params.openId != null) // 记下本机最近一次微信或QQ登录所发的账号 (退出登录后仍在), 无人登录时绑定手机号用
            PersonalPreference.getInstance().setValue("third_login", JSON.toJSONString(params));
        // The callback touches the UI only through handler messages, which run on the main thread.
        AccountBizManager.getInstance().loginAccount(params, new IResultCallBack() {

            @Override
            public void onResultBack(BaseResultParams params) {
                // A null result means no usable response came back; it becomes message 1001 with
                // no text.
                if (params == null) {
                    handler.sendEmptyMessage(1001);

                } else {
                    // The result is cast to RsltLoginParams; code 0 means the account login
                    // succeeded.
                    RsltLoginParams param = (RsltLoginParams) params;
                    if (param.code == 0) {
                        // Logs into the chat server with hxId as both user name and password;
                        // ChatLoginCallBack handles that outcome separately, and message 1000 is
                        // sent without waiting for it, so the activity may finish before chat data
                        // loads.
                        EMChatManager.getInstance().login(param.hxId, param.hxId, new ChatLoginCallBack(LoginActivity.this));
                        handler.sendEmptyMessage(1000);
                    } else {
                        // Server rejection: the description travels in msg.obj so case 1001 can
                        // show it.
                        handler.sendMessage(handler.obtainMessage(1001, param.desc));

                    }

                }

            }
        });

    }

    /**
     * 获取QQ用户信息
     *
     * @param openId
     * @param accessToken
     */
    private void fetchQqUserInfo(final String openId, final String accessToken) {
        // Continues only when qqTencent exists and its a() returns true; otherwise message 1001 is
        // sent straight away.
        if (qqTencent == null || !qqTencent.a()) {
            handler.sendEmptyMessage(1001);
        } else {
            b listener = new b() {

                @Override
                public void onComplete(Object response) {
                    // Progress is hidden before parsing; on success loginWithParams shows the
                    // logging-in dialog again.
                    cancelProgress();
                    if (response == null) {
                        handler.sendEmptyMessage(1001);
                        return;
                    }

                    LogUtil.i(tag, "response: " + response.toString());
                    try {
                        JSONObject jsonObject = new JSONObject(response.toString());
                        // A response without "nickname" counts as failure; the head icon comes
                        // from "figureurl_qq_2".
                        if (jsonObject.has("nickname")) {
                            String nickname = jsonObject.optString("nickname");
                            String headIcon = jsonObject.optString("figureurl_qq_2");
                            // Gender text is compared with the app's male and female strings;
                            // anything else, including a missing field (optString gives ""), stays
                            // GENDER_UNKOWN.
                            int gender = UserInfo.GENDER_UNKOWN;
                            String genderTxt = jsonObject.optString("gender");
                            if (TextUtils.equals(genderTxt, getString(R.string.male))) {
                                gender = UserInfo.GENDER_MALE;
                            } else if (TextUtils.equals(genderTxt, getString(R.string.female))) {
                                gender = UserInfo.GENDER_FEMALE;
                            }

                            loginWithQqUser(openId, accessToken, nickname, headIcon, gender);

                        } else {
                            handler.sendEmptyMessage(1001);
                        }
                    } catch (JSONException je) {
                        // Unparseable profile JSON is reported as a generic failure.
                        handler.sendEmptyMessage(1001);
                    }
                }

                @Override
                public void onError(d uiError) {
                    // Errors and cancellation only hide progress; no toast is shown.
                    cancelProgress();
                }

                @Override
                public void onCancel() {
                    cancelProgress();
                }
            };
            // qqUserInfo is built from this activity and qqTencent.c() and then handed the
            // listener above through a(), so the profile arrives in onComplete.
            qqUserInfo = new a_2(this, qqTencent.c());
            qqUserInfo.a(listener);
        }

    }

    /**
     * QQ用户尝试登录
     *
     * @param openId      用户在此QQ应用的openid
     * @param accessToken 用户的调用QQ API的token
     * @param nickname    QQ昵称
     * @param headIcon    QQ头像
     * @param gender      性别,1为男，0为女，2为未知
     */
    private void loginWithQqUser(String openId, String accessToken, String nickname, String headIcon, int gender) {
        // Same field mapping as buildLoginParams, but with type 4 and the gender derived in
        // fetchQqUserInfo; the token is the access token from BaseUiListener.
        LoginParams params = new LoginParams();
        params.openId = openId;
        params.thirdToken = accessToken;

        params.type = 4;// 4为QQ登录

        params.location = SPreference.getInstance().getValue("location", "");
        try {
            if (!TextUtils.isEmpty(nickname))
                params.nickname = URLEncoder.encode(nickname, "UTF-8");
            if (!TextUtils.isEmpty(headIcon))
                params.headIcon = URLEncoder.encode(headIcon, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.gender = gender;
        loginWithParams(params);

    }

    private void initViews() {
        ((TextView) findViewById(R.id.title)).setText(R.string.login);
        usernameInput = (EditText) findViewById(R.id.username);
        passwordInput = (EditText) findViewById(R.id.password);
        //显示上次登录用户名
        String lastUsername = PersonalPreference.getInstance().getValue("last_login_username", "");
        // Prefills the last remembered username and puts the cursor at its end.
        if (!TextUtils.isEmpty(lastUsername)){
            usernameInput.setText(lastUsername);
            usernameInput.setSelection(lastUsername.length());
        }


    }

    private void bindClickListeners() {
        // Every view here routes to onClick, which dispatches on the view id.
        findViewById(R.id.tittle_back).setOnClickListener(this);
        findViewById(R.id.password_forget).setOnClickListener(this);
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.regist).setOnClickListener(this);
        findViewById(R.id.login_wechat).setOnClickListener(this);
        findViewById(R.id.login_qq).setOnClickListener(this);
        findViewById(R.id.login_sina).setOnClickListener(this);
    }

    /**
     * 用手机号登录
     */
    private void loginWithPassword() {
        // The username field is sent as the mobile number; onClick has already rejected an empty
        // username or password.
        String username = usernameInput.getText().toString();
        String password = passwordInput.getText().toString();
        LoginParams params = new LoginParams();
        params.mobile = username;
        params.password = password;
        params.type = 3;// 3为账号登录
        params.location = SPreference.getInstance().getValue("location", "");
        loginWithParams(params);

    }

    /**
     * 通过微信登录
     */
    private void loginWithWechat() {
        // A stored WeChat authorization that is still valid is reused directly; otherwise an
        // authorization runs whose onComplete builds params from the fresh PlatformDb.
        showProgress(R.string.login_jumping);

        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        if (wechat.isAuthValid()) {
            PlatformDb db = wechat.getDb();
            // With a valid authorization but no stored user id, nothing is sent.
            if (null != db.getUserId()) {
                loginWithParams(buildLoginParams(db));
            }
        } else {
            wechat.setPlatformActionListener(new PlatformActionListener() {

                @Override
                public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
                    PlatformDb db = plat.getDb();
                    loginWithParams(buildLoginParams(db));


                }

                @Override
                public void onError(Platform plat, int action, Throwable t) {
                    // Authorization errors show the WeChat error toast and hide progress;
                    // cancellation only hides progress.
                    showToast(getString(R.string.weixin_error));
                    cancelProgress();
                }

                @Override
                public void onCancel(Platform plat, int action) {
                    cancelProgress();
                }
            });
            wechat.SSOSetting(true);
            // showUser(null) starts the request; its outcome reaches the listener set above.
            wechat.showUser(null);
        }
    }

    /**
     * QQ登录
     */
    public void loginQQ() {
        showProgress(R.string.login_jumping);

        // qqTencent is recreated on every QQ tap, together with a fresh BaseUiListener.
        qqTencent = c.a("YOUR_QQ_APP_ID", getApplicationContext());

        qqUiListener = new BaseUiListener();
        // The activity, "all" and the listener are passed to qqTencent.a; the result comes back
        // through onActivityResult and then to qqUiListener.
        qqTencent.a(this, "all", qqUiListener);
    }

    /**
     * Handles the first QQ response: it needs openid, access_token and expires_in, hands them to
     * qqTencent, then moves on to fetchQqUserInfo.
     */
    private class BaseUiListener implements b {

        @Override
        public void onComplete(Object response) {
            LogUtil.i(tag, response.toString());
            // Progress changes are posted to the UI thread, swapping the jump dialog for the
            // logging-in one.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    cancelProgress();
                    showProgress(R.string.login_doing);
                }
            });
            try {
                String openId = null;
                String accessToken = null;
                String expiresIn = null;
                JSONObject jsonObject = new JSONObject(response.toString());
                if (jsonObject.has("openid") && jsonObject.has("access_token")) {

                    openId = jsonObject.optString("openid");
                    accessToken = jsonObject.optString("access_token");
                    expiresIn = jsonObject.optString("expires_in");

                    // If any of the three values is empty the login fails with message 1001.
                    if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(expiresIn) || TextUtils.isEmpty(openId)) {
                        handler.sendEmptyMessage(1001);
                    } else {
                        // The token with its expires_in, then the openid, are handed to qqTencent
                        // before the profile fetch, which builds its request from qqTencent.c().
                        qqTencent.a(accessToken, expiresIn);
                        qqTencent.a(openId);
                        fetchQqUserInfo(openId, accessToken);
                    }
                } else {
                    handler.sendEmptyMessage(1001);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onError(d uiError) {
            // Hides progress and logs the a, b and c fields of uiError.
            cancelProgress();
            LogUtil.i("onError:", "code:" + uiError.a + ", msg:" + uiError.b + ", detail:" + uiError.c);
        }

        @Override
        public void onCancel() {
            LogUtil.i("onCancel", "");
            cancelProgress();
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hides any progress first; results with request code 11101 or 10102 go to the static c.a
        // together with qqUiListener, and all others go to the superclass.
        cancelProgress();
        Log.e(tag, "329 requestCode = " + requestCode + " resultCode = " + resultCode);
        // QQ登录返回的请求码
        if (requestCode == 11101 || requestCode == 10102) {
            c.a(requestCode, resultCode, data, qqUiListener);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onBackPressed() {
        // Back press reports RESULT_CANCELED, so the caller can tell it from the RESULT_OK that
        // message 1000 sets.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tittle_back:
                finish();
                break;
            case R.id.regist:
                // Register opens Mine_RegisterActivity and closes the login screen;
                // forgot-password opens the same activity with "is_forget_password" set to true
                // and keeps the login screen open.
                Intent intent = new Intent(this, Mine_RegisterActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.password_forget:
                intent = new Intent(this, Mine_RegisterActivity.class);
                intent.putExtra("is_forget_password", true);
                startActivity(intent);
                break;
            case R.id.login:
                String username = usernameInput.getText().toString();
                String password = passwordInput.getText().toString();
                // Both fields must be non-empty before loginWithPassword runs.
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                    Toast.makeText(this, R.string.username_or_password_is_empty, Toast.LENGTH_SHORT).show();
                } else {
                    loginWithPassword();
                }
                break;
            case R.id.login_wechat:
                loginWithWechat();
                break;
            case R.id.login_qq:
                loginQQ();

                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        // initHandler must run before the receivers are registered, because both receivers post to
        // handler.
        initHandler();
        bindClickListeners();
        // 注册一个接收微信登录是否成功的广播
        IntentFilter login_success = new IntentFilter();
        login_success.addAction("wx_login_success");
        // Both receivers are registered on the application-wide LocalBroadcastManager and removed
        // again in onDestroy.
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(loginSuccessReceiver,
                login_success);
        // 注册一个接收微信登录是否失败的广播
        IntentFilter login_failed = new IntentFilter();
        login_failed.addAction("wx_login_failed");

        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(loginFailedReceiver,
                login_failed);

        // Paired with ShareSDK.stopSDK in onDestroy.
        ShareSDK.initSDK(this);
        // Overwrites the username that initViews prefilled with the saved "MOBILE" value, even
        // when that value is empty.
        String username = SPreference.getInstance().getValue("MOBILE", "");
        ((EditText) findViewById(R.id.username)).setText(username);

    }

    /**
     * ///////////////////////////////////////////////////////////////////////////
     * //                      Activity 生命周期                       //
     * ///////////////////////////////////////////////////////////////////////////
     */
    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(loginSuccessReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(loginFailedReceiver);
        ShareSDK.stopSDK(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * Opens BindMobileActivity; the View parameter lets a layout onClick attribute call it.
     */
    public void test(View v){
        startActivity(new Intent(this, BindMobileActivity.class));
    }

}
