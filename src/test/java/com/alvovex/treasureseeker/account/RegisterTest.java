package com.alvovex.treasureseeker.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.Waiting;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.account.LoginActivity;
import com.alvovex.treasureseeker.ui.activity.account.Mine_RegisterActivity;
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

import java.util.concurrent.Callable;

import stubserver.GameServer;

/**
 * J4 and J5: registering with an SMS code (the new account is logged in, to chat too), and
 * resetting a forgotten password with one.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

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

    private static void type(Mine_RegisterActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Asks for the SMS code of the mobile typed and returns the code the server sent. */
    private static String requestSmsCode(Mine_RegisterActivity screen, String mobile) throws Exception {
        type(screen, R.id.mobile, mobile);
        screen.findViewById(R.id.smsbutton).performClick();
        assertFalse(screen.findViewById(R.id.smsbutton).isEnabled());
        Wait.toast("验证码已发送");
        return GameServer.smsCode(mobile);
    }

    private static JSONObject serverUser(String mobile) {
        for (JSONObject user : GameServer.records("users")) {
            if (mobile.equals(user.getString("mobile"))) {
                return user;
            }
        }
        return null;
    }

    @Test
    public void registerWithAnSmsCode() throws Exception {
        login.findViewById(R.id.regist).performClick();
        final Mine_RegisterActivity register = Wait.next(login, Mine_RegisterActivity.class);
        assertEquals("注册", ((TextView) register.findViewById(R.id.title)).getText().toString());
        // the screen fetches the app's token first (the SMS request carries it)
        Waiting.until("the app token", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !SPreference.getInstance().getValue("app_token", "").isEmpty();
            }
        });

        String code = requestSmsCode(register, "13904040401");
        type(register, R.id.smsCode, code);
        type(register, R.id.password, "treasure1");
        type(register, R.id.password_again, "treasure2");
        register.findViewById(R.id.regist).performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

        type(register, R.id.password_again, "treasure1");
        register.findViewById(R.id.regist).performClick();
        Wait.toast("注册成功");

        assertTrue(register.isFinishing());
        JSONObject user = serverUser("13904040401");
        assertNotNull(user);
        assertEquals("treasure1", user.getString("password"));
        assertEquals(user.getIntValue("userId"), SPreference.getInstance().getValue("UID", 0));
        assertEquals("13904040401", SPreference.getInstance().getValue("MOBILE", ""));

        // the new account chats at once: a message to another player goes out as its own
        MessageChatActivity chat = Robolectric.buildActivity(MessageChatActivity.class,
                new Intent().putExtra("userId", "hx1")).setup().get();
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("你好");
        chat.findViewById(R.id.btn_send).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(user.getString("hxId"), EMChatManager.getInstance().getConversation("hx1").getLastMessage().getFrom());
    }

    @Test
    public void aWrongSmsCodeIsRefused() throws Exception {
        login.findViewById(R.id.regist).performClick();
        Mine_RegisterActivity register = Wait.next(login, Mine_RegisterActivity.class);
        String code = requestSmsCode(register, "13904040402");
        type(register, R.id.smsCode, code.equals("000000") ? "000001" : "000000");
        type(register, R.id.password, "treasure1");
        type(register, R.id.password_again, "treasure1");
        register.findViewById(R.id.regist).performClick();

        Wait.toast("验证码错误");
        assertFalse(register.isFinishing());
        assertEquals(null, serverUser("13904040402"));
    }

    @Test
    public void resetAForgottenPasswordWithAnSmsCode() throws Exception {
        Wait.register("13904040403", "oldpass1");
        SPreference.getInstance().clear();

        login.findViewById(R.id.password_forget).performClick();
        Mine_RegisterActivity reset = Wait.next(login, Mine_RegisterActivity.class);
        assertEquals("忘记密码", ((TextView) reset.findViewById(R.id.title)).getText().toString());
        String code = requestSmsCode(reset, "13904040403");
        type(reset, R.id.smsCode, code);
        type(reset, R.id.password, "new12");
        type(reset, R.id.password_again, "new12");
        reset.findViewById(R.id.regist).performClick();
        assertEquals("密码至少6位", ShadowToast.getTextOfLatestToast());

        type(reset, R.id.password, "newpass1");
        type(reset, R.id.password_again, "newpass1");
        reset.findViewById(R.id.regist).performClick();
        Wait.toast("密码重置成功");

        assertTrue(reset.isFinishing());
        assertEquals("newpass1", serverUser("13904040403").getString("password"));
    }
}
