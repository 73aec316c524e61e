/*
 * Registers a fresh user, reports a location for it and caches its profile. It then opens the
 * profile screen and follows its QR-code row to the card. After waiting for the QR image to become
 * a bitmap, it decodes it with QrPictures and checks that the JSON carries type 1 and the new
 * user's id, and that the nickname is shown. Last, it calls the card's geocode callback directly
 * to check the no-result toast.
 */
package com.alvovex.treasureseeker.account;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvovex.treasureseeker.QrPictures;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.Waiting;
import com.alvovex.treasureseeker.logic.http.account.AccountBizManager;
import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.logic.user.UserInfoManager;
import com.alvovex.treasureseeker.model.http.IResultCallBack;
import com.alvovex.treasureseeker.model.http.account.ReportLocationParams;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.account.Mine_EditUserInfoActivity;
import com.alvovex.treasureseeker.ui.activity.account.Mine_MyQRCodeActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.GameServer;

/**
 * My QR card: my name and a QR code of my user id, which a scan turns into my details. (The
 * place under the name comes from AMap's GeocodeSearch, whose server can't be reached here: it
 * answers 1804, unknown host, and the place stays empty.)
 */
@RunWith(RobolectricTestRunner.class)
public class QrCardTest {

    @BeforeClass
    public static void startServer() {
        GameServer.start();
    }


    @Test
    public void myQrCardNamesMe() throws Exception {
        // Logging out first means the registration below starts with no user stored.
        UserInfoManager.getInstance().logoutAccount(true);
        // Wait.register leaves the new user logged in, so the UID and token read next belong to
        // it.
        Wait.register("13904040481", "qrcard01");
        int userId = SPreference.getInstance().getValue("UID", 0);
        ReportLocationParams location = new ReportLocationParams();
        location.token = SPreference.getInstance().getValue("token", "");
        // A fixed "longitude,latitude" pair. The test waits for the server's reply but never
        // checks its code.
        location.location = "120.15,30.25";
        final AtomicReference<BaseResultParams> reported = new AtomicReference<>();
        // The request completes asynchronously, and the callback just keeps the reply. The wait
        // below ends on any reply, success or not.
        AccountBizManager.getInstance().getCommon(location, new IResultCallBack() {
            @Override
            public void onResultBack(BaseResultParams params) {
                reported.set(params);
            }
        });
        Waiting.until("the location reported", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reported.get() != null;
            }
        });
        // Caches the profile in the user table, where the card can read the nickname from.
        Wait.keepMyInfo();
        Mine_EditUserInfoActivity profile = Robolectric.buildActivity(Mine_EditUserInfoActivity.class).setup().get();

        profile.findViewById(R.id.my_qrcode_layout).performClick();
        // Wait.next asserts the intent the profile started targets the card, then builds the card
        // from that intent so its extras arrive.
        final Mine_MyQRCodeActivity card = Wait.next(profile, Mine_MyQRCodeActivity.class);
        final ImageView qr = (ImageView) card.findViewById(R.id.qrimg);
        Waiting.until("the QR code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The image only becomes a BitmapDrawable once the QR bitmap is generated. This
                // check also guards the cast in the decode below.
                return qr.getDrawable() instanceof BitmapDrawable;
            }
        });
        JSONObject code = new JSONObject(QrPictures.read(((BitmapDrawable) qr.getDrawable()).getBitmap()));
        assertEquals(1, code.getInt("type"));
        assertEquals(userId, code.getInt("userId"));
        // The expected name ends in 0481, the last four digits of the registered mobile
        // 13904040481.
        assertEquals("寻宝者0481", ((TextView) card.findViewById(R.id.nickname)).getText().toString());

        // A place lookup that finds no address says so in words.
        card.onRegeocodeSearched(null, 0);
        // The call above passes a null result with code 0; the card must answer with the no-result
        // toast.
        assertEquals("没有结果", ShadowToast.getTextOfLatestToast());
    }
}
