/*
 * Checks QR scanning end to end. A code is drawn by one screen of the app, taken back from its
 * ImageView as a bitmap, and fed to the capture screen as camera preview frames through
 * Steps.scan. The first test goes from one user's profile QR card to another user's scan, which
 * opens the person's detail screen. The second test has an unrecognised code refused with a toast
 * while scanning goes on, then opens a game from the code shown in that game's QR dialog.
 */
package com.alvovex.treasureseeker.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.Waiting;
import com.alvovex.treasureseeker.game.GameTestBase;
import com.alvovex.treasureseeker.logic.user.UserInfoManager;
import com.alvovex.treasureseeker.ui.activity.GameActivity;
import com.alvovex.treasureseeker.ui.activity.account.Mine_EditUserInfoActivity;
import com.alvovex.treasureseeker.ui.activity.account.Mine_MyQRCodeActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.message.FriendDetailActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.mine.MineActivity;
import com.alvovex.treasureseeker.ui.zxing.activity.Mine_CaptureActivity;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.GameServer;

/** Scanning a QR code with the camera. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    /**
     * Runs once for the class, since both tests need users and games from the stub server.
     */
    @BeforeClass
    public static void startServer() {
        GameServer.start();
    }

    /** A person's QR card (我的 → 编辑资料 → 我的二维码), scanned by another user (我的 → 扫一扫), opens that person. */
    @Test
    public void aPersonsCodeScannedOpensThatPerson() throws Exception {
        // This is the user whose card will be scanned.
        Steps.login("13800000003", "seeker03");
        MineActivity mine = MineTest.openMine().get();
        Waiting.until("my profile kept", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The profile editor is opened only once the user manager holds the logged-in
                // user.
                return UserInfoManager.getInstance().getUser() != null;
            }
        });
        mine.findViewById(R.id.modified_info_layout).performClick();
        Mine_EditUserInfoActivity profile = Steps.next(mine, Mine_EditUserInfoActivity.class);
        profile.findViewById(R.id.my_qrcode_layout).performClick();
        // The ImageView is kept so that its bitmap can still be read after the next login.
        final ImageView card = Steps.next(profile, Mine_MyQRCodeActivity.class).findViewById(R.id.qrimg);
        Waiting.until("the QR card", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The drawable becomes a BitmapDrawable once the code has been drawn, and the cast
                // further down relies on that.
                return card.getDrawable() instanceof BitmapDrawable;
            }
        });

        // Steps.login logs the card's owner out first, so the scan is made by a different user.
        Steps.login("13800000001", "seeker01");
        mine = MineTest.openMine().get();
        mine.findViewById(R.id.scan_layout).performClick();
        Mine_CaptureActivity scanner = Steps.next(mine, Mine_CaptureActivity.class);
        // The card's own bitmap is the scanned code, so the test checks what the app actually
        // drew.
        Steps.scan(scanner, ((BitmapDrawable) card.getDrawable()).getBitmap());

        final FriendDetailActivity person = Steps.next(scanner, FriendDetailActivity.class);
        Waiting.until("that person's details", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The detail screen must have loaded the nickname of the person whose card was
                // scanned.
                return "阿强".equals(((TextView) person.findViewById(R.id.nickname)).getText().toString());
            }
        });
        // A successful scan closes the scanner.
        assertTrue(scanner.isFinishing());
    }

    /**
     * A code that names no person, team or activity is refused and the scanner goes on; the code
     * that a game's details tab shows then opens that game.
     */
    @Test
    public void anUnknownCodeIsRefusedAndAnActivitysCodeOpensItsGame() {
        // The game service binding from the game tests is set up before the game screen is
        // created.
        GameTestBase.bindOngoingService();
        // Activity id 2 and type 2 are the values the scanned code must later bring back in the
        // started intent.
        Intent shown = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class).putExtra(GameActivity.ACTIVITY_ID, 2).putExtra(GameActivity.ACTIVITY_TYPE, 2);
        Steps.open(GameActivity.class, shown).get().findViewById(R.id.btn_qrcode).performClick();
        // The QR button shows a dialog whose ImageView holds this game's code.
        ImageView code = ShadowDialog.getLatestDialog().findViewById(R.id.displayqrcode_qrcode);
        // The scanner is created with no intent, as when it is opened on its own.
        Mine_CaptureActivity scanner = Steps.open(Mine_CaptureActivity.class, null).get();

        // A plain web address encoded as a 400×400 code names no person, team or activity.
        Steps.scan(scanner, CodeUtils.createImage("http://www.gamehost.example/", 400, 400, null));
        // The main looper is run so that the toast posted by the scanner has been shown.
        ShadowLooper.idleMainLooper();
        assertEquals("无法识别的二维码", ShadowToast.getTextOfLatestToast());
        assertFalse(scanner.isFinishing());
        // A refused code must start nothing and leave the scanner open for another try.
        assertNull(shadowOf(scanner).getNextStartedActivity());

        // Steps.scan counts toasts from the start of each call, so the earlier refusal does not
        // stop this scan early.
        Steps.scan(scanner, ((BitmapDrawable) code.getDrawable()).getBitmap());
        Intent game = shadowOf(scanner).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        // The extras default to 0, so they only pass if the scanned code carried id 2 and type 2.
        assertEquals(2, game.getIntExtra(GameActivity.ACTIVITY_ID, 0));
        assertEquals(2, game.getIntExtra(GameActivity.ACTIVITY_TYPE, 0));
        assertTrue(scanner.isFinishing());
    }
}
