package com.alvovex.treasureseeker.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.Waiting;
import com.alvovex.treasureseeker.logic.http.account.AccountBizManager;
import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.model.http.IResultCallBack;
import com.alvovex.treasureseeker.logic.http.httpresult.account.RsltGetUserInfoParams;
import com.alvovex.treasureseeker.logic.user.UserInfoManager;
import com.alvovex.treasureseeker.model.UserInfo;
import com.alvovex.treasureseeker.model.http.account.GetMyInfoParams;
import com.alvovex.treasureseeker.model.http.account.GetSmsCodeParams;
import com.alvovex.treasureseeker.model.http.account.RegistParams;
import com.alvovex.treasureseeker.storage.SPreference;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.GameServer;

/** What the account tests share: waiting for the old stack's answers, and a user of their own. */
final class Wait {

    private Wait() {
    }

    /** Waits for a toast with this text. */
    static void toast(final String text) throws Exception {
        Waiting.until("the toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** The activity the given one started, created from the intent it sent. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Types the text into the screen's field. */
    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Asks for the SMS code of the mobile typed and returns the code the server sent. */
    static String requestSmsCode(Activity screen, String mobile) throws Exception {
        type(screen, R.id.mobile, mobile);
        screen.findViewById(R.id.smsbutton).performClick();
        assertFalse(screen.findViewById(R.id.smsbutton).isEnabled());
        toast("验证码已发送");
        return GameServer.smsCode(mobile);
    }

    /** Registers a user through the app's own requests (which keeps it logged in); its token. */
    static String register(String mobile, String password) throws Exception {
        GetSmsCodeParams sms = new GetSmsCodeParams();
        sms.mobile = mobile;
        assertEquals(0, call(sms, null).code);
        RegistParams params = new RegistParams();
        params.mobile = mobile;
        params.password = password;
        params.smscode = GameServer.smsCode(mobile);
        assertEquals(0, call(null, params).code);
        return SPreference.getInstance().getValue("token", "");
    }

    /**
     * Keeps the logged-in user's profile from the server in the app's user table, as the personal
     * centre does when it opens.
     */
    static void keepMyInfo() throws Exception {
        GetMyInfoParams params = new GetMyInfoParams();
        params.token = SPreference.getInstance().getValue("token", "");
        final AtomicReference<BaseResultParams> reply = new AtomicReference<>();
        AccountBizManager.getInstance().getCommon(params, new IResultCallBack() {
            @Override
            public void onResultBack(BaseResultParams result) {
                reply.set(result);
            }
        }, RsltGetUserInfoParams.class);
        Waiting.until("my profile", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reply.get() != null;
            }
        });
        UserInfo info = new UserInfo();
        info.setValue((RsltGetUserInfoParams) reply.get());
        UserInfoManager.getInstance().addOrUpdate(info);
    }

    private static BaseResultParams call(GetSmsCodeParams sms, RegistParams regist) throws Exception {
        final AtomicReference<BaseResultParams> reply = new AtomicReference<>();
        IResultCallBack callBack = new IResultCallBack() {
            @Override
            public void onResultBack(BaseResultParams params) {
                reply.set(params);
            }
        };
        if (sms != null) {
            AccountBizManager.getInstance().getSmsCode(sms, callBack);
        } else {
            AccountBizManager.getInstance().regist(regist, callBack);
        }
        Waiting.until("the server's answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reply.get() != null;
            }
        });
        return reply.get();
    }
}
