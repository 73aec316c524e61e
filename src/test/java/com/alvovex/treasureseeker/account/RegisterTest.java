/*
 * Drives the registration and password-reset screens under Robolectric against the stub game
 * server, reading each SMS code back from the server. The registration test first opens the
 * discover feed and waits for its 20-item first page. It then registers through the screen and
 * checks the account on the server and in SPreference. Next it checks that the feed reloads once
 * for the new login, and that a chat message goes out from the new chat id. The other tests check
 * that a wrong code creates no account and that a reset replaces the stored password.
 */
package com.alvovex.treasureseeker.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alvovex.treasureseeker.Home;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.Waiting;
import com.alvovex.treasureseeker.information.InformationActivity;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.account.LoginActivity;
import com.alvovex.treasureseeker.ui.activity.account.Mine_RegisterActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.Launcher;
import com.alvovex.treasureseeker.ui.activity.homepage.message.MessageChatActivity;
import com.easemob.chat.EMChatManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import stubserver.GameServer;

/**
 * Registering with an SMS code (the new account is logged in, to chat too, and the
 * open discover feed reloads for it once), and resetting a forgotten password with one.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * Fresh for every test, built by openLogin after preferences and chat login are cleared.
     */
    private LoginActivity login;

    @BeforeClass
    public static void startServer() {
        GameServer.start();
    }

    @Before
    public void openLogin() {
        SPreference.getInstance().clear();
        EMChatManager.getInstance().logout(null);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Finds the server record for a mobile, or null if none exists. The wrong-code test uses null
     * to prove no account was created.
     */
    private static JSONObject serverUser(String mobile) {
        for (JSONObject user : GameServer.records("users")) {
            if (mobile.equals(user.getString("mobile"))) {
                return user;
            }
        }
        return null;
    }

    /** The discover feed, opened from the home screen's 发现, with its first page shown. */
    private static RecyclerView openFeed() {
        Launcher home = Home.start().get();
        home.findViewById(R.id.launcher_discover).performClick();
        // Wait.next checks that the click started the feed screen, then builds it from the intent
        // sent.
        InformationActivity feed = Wait.next(home, InformationActivity.class);
        final RecyclerView list = feed.findViewById(R.id.rv_discover_list);
        Waiting.until("the feed's first page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Twenty items is the full first page; anything less means the page has not
                // arrived yet.
                return list.getAdapter().getItemCount() == 20;
            }
        });
        return list;
    }

    @Test
    public void registerWithAnSmsCode() throws Exception {
        final RecyclerView feed = openFeed();
        login.findViewById(R.id.regist).performClick();
        final Mine_RegisterActivity register = Wait.next(login, Mine_RegisterActivity.class);
        // The same activity serves both registration and reset, and its title shows which mode it
        // was opened in.
        assertEquals("注册", ((TextView) register.findViewById(R.id.title)).getText().toString());
        // the screen fetches the app's token first (the SMS request carries it)
        Waiting.until("the app token", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The SMS request carries the app token, so asking for a code before it is stored
                // would send none.
                return !SPreference.getInstance().getValue("app_token", "").isEmpty();
            }
        });

        // Waits for the code-sent toast, then returns the code the server issued for this mobile.
        String code = Wait.requestSmsCode(register, "13904040401");
        Wait.type(register, R.id.smsCode, code);
        Wait.type(register, R.id.password, "treasure1");
        Wait.type(register, R.id.password_again, "treasure2");
        register.findViewById(R.id.regist).performClick();
        // The mismatch is caught locally, so the toast is already there after the click.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

        Wait.type(register, R.id.password_again, "treasure1");
        register.findViewById(R.id.regist).performClick();
        // Success is reported asynchronously, so the checks below wait for its toast.
        Wait.toast("注册成功");

        assertTrue(register.isFinishing());
        JSONObject user = serverUser("13904040401");
        assertNotNull(user);
        // The server record must hold the password typed on the screen.
        assertEquals("treasure1", user.getString("password"));
        assertEquals(user.getIntValue("userId"), SPreference.getInstance().getValue("UID", 0));
        assertEquals("13904040401", SPreference.getInstance().getValue("MOBILE", ""));
        // the open feed reloads its first page for the login, once (the new stack's requests)
        final Dispatcher requests = ((OkHttpClient) ReflectionHelpers.getStaticField(
                Class.forName("com.alvovex.http.common.HTTPCreator$OKHTTPClientHolder"), "OK_HTTP_CLIENT")).dispatcher();
        // The reload is taken as finished when the HTTP client has no running or queued calls and
        // the list is not empty. The reflection above reaches that client's dispatcher.
        Waiting.until("the feed's reload", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return requests.runningCallsCount() + requests.queuedCallsCount() == 0 && feed.getAdapter().getItemCount() > 0;
            }
        });
        // Exactly 20 items: the login reloaded the first page once rather than adding a second
        // page to it.
        assertEquals(20, feed.getAdapter().getItemCount());

        // the new account chats at once: a message to another player goes out as its own
        MessageChatActivity chat = Robolectric.buildActivity(MessageChatActivity.class,
                new Intent().putExtra("userId", "hx1")).setup().get();
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("你好");
        chat.findViewById(R.id.btn_send).performClick();
        // Runs the work the send click posted to the main thread before the checks.
        ShadowLooper.idleMainLooper();
        // The latest toast is still the registration one, so sending raised no toast of its own.
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // The message in the conversation with hx1 is from the new user's chat id, so the chat
        // client logged in as it.
        assertEquals(user.getString("hxId"), EMChatManager.getInstance().getConversation("hx1").getLastMessage().getFrom());
    }

    @Test
    public void aWrongSmsCodeIsRefused() throws Exception {
        login.findViewById(R.id.regist).performClick();
        Mine_RegisterActivity register = Wait.next(login, Mine_RegisterActivity.class);
        String code = Wait.requestSmsCode(register, "13904040402");
        // Picks a code sure to differ from the real one: 000001 if the server sent 000000,
        // otherwise 000000.
        Wait.type(register, R.id.smsCode, code.equals("000000") ? "000001" : "000000");
        Wait.type(register, R.id.password, "treasure1");
        Wait.type(register, R.id.password_again, "treasure1");
        register.findViewById(R.id.regist).performClick();

        Wait.toast("验证码错误");
        assertFalse(register.isFinishing());
        // No record for this mobile, so the refused code created no account.
        assertEquals(null, serverUser("13904040402"));
    }

    @Test
    public void resetAForgottenPasswordWithAnSmsCode() throws Exception {
        // Wait.register creates the account and logs it in. Clearing the preferences next makes
        // the reset start logged out.
        Wait.register("13904040403", "oldpass1");
        SPreference.getInstance().clear();

        login.findViewById(R.id.password_forget).performClick();
        Mine_RegisterActivity reset = Wait.next(login, Mine_RegisterActivity.class);
        assertEquals("忘记密码", ((TextView) reset.findViewById(R.id.title)).getText().toString());
        String code = Wait.requestSmsCode(reset, "13904040403");
        Wait.type(reset, R.id.smsCode, code);
        Wait.type(reset, R.id.password, "new12");
        Wait.type(reset, R.id.password_again, "new12");
        reset.findViewById(R.id.regist).performClick();
        // The five-character password "new12" is refused locally for being under six characters.
        assertEquals("密码至少6位", ShadowToast.getTextOfLatestToast());

        Wait.type(reset, R.id.password, "newpass1");
        Wait.type(reset, R.id.password_again, "newpass1");
        reset.findViewById(R.id.regist).performClick();
        Wait.toast("密码重置成功");

        assertTrue(reset.isFinishing());
        // The server record now holds the new password in place of "oldpass1".
        assertEquals("newpass1", serverUser("13904040403").getString("password"));
    }
}
