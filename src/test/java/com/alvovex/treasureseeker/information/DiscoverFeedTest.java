/*
 * Tests the discover feed against the stub GameServer and also provides the static helpers that
 * DiscoverDetailTest imports. openFeed taps the Launcher's discover button, checks that the
 * started intent names InformationActivity, builds that activity from it and waits for the first
 * 20 rows. row and text read laid-out rows, waitUntil idles the main looper until a condition
 * holds, and login waits on a latch for the account request's answer. The tests check each row's
 * layout by its picture count, the second page appended after pullUpAtTheEnd, and praise being
 * added and taken back both on the server and in the row.
 */
package com.alvovex.treasureseeker.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alvovex.treasureseeker.Home;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.logic.http.account.AccountBizManager;
import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.model.http.IResultCallBack;
import com.alvovex.treasureseeker.model.http.account.LoginParams;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.homepage.Launcher;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.GameServer;

/**
 * The discover feed, reached from the Launcher's "发现": the server's posts laid out by
 * their pictures, the next page on a pull at the end, praise.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverFeedTest {

    @BeforeClass
    public static void startServer() {
        GameServer.start();
    }

    /** Idles the main looper (where the new stack calls back) until the condition holds. */
    static void waitUntil(String what, Condition condition) throws Exception {
        // The loop runs at most 200 rounds, each idling the looper for 50 ms and then sleeping 50
        // ms, so a condition gets about 10 seconds of wall time before failing.
        for (int i = 0; i < 200 && !condition.holds(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        // The condition is checked once more, so one that first holds in the last round still
        // passes; otherwise the failure message is `what`.
        assertTrue(what, condition.holds());
    }

    /**
     * It has a single method, so the tests pass it as a lambda.
     */
    interface Condition {
        boolean holds();
    }

    /** Logs in through the app's own login request (the old stack answers on its own thread). */
    static void login(String mobile, String password) throws Exception {
        LoginParams params = new LoginParams();
        params.mobile = mobile;
        params.password = password;
        // The callback arrives on another thread, so a latch of one waits for it instead of idling
        // the looper.
        final CountDownLatch answered = new CountDownLatch(1);
        AccountBizManager.getInstance().loginAccount(params, new IResultCallBack() {
            @Override
            public void onResultBack(BaseResultParams reply) {
                // The count drops on any reply, so login only proves that an answer came within 20
                // seconds, not that it succeeded.
                answered.countDown();
            }
        });
        assertTrue(answered.await(20, TimeUnit.SECONDS));
    }

    /** Launcher, "发现": the feed with its first page shown. */
    static InformationActivity openFeed() throws Exception {
        Launcher launcher = Home.start().get();
        launcher.findViewById(R.id.launcher_discover).performClick();
        // getNextStartedActivity takes the intent off the queue, so each launch is read exactly
        // once.
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(InformationActivity.class.getName(), started.getComponent().getClassName());
        InformationActivity feed = Robolectric.buildActivity(InformationActivity.class, started).setup().get();
        final RecyclerView list = feed.findViewById(R.id.rv_discover_list);
        // A first page is 20 posts; checks of later pages count from here.
        waitUntil("the first page is shown", () -> list.getAdapter().getItemCount() == 20);
        return feed;
    }

    /** The row at a position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        // The scroll and the idle must both come first: findViewHolderForAdapterPosition finds
        // only laid-out rows, and a null there fails on itemView.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * A finger pulling the list up at its end. Robolectric plays view animations without the
     * view's onAnimationEnd, which the refresh spinner waits for before it reports the pull; a
     * device calls it when the spinner's animation is drawn to its end, so it is called here.
     */
    static void pullUpAtTheEnd(InformationActivity feed) throws Exception {
        RecyclerView list = feed.findViewById(R.id.rv_discover_list);
        // 100000 px is more than the list can scroll, so it ends at its last row.
        list.scrollBy(0, 100000);
        ShadowLooper.idleMainLooper();
        ViewGroup refresh = feed.findViewById(R.id.srf_refresh);
        long t = android.os.SystemClock.uptimeMillis();
        // The drag starts at y 400, then ten moves 10 ms apart each rise 40 px, reaching y 0 at
        // t+100 before the finger lifts at t+110, a 400 px pull upward.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 400, 0));
        for (int k = 1; k <= 10; k++) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, MotionEvent.ACTION_MOVE, 160, 400 - 40 * k, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 160, 0, 0));
        // The spinner is whichever of the first two children is not the list.
        View spinner = refresh.getChildAt(0) == list ? refresh.getChildAt(1) : refresh.getChildAt(0);
        // onAnimationEnd is protected in View, so it is called by reflection with access opened.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        animationEnd.invoke(spinner);
    }

    @Test
    public void showsThePostsLaidOutByTheirPicturesAndAppendsTheNextPage() throws Exception {
        InformationActivity feed = openFeed();
        final RecyclerView list = feed.findViewById(R.id.rv_discover_list);

        // newest first: posts 1 to 20 of the seed
        View wide = row(list, 0);
        assertEquals("小红", text(wide, R.id.tv_nickname));
        assertEquals("今天在西湖找到了第一个宝藏点！", text(wide, R.id.tv_contents));
        // The time labels carry two leading spaces.
        assertEquals("  3小时前", text(wide, R.id.tv_clock));
        final ImageView widePicture = wide.findViewById(R.id.iv_first);
        assertTrue(widePicture.getWidth() > widePicture.getHeight());
        waitUntil("the picture is loaded", () -> widePicture.getDrawable() != null);

        // Rows 1 to 6 check one layout per picture count: three, none, one tall, two, four, and a
        // grid of six.
        View three = row(list, 1);
        assertNotNull(three.findViewById(R.id.iv_third));
        assertNull(three.findViewById(R.id.iv_fourth));
        View textOnly = row(list, 2);
        assertEquals("有人组队参加积分挑战赛吗？", text(textOnly, R.id.tv_contents));
        assertNull(textOnly.findViewById(R.id.iv_first));
        ImageView tall = row(list, 3).findViewById(R.id.iv_first);
        assertTrue(tall.getHeight() > tall.getWidth());
        View two = row(list, 4);
        assertNotNull(two.findViewById(R.id.iv_second));
        assertNull(two.findViewById(R.id.iv_third));
        assertNotNull(row(list, 5).findViewById(R.id.iv_fourth));
        GridView grid = row(list, 6).findViewById(R.id.gv_pictures);
        assertEquals(6, grid.getAdapter().getCount());
        assertEquals("  9天前", text(row(list, 19), R.id.tv_clock));

        pullUpAtTheEnd(feed);
        // The second page adds two posts, giving 22 rows. Row 0 is unchanged, so the page is
        // appended rather than replacing the list.
        waitUntil("the second page is appended", () -> list.getAdapter().getItemCount() == 22);
        assertEquals("今天在西湖找到了第一个宝藏点！", text(row(list, 0), R.id.tv_contents));
        assertEquals("终点的风景最好。", text(row(list, 21), R.id.tv_contents));
    }

    @Test
    public void praisingAPostChangesItsCountOnTheServer() throws Exception {
        login("13800000001", "seeker01");
        InformationActivity feed = openFeed();
        RecyclerView list = feed.findViewById(R.id.rv_discover_list);
        // post 4: nobody but this test praises it
        final int before = GameServer.record("posts", 4).getJSONArray("praise").size();
        final TextView praise = row(list, 3).findViewById(R.id.tv_thumb_up);
        // The button's text is a space followed by the count.
        assertEquals(" " + before, praise.getText().toString());
        assertTrue(!praise.isSelected());

        praise.performClick();
        waitUntil("the server counts the praise", () -> praisesOf(4) == before + 1);
        // The stored praise list must hold 1, the id the check expects for the user logged in
        // above.
        assertTrue(GameServer.record("posts", 4).getJSONArray("praise").contains(1));
        waitUntil("the row shows it", () -> (" " + (before + 1)).equals(praise.getText().toString()));
        assertTrue(praise.isSelected());

        praise.performClick();
        // The second click toggles the praise off, bringing the server and the row back to the
        // first count.
        waitUntil("a second praise takes it back", () -> praisesOf(4) == before);
        waitUntil("the row follows", () -> (" " + before).equals(praise.getText().toString()));
    }

    @Test
    public void praisingLoggedOutIsRefusedAndChangesNothing() throws Exception {
        // An empty token puts the app in a logged-out state for this test.
        SPreference.getInstance().setValue("token", "");
        InformationActivity feed = openFeed();
        RecyclerView list = feed.findViewById(R.id.rv_discover_list);
        final int before = praisesOf(5);
        final TextView praise = row(list, 4).findViewById(R.id.tv_thumb_up);

        praise.performClick();
        waitUntil("the refusal is shown", () -> "请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // The server's count and the row's text must both stay at their earlier values.
        assertEquals(before, praisesOf(5));
        assertEquals(" " + before, praise.getText().toString());
    }

    /**
     * Reads the post's record on the server each time it is called and returns the size of its
     * praise array.
     */
    static int praisesOf(int dynamicId) {
        JSONObject post = GameServer.record("posts", dynamicId);
        return post.getJSONArray("praise").size();
    }
}
