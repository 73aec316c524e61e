package com.alvovex.treasureseeker.active;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.TextView;

import com.alvovex.treasureseeker.logic.http.account.AccountBizManager;
import com.alvovex.treasureseeker.logic.http.active.ActiveBizManager;
import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.model.http.IResultCallBack;
import com.alvovex.treasureseeker.model.http.RequsetParamsBase;
import com.alvovex.treasureseeker.model.http.account.GetSmsCodeParams;
import com.alvovex.treasureseeker.model.http.account.LoginParams;
import com.alvovex.treasureseeker.model.http.account.RegistParams;
import com.alvovex.treasureseeker.model.http.active.CreateActiveParams;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.widget.SwipyRefreshLayout;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import stubserver.GameServer;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** What the activity tests share: logging in through the app, and waiting for the server's answers. */
public final class Screens {

    private Screens() {
    }

    /** Logs in through the app's account manager, which keeps the token in the preferences. */
    static void login(String mobile, String password) throws InterruptedException {
        LoginParams params = new LoginParams();
        params.mobile = mobile;
        params.password = password;
        final AtomicReference<BaseResultParams> reply = new AtomicReference<>();
        final CountDownLatch answered = new CountDownLatch(1);
        AccountBizManager.getInstance().loginAccount(params, new IResultCallBack() {
            @Override
            public void onResultBack(BaseResultParams result) {
                reply.set(result);
                answered.countDown();
            }
        });
        assertTrue(answered.await(20, TimeUnit.SECONDS));
        assertEquals(0, reply.get().code);
    }

    /** A request of the app's own form, answered synchronously; the reply must succeed. */
    static BaseResultParams call(RequsetParamsBase params) throws InterruptedException {
        final AtomicReference<BaseResultParams> reply = new AtomicReference<>();
        final CountDownLatch answered = new CountDownLatch(1);
        ActiveBizManager.getInstance().getCommon(params, new IResultCallBack() {
            @Override
            public void onResultBack(BaseResultParams result) {
                reply.set(result);
                answered.countDown();
            }
        });
        assertTrue(answered.await(20, TimeUnit.SECONDS));
        assertEquals(reply.get().desc, 0, reply.get().code);
        return reply.get();
    }

    private static int seekers;

    /**
     * Registers a new seeker, whose lists hold only what a test gives them, and logs them in;
     * gives their user id.
     */
    static int newSeeker() throws InterruptedException {
        String mobile = String.format(Locale.US, "1390%03d%04d", (int) (System.nanoTime() % 1000), ++seekers);
        GetSmsCodeParams sms = new GetSmsCodeParams();
        sms.mobile = mobile;
        call(sms);
        RegistParams register = new RegistParams();
        register.mobile = mobile;
        register.password = "secret";
        register.smscode = GameServer.smsCode(mobile);
        call(register);
        login(mobile, "secret");
        return SPreference.getInstance().getValue("UID", 0);
    }

    /**
     * Creates activities of the logged-in seeker on the plant garden's map, as the create form sends
     * them, inviting the users given (their ids joined by commas; null for none).
     */
    public static void createActivities(String name, int count, String invited) throws InterruptedException {
        int now = (int) (System.currentTimeMillis() / 1000);
        for (int i = 1; i <= count; i++) {
            CreateActiveParams params = new CreateActiveParams();
            params.token = SPreference.getInstance().getValue("token", "");
            params.name = name + i;
            params.type = "1";
            params.mapId = 2;
            params.line = "201,202,203,204";
            params.start = now - 60;
            params.end = now + 24 * 3600;
            params.userId = invited;
            call(params);
        }
    }

    /**
     * Pulls a refresh layout by touch: down from the top of its list, or up from its end. The
     * layout starts refreshing, then tells its listener once its circle's animation ends; nothing
     * draws here, so that end is handed to it.
     */
    static void pull(SwipyRefreshLayout layout, boolean down) {
        long time = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        float y = layout.getHeight() / 2f;
        float step = (down ? 40 : -40) * layout.getResources().getDisplayMetrics().density;
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, x, y + 10 * step, 0));
        assertTrue("the pull is taken", layout.isRefreshing());
        ((Animation.AnimationListener) ReflectionHelpers.getField(layout, "mRefreshListener")).onAnimationEnd(null);
    }

    /** Starts a screen as Android does. */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The fragment of the given class that a screen shows. */
    static <T extends Fragment> T fragment(FragmentActivity screen, Class<T> type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The class name of the screen an activity opened last. */
    static String opened(Activity screen) {
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    /** The rows a list shows, laid out by its adapter. */
    static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** The text of a view of the given row, as the adapter binds it. */
    static String text(ListView list, int row, int id) {
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
