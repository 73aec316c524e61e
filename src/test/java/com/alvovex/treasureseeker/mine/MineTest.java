/*
 * Exercises the personal centre screen under Robolectric against a stub game server that is
 * started once per class. openMine goes from the launcher's 我的 button to a created MineActivity
 * and returns its controller. ScanTest and TeamsTest use it as their entry point too. Each test
 * first sets the account state through Steps (register, log in or log out), then opens the screen
 * and waits with Waiting.until before asserting, because the app's requests answer through
 * callbacks. Expected values are read from the server's records where possible, so the checks
 * follow the seed data.
 */
package com.alvovex.treasureseeker.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvovex.treasureseeker.Home;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.Waiting;
import com.alvovex.treasureseeker.active.Screens;
import com.alvovex.treasureseeker.logic.user.UserInfoManager;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.account.LoginActivity;
import com.alvovex.treasureseeker.ui.activity.account.Mine_EditUserInfoActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.Launcher;
import com.alvovex.treasureseeker.ui.activity.homepage.mine.MineActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.mine.Mine_ActiveRecordActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.mine.Mine_InviteActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.mine.Mine_MallActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.mine.Mine_MyActiveActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.mine.myteams.MyTeamsActivity;
import com.alvovex.treasureseeker.ui.activity.setting.Mine_SettingActivity;
import com.alvovex.treasureseeker.ui.zxing.activity.Mine_CaptureActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubserver.GameServer;

