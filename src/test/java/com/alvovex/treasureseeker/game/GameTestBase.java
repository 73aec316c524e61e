package com.alvovex.treasureseeker.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.Waiting;
import com.alvovex.treasureseeker.logic.http.account.AccountBizManager;
import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.model.http.IResultCallBack;
import com.alvovex.treasureseeker.model.http.account.GetSmsCodeParams;
import com.alvovex.treasureseeker.model.http.account.LoginParams;
import com.alvovex.treasureseeker.model.http.account.RegistParams;
import com.alvovex.treasureseeker.service.OngoingService;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.GameActivity;
import com.alvovex.treasureseeker.ui.activity.MatchingActivity;
import com.amap.api.maps.model.LatLng;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.GameServer;

/**
 * What the game screen's tests share: a player of their own on the server replacement, the game
 * screen opened the way a list row opens it, and walking: positions fed to Android's GPS provider,
 * which the AMap location client hands on to the game.
 */
public abstract class GameTestBase {

    /** The seeded personal race on the 西湖公园 map, free, points 101 to 104. */
    static final int PERSONAL_RACE = 1;
    static final String P101 = "120.1430,30.2490";
    static final String P102 = "120.1445,30.2502";
    static final String P103 = "120.1460,30.2515";
    static final String P104 = "120.1470,30.2530";

    private static final AtomicInteger players = new AtomicInteger();

    ActivityController<GameActivity> controller;
    GameActivity game;
    int userId;
    String mobile;

    @BeforeClass
    public static void startServer() {
        GameServer.start();
    }

    /** A player of its own for each test, so the tests leave each other's races alone. */
    @Before
    public void registerPlayer() throws Exception {
        mobile = String.format("13966%06d", players.incrementAndGet());
        GetSmsCodeParams sms = new GetSmsCodeParams();
        sms.mobile = mobile;
        final CountDownLatch sent = new CountDownLatch(1);
        AccountBizManager.getInstance().getSmsCode(sms, new IResultCallBack() {
            @Override
            public void onResultBack(BaseResultParams result) {
                sent.countDown();
            }
        });
        assertTrue(sent.await(20, TimeUnit.SECONDS));
        RegistParams params = new RegistParams();
        params.mobile = mobile;
        params.password = "walker01";
        params.smscode = GameServer.smsCode(mobile);
        final CountDownLatch registered = new CountDownLatch(1);
        AccountBizManager.getInstance().regist(params, new IResultCallBack() {
            @Override
            public void onResultBack(BaseResultParams result) {
                registered.countDown();
            }
        });
        assertTrue(registered.await(20, TimeUnit.SECONDS));
        userId = SPreference.getInstance().getValue("UID", 0);
        assertTrue(userId > 0);
    }

    /** Logs in as a seeded player, for what only the seed holds. */
    void logIn(String mobile, String password) throws Exception {
        LoginParams params = new LoginParams();
        params.mobile = mobile;
        params.password = password;
        final CountDownLatch loggedIn = new CountDownLatch(1);
        AccountBizManager.getInstance().loginAccount(params, new IResultCallBack() {
            @Override
            public void onResultBack(BaseResultParams result) {
                loggedIn.countDown();
            }
        });
        assertTrue(loggedIn.await(20, TimeUnit.SECONDS));
    }

