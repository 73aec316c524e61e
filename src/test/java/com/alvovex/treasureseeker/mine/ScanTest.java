package com.alvovex.treasureseeker.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alvovex.treasureseeker.ui.activity.GameActivity;
import com.alvovex.treasureseeker.ui.zxing.activity.Mine_CaptureActivity;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J48: scanning a QR code with the camera. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    /**
     * A code that names no person, team or activity is refused and the scanner goes on; the code
     * of the game's details tab ({"activity":{..},"type":..}) then opens that game.
     */
    @Test
    public void anUnknownCodeIsRefusedAndAnActivitysCodeOpensItsGame() {
        Mine_CaptureActivity scanner = Robolectric.buildActivity(Mine_CaptureActivity.class).setup().get();

        Steps.scan(scanner, CodeUtils.createImage("http://www.gamehost.example/", 400, 400, null));
        ShadowLooper.idleMainLooper();
        assertEquals("无法识别的二维码", ShadowToast.getTextOfLatestToast());
        assertFalse(scanner.isFinishing());
        assertNull(shadowOf(scanner).getNextStartedActivity());

        Steps.scan(scanner, CodeUtils.createImage(
                "{\"activity\":{\"activityType\":2,\"activityId\":2},\"type\":2}", 400, 400, null));
        Intent game = shadowOf(scanner).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(2, game.getIntExtra(GameActivity.ACTIVITY_ID, 0));
        assertEquals(2, game.getIntExtra(GameActivity.ACTIVITY_TYPE, 0));
        assertTrue(scanner.isFinishing());
    }
}
