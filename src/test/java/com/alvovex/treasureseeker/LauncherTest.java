/*
 * Starts the stub GameServer once for the class, then builds the Launcher, waits through
 * Home.offer for the start-up update dialog, checks its version text, dismisses it with the
 * negative button and confirms that the home screen stays open. It then clicks each of the four
 * home entries, checking the button label and that the next started activity is the expected
 * screen class.
 */
package com.alvovex.treasureseeker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import com.alvovex.treasureseeker.information.InformationActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.Launcher;
import com.alvovex.treasureseeker.ui.activity.homepage.active.ActiveActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.map.TreasureMapActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.mine.MineActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubserver.GameServer;

/**
 * The app starts to the home screen, whose start-up update check offers the server's newer
 * build ("later" leaves the home screen open), and whose entries open their screens.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @BeforeClass
    public static void startServer() {
        // Started once per class, before any Launcher is built, since the update offer the test
        // checks comes from this server.
        GameServer.start();
    }

    @Test
    public void startsOfferingTheUpdateAndItsEntriesOpenTheirScreens() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();

        AlertDialog offer = Home.offer();
        String text = shadowOf(offer).getMessage().toString();
        assertTrue(text, text.contains("发现新版本:2.3.38") && text.contains("定位更准"));
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper lets the dismissal run before the dialog and activity state are
        // checked.
        ShadowLooper.idleMainLooper();
        assertFalse(offer.isShowing() || launcher.isFinishing());

        Object[][] entries = {{R.id.launcher_active, "活动", ActiveActivity.class},
                {R.id.launcher_map, "寻宝地图", TreasureMapActivity.class},
                {R.id.launcher_discover, "发现", InformationActivity.class},
                {R.id.launcher_mine, "我的", MineActivity.class}};
        for (Object[] entry : entries) {
            Button button = launcher.findViewById((Integer) entry[0]);
            assertEquals(entry[1], button.getText().toString());
            button.performClick();
            // getNextStartedActivity consumes the recorded intent, so each loop pass reads only
            // the intent started by its own click.
            assertEquals(((Class<?>) entry[2]).getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
