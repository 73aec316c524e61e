/*
 * Runs one photo match at a race point from start to finish. The game screen is opened, signed up
 * and started through GameTestBase helpers, and its camera button must ask for a result with
 * request code 10. That request's intent builds MatchingActivity, which is fed frames of the
 * point's picture. Its result is then handed back to the game by hand, and the test waits until
 * the server records point 101 and progress reads 1.
 */
package com.alvovex.treasureseeker.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.alvovex.imagematch.CameraFrames;
import com.alvovex.imagematch.cameracore.QRCodeView;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.MatchingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The photo match that the game starts at a point, in the race. */
@RunWith(RobolectricTestRunner.class)
public class MatchAtAPointTest extends GameTestBase {

    @Test
    public void theCameraAtThePointMatchesItsPictureAndTheRaceGoesOn() throws Exception {
        open(PERSONAL_RACE, 1);
        signUp();
        startRace();
        // Two positions are reported against P101 before the camera is tapped.
        standAt(P101, -10);
        standAt(P101, 0);
        click(R.id.iv_game_camera);
        final ShadowActivity shadow = shadowOf(game);
        // The intent is captured so the same one can build the match screen and key the result
        // back to the game.
        ShadowActivity.IntentForResult started = nextStartedForResult();
        assertEquals(10, started.requestCode);

        // Android starts the match the game asked for; the player has seen its guide before
        SPreference.getInstance().setValue("match_guide", true);
        final MatchingActivity matching = Robolectric.buildActivity(MatchingActivity.class, started.intent).setup().get();
        // Frames made from p101.png go into the camera preview; the activity's isFinishing is
        // passed in, which the frame feeder is handed as its stop condition.
        CameraFrames.film((QRCodeView) matching.findViewById(R.id.race_camera_preview),
                CameraFrames.frameOf(CameraFrames.PICTURES + "p101.png"), matching::isFinishing);
        // Robolectric does not route one activity's result to another, so the match's result code
        // and data are delivered to the game here.
        shadow.receiveResult(started.intent, shadowOf(matching).getResultCode(), shadowOf(matching).getResultIntent());
        pump(300);
        answer(0);

        waitUntilReported(PERSONAL_RACE, 101);
        assertEquals(1, progress().getProgress());
    }
}