    /**
     * Android binds the ongoing-game service that the game screen asks for: the host hands over
     * the service's own binder.
     */
    public static void bindOngoingService() {
        Application app = RuntimeEnvironment.getApplication();
        OngoingService service = Robolectric.buildService(OngoingService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OngoingService.class), service.onBind(null));
    }

    /** Opens the game screen with the extras a row of the activity lists puts, once its data is shown. */
    GameActivity open(int activityId, int activityType) throws Exception {
        bindOngoingService();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class);
        intent.putExtra("activityId", activityId);
        intent.putExtra("activityType", activityType);
        controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        game = controller.get();
        Waiting.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(R.id.btn_start).length() > 0;
            }
        });
        return game;
    }

    String text(int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    void click(int id) {
        game.findViewById(id).performClick();
        pump(200);
    }

    ProgressBar progress() {
        return (ProgressBar) game.findViewById(R.id.progress_bar_game);
    }

    boolean matchingPanelOpen() {
        return game.findViewById(R.id.rl_image_matching).getVisibility() == View.VISIBLE;
    }

    /** Signs up through the details tab's button and waits for the sign-up to be confirmed. */
    void signUp() throws Exception {
        assertEquals("点击报名", text(R.id.btn_start));
        click(R.id.btn_start);
        Waiting.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "开始寻宝".equals(text(R.id.btn_start));
            }
        });
    }

    /**
     * Stands metersNorth north of a point given as "lng,lat" in the map's (GCJ-02) coordinates:
     * the GPS gives WGS-84, which the AMap client turns into the map's coordinates on its own
     * thread; this waits until the game has the new position.
     */
    void standAt(String lngLat, double metersNorth) throws Exception {
        String[] parts = lngLat.split(",");
        final double lat = Double.parseDouble(parts[1]) + metersNorth / 111320.0;
        final double lng = Double.parseDouble(parts[0]);
        final double[] wgs = toWgs(lat, lng);
        final LocationManager manager = (LocationManager) game.getSystemService(Context.LOCATION_SERVICE);
        final Field current = GameActivity.class.getDeclaredField("currentLocation");
        current.setAccessible(true);
        Waiting.until(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Location location = new Location(LocationManager.GPS_PROVIDER);
                location.setLatitude(wgs[0]);
                location.setLongitude(wgs[1]);
                location.setAccuracy(5);
                location.setTime(System.currentTimeMillis());
                location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf(manager).simulateLocation(location);
                ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
                LatLng now = (LatLng) current.get(game);
                return now != null && Math.abs(now.latitude - lat) < 1e-5 && Math.abs(now.longitude - lng) < 1e-5;
            }
        });
        pump(100);
    }

    /** Starts the race near the first point (200 m south of it). */
    void startRace() throws Exception {
        standAt(P101, -200);
        click(R.id.btn_start);
        assertEquals(View.VISIBLE, game.findViewById(R.id.iv_glass).getVisibility());
    }

    /**
     * At a point with the matching panel open: the camera opens the photo match, which answers
     * with the given result (1 matched, 2 timeout). Returns the intent the match was started with.
     */
    Intent match(int result) throws Exception {
        click(R.id.iv_game_camera);
        ShadowActivity.IntentForResult started = nextStartedForResult();
        assertEquals(MatchingActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(10, started.requestCode);
        shadowOf(game).receiveResult(started.intent, result, null);
        pump(300);
        return started.intent;
    }

    /** Waits for the game to start a screen for a result, and takes it. */
    ShadowActivity.IntentForResult nextStartedForResult() {
        final ShadowActivity shadow = shadowOf(game);
        Waiting.until("a screen started for a result", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadow.peekNextStartedActivityForResult() != null;
            }
        });
        return shadow.getNextStartedActivityForResult();
    }

    /** Ticks the answers at the given rows of the question dialog and submits. */
    void answer(int... rows) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.rv_question_answer);
        for (int row : rows) {
            View child = list.getChildAt(row);
            float x = child.getLeft() + child.getWidth() / 2f;
            float y = child.getTop() + child.getHeight() / 2f;
            long now = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            pump(100);
        }
        dialog.findViewById(R.id.btn_question_submit).performClick();
        pump(200);
    }

    /** The player's sign-up on the server replacement. */
    JSONObject signupOnServer(int activityId) {
        List<JSONObject> signups = GameServer.records("signups");
        for (JSONObject signup : signups) {
            if (signup.getIntValue("activityId") == activityId && signup.getIntValue("userId") == userId) {
                return signup;
            }
        }
        return null;
    }

    /** Waits until the server replacement holds the point as reached in the player's sign-up. */
    void waitUntilReported(final int activityId, final int point) {
        Waiting.until("point " + point + " reported", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return signupOnServer(activityId).getJSONArray("reached").contains(point);
            }
        });
    }

    static void pump(int millis) {
        for (int i = 0; i < millis / 50; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** WGS-84 to GCJ-02, the published transform the map's coordinates come from. */
    private static double[] toGcj(double lat, double lng) {
        double a = 6378245.0;
        double ee = 0.00669342162296594323;
        double x = lng - 105.0;
        double y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{lat + dLat, lng + dLng};
    }

    /** GCJ-02 back to WGS-84, by turning the forward transform round until it meets. */
    private static double[] toWgs(double lat, double lng) {
        double wLat = lat;
        double wLng = lng;
        for (int i = 0; i < 6; i++) {
            double[] gcj = toGcj(wLat, wLng);
            wLat += lat - gcj[0];
            wLng += lng - gcj[1];
        }
        return new double[]{wLat, wLng};
    }
}
