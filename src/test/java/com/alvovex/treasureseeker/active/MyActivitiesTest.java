/*
 * Checks the created tab of the seeker's own activities screen. 21 seeded activities arrive newest
 * first in a page of 20, and a pull up from the end appends the 21st. After one more is created, a
 * pull down at the top reloads with it first. Finally, tapping the attend label moves the pager to
 * index 1.
 */
package com.alvovex.treasureseeker.active;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.Waiting;
import com.alvovex.treasureseeker.ui.activity.homepage.active.creatActivity.MyActive_CreateFragment;
import com.alvovex.treasureseeker.ui.activity.homepage.mine.Mine_MyActiveActivity;
import com.alvovex.treasureseeker.ui.widget.SwipyRefreshLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.GameServer;

/** My activities, the created ones newest first, paged by pulls at either end. */
@RunWith(RobolectricTestRunner.class)
public class MyActivitiesTest {

    @BeforeClass
    public static void startServer() {
        GameServer.start();
    }

    @Test
    public void createdActivitiesPageOnAtTheEndAndReloadAtTheTop() throws Exception {
        Screens.newSeeker();
        Screens.createActivities("晨跑", 21, null);
        Mine_MyActiveActivity screen = Screens.start(Mine_MyActiveActivity.class, null);
        final ListView list = Screens.fragment(screen, MyActive_CreateFragment.class).getView().findViewById(R.id.listview);
        SwipyRefreshLayout pull = Screens.fragment(screen, MyActive_CreateFragment.class).getView().findViewById(R.id.swipy_refresh);
        Waiting.until("the first page", () -> Screens.rows(list) == 20);
        // The 21st created, the last, heads the list, showing that it runs newest first.
        assertEquals("晨跑21", Screens.text(list, 0, R.id.title));

        list.setSelection(19);
        // Scrolled to the last row, 19, since Screens.pull pulls up from a list's end.
        Waiting.until("the end of the list", () -> list.getLastVisiblePosition() == 19);
        Screens.pull(pull, false);
        Waiting.until("the second page", () -> Screens.rows(list) == 21);
        // Row 20 holds the first one created, appended by the second page.
        assertEquals("晨跑1", Screens.text(list, 20, R.id.title));

        Screens.createActivities("夜骑", 1, null);
        list.setSelection(0);
        Waiting.until("the top of the list", () -> list.getFirstVisiblePosition() == 0);
        Screens.pull(pull, true);
        // After the reload the list must hold all 22, with the one just created on top.
        Waiting.until("the new first page", () -> Screens.rows(list) == 22);
        assertEquals("夜骑1", Screens.text(list, 0, R.id.title));

        screen.findViewById(R.id.attend).performClick();
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewpager)).getCurrentItem());
    }
}
