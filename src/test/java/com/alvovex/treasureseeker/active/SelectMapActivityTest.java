package com.alvovex.treasureseeker.active;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.ui.activity.homepage.active.Create_ChooseLineActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.active.creatActivity.SelectMapActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubserver.GameServer;

/** J18, map and route: a map is picked, then one of its recommended routes, and both go back to the create form. */
@RunWith(RobolectricTestRunner.class)
public class SelectMapActivityTest {

    @BeforeClass
    public static void startServer() {
        GameServer.start();
    }

    @Test
    public void thePickedMapAndItsRouteGoBackTogether() throws Exception {
        Screens.login("13800000001", "seeker01");
        SelectMapActivity maps = Robolectric.buildActivity(SelectMapActivity.class).setup().get();
        final ListView list = maps.findViewById(R.id.listview);
        Screens.waitFor("the maps", () -> Screens.rows(list) == 2);
        list.performItemClick(null, 0, 0);

        ShadowActivity.IntentForResult opened = shadowOf(maps).getNextStartedActivityForResult();
        assertEquals(Create_ChooseLineActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals("西湖公园", opened.intent.getStringExtra("map_name"));
        final Create_ChooseLineActivity route =
                Robolectric.buildActivity(Create_ChooseLineActivity.class, opened.intent).setup().get();
        // The routes are drawn once the map's picture has come; until then a tap changes nothing.
        final View second = route.findViewById(R.id.recommend2);
        Screens.waitFor("the second route drawn", () -> {
            second.performClick();
            return ((ColorDrawable) second.getBackground()).getColor()
                    == route.getResources().getColor(R.color.recommend_selected_bg);
        });
        route.findViewById(R.id.ok).performClick();
        Intent chosen = shadowOf(route).getResultIntent();
        assertEquals("101,106,103,105", chosen.getStringExtra("line"));
        assertTrue(chosen.getIntExtra("total_distance", 0) > 0);

        shadowOf(maps).receiveResult(opened.intent, Activity.RESULT_OK, chosen);
        assertTrue(maps.isFinishing());
        assertEquals(1, shadowOf(maps).getResultIntent().getIntExtra("map_id", 0));
        assertEquals("101,106,103,105", shadowOf(maps).getResultIntent().getStringExtra("line"));
    }
}
