package com.alvovex.treasureseeker.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.widget.EditText;
import android.widget.TextView;

import com.alvovex.treasureseeker.Home;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.Waiting;
import com.alvovex.treasureseeker.games_v2.util.AppUpdateUtils;
import com.alvovex.treasureseeker.logic.user.UserInfoManager;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.account.LoginActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.Launcher;
import com.alvovex.treasureseeker.ui.activity.homepage.mine.MineActivity;
import com.alvovex.treasureseeker.ui.activity.setting.Mine_SettingActivity;
import com.alvovex.treasureseeker.ui.activity.setting.Setting_AboutActivity;
import com.easemob.chat.EMChatManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import stubserver.GameServer;

/** The settings: cache size and clearing, about, log out, and checking for an update. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static final File BUILD = new File("stubs/stubserver/data/apk/treasureseeker-2.3.38.apk");

    @BeforeClass
    public static void startServer() {
        GameServer.start();
    }

    @Before
    public void logIn() throws Exception {
        UserInfoManager.getInstance().logoutAccount(true);
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("13800000002");
        ((EditText) login.findViewById(R.id.password)).setText("seeker02");
        login.findViewById(R.id.login).performClick();
        Waiting.until("the login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
    }

    /** The settings as a user reaches them: the home screen's 我的, then its 设置. */
    private static Mine_SettingActivity openSettings() {
        Launcher home = Home.start().get();
        home.findViewById(R.id.launcher_mine).performClick();
        MineActivity mine = Wait.next(home, MineActivity.class);
        // 我的 fetches my profile on its own thread; a late answer would cache me again after a logout.
        Waiting.until("my profile from the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserInfoManager.getInstance().getUser() != null;
            }
        });
        mine.findViewById(R.id.setting_layout).performClick();
        return Wait.next(mine, Mine_SettingActivity.class);
    }

    private static void click(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void clearTheCacheReadAboutAndLogOut() throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getCacheDir(), "old.png"))) {
            out.write(new byte[3000]);
        }
        final Mine_SettingActivity settings = openSettings();
        TextView cacheSize = (TextView) settings.findViewById(R.id.cache_size);
        assertNotEquals("0Byte(s)", cacheSize.getText().toString());

        settings.findViewById(R.id.clear_cache_layout).performClick();
        click(ShadowDialog.getLatestDialog(), android.R.id.button1);
        assertTrue(cacheSize.getText().toString().startsWith("0B"));

        settings.findViewById(R.id.about_layout).performClick();
        Setting_AboutActivity about = Wait.next(settings, Setting_AboutActivity.class);
        assertEquals("版本 2.3.37", ((TextView) about.findViewById(R.id.version)).getText().toString());

        assertEquals("hx2", EMChatManager.getInstance().getCurrentUser());
        settings.findViewById(R.id.logout).performClick();
        click(ShadowDialog.getLatestDialog(), android.R.id.button1);
        // The screen closes before the worker that heard the server drops the stored user.
        Waiting.until("the logout", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return settings.isFinishing() && UserInfoManager.getInstance().getUser() == null;
            }
        });
        assertEquals("", SPreference.getInstance().getValue("token", ""));
        assertNull(EMChatManager.getInstance().getCurrentUser());
    }

    /** Waits for the update dialog (a new one, each time). */
    private static AlertDialog waitForOffer() throws Exception {
        ShadowAlertDialog.reset();
        return Home.offer();
    }

    /** The certificate that signed the server's newer build (read as a device reads an archive). */
    private static Signature buildSigner() throws Exception {
        try (JarFile jar = new JarFile(BUILD, true)) {
            JarEntry manifest = jar.getJarEntry("AndroidManifest.xml");
            try (InputStream in = jar.getInputStream(manifest)) {
                while (in.read(new byte[4096]) != -1) {
                    // read through, so that the entry's signers are known
                }
            }
            return new Signature(manifest.getCertificates()[0].getEncoded());
        }
    }

    /**
     * Checking for an update offers the server's build 2.3.38; "later" leaves it, "OK" downloads it,
     * checks that it is signed as the installed app is and as the server says, and hands it to
     * the installer through the app's FileProvider.
     */
    @Test
    public void checkForAnUpdateDownloadAndInstallIt() throws Exception {
        // This device: the installed app is signed with the build's certificate, and the package
        // manager reads the downloaded archive (which the host can't parse) as that build.
        Signature signer = buildSigner();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).signatures =
                new Signature[]{signer};
        File download = new File(org.xutils.common.util.FileUtil.getCacheDir("apk"), "AppUpdate.apk");
        PackageInfo archive = new PackageInfo();
        archive.packageName = pkg;
        archive.signatures = new Signature[]{signer};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(download.getAbsolutePath(), archive);

        Mine_SettingActivity settings = openSettings();
        settings.findViewById(R.id.check_upgrade_layout).performClick();
        AlertDialog offer = waitForOffer();
        String text = shadowOf(offer).getMessage().toString();
        assertTrue(text, text.contains("发现新版本:2.3.38") && text.contains("定位更准"));
        click(offer, android.R.id.button2);
        assertTrue(!offer.isShowing() && !download.exists());

        settings.findViewById(R.id.check_upgrade_layout).performClick();
        assertNotSame(offer, waitForOffer());
        click(ShadowAlertDialog.getLatestAlertDialog(), android.R.id.button1);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        final Mine_SettingActivity screen = settings;
        Waiting.until("the installer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(screen).peekNextStartedActivity() != null;
            }
        });
        Intent install = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.alvovex.treasureseeker.fileprovider/cache/apk/AppUpdate.apk", install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(Files.readAllBytes(BUILD.toPath()), Files.readAllBytes(download.toPath()));

        // a later start, with no download dialog made yet, installs the build already downloaded
        ReflectionHelpers.setStaticField(AppUpdateUtils.class, "progressDialog", null);
        settings.findViewById(R.id.check_upgrade_layout).performClick();
        click(waitForOffer(), android.R.id.button1);
        assertEquals(install.getData(), shadowOf(settings).getNextStartedActivity().getData());
    }
}
