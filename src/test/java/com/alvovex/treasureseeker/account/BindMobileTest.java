/*
 * Exercises binding a mobile from the login screen to the account of an earlier login_wechat
 * sign-in, then logging in with that mobile. The test signs in through the login_wechat button and
 * keeps the UID, then logs out from settings. It binds a mobile with an SMS code and checks that
 * login fails before a password exists. Finally it sets a password through the forgotten-password
 * screen and logs in again as the same UID.
 */
package com.alvovex.treasureseeker.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alvovex.treasureseeker.Home;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.Waiting;
import com.alvovex.treasureseeker.logic.user.UserInfoManager;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.account.LoginActivity;
import com.alvovex.treasureseeker.ui.activity.account.Mine_RegisterActivity;
import com.alvovex.treasureseeker.ui.activity.account.bindmobile.BindMobileActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.Launcher;
import com.alvovex.treasureseeker.ui.activity.homepage.mine.MineActivity;
import com.alvovex.treasureseeker.ui.activity.setting.Mine_SettingActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubserver.GameServer;

/**
 * The login screen's bind button, shown while nobody is signed in, binds a mobile to the
 * account of this install's last WeChat sign-in; once 忘记密码 has set its password, it logs in.
 */
@RunWith(RobolectricTestRunner.class)
public class BindMobileTest {

    @BeforeClass
    public static void startServer() {
        GameServer.start();
    }

    /** Waits for the screen to close and for the signed-in user's token to be (or stay) stored. */
    private static void waitUntilClosed(final Activity screen, final boolean signedIn) {
        // signedIn decides which token state ends the wait: true needs a non-empty stored token,
        // false an empty one, and in both cases the screen must be finishing. For example,
        // waitUntilClosed(settings, false) ends once settings finishes and the token is "".
        Waiting.until("the screen to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing() && signedIn != SPreference.getInstance().getValue("token", "").isEmpty();
            }
        });
    }

    @Test
    public void bindAMobileToTheLastWeChatSignInThenLogInWithIt() throws Exception {
        UserInfoManager.getInstance().logoutAccount(true);
        Launcher home = Home.start().get();
        home.findViewById(R.id.launcher_mine).performClick();
        MineActivity mine = Wait.next(home, MineActivity.class);
        mine.findViewById(R.id.avatar_layout).performClick();
        LoginActivity weChat = Wait.next(mine, LoginActivity.class);
        weChat.findViewById(R.id.login_wechat).performClick();
        waitUntilClosed(weChat, true);
        int userId = SPreference.getInstance().getValue("UID", 0);

        mine.findViewById(R.id.setting_layout).performClick();
        Mine_SettingActivity settings = Wait.next(mine, Mine_SettingActivity.class);
        settings.findViewById(R.id.logout).performClick();
        // button1 is the dialog's positive button, which confirms the logout.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitUntilClosed(settings, false);

        mine.findViewById(R.id.avatar_layout).performClick();
        LoginActivity login = Wait.next(mine, LoginActivity.class);
        login.findViewById(R.id.bind_mobile).performClick();
        BindMobileActivity bind = Wait.next(login, BindMobileActivity.class);
        // The code returned by Wait.requestSmsCode for this mobile is typed into the smsCode field
        // before submitting.
        Wait.type(bind, R.id.smsCode, Wait.requestSmsCode(bind, "13904040411"));
        bind.findViewById(R.id.submit).performClick();
        Wait.toast("手机号已绑定");
        assertTrue(bind.isFinishing());
        // The binding is checked on the stub server: the user record of the UID from the earlier
        // sign-in now carries the mobile.
        assertEquals("13904040411", GameServer.record("users", userId).getString("mobile"));

        // the account has no password yet
        Wait.type(login, R.id.username, "13904040411");
        Wait.type(login, R.id.password, "seeker11");
        login.findViewById(R.id.login).performClick();
        Wait.toast("密码错误");

        // The same login screen is used again after the reset, so its username and password fields
        // still hold the values typed above.
        login.findViewById(R.id.password_forget).performClick();
        Mine_RegisterActivity reset = Wait.next(login, Mine_RegisterActivity.class);
        Wait.type(reset, R.id.smsCode, Wait.requestSmsCode(reset, "13904040411"));
        Wait.type(reset, R.id.password, "seeker11");
        Wait.type(reset, R.id.password_again, "seeker11");
        reset.findViewById(R.id.regist).performClick();
        Wait.toast("密码重置成功");

        login.findViewById(R.id.login).performClick();
        waitUntilClosed(login, true);
        // The same UID as the earlier sign-in shows that the login reached the bound account
        // rather than a new one.
        assertEquals(userId, SPreference.getInstance().getValue("UID", 0));
    }
}
