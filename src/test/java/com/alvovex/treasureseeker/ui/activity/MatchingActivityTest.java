package com.alvovex.treasureseeker.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alvovex.imagematch.CameraFrames;
import com.alvovex.imagematch.cameracore.QRCodeView;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.storage.SPreference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.GameServer;

/**
 * The photo match at a point, started as GameActivity starts it (request 10); a matched
 * picture is MatchAtAPointTest's.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchingActivityTest {

    @BeforeClass
    public static void startServer() {
        GameServer.start();
    }

    /** The extras GameActivity gives for point 101 (its picture downloaded beforehand). */
    private static Intent point101() {
        return new Intent()
                .putExtra("imageLocal", CameraFrames.PICTURES + "p101.png")
                .putExtra("imageUrl", "http://pics.gamehost.example/p101.png")
                .putExtra("pleaceUrl", "p101c.png")
                .putExtra("gameType", 1);
    }

    private static Activity matchAtPoint101() {
        SPreference.getInstance().setValue("match_guide", false);
        return Robolectric.buildActivity(MatchingActivity.class, point101()).setup().get();
    }

    @Test
    public void framesOfAnotherPlaceAreNotMatchedAndTheTimeRunsOut() throws Exception {
        final Activity screen = matchAtPoint101();
        // the first time, a guide comes first; the camera opens once it is read
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_know).performClick();
        long start = System.currentTimeMillis();

        CameraFrames.film((QRCodeView) screen.findViewById(R.id.race_camera_preview),
                CameraFrames.frameOf(CameraFrames.PICTURES + "p102.png"), screen::isFinishing);

        assertEquals(2, shadowOf(screen).getResultCode());
        assertTrue(System.currentTimeMillis() - start >= 10000);
    }

    @Test
    public void leavingBeforeThePanelOpensLeavesNothingToRun() {
        // with the guide read before, the panel opens after a short delay
        SPreference.getInstance().setValue("match_guide", true);
        Robolectric.buildActivity(MatchingActivity.class, point101()).setup().pause().stop().destroy();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
    }
}
