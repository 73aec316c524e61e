/*
 * Drives the activities screen under Robolectric against the stub game server. Each test logs in
 * or registers a fresh seeker through Screens, opens the screen by clicking the home screen's
 * entry, then finds a tab fragment's list and waits on its adapter's row count before checking
 * bound rows and started intents. The attend tab is pager index 0 and the hot tab is index 1. The
 * hot list carries one banner header, so its first activity row is adapter position 1. The paging
 * tests seed 21 activities, so a page of 20 leaves at least one for the pull-up.
 */
package com.alvovex.treasureseeker.active;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alvovex.treasureseeker.Home;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.Waiting;
import com.alvovex.treasureseeker.game.GameTestBase;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.GameActivity;
import com.alvovex.treasureseeker.ui.activity.account.LoginActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.Launcher;
import com.alvovex.treasureseeker.ui.activity.homepage.active.ActiveActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.active.Active_AttendFragment;
import com.alvovex.treasureseeker.ui.activity.homepage.active.Active_HotFragment;
import com.alvovex.treasureseeker.ui.activity.homepage.active.Active_NearbyFragment;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.GameServer;

/** The three tabs of the activities screen, its paging and its log-in gate. */
@RunWith(RobolectricTestRunner.class)
public class ActiveActivityTest {

    /**
     * Runs once before any test in the class, so logins and list loads have a server to answer;
     * its seeded activities back the expected titles below.
     */
    @BeforeClass
    public static void startServer() {
        GameServer.start();
    }

    /** Opens the activities screen the way a user does: from the home screen's entry. */
    static ActiveActivity open() {
        // Robolectric only records the intent from the click, so it is replayed into a new
        // ActiveActivity and the screen gets exactly the extras the launcher sets.
        Launcher home = Home.start().get();
        home.findViewById(R.id.launcher_active).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        return Screens.start(ActiveActivity.class, started);
    }

    /**
     * Reads the list from the fragment's view, so the screen must already be set up, as open()
     * does.
     */
    static ListView hotList(ActiveActivity screen) {
        return Screens.fragment(screen, Active_HotFragment.class).getView().findViewById(R.id.listview);
    }

