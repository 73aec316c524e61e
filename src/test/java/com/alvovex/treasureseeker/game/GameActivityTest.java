/*
 * Drives the game screen on the seeded personal race through GameTestBase's helpers. Each test
 * opens the screen for a fresh player, signs up, starts the race and walks by feeding GPS
 * positions. It then checks the screen's views, the game's own marker list and the player's
 * sign-up record on the server. Photo matching is not run: its result code is handed straight back
 * to the game, and the question dialog is answered by touches on its rows. The last test closes
 * the screen and opens a new one to check that the race picks up its kept track and its under-way
 * status.
 */
package com.alvovex.treasureseeker.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.Waiting;
import com.alvovex.treasureseeker.storage.SPreference;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

/** The race on the game screen, run on the seeded personal race. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest extends GameTestBase {

    /** The details tab shows the activity, and the map shows where to go first. */
    @Test
    public void anOpenedActivityShowsItsDetailsAndItsFirstPoint() throws Exception {
        open(PERSONAL_RACE, 1);

        assertEquals("西湖寻宝个人赛", text(R.id.tv_game_title));
        assertEquals("个人赛", text(R.id.tv_game_type));
        assertEquals("小红", text(R.id.tv_nickname));
        assertEquals("点击报名", text(R.id.btn_start));
        // markers() reads the game's private pointMarkers list, so the count is the game's own
        // list of markers.
        List<Marker> markers = markers();
        assertEquals("a personal race shows the next point only", 1, markers.size());
        // P101 is given as "lng,lat" while LatLng takes latitude first, so this is exactly P101.
        assertEquals(new LatLng(30.2490, 120.1430), markers.get(0).getPosition());
        assertEquals("the map's tiles lie over zooms 15 to 18", 15f, game.getmapView().getMap().getMinZoomLevel(), 0f);
    }

    /** A free activity signs up at once. */
    @Test
    public void signingUpForAFreeActivityLetsTheRaceStart() throws Exception {
        open(PERSONAL_RACE, 1);

        // signUp returns only once the start button has changed, so the toast and the server
        // record read below are already there.
        signUp();

        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
        JSONObject signup = signupOnServer(PERSONAL_RACE);
        assertNotNull(signup);
        // A free race is recorded as paid at once; the point race with its fee of 5 stays unpaid
        // until paid.
        assertTrue(signup.getBooleanValue("paid"));
        assertEquals(1, game.getGameData().getAttend());
    }

    /** Walking to the first point opens the matching panel within 50 m; walking off closes it. */
    @Test
    public void walkingToAPointOpensTheMatchingPanelAndWalkingOffClosesIt() throws Exception {
        open(PERSONAL_RACE, 1);
        signUp();
        startRace();
        assertFalse(matchingPanelOpen());

        // standAt moves the player north of the point by the given metres, negative meaning south.
        // 80 m lies outside the 50 m radius and 30 m inside it.
        standAt(P101, -80);
        assertFalse("80 m off", matchingPanelOpen());
        standAt(P101, -30);
        assertTrue("30 m off", matchingPanelOpen());
        // Going back out checks that the panel closes again rather than staying open once shown.
        standAt(P101, -70);
        assertFalse("70 m off again", matchingPanelOpen());
    }

    /** A matched point with its question answered right is reported, and counts. */
    @Test
    public void aMatchedPointIsReportedAndMovesTheProgress() throws Exception {
        open(PERSONAL_RACE, 1);
        signUp();
        startRace();
        // Each standAt waits until the game holds that position, so the check below sees the last
        // one, on the point itself.
        standAt(P101, -10);
        standAt(P101, 0);
        assertTrue(matchingPanelOpen());

        // Result code 1 means matched; the returned intent is the one the game built for request
        // code 10.
        Intent started = match(1);
        assertEquals("http://pics.gamehost.example/p101.png", started.getStringExtra("imageUrl"));
        assertEquals("p101c.png", started.getStringExtra("pleaceUrl"));
        assertEquals(1, started.getIntExtra("gameType", 0));
        // A non-empty local file shows the answer picture was fetched before the matching screen
        // was started.
        assertTrue("the answer picture was downloaded", new File(started.getStringExtra("imageLocal")).length() > 0);
        // Before the question is answered, the score holds the point's credit alone.
        assertEquals("the point's credit", "5分", text(R.id.tv_game_score));
        answer(0);

        waitUntilReported(PERSONAL_RACE, 101);
        // The answers map keys a point id to the chosen answer id. The first row carries 11 and
        // the second 12, as the wrong-answer test shows.
        assertEquals("11", signupOnServer(PERSONAL_RACE).getJSONObject("answers").getString("101"));
        assertEquals(1, progress().getProgress());
        // The maximum of 4 is the personal race's four points, 101 to 104.
        assertEquals(4, progress().getMax());
        // 5 for the point plus 5 for the right answer gives 10.
        assertEquals("and the question's credit", "10分", text(R.id.tv_game_score));
        assertFalse("the next point is far", matchingPanelOpen());
        // After the report the game's marker list holds a second marker, at P102.
        assertEquals(new LatLng(30.2502, 120.1445), markers().get(1).getPosition());
    }

    /** A wrong answer adds no credit, and the point still counts. */
    @Test
    public void aWrongAnswerAddsNoCredit() throws Exception {
        open(PERSONAL_RACE, 1);
        signUp();
        startRace();
        standAt(P101, -10);
        standAt(P101, 0);

        match(1);
        // The answer list is drawn into a bitmap and sampled at mid-width one pixel below the
        // first row. A value of 0 would be a fully transparent pixel, so a non-zero one shows
        // something drawn in the gap between rows.
        RecyclerView answers = ShadowDialog.getLatestDialog().findViewById(R.id.rv_question_answer);
        Bitmap drawn = Bitmap.createBitmap(answers.getWidth(), answers.getHeight(), Bitmap.Config.ARGB_8888);
        answers.draw(new Canvas(drawn));
        assertNotEquals("a line in the gap under the first answer", 0,
                drawn.getPixel(answers.getWidth() / 2, answers.getChildAt(0).getBottom() + 1));
        // Row 1 is the wrong answer for point 101.
        answer(1);

        waitUntilReported(PERSONAL_RACE, 101);
        // Only the point's 5 counts, because the wrong answer adds nothing.
        assertEquals("5分", text(R.id.tv_game_score));
        // The wrong answer's id 12 is still recorded for the point.
        assertEquals("12", signupOnServer(PERSONAL_RACE).getJSONObject("answers").getString("101"));
    }

    /** A photo match that times out reaches nothing. */
    @Test
    public void aTimedOutMatchReachesNothing() throws Exception {
        open(PERSONAL_RACE, 1);
        signUp();
        startRace();
        standAt(P101, -10);
        standAt(P101, 0);

        // Result code 2 is the timeout.
        match(2);

        assertEquals("匹配超时", ShadowToast.getTextOfLatestToast());
        assertEquals(0, progress().getProgress());
        assertTrue(game.getGameData().getFinished().isEmpty());
        // Nothing is reached either in the game data or in the server's sign-up.
        assertTrue(signupOnServer(PERSONAL_RACE).getJSONArray("reached").isEmpty());
    }

    /**
     * Leaving a race under way asks first and keeps the walked track; opened again, the race
     * goes on where it was, with its timer running.
     */
    @Test
    public void aRaceLeftUnderWayGoesOnWhenOpenedAgain() throws Exception {
        open(PERSONAL_RACE, 1);
        signUp();
        startRace();
        standAt(P101, -10);
        standAt(P101, 0);
        match(1);
        answer(0);
        waitUntilReported(PERSONAL_RACE, 101);
        // Walking 30 m past the point after the report gives the game track that no report has
        // sent yet.
        standAt(P101, 30);

        // Leaving asks through an AlertDialog; its positive button confirms.
        click(R.id.iv_game_exit);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pump(100);
        assertTrue(game.isFinishing());
        // The track is kept in preferences under a key built from the user id and the activity id.
        String track = SPreference.getInstance().getValue("track_" + userId + "_" + PERSONAL_RACE, "");
        assertFalse("the track walked since the last report is kept", track.isEmpty());
        // The first screen is destroyed before open() builds a new controller and binds the
        // service again.
        controller.pause().stop().destroy();

        open(PERSONAL_RACE, 1);
        assertEquals("继续寻宝", text(R.id.btn_start));
        // Status 1 is the under-way state, matching the button that offers to go on.
        assertEquals(1, game.getGameData().getStatus());
        // startsWith rather than equals lets the new screen add positions after the kept ones.
        assertTrue("the kept track is sent with the next report", game.getGameData().getTempTrack().startsWith(track));
        assertEquals(View.VISIBLE, game.findViewById(R.id.iv_glass).getVisibility());
        // The timer text leaves its zero value only once the restored timer ticks.
        Waiting.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !"0时0分0秒".equals(text(R.id.tv_game_timer));
            }
        });
    }

    @SuppressWarnings("unchecked")
    private List<Marker> markers() throws Exception {
        // getDeclaredField throws if the field is renamed, which fails the test rather than
        // returning an empty list.
        Field field = game.getClass().getDeclaredField("pointMarkers");
        field.setAccessible(true);
        return (List<Marker>) field.get(game);
    }
}