/** The personal centre (我的) and its entries, its history, invitations and mall. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    /**
     * Runs once before all tests of the class, since every test here talks to the stub server.
     */
    @BeforeClass
    public static void startServer() {
        GameServer.start();
    }

    /** The Launcher's 我的, kept with its controller so it can be brought back. */
    static ActivityController<MineActivity> openMine() {
        // Under Robolectric the click only records the intent it would start, so the started
        // screen has to be built from that intent.
        Launcher launcher = Home.start().get();
        launcher.findViewById(R.id.launcher_mine).performClick();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        // Checking the target first makes a wrong navigation fail here, instead of producing an
        // unrelated screen.
        assertEquals(MineActivity.class.getName(), intent.getComponent().getClassName());
        // The controller is returned, not just the activity, so a caller can drive lifecycle
        // steps; the invite test pauses and resumes with it.
        return Steps.open(MineActivity.class, intent);
    }

    private static String text(MineActivity mine, int id) {
        return ((TextView) mine.findViewById(id)).getText().toString();
    }

    /** Waits for 我的's unread-invite badge to show the number. */
    private static void badge(final MineActivity mine, final String number) {
        Waiting.until("the invite badge " + number, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions must hold: a badge that has the right text but is hidden does
                // not count.
                return mine.findViewById(R.id.unread_number).getVisibility() == View.VISIBLE
                        && text(mine, R.id.unread_number).equals(number);
            }
        });
    }

    /** A new player, invited by another who creates an activity, starts the app: 我的 shows the invitation. */
    @Test
    public void thePersonalCentreShowsTheLoggedInUserFromTheServerAndTheInviteBadge() throws Exception {
        // The first registration is the user who logs in later, and its UID is read right away
        // while it is still the stored user.
        String mobile = Steps.register();
        final int me = SPreference.getInstance().getValue("UID", 0);
        // Registering again logs the first user out; this second user is the one who creates the
        // inviting activity.
        Steps.register();
        // One activity is created and the first user is invited by UID; the invite list must later
        // show the prefix followed by 1, so with me = 42 the row reads 邀请42-1.
        Screens.createActivities("邀请" + me + "-", 1, "" + me);
        // This is the password that Steps.register gives every new user.
        Steps.login(mobile, "seeker10");
        ActivityController<MineActivity> controller = openMine();
        final MineActivity mine = controller.get();

        Waiting.until("the user from the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The nickname expected is whatever the server's user record holds for this UID.
                return text(mine, R.id.username).equals(GameServer.record("users", me).getString("nickname"));
            }
        });
        // Each pair holds an entry's layout id and the screen its click must start; both the
        // avatar entry and the edit-info entry lead to the profile editor.
        Object[][] entries = {{R.id.avatar_layout, Mine_EditUserInfoActivity.class},
                {R.id.my_team_layout, MyTeamsActivity.class}, {R.id.history_layout, Mine_ActiveRecordActivity.class},
                {R.id.active_layout, Mine_MyActiveActivity.class}, {R.id.scan_layout, Mine_CaptureActivity.class},
                {R.id.mall_layout, Mine_MallActivity.class}, {R.id.modified_info_layout, Mine_EditUserInfoActivity.class},
                {R.id.setting_layout, Mine_SettingActivity.class}};
        for (Object[] entry : entries) {
            View view = mine.findViewById((Integer) entry[0]);
            assertEquals(View.VISIBLE, view.getVisibility());
            view.performClick();
            // getNextStartedActivity consumes the queued intent, so each entry's check sees only
            // the intent its own click produced.
            assertEquals(((Class<?>) entry[1]).getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
        }
        // The badge counts the single invitation created above.
        badge(mine, "1");

        mine.findViewById(R.id.invite_layout).performClick();
        Mine_InviteActivity invites = Steps.next(mine, Mine_InviteActivity.class);
        final ListView list = invites.findViewById(R.id.listview);
        Waiting.until("the invitations", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter is null until the list data arrives, so the wait checks for null
                // before it counts exactly one row.
                return list.getAdapter() != null && list.getAdapter().getCount() == 1;
            }
        });
        // The row view is built straight from the adapter, so no layout pass over the ListView is
        // needed.
        assertEquals("邀请" + me + "-1", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title)).getText().toString());
        // The pause and resume make the screen come back to the foreground; once the invitations
        // have been viewed, the badge must be GONE and not merely invisible.
        controller.pause().resume();
        assertEquals(View.GONE, mine.findViewById(R.id.unread_number).getVisibility());
    }

    @Test
    public void loggedOutThePersonalCentreAsksToLogInAndHidesTheAccountsEntries() throws Exception {
        // Any account an earlier test left logged in is dropped, so the screen opens in its
        // logged-out state.
        UserInfoManager.getInstance().logoutAccount(true);
        MineActivity mine = openMine().get();

        assertEquals("请先登录", text(mine, R.id.username));
        for (int entry : new int[]{R.id.my_team_layout, R.id.history_layout, R.id.active_layout,
                R.id.invite_layout, R.id.mine_coin, R.id.mall_layout, R.id.modified_info_layout}) {
            // These are the entries that need an account, and they must be removed from layout
            // (GONE), not just hidden.
            assertEquals(View.GONE, mine.findViewById(entry).getVisibility());
        }
        // While logged out, the avatar leads to the login screen instead of the profile editor.
        mine.findViewById(R.id.avatar_layout).performClick();
        LoginActivity login = Steps.next(mine, LoginActivity.class);

        // logging in there counts the user's invitations (two, in the seed)
        ((EditText) login.findViewById(R.id.username)).setText("13800000001");
        ((EditText) login.findViewById(R.id.password)).setText("seeker01");
        // The test never resumes the 我的 screen here, so the badge must update through the login
        // itself.
        login.findViewById(R.id.login).performClick();
        badge(mine, "2");
    }

    /** 寻宝记录 lists the hunts the user joined, from the server. */
    @Test
    public void theHistoryListsTheHuntsTheUserJoined() throws Exception {
        // This seeded user has joined hunts on the server.
        Steps.login("13800000002", "seeker02");
        MineActivity mine = openMine().get();

        mine.findViewById(R.id.history_layout).performClick();
        Mine_ActiveRecordActivity history = Steps.next(mine, Mine_ActiveRecordActivity.class);
        final ListView list = history.findViewById(R.id.listview);
        Waiting.until("the history", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait is for exactly three rows, the number of hunts this seeded user has
                // joined.
                return list.getAdapter() != null && list.getAdapter().getCount() == 3;
            }
        });
        View row = list.getAdapter().getView(0, null, list);
        // The first row must be the server's activity 3, which fixes the order the list shows.
        assertEquals(GameServer.record("activities", 3).getString("name"), ((TextView) row.findViewById(R.id.title)).getText().toString());
    }

    /** 商城 opens the mall page, which the server serves with its goods. */
    @Test
    public void theMallShowsTheServersShopPage() throws Exception {
        Steps.login("13800000001", "seeker01");
        MineActivity mine = openMine().get();

        mine.findViewById(R.id.mall_layout).performClick();
        Mine_MallActivity mall = Steps.next(mine, Mine_MallActivity.class);
        // The shadow reports the URL the WebView was asked to load; no page is rendered.
        String url = shadowOf((WebView) mall.findViewById(R.id.mine_mall_web)).getLastLoadedUrl();
        // The URL itself is the failure message, so a wrong host shows in the report.
        assertTrue(url, url.startsWith("http://mall.shop.example/"));
        // The login token kept in preferences must be the URL's last parameter, which ties the
        // page to the logged-in user.
        assertTrue("the page is the user's", url.endsWith("&token=" + SPreference.getInstance().getValue("token", "")));
        // The URL is fetched for real, and the stub server answers it with the shop page.
        try (InputStream page = new URL(url).openStream()) {
            // The \A delimiter makes Scanner return the whole stream as one token.
            String html = new Scanner(page, "UTF-8").useDelimiter("\\A").next();
            assertTrue(html, html.contains(GameServer.record("gifts", 1).getString("name")));
        }
    }
}
