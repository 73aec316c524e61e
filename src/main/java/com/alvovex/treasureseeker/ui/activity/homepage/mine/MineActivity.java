/*
 * Personal-center screen. It shows the signed-in user's avatar, nickname, gender and score, a
 * badge with the unread invite count, and entries that open other screens. Lifecycle and login
 * callbacks post codes to a main-thread Handler, which either repaints from the cached user held
 * by UserInfoManager (100, 103), refetches the profile (102) or redraws the badge (104).
 * loadUserInfo paints the cache at once, then asks the server and repaints after storing the
 * reply. The stored token decides whether the entries are shown and whether profile taps lead to
 * login or to the editor.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.logic.http.account.AccountBizManager;
import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.logic.http.httpresult.account.RsltGetUserInfoParams;
import com.alvovex.treasureseeker.logic.image.ImageCache;
import com.alvovex.treasureseeker.logic.invite.InviteManager;
import com.alvovex.treasureseeker.logic.user.UserInfoManager;
import com.alvovex.treasureseeker.model.UserInfo;
import com.alvovex.treasureseeker.model.http.IResultCallBack;
import com.alvovex.treasureseeker.model.http.account.GetMyInfoParams;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.BaseActivity;
import com.alvovex.treasureseeker.ui.activity.account.LoginActivity;
import com.alvovex.treasureseeker.ui.activity.account.Mine_EditUserInfoActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.mine.myteams.MyTeamsActivity;
import com.alvovex.treasureseeker.ui.activity.setting.Mine_SettingActivity;
import com.alvovex.treasureseeker.ui.widget.CommonItem;
import com.alvovex.treasureseeker.ui.zxing.activity.Mine_CaptureActivity;
import com.alvovex.treasureseeker.util.LogUtil;

/**
 * 个人中心Activity
 */
