package com.alvovex.treasureseeker.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.alvovex.treasureseeker.Waiting;
import com.alvovex.treasureseeker.MyApplication;
import com.alvovex.treasureseeker.model.upgrade.UpgradePreference;
import com.alvovex.treasureseeker.ui.activity.homepage.Launcher;
import com.alvovex.treasureseeker.util.CommonUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.GameServer;

/**
 * J0: the Launcher's start-up update check. The server offers build 2.3.38; UpgradeManager
 * downloads it, then compares the file's MD5 with the server's md5, which is the digest of the
 * build's signing certificate (the form AppUpdateUtils checks): they differ, so it drops the file
 * and offers nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @BeforeClass
    public static void startServer() {
        GameServer.start();
    }

    @Test
    public void theStartUpCheckDownloadsTheOfferedBuildAndChecksIt() throws Exception {
        final List<String> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction() + " " + intent.getIntExtra("progress", -1));
            }
        }, new IntentFilter("upgrade_progress") {{
            addAction("upgrade_finish");
        }});

        final File apk = new File(CommonUtil.getUpgradeDir(), "treasure_upgrade_2.3.38.apk");
        Robolectric.buildActivity(Launcher.class).setup();
        // the download's worker announces the finish before it checks the file and drops it
        Waiting.until("the download to finish and the file to be dropped", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return heard.contains("upgrade_finish -1") && !apk.exists();
            }
        });

        assertEquals("upgrade_progress 100", heard.get(heard.size() - 2));
        assertEquals("", UpgradePreference.getInstance().getValue(UpgradePreference.NEW_VERSION_URL, ""));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