    @Test
    public void hotTabShowsTheBannerAndARowOpensItsGame() throws Exception {
        Screens.login("13800000004", "seeker04");
        ActiveActivity screen = open();
        final ListView list = hotList(screen);
        // The adapter count includes the banner header, so more than 1 means at least one activity
        // row has arrived as well.
        Waiting.until("the hot activities", () -> list.getHeaderViewsCount() == 1 && Screens.rows(list) > 1);

        // The screen opens on the hot tab.
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewpager)).getCurrentItem());
        // The banner shows the two promoted activities in turn, with a dot each.
        String bannerTitle = ((TextView) list.findViewById(R.id.page_title)).getText().toString();
        // Either promoted title may be on show, depending on where the banner's rotation is when
        // it is read.
        assertTrue(bannerTitle, Arrays.asList("西湖寻宝个人赛", "西湖积分挑战赛").contains(bannerTitle));
        assertEquals(2, ((ViewGroup) list.findViewById(R.id.viewGroup)).getChildCount());
        // Position 1 is the first activity row, just past the header; Screens.text binds a fresh
        // row view through the adapter.
        assertEquals("西湖寻宝个人赛", Screens.text(list, 1, R.id.title));
        assertEquals("西湖公园", Screens.text(list, 1, R.id.subtitle));

        // A click at position 1 with no view stands for a tap on that first row; the started
        // intent must carry its activity id and type, both 1 here.
        list.performItemClick(null, 1, 1);
        Intent game = shadowOf(screen).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(1, game.getIntExtra("activityId", 0));
        assertEquals(1, game.getIntExtra("activityType", 0));
    }

    @Test
    public void attendTabListsAnActivityOnceItsGameSignsUp() throws Exception {
        // A fresh seeker, so the attend list must start empty.
        Screens.newSeeker();
        ActiveActivity screen = open();
        TextView attend = screen.findViewById(R.id.attend);
        attend.performClick();
        assertEquals(0, ((ViewPager) screen.findViewById(R.id.viewpager)).getCurrentItem());
        // The tapped label takes the orange colour of the selected tab.
        assertEquals(screen.getResources().getColor(R.color.bg_common_orange), attend.getCurrentTextColor());
        final ListView list = Screens.fragment(screen, Active_AttendFragment.class).getView()
                .findViewById(R.id.swipy_refresh_listview);
        // A non-null adapter marks that the attend load has come back; only then does a count of 0
        // mean no activities rather than not loaded yet.
        Waiting.until("the attended activities (none)", () -> list.getAdapter() != null);
        assertEquals(0, Screens.rows(list));

        // The hot tab's row opens its game, which signs up; the attend tab hears of it.
        final ListView hot = hotList(screen);
        Waiting.until("the hot activities", () -> Screens.rows(hot) > 1);
        hot.performItemClick(null, 1, 1);
        GameTestBase.bindOngoingService();
        TextView button = Screens.start(GameActivity.class, shadowOf(screen).getNextStartedActivity()).findViewById(R.id.btn_start);
        // The sign-up label marks that the game's details have arrived, so the click below signs
        // up.
        Waiting.until("the game's details", () -> "点击报名".equals(button.getText().toString()));
        button.performClick();
        // The attend list already on screen must grow to one row without a manual refresh.
        Waiting.until("the attended activity", () -> Screens.rows(list) == 1);
        assertEquals("西湖寻宝个人赛", Screens.text(list, 0, R.id.title));
    }

    @Test
    public void nearbyTabShowsHowFarEachActivityIsAndPagesOn() throws Exception {
        Screens.newSeeker();
        // Seeds 21 on map 2 (see Screens.createActivities), one more than a page of 20.
        Screens.createActivities("晨练", 21, null);
        // A stored location, so the nearby tab has a point to measure each row's distance from.
        SPreference.getInstance().setValue("location", "120.1240,30.2570");
        ActiveActivity screen = open();
        screen.findViewById(R.id.nearby).performClick();

        final ListView list = Screens.fragment(screen, Active_NearbyFragment.class).getView()
                .findViewById(R.id.listview_nearby);
        Waiting.until("the first page", () -> Screens.rows(list) == 20);
        // Screens.pull pulls up from a list's end, so the list is first scrolled to its last row,
        // 19.
        list.setSelection(19);
        Waiting.until("the end of the list", () -> list.getLastVisiblePosition() == 19);
        Screens.pull(Screens.fragment(screen, Active_NearbyFragment.class).getView().findViewById(R.id.swipy_refresh), false);
        // The seeker's 21 on the plant garden's map, here, then the two public ones on the West Lake's.
        Waiting.until("the second page", () -> Screens.rows(list) == 23);
        // Row 22 is the last row, one of the two public activities.
        assertEquals("2.1公里", Screens.text(list, 22, R.id.distance));
    }

    @Test
    public void withoutATokenCreatingAndOpeningAGameAskForALogin() throws Exception {
        // With the token blanked, both the create entry and a row tap must start LoginActivity
        // instead of their own targets.
        SPreference.getInstance().setValue("token", "");
        ActiveActivity screen = open();
        final ListView list = hotList(screen);
        // The public activities still load without a token.
        Waiting.until("the public activities", () -> Screens.rows(list) > 1);

        screen.findViewById(R.id.create_active).performClick();
        // Screens.opened consumes the next started intent, so each check sees only the screen its
        // own tap opened.
        assertEquals(LoginActivity.class.getName(), Screens.opened(screen));
        list.performItemClick(null, 1, 1);
        assertEquals(LoginActivity.class.getName(), Screens.opened(screen));
    }

    @Test
    public void pullingUpAtTheEndAppendsTheNextPage() throws Exception {
        Screens.newSeeker();
        Screens.createActivities("夜跑", 21, null);
        ActiveActivity screen = open();
        final ListView list = hotList(screen);
        // The banner header plus a full first page of 20.
        Waiting.until("the first page", () -> Screens.rows(list) == 1 + 20);

        // Position 20 is the last row, counting the header at 0.
        list.setSelection(20);
        Waiting.until("the end of the list", () -> list.getLastVisiblePosition() == 20);
        Screens.pull(Screens.fragment(screen, Active_HotFragment.class).getView().findViewById(R.id.swipy_refresh), false);
        // The two public activities and the seeker's own 21, in pages of 20.
        Waiting.until("the second page", () -> Screens.rows(list) == 1 + 23);
    }
}
