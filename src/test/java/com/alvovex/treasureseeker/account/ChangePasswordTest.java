/*
 * Checks the change-password screen opened from the profile of a freshly registered account. Three
 * submits are made in order: one with the new password empty, one with a wrong old password and
 * one with the right one. The last one is confirmed in the stub server's user record.
 */
package com.alvovex.treasureseeker.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.logic.user.UserInfoManager;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.account.Mine_EditUserInfoActivity;
import com.alvovex.treasureseeker.ui.activity.account.Mine_ChangePwdActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.GameServer;

/** Changing the password of the logged-in user, from the profile. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    @BeforeClass
    public static void startServer() {
        GameServer.start();
    }

    @Test
    public void changeThePasswordKnowingTheOldOne() throws Exception {
        UserInfoManager.getInstance().logoutAccount(true);
        Wait.register("13904040421", "first001");
        int userId = SPreference.getInstance().getValue("UID", 0);
        Wait.keepMyInfo();
        Mine_EditUserInfoActivity profile = Robolectric.buildActivity(Mine_EditUserInfoActivity.class).setup().get();
        profile.findViewById(R.id.password_layout).performClick();
        Mine_ChangePwdActivity screen = Wait.next(profile, Mine_ChangePwdActivity.class);
        EditText oldPassword = (EditText) screen.findViewById(R.id.passwordold);
        EditText newPassword = (EditText) screen.findViewById(R.id.passwordnew);

        oldPassword.setText("first001");
        screen.findViewById(R.id.submit).performClick();
        // The empty new password is rejected without a server round trip, so the toast is read at
        // once instead of through Wait.toast.
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());

        oldPassword.setText("first002");
        newPassword.setText("second02");
        screen.findViewById(R.id.submit).performClick();
        Wait.toast("修改密码失败原密码错误");
        // A wrong old password leaves the screen open, so the same fields can be used for the next
        // attempt.
        assertFalse(screen.isFinishing());

        // Only the old password is retyped; the new field still holds "second02" from the previous
        // attempt.
        oldPassword.setText("first001");
        screen.findViewById(R.id.submit).performClick();
        Wait.toast("密码修改成功");
        assertTrue(screen.isFinishing());
        // The stub server's record holds the password exactly as typed, so it is compared with the
        // plain new value.
        assertEquals("second02", GameServer.record("users", userId).getString("password"));
    }
}
