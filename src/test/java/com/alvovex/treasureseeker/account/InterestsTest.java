/*
 * Tests the interest picker started from the profile screen. The test registers a fresh account,
 * lets the profile start Mine_InterestActivity for a result, then picks and unpicks interests and
 * waits for the screen to finish. It then checks the stub server's user record, the profile's text
 * after the result is passed back, and the local user.
 */
package com.alvovex.treasureseeker.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.Waiting;
import com.alvovex.treasureseeker.logic.user.UserInfoManager;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.account.Mine_EditUserInfoActivity;
import com.alvovex.treasureseeker.ui.activity.account.Mine_InterestActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.GameServer;

/** Picking up to three interests from the profile. */
@RunWith(RobolectricTestRunner.class)
public class InterestsTest {

    @BeforeClass
    public static void startServer() {
        GameServer.start();
    }

    @Test
    public void pickThreeInterests() throws Exception {
        UserInfoManager.getInstance().logoutAccount(true);
        Wait.register("13904040471", "interest");
        int userId = SPreference.getInstance().getValue("UID", 0);
        Wait.keepMyInfo();
        Mine_EditUserInfoActivity profile = Robolectric.buildActivity(Mine_EditUserInfoActivity.class).setup().get();

        profile.findViewById(R.id.interest_layout).performClick();
        Intent open = shadowOf(profile).getNextStartedActivityForResult().intent;
        final Mine_InterestActivity interests = Robolectric.buildActivity(Mine_InterestActivity.class, open).setup().get();
        interests.findViewById(R.id.interest2).performClick();
        interests.findViewById(R.id.interest4).performClick();
        interests.findViewById(R.id.interest5).performClick();
        interests.findViewById(R.id.interest9).performClick();
        // Interests 2, 4 and 5 fill the three slots, so the fourth pick, 9, is refused with the
        // limit toast.
        assertEquals("最多选三个", ShadowToast.getTextOfLatestToast());
        interests.findViewById(R.id.interest5).performClick();
        // Clicking 5 again unselects it and frees a slot for 7, so the saved list holds the names
        // of 2, 4 and 7.
        interests.findViewById(R.id.interest7).performClick();
        interests.findViewById(R.id.submit).performClick();
        Waiting.until("the interests saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return interests.isFinishing();
            }
        });

        assertEquals("篮球,旅游,滑雪", GameServer.record("users", userId).getString("interest"));
        // The two activities were built separately, so the interest screen's result code and
        // intent are handed to the profile by hand; the profile fills its interest row from them.
        shadowOf(profile).receiveResult(open, shadowOf(interests).getResultCode(), shadowOf(interests).getResultIntent());
        assertEquals("篮球,旅游,滑雪", ((TextView) profile.findViewById(R.id.interest)).getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(interests).getResultCode());
        assertTrue(UserInfoManager.getInstance().getUser().interest.contains("滑雪"));
    }
}
