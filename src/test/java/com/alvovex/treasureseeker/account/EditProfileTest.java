/*
 * Edits every field of the profile screen through its dialogs and checks the results on the
 * screen, on the stub server and in the local user. Each test starts from a fresh registration
 * made in openProfile(), which also keeps the UID used by serverUser(). open() clicks a row and
 * returns the dialog it showed, ok() presses that dialog's positive button, and waitFor() idles
 * the main looper until a text view shows the expected string.
 */
package com.alvovex.treasureseeker.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.Waiting;
import com.alvovex.treasureseeker.logic.user.UserInfoManager;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.account.Mine_EditUserInfoActivity;
import com.jzxiang.pickerview.wheel.WheelView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.GameServer;

/** Editing the profile's fields: nickname, gender, birthday, height, weight, signature. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    private Mine_EditUserInfoActivity screen;
    private int userId;

    @BeforeClass
    public static void startServer() {
        GameServer.start();
    }

    @Before
    public void openProfile() throws Exception {
        UserInfoManager.getInstance().logoutAccount(true);
        Wait.register("13904040451", "profile1");
        userId = SPreference.getInstance().getValue("UID", 0);
        Wait.keepMyInfo();
        screen = Robolectric.buildActivity(Mine_EditUserInfoActivity.class).setup().get();
    }

    private AlertDialog open(int row) {
        screen.findViewById(row).performClick();
        // Draining the main looper first lets anything the click posted run before the latest
        // dialog is read.
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void ok(android.app.Dialog dialog) {
        ((android.widget.Button) dialog.findViewById(android.R.id.button1)).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void waitFor(final int view, final String text) throws Exception {
        Waiting.until(text + " on the screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(((TextView) screen.findViewById(view)).getText().toString());
            }
        });
    }

    private JSONObject serverUser() {
        return GameServer.record("users", userId);
    }

    @Test
    public void editTheProfileFields() throws Exception {
        waitFor(R.id.gender, "未知"); // a new account's gender is not set
        AlertDialog untouched = open(R.id.gender_layout);
        ok(untouched);
        // If OK on the unchanged gender had opened another dialog, the latest one would differ
        // from untouched; assertSame shows that no new dialog appeared.
        assertSame("OK on the preselected row changes nothing", untouched, ShadowDialog.getLatestDialog());
        AlertDialog nickname = open(R.id.nick_layout);
        ((EditText) nickname.findViewById(R.id.edit_text)).setText("");
        ok(nickname);
        // An empty nickname is refused with a toast that is read at once, and the dialog is then
        // opened again for a valid name.
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        nickname = open(R.id.nick_layout);
        ((EditText) nickname.findViewById(R.id.edit_text)).setText("寻宝小王");
        ok(nickname);
        waitFor(R.id.nick, "寻宝小王");

        AlertDialog gender = open(R.id.gender_layout);
        // Item 1 of the gender list is the row the test expects to be shown as 女 and stored as
        // gender 0.
        gender.getListView().performItemClick(null, 1, 1);
        ok(gender);
        waitFor(R.id.gender, "女");

        screen.findViewById(R.id.birthday_layout).performClick();
        ShadowLooper.idleMainLooper();
        DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 4 is May and the screen shows 1992-05-20.
        birthday.updateDate(1992, 4, 20);
        ok(birthday);
        waitFor(R.id.birthday, "1992-05-20");

        AlertDialog height = open(R.id.height_layout);
        ((WheelView) height.findViewById(R.id.wheel)).setCurrentItem(78);
        ok(height);
        waitFor(R.id.height, "178cm");

        AlertDialog weight = open(R.id.weight_layout);
        ((WheelView) weight.findViewById(R.id.wheel)).setCurrentItem(42);
        ok(weight);
        waitFor(R.id.weight, "62kg");

        AlertDialog signature = open(R.id.signature_layout);
        ((EditText) signature.findViewById(R.id.edit_text)).setText("走遍西湖每个角落");
        ok(signature);
        waitFor(R.id.signature, "走遍西湖每个角落");

        JSONObject user = serverUser();
        assertEquals("寻宝小王", user.getString("nickname"));
        assertEquals(0, user.getIntValue("gender"));
        assertEquals("1992-05-20", user.getString("birthday"));
        assertEquals("178", user.getString("height"));
        assertEquals("62", user.getString("weight"));
        assertEquals("走遍西湖每个角落", user.getString("signature"));
        assertEquals("寻宝小王", UserInfoManager.getInstance().getUser().nickname);
        // -1 is Activity.RESULT_OK, the result the profile screen has set by the end of the edits.
        assertEquals(-1, shadowOf(screen).getResultCode());
    }
}
