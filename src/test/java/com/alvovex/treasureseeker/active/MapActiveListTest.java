/*
 * Opens the per-map activity list with a map id and name in its intent, checking two of the stub
 * server's maps. Map 1 lists its running activities, and a row opens the game with that activity's
 * id and type. Map 2 has none, so its empty view shows in place of the refresh layout and is still
 * shown after a logout.
 */
package com.alvovex.treasureseeker.active;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.Waiting;
import com.alvovex.treasureseeker.logic.user.UserInfoManager;
import com.alvovex.treasureseeker.ui.activity.GameActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.active.MapActiveListActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.GameServer;

/** The activities on one map. */
@RunWith(RobolectricTestRunner.class)
public class MapActiveListTest {

    @BeforeClass
    public static void startServer() {
        GameServer.start();
    }

    private static MapActiveListActivity mapList(int mapId, String name) {
        // Both extras use the screen's own key constants; the name becomes the title and the id
        // picks which activities load.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActiveListActivity.class)
                .putExtra(MapActiveListActivity.MAP_ID, mapId).putExtra(MapActiveListActivity.NAME, name);
        return Screens.start(MapActiveListActivity.class, intent);
    }

    @Test
    public void aMapListsItsRunningActivitiesAndARowOpensItsGame() throws Exception {
        Screens.login("13800000004", "seeker04");
        MapActiveListActivity screen = mapList(1, "西湖公园");
        assertEquals("西湖公园", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        final ListView list = screen.findViewById(R.id.listview);
        // Map 1 has two running activities, and row 0 is the one with id 2, not activity 1.
        Waiting.until("the map's activities", () -> Screens.rows(list) == 2);
        assertEquals("西湖积分挑战赛", Screens.text(list, 0, R.id.title));

        // This list has no header, so position 0 is the first row.
        list.performItemClick(null, 0, 0);
        Intent game = shadowOf(screen).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(2, game.getIntExtra("activityId", 0));
        assertEquals(2, game.getIntExtra("activityType", 0));
    }

    /** With no list to clear, a logout leaves the empty view as it is. */
    @Test
    public void aMapWithNoRunningActivitySaysSoEvenAfterALogout() throws Exception {
        Screens.login("13800000004", "seeker04");
        final MapActiveListActivity screen = mapList(2, "植物园");
        // The empty view appearing marks the end of the load; the refresh layout holding the list
        // is then hidden.
        Waiting.until("the empty view", () -> screen.findViewById(R.id.no_result).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.swipy_refresh).getVisibility());

        // The looper is idled after the logout so any handling it posts to the screen has run
        // before the check.
        UserInfoManager.getInstance().logoutAccount(true);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_result).getVisibility());
    }
}
