/*
 * Runs LoginActivity under Robolectric against the stub game server and checks three ways in:
 * phone and password, WeChat, and QQ. Each test starts from cleared preferences and a logged-out
 * chat client, clicks the screen's buttons, and waits for the activity to finish. It then compares
 * what the app stored in SPreference and the chat client's current user with the matching user
 * record on the server. heardLogins counts the login announcements made after the click, and
 * userWithOpenId finds the server record for a third-party login.
 */
package com.alvovex.treasureseeker.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.Waiting;
import com.alvovex.treasureseeker.logic.user.UserInfoManager;
import com.alvovex.treasureseeker.storage.PersonalPreference;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.account.LoginActivity;
import com.easemob.chat.EMChatManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.GameServer;

/** Logging in with phone and password, with WeChat and with QQ. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Rebuilt before every test by openLogin, so no test sees another's screen state.
     */
    private LoginActivity login;

    @BeforeClass
    public static void startServer() {
        // Static, so one server serves the whole class; its user records persist across tests.
        GameServer.start();
    }

    @Before
    public void openLogin() {
        // Clearing stored values and logging the chat client out stops one test's login from
        // leaking into the next; the wrong-password test relies on an empty token and no chat
        // user.
        SPreference.getInstance().clear();
        EMChatManager.getInstance().logout(null);
        // setup() drives the activity through create, start and resume, so its views exist for
        // findViewById.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void waitForLogin() throws Exception {
        Waiting.until("the login screen to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Finishing is how the screen signals a successful login, so this condition stands
                // for success.
                return login.isFinishing();
            }
        });
    }

    /** The server's user that logged in with this third-party id ("type:openId"). */
    private static JSONObject userWithOpenId(String openId) {
        // Scans every server user and returns the first whose openId matches. It returns null when
        // none matches, which the callers turn into a failure with assertNotNull.
        for (JSONObject user : GameServer.records("users")) {
            if (openId.equals(user.getString("openId"))) {
                return user;
            }
        }
        return null;
    }

    /** Counts the logins that the app announces from now on. */
    private static AtomicInteger heardLogins() {
        final AtomicInteger heard = new AtomicInteger();
        // The listener is registered before the click, so only logins announced from here on are
        // counted; logouts are ignored.
        UserInfoManager.getInstance().registAccountInfoListenr(new UserInfoManager.AccountInfoChangeListener() {
            @Override
            public void onLogout() {
            }

            @Override
            public void onLogin() {
                heard.incrementAndGet();
            }
        });
        return heard;
    }

    @Test
    public void phoneAndPasswordLogIn() throws Exception {
        AtomicInteger heard = heardLogins();
        ((EditText) login.findViewById(R.id.username)).setText("13800000003");
        // With the password still empty, the click is refused locally with the empty-field toast,
        // so that assertion can follow at once without waiting.
        login.findViewById(R.id.login).performClick();
        assertEquals("用户名或密码为空", ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.password)).setText("seeker03");
        login.findViewById(R.id.login).performClick();
        waitForLogin();

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertFalse(SPreference.getInstance().getValue("token", "").isEmpty());
        // This phone belongs to the server's user 3. The chat id checked below, "hx3", is that
        // user's too.
        assertEquals(3, SPreference.getInstance().getValue("UID", 0));
        assertEquals("13800000003", SPreference.getInstance().getValue("MOBILE", ""));
        assertTrue(SPreference.getInstance().getValue("HEADICON", "").startsWith("http://"));
        assertEquals("13800000003", PersonalPreference.getInstance().getValue("last_login_username", ""));
        // Exactly one announcement: a successful login must fire onLogin once, not zero or two
        // times.
        assertEquals(1, heard.get());
        // the chat login follows, with the chat id the server gave
        assertEquals("hx3", EMChatManager.getInstance().getCurrentUser());
    }

    @Test
    public void aWrongPasswordKeepsTheScreenAndShowsWhy() throws Exception {
        ((EditText) login.findViewById(R.id.username)).setText("13800000003");
        AtomicInteger heard = heardLogins();
        ((EditText) login.findViewById(R.id.password)).setText("seeker30");
        login.findViewById(R.id.login).performClick();

        // The wrong-password answer arrives asynchronously. The checks below only mean something
        // once its toast has appeared.
        Wait.toast("密码错误");
        assertEquals("no login is announced", 0, heard.get());
        // A refused login leaves the screen open and stores no token.
        assertFalse(login.isFinishing());
        assertEquals("", SPreference.getInstance().getValue("token", ""));
        assertEquals(null, EMChatManager.getInstance().getCurrentUser());
    }

    @Test
    public void weChatLogsInAsTheWeChatUser() throws Exception {
        login.findViewById(R.id.login_wechat).performClick();
        waitForLogin();

        // The openId is read from the preference file the WeChat login left behind. This is the
        // same id the server recorded.
        String openId = RuntimeEnvironment.getApplication().getSharedPreferences("ShareSDK_Wechat", Context.MODE_PRIVATE)
                .getString("userId", null);
        // The server keys third-party users as "type:openId"; these tests use type 5 for WeChat
        // and 4 for QQ.
        JSONObject user = userWithOpenId("5:" + openId);
        assertNotNull(user);
        assertEquals(user.getIntValue("userId"), SPreference.getInstance().getValue("UID", 0));
        assertEquals(user.getString("hxId"), EMChatManager.getInstance().getCurrentUser());
    }

    @Test
    public void qqLogsInAsTheQqUserWithItsNameAndGender() throws Exception {
        login.findViewById(R.id.login_qq).performClick();
        waitForLogin();

        String openId = RuntimeEnvironment.getApplication().getSharedPreferences("tencent_YOUR_QQ_APP_ID", Context.MODE_PRIVATE)
                .getString("openid", null);
        JSONObject user = userWithOpenId("4:" + openId);
        assertNotNull(user);
        assertEquals(user.getIntValue("userId"), SPreference.getInstance().getValue("UID", 0));
        // The expected nickname is the prefix followed by the openId's last four characters. For
        // example, an openid ending "A1B2" gives "QQ用户A1B2". The substring call needs an openId at
        // least four characters long.
        assertEquals("QQ用户" + openId.substring(openId.length() - 4), user.getString("nickname"));
        assertEquals(1, user.getIntValue("gender"));
    }
}
