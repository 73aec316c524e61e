package com.alvovex.treasureseeker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.Button;

import com.alvovex.treasureseeker.ui.activity.homepage.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J0: the app starts to the home screen and shows its entries. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void startsToTheHomeScreenWithItsEntries() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();

        assertSame(launcher, Launcher.getInstance());
        assertEquals("活动", ((Button) launcher.findViewById(R.id.launcher_active)).getText().toString());
        assertEquals("寻宝地图", ((Button) launcher.findViewById(R.id.launcher_map)).getText().toString());
        assertEquals("发现", ((Button) launcher.findViewById(R.id.launcher_discover)).getText().toString());
        assertEquals("我的", ((Button) launcher.findViewById(R.id.launcher_mine)).getText().toString());
    }
}
