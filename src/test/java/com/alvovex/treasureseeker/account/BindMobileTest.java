package com.alvovex.treasureseeker.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.Waiting;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.account.LoginActivity;
import com.alvovex.treasureseeker.ui.activity.account.bindmobile.BindMobileActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.GameServer;

/** J6: binding a mobile to an account that logged in with WeChat, from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class BindMobileTest {

    @BeforeClass
    public static void startServer() {
        GameServer.start();
    }

    @Test
    public void bindAMobileWithItsSmsCode() throws Exception {
        SPreference.getInstance().clear();
        final LoginActivity weChat = Robolectric.buildActivity(LoginActivity.class).setup().get();
        weChat.findViewById(R.id.login_wechat).performClick();
        Waiting.until("the WeChat login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return weChat.isFinishing();
            }
        });
        int userId = SPreference.getInstance().getValue("UID", 0);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.bind_mobile).performClick();
        BindMobileActivity bind = Wait.next(login, BindMobileActivity.class);
        bind.findViewById(R.id.smsbutton).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

        ((EditText) bind.findViewById(R.id.mobile)).setText("13904040411");
        bind.findViewById(R.id.smsbutton).performClick();
        Wait.toast("验证码已发送");
        ((EditText) bind.findViewById(R.id.smsCode)).setText(GameServer.smsCode("13904040411"));
        bind.findViewById(R.id.submit).performClick();
        Wait.toast("手机号已绑定");

        assertTrue(bind.isFinishing());
        assertEquals("13904040411", SPreference.getInstance().getValue("MOBILE", ""));
        assertEquals("13904040411", GameServer.record("users", userId).getString("mobile"));
    }
}
