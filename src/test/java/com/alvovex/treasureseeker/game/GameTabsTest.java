/*
 * Covers what the game screen offers around the race. It checks the two ranking tabs filled from
 * the server's ranking of an ended hunt, and OngoingService's foreground notification leading back
 * to the race. It also covers the details tab's QR code and share link, and an invitation row that
 * opens the game screen. Lists that load asynchronously are awaited with Waiting.until on their
 * adapter counts before their rows are read, and private fields of OnekeyShare are reached by
 * reflection.
 */
package com.alvovex.treasureseeker.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alvovex.treasureseeker.QrPictures;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.Waiting;
import com.alvovex.treasureseeker.service.OngoingService;
import com.alvovex.treasureseeker.ui.activity.GameActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.mine.Mine_InviteActivity;
import com.alvovex.treasureseeker.ui.fragments.GameRankingFragment;
import com.alvovex.treasureseeker.ui.fragments.GameTeamRankingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import stubserver.GameServer;

/** The game screen's tabs and what surrounds the race. */
@RunWith(RobolectricTestRunner.class)
public class GameTabsTest extends GameTestBase {

    /** The ended 植物园探秘 hunt, whose ranking the seed fixes. */
    private static final int ENDED_HUNT = 3;

    /** The ranking tab lists the server's ranking, fastest first; the team tab the teams'. */
    @Test
    public void theRankingTabsListTheServersRankings() throws Exception {
        open(ENDED_HUNT, 1);

        click(R.id.tv_game_ranking_tab);
        // rankingList pumps first so that the tab's fragment has been attached before it is looked
        // up.
        final RecyclerView ranking = rankingList(GameRankingFragment.class);
        Waiting.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ranking.getAdapter().getItemCount() == 2;
            }
        });
        // The extra pump lets the list lay its rows out, since findViewHolderForAdapterPosition
        // returns null for a row that is not laid out.
        pump(100);
        assertEquals("寻宝者小明", rowText(ranking, 0, R.id.tv_nickname));
        // 32 minutes comes before 40, so the faster player is listed first.
        assertEquals("32分0秒", rowText(ranking, 0, R.id.tv_elapsed));
        assertEquals("小红", rowText(ranking, 1, R.id.tv_nickname));
        assertEquals("40分0秒", rowText(ranking, 1, R.id.tv_elapsed));

        click(R.id.tv_game_team_ranking_tab);
        final RecyclerView teams = rankingList(GameTeamRankingsFragment.class);
        Waiting.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return teams.getAdapter().getItemCount() == 1;
            }
        });
        pump(100);
        // The team name is taken from the server's record, so the check holds whatever name the
        // seed gives.
        assertEquals(GameServer.record("teams", 1).getString("name"), rowText(teams, 0, R.id.tv_nickname));
    }

    /** A race left in the background keeps a notification that opens the same race. */
    @Test
    public void theOngoingNotificationOpensTheSameRace() throws Exception {
        open(PERSONAL_RACE, 1);
        // Pausing the screen puts the race in the background, which makes the game start the
        // service.
        controller.pause();

        Application app = RuntimeEnvironment.getApplication();
        Intent started = null;
        // Every started service is drained and the last OngoingService intent is kept, because
        // other services may have been started before it.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(OngoingService.class.getName())) {
                started = intent;
            }
        }
        assertNotNull("the screen in the background starts the service", started);
        // startCommand(0, 1) passes no flags and start id 1, as a first start would.
        ServiceController<OngoingService> service = Robolectric.buildService(OngoingService.class, started).create().startCommand(0, 1);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull(notification);
        // The notification's PendingIntent keeps the intent it wraps, and the shadow exposes that
        // saved intent.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(GameActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(PERSONAL_RACE, opens.getIntExtra("activityId", 0));
        assertEquals(1, opens.getIntExtra("activityType", 0));
        // Resuming restores the controller's state for the test's teardown.
        controller.resume();
    }

    /** The details tab shows the activity's QR code and shares its link. */
    @Test
    public void theDetailsTabShowsTheQrCodeAndSharesTheLink() throws Exception {
        open(PERSONAL_RACE, 1);

        click(R.id.btn_qrcode);
        ImageView code = ShadowDialog.getLatestDialog().findViewById(R.id.displayqrcode_qrcode);
        // The QR bitmap is decoded back to text and parsed as JSON to read the activity it
        // describes.
        JSONObject scanned = JSON.parseObject(QrPictures.read(((BitmapDrawable) code.getDrawable()).getBitmap()));
        assertEquals(1, scanned.getIntValue("type"));
        assertEquals(PERSONAL_RACE, scanned.getJSONObject("activity").getIntValue("activityId"));
        assertEquals(1, scanned.getJSONObject("activity").getIntValue("activityType"));

        click(R.id.btn_share);
        Platform.ShareParams params = new Platform.ShareParams();
        // Calling the callback for a platform named "Wechat" fills params as the share sheet would
        // for that platform.
        showingShare().onShare(new Platform(game, "Wechat"), params);
        // activityID=1 in the link is PERSONAL_RACE.
        assertEquals("http://www.app-share.example/share/share.php?activityID=1&uid=" + userId, params.url);
    }

    /** An invitation opens the game screen with the activity's type as the number it reads. */
    @Test
    public void anInvitationOpensItsActivityWithItsType() throws Exception {
        // The test logs in as a seeded player because only the seed holds invitations.
        logIn("13800000001", "seeker01");
        final Mine_InviteActivity invites = Robolectric.buildActivity(Mine_InviteActivity.class).setup().get();
        final ListView list = invites.findViewById(R.id.listview);
        Waiting.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter stays null until the list has loaded, so it is checked before it is
                // counted.
                return list.getAdapter() != null && list.getAdapter().getCount() == 2;
            }
        });

        // The click passes no view, position 0 and id 0; the row's data comes from the adapter
        // position.
        list.performItemClick(null, 0, 0);

        Intent opens = shadowOf(invites).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(2, opens.getIntExtra("activityId", 0));
        // The first invitation is for activity 2, and its type arrives as the number 2.
        assertEquals("the point race", 2, opens.getIntExtra("activityType", 0));
    }

    private RecyclerView rankingList(Class<? extends Fragment> tab) {
        pump(200);
        for (Fragment fragment : game.getSupportFragmentManager().getFragments()) {
            // The class is compared exactly, so a subclass of the tab's fragment would not match.
            if (fragment.getClass() == tab) {
                return fragment.getView().findViewById(R.id.rv_ranking_list);
            }
        }
        // A missing tab fails the test with the class named instead of a NullPointerException.
        throw new AssertionError(tab + " is not shown");
    }

    private static String rowText(RecyclerView list, int row, int id) {
        // The row is taken from its view holder, so it must already be laid out.
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    /** The share the OnekeyShare stand-in was shown for: the content the app fills in per platform. */
    private static ShareContentCustomizeCallback showingShare() throws Exception {
        // showing is a static field, so get(null) reads it; callback is then read from that
        // instance.
        Field showing = OnekeyShare.class.getDeclaredField("showing");
        showing.setAccessible(true);
        Field callback = OnekeyShare.class.getDeclaredField("callback");
        callback.setAccessible(true);
        return (ShareContentCustomizeCallback) callback.get(showing.get(null));
    }

}
