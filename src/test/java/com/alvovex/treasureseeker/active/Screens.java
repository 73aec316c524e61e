package com.alvovex.treasureseeker.active;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvovex.treasureseeker.logic.http.account.AccountBizManager;
import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.model.http.IResultCallBack;
import com.alvovex.treasureseeker.model.http.account.LoginParams;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** What the activity tests share: logging in through the app, and waiting for the server's answers. */
final class Screens {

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

    /** Runs the main looper until the condition holds; requests answer on their own threads. */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("waited in vain for " + what);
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
