/*
 * Tests the treasure map screen against the stub GameServer, with Robolectric's shadow
 * LocationManager standing in for GPS. openMap taps the Launcher's map button and gets
 * TreasureMapActivity through Steps.next. standAtWestLake feeds fixes until the app has stored a
 * "location" preference. One test registers a user, locates the device and checks the nearby-maps
 * list, the markers, the location sent to the server and the screens each tap starts. The other
 * passes a city picked in ChooseCityActivity back to the map as its result.
 */
package com.alvovex.treasureseeker.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.TextView;

import com.alvovex.treasureseeker.Home;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.Waiting;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.homepage.Launcher;
import com.alvovex.treasureseeker.ui.activity.homepage.active.MapActiveListActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.map.ChooseCityActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.map.TreasureMapActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.message.MessageActivity;
import com.alvovex.treasureseeker.ui.zxing.activity.Mine_CaptureActivity;
import com.alvovex.treasureseeker.model.item.MapItem;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.GameServer;

/** The treasure map (寻宝地图) and its city picker. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    @BeforeClass
    public static void startServer() {
        GameServer.start();
    }

    /** The device stands by 西湖公园: GPS fixes, fed until the map screen has located itself. */
    private static void standAtWestLake() throws Exception {
        final LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Each round builds a new fix with the current wall time and elapsed-realtime nanos, so
        // every fix looks fresh. It then idles the looper for 100 ms and checks whether the app
        // has saved a location.
        Waiting.until("a location fix", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Location here = new Location(LocationManager.GPS_PROVIDER);
                here.setLatitude(30.2490);
                here.setLongitude(120.1403);
                here.setAccuracy(5);
                here.setTime(System.currentTimeMillis());
                here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf(gps).simulateLocation(here);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                return !SPreference.getInstance().getValue("location", "").isEmpty();
            }
        });
    }

    private static TreasureMapActivity openMap() {
        Launcher launcher = Home.start().get();
        launcher.findViewById(R.id.launcher_map).performClick();
        return Steps.next(launcher, TreasureMapActivity.class);
    }

    /** Own location, the server's maps near by in the list and as markers, the location report. */
    @Test
    public void theMapListsTheServersMapsNearTheDeviceAndReportsWhereItIs() throws Exception {
        Steps.register();
        // The new user's id is read so its server record can be checked for the reported location.
        final int me = SPreference.getInstance().getValue("UID", 0);
        final TreasureMapActivity map = openMap();

        standAtWestLake();
        // The list button brings up the list, which must fill with the server's 2 maps near the
        // device.
        map.findViewById(R.id.treasure_list).performClick();
        final ListView list = map.findViewById(R.id.listview);
        Waiting.until("the maps near by", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 2;
            }
        });
        assertEquals(GameServer.record("maps", 1).getString("name"), ((MapItem) list.getAdapter().getItem(0)).name);
        Location mine = ((MapView) map.findViewById(R.id.treasure_mapview)).getMap().getMyLocation();
        // The fed latitude of 30.2490 lies within the 0.01 tolerance of 30.247.
        assertEquals("my own location on the map", 30.247, mine.getLatitude(), 0.01);
        assertFalse("the app token, fetched for the list", SPreference.getInstance().getValue("app_token", "").isEmpty());
        Waiting.until("the location reported", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GameServer.record("users", me).getString("location") != null;
            }
        });
        // The server stores the location as "longitude,latitude". The fed longitude of 120.1403 is
        // within 0.01 of 120.145.
        String[] reported = GameServer.record("users", me).getString("location").split(",");
        assertEquals(120.145, Double.parseDouble(reported[0]), 0.01);
        assertEquals(30.247, Double.parseDouble(reported[1]), 0.01);

        // Clicking row 0 must start the maps list for map 1.
        list.performItemClick(null, 0, 0);
        Intent maps = shadowOf(map).getNextStartedActivity();
        assertEquals(MapActiveListActivity.class.getName(), maps.getComponent().getClassName());
        assertEquals(1, maps.getIntExtra("map_id", 0));

        map.findViewById(R.id.tv_message).performClick();
        assertEquals(MessageActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        map.findViewById(R.id.image_zxing).performClick();
        assertEquals(Mine_CaptureActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());

        // markers is a private field read by reflection. Marker 1 is titled with map 2's name, and
        // a tap on its info window starts map 2.
        List<Marker> markers = ReflectionHelpers.getField(map, "markers");
        assertEquals(GameServer.record("maps", 2).getString("name"), markers.get(1).getTitle());
        map.onInfoWindowClick(markers.get(1));
        assertEquals(2, shadowOf(map).getNextStartedActivity().getIntExtra("map_id", 0));
    }

    /**
     * 搜索 → a city picked from the list goes back to the map as its name and centre, which the
     * map reads (AMap animates its camera there; nothing is drawn here to see it).
     */
    @Test
    public void aCityPickedFromTheListIsTheMapsCity() throws Exception {
        TreasureMapActivity map = openMap();

        map.findViewById(R.id.treasure_map_search).performClick();
        // The search button starts the city picker for a result, and that intent builds
        // ChooseCityActivity.
        Intent intent = shadowOf(map).getNextStartedActivityForResult().intent;
        ChooseCityActivity cities = Steps.open(ChooseCityActivity.class, intent).get();
        ListView list = cities.findViewById(R.id.listview);
        list.performItemClick(null, 1, 1);
        // Robolectric does not route the result between activities, so the picker's result intent
        // is delivered to the map with RESULT_OK.
        shadowOf(map).receiveResult(intent, Activity.RESULT_OK, shadowOf(cities).getResultIntent());

        // The picked row, position 1, must show up as the map's city name.
        assertEquals("上海市", ((TextView) map.findViewById(R.id.city)).getText().toString());
    }
}
