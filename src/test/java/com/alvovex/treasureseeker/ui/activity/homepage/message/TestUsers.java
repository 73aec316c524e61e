package com.alvovex.treasureseeker.ui.activity.homepage.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alvovex.treasureseeker.logic.http.account.AccountBizManager;
import com.alvovex.treasureseeker.logic.http.friend.FriendBizManager;
import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.logic.http.httpresult.account.RsltLoginParams;
import com.alvovex.treasureseeker.model.http.IResultCallBack;
import com.alvovex.treasureseeker.model.http.account.GetSmsCodeParams;
import com.alvovex.treasureseeker.model.http.account.LoginParams;
import com.alvovex.treasureseeker.model.http.account.RegistParams;
import com.alvovex.treasureseeker.model.http.account.ReportLocationParams;
import com.alvovex.treasureseeker.model.http.account.SetUerInfoParams;
import com.alvovex.treasureseeker.model.http.friend.AddFriendParams;
import com.alvovex.treasureseeker.model.http.friend.ApplyFriendParams;
import com.easemob.chat.EMChatManager;

import org.robolectric.Robolectric;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.GameServer;

/**
 * Users of the messages tests, registered on the server replacement through the app's own
 * account calls (so tests that change relations don't touch the seed users), and waiting for
 * the app's answers.
 */
final class TestUsers {
    private static int registered = 1;

    final int userId;
    private static final String PASSWORD = "secret9";

    final String mobile, hxId;
    String token;

    private TestUsers(int userId, String mobile, String hxId) {
        this.userId = userId;
        this.mobile = mobile;
        this.hxId = hxId;
    }

    /** A new user with this nickname, as register then edit profile make one. */
    static TestUsers register(String nickname) throws Exception {
        String mobile = String.format("1390909%04d", registered++);
        GetSmsCodeParams sms = new GetSmsCodeParams();
        sms.mobile = mobile;
        call(c -> AccountBizManager.getInstance().getSmsCode(sms, c));
        RegistParams regist = new RegistParams();
        regist.mobile = mobile;
        regist.password = PASSWORD;
        regist.smscode = GameServer.smsCode(mobile);
        RsltLoginParams reply = (RsltLoginParams) call(c -> AccountBizManager.getInstance().regist(regist, c));
        TestUsers user = new TestUsers(reply.userId, mobile, reply.hxId);
        user.token = reply.token;
        SetUerInfoParams info = new SetUerInfoParams();
        info.token = reply.token;
        info.nickname = nickname;
        call(c -> AccountBizManager.getInstance().setUserInfo(info, c));
        return user;
    }

    /** Logs in as the login screen does: the account (token kept in the preferences), then chat with the chat id. */
    TestUsers login() throws Exception {
        LoginParams params = new LoginParams();
        params.mobile = mobile;
        params.password = PASSWORD;
        token = ((RsltLoginParams) call(c -> AccountBizManager.getInstance().loginAccount(params, c))).token;
        EMChatManager.getInstance().login(hxId, hxId, null);
        return this;
    }

    /** Reports where this user is ("lng,lat"), as the map does. */
    TestUsers at(String location) throws Exception {
        ReportLocationParams params = new ReportLocationParams();
        params.token = token;
        params.location = location;
        call(c -> AccountBizManager.getInstance().getCommon(params, c));
        return this;
    }

    /** This user asks the other to be friends and the other agrees. */
    void befriend(TestUsers other) throws Exception {
        ApplyFriendParams apply = new ApplyFriendParams();
        apply.token = token;
        apply.userId = other.userId;
        call(c -> FriendBizManager.getInstance().applyFriend(apply, c));
        AddFriendParams add = new AddFriendParams();
        add.token = other.token;
        add.userId = "" + userId;
        call(c -> FriendBizManager.getInstance().addFriend(add, c));
    }

    interface Call {
        void send(IResultCallBack callBack);
    }

    /** One request, answered with code 0. */
    static BaseResultParams call(Call call) throws InterruptedException {
        final AtomicReference<BaseResultParams> result = new AtomicReference<>();
        final CountDownLatch answered = new CountDownLatch(1);
        call.send(reply -> {
            result.set(reply);
            answered.countDown();
        });
        assertTrue(answered.await(20, TimeUnit.SECONDS));
        assertEquals(result.get().desc, 0, result.get().code);
        return result.get();
    }

    /** Opens a screen as Android starts it. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen the activity started last, which must be of this class. */
    static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The text of a view in a row of a list. */
    static String text(ListView listView, int row, int id) {
        return ((TextView) listView.getAdapter().getView(row, null, listView).findViewById(id)).getText().toString();
    }
}