@SuppressLint("NewApi")
public class MineActivity extends BaseActivity implements View.OnClickListener,
        InviteManager.InviteRefreshListener {

    /**
     * Found once in findViews and then written only from the Handler or from UI-thread lifecycle
     * methods.
     */
    private ImageView avatarImage;
    private TextView nicknameView;
    private ImageView genderIcon;
    private TextView unreadNumberView;
    private CommonItem mineCoinItem;

    /**
     * Created in createHandler with the no-argument constructor, so it is bound to the looper of
     * the thread running onCreate. The network callbacks reach the views only by posting codes to
     * it.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler;
    /**
     * Set by onLogin so that the next onResume repaints the user from the cache one more time; it
     * is then cleared.
     */
    private boolean loginPending = false;

    private void createHandler() {
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Codes 100 and 103 share one branch, and both repaint from whatever user the
                // cache holds. After a logout (103), a null user gives the default avatar and the
                // login prompt.
                switch (msg.what) {
                    case 100:
                    case 103:
                        UserInfo info = UserInfoManager.getInstance().getUser();
                        if (info != null) {

                            ImageCache.getInstance(MineActivity.this).displayImage(avatarImage, info.headIcon,
                                    true);

                            nicknameView.setText(info.nickname);
                            // With a score of 30 the item reads "剩余:30".
                            mineCoinItem.setRightText("剩余:" + info.score);

                            // Any gender value other than the two known constants hides the icon.
                            if (info.gender == UserInfo.GENDER_FEMALE) {
                                genderIcon.setImageResource(R.drawable.female);
                                genderIcon.setVisibility(View.VISIBLE);
                            } else if (info.gender == UserInfo.GENDER_MALE) {
                                genderIcon.setImageResource(R.drawable.male);
                                genderIcon.setVisibility(View.VISIBLE);
                            } else {
                                genderIcon.setVisibility(View.GONE);
                            }
                        } else {
                            avatarImage.setImageResource(R.drawable.default_avatar);
                            nicknameView.setText(R.string.login_propmt);
                            genderIcon.setVisibility(View.GONE);
                            LogUtil.i("MineActivity", "userInfo not exit");
                        }
                        break;
                    // 102 refetches the profile, and that fetch posts 100 once the reply is
                    // stored.
                    case 102:
                        loadUserInfo();
                        break;
                    // Lets onRefresh redraw the badge through the Handler instead of touching the
                    // view directly.
                    case 104:
                        refreshUnreadBadge();
                }
            }
        };
    }

    /**
     * Shows or hides the seven entries listed here. The avatar, scan and setting rows are not
     * touched by this method.
     */
    private void setEntriesVisibility(int visiable) {
        findViewById(R.id.my_team_layout).setVisibility(visiable);
        findViewById(R.id.history_layout).setVisibility(visiable);
        findViewById(R.id.active_layout).setVisibility(visiable);
        findViewById(R.id.invite_layout).setVisibility(visiable);
        findViewById(R.id.mine_coin).setVisibility(visiable);
        findViewById(R.id.mall_layout).setVisibility(visiable);
        findViewById(R.id.modified_info_layout).setVisibility(visiable);
    }

    private void findViews() {
        avatarImage = (ImageView) findViewById(R.id.avatar);
        nicknameView = (TextView) findViewById(R.id.username);
        genderIcon = (ImageView) findViewById(R.id.gender);
        unreadNumberView = (TextView) findViewById(R.id.unread_number);
        mineCoinItem = (CommonItem) findViewById(R.id.mine_coin);
    }

    /**
     * 刷新邀请列表红点
     */
    private void refreshUnreadBadge() {
        // 账户邀请列表数目不大于99时显示未读数目，超过时显示99+
        int unreadNumber = SPreference.getInstance().getValue(
                "invite_unread_number", 0);
        // The count comes from preferences and defaults to 0. Zero or a negative value hides the
        // badge, 42 shows "42", and 150 shows "99+".
        if (unreadNumber > 0) {
            unreadNumberView.setVisibility(View.VISIBLE);
            if (unreadNumber < 100) {
                unreadNumberView.setText(unreadNumber + "");
            } else {
                unreadNumberView.setText("99+");
            }
        } else {
            unreadNumberView.setVisibility(View.GONE);
        }
    }

    /**
     * Every listed row routes to onClick, which dispatches on the view id.
     */
    private void setClickListeners() {
        findViewById(R.id.avatar_layout).setOnClickListener(this);
        findViewById(R.id.my_team_layout).setOnClickListener(this);
        findViewById(R.id.history_layout).setOnClickListener(this);
        findViewById(R.id.active_layout).setOnClickListener(this);
        findViewById(R.id.invite_layout).setOnClickListener(this);
        findViewById(R.id.scan_layout).setOnClickListener(this);
        findViewById(R.id.mall_layout).setOnClickListener(this);
        findViewById(R.id.modified_info_layout).setOnClickListener(this);
        findViewById(R.id.setting_layout).setOnClickListener(this);
    }

    /**
     * Does nothing without a stored token, so the entries keep whatever visibility they already
     * had. With a token it shows the entries, paints the cached user at once through code 100, and
     * then fetches the profile.
     */
    private void loadUserInfo() {
        String token = SPreference.getInstance().getValue("token", "");
        if (!TextUtils.isEmpty(token)) {
            setEntriesVisibility(View.VISIBLE);
            // Painting the cache before the request returns keeps the header filled while the
            // network call runs.
            handler.sendEmptyMessage(100);

            GetMyInfoParams param = new GetMyInfoParams();
            param.token = SPreference.getInstance().getValue("token",
                    "");

            AccountBizManager.getInstance().getCommon(param,
                    new IResultCallBack() {
                        public void onResultBack(BaseResultParams result) {
                            // Only code 0 counts as success. The nickname and avatar are also
                            // written to preferences under their own keys.
                            if (result != null && result.code == 0) {
                                RsltGetUserInfoParams rsltUserInfo = (RsltGetUserInfoParams) result;
                                SPreference.getInstance().setValue("NICKNAME",
                                        rsltUserInfo.nickname);
                                SPreference.getInstance().setValue("HEADICON",
                                        rsltUserInfo.headIcon);
                                UserInfo info = UserInfoManager.getInstance()
                                        .getUser();
                                // With no cached user yet, a fresh UserInfo is filled from the
                                // reply and stored by addOrUpdate.
                                if (info == null) {
                                    info = new UserInfo();
                                }
                                info.setValue(rsltUserInfo);
                                UserInfoManager.getInstance().addOrUpdate(info);
                                // The repaint is posted so the views are updated on the Handler's
                                // thread, whatever thread runs this callback.
                                handler.sendEmptyMessage(100);
                            } else {
                                // On a null result or a nonzero code, 101 is posted, and the
                                // cached data painted earlier stays on screen.
                                handler.sendEmptyMessage(101);
                            }
                        }
                    }, RsltGetUserInfoParams.class);
        }
    }

    /**
     * Static flags shared by every instance. onResume consumes quit by clearing it, setting
     * quitByUser and hiding the entries.
     */
    public static boolean quit = false;
    public static boolean quitByUser = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 10001 marks a return from the profile editor. On RESULT_OK the header
        // repaints from the cache without a new request.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10001:
                    handler.sendEmptyMessage(100);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onClick(View v) {
        // The token is read on each tap, so a login or logout done in another screen is seen at
        // once.
        String token = SPreference.getInstance().getValue("token", "");
        switch (v.getId()) {
            // The avatar row and the edit-info row behave the same way: without a token they open
            // login, otherwise they open the editor for a result under 10001.
            case R.id.avatar_layout:
                if (TextUtils.isEmpty(token)) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    startActivityForResult(new Intent(this, Mine_EditUserInfoActivity.class),
                            10001);
                }
                break;
            // These entries open their screens without any token check in this method.
            case R.id.my_team_layout:
                startActivity(new Intent(this, MyTeamsActivity.class));
                break;
            case R.id.history_layout:
                startActivity(new Intent(this, Mine_ActiveRecordActivity.class));
                break;
            case R.id.active_layout:
                startActivity(new Intent(this, Mine_MyActiveActivity.class));
                break;
            case R.id.invite_layout:
                startActivity(new Intent(this, Mine_InviteActivity.class));
                break;
            case R.id.scan_layout:
                startActivity(new Intent(this, Mine_CaptureActivity.class));
                break;
            case R.id.mall_layout:
                startActivity(new Intent(this, Mine_MallActivity.class));
                break;
            case R.id.modified_info_layout:
                if (TextUtils.isEmpty(token)) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    startActivityForResult(new Intent(this, Mine_EditUserInfoActivity.class),
                            10001);
                }
                break;
            case R.id.setting_layout:
                startActivity(new Intent(this, Mine_SettingActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);

        LogUtil.e("MineActivity create");

        // Order matters here: the views and the Handler must exist before loadUserInfo and
        // refreshUnreadBadge, which write the views and post to the Handler.
        findViews();
        createHandler();
        setClickListeners();

        loadUserInfo();
        refreshUnreadBadge();

        // Paired with the removal in onDestroy so the manager stops calling this screen once it is
        // destroyed.
        InviteManager.getInstance().registInviteRefreshListenr(this);
    }

    @Override
    protected void onDestroy() {
        InviteManager.getInstance().unRegistInviteRefreshListenr(this);
        super.onDestroy();
    }

    @Override
    public void onLogin() {
        super.onLogin();
        // Posts a refetch, and loginPending makes the next onResume repaint once more.
        handler.sendEmptyMessage(102);
        loginPending = true;
    }

    @Override
    public void onLogout() {
        super.onLogout();
        handler.sendEmptyMessage(103);
    }

    @Override
    public void onRefresh() {
        handler.sendEmptyMessage(104);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the screen, so the profile and badge refresh each time, not only
        // at creation.
        loadUserInfo();
        refreshUnreadBadge();
        if (loginPending) {
            loginPending = false;
            handler.sendEmptyMessage(100);
        }

        // Checked after loadUserInfo, so hiding the entries wins over the VISIBLE that
        // loadUserInfo sets while a token is still stored.
        if (quit) {
            quit = false;
            quitByUser = true;

            setEntriesVisibility(View.GONE);
        }
    }

}
