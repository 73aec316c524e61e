/*
 * Covers two settings screens against the stub server and the preference store. sendFeedback()
 * checks when the submit button is enabled and that a submitted text and mobile arrive as the last
 * feedback record. notificationPreferencesAreKept() clears preferences, toggles two options and
 * opens the screen again to see them restored from storage.
 */
package com.alvovex.treasureseeker.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.setting.Setting_FeedbackActivity;
import com.alvovex.treasureseeker.ui.activity.setting.Setting_NotificationSettingActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.GameServer;

/** Sending feedback, and the notification preferences. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackAndNotificationTest {

    @BeforeClass
    public static void startServer() {
        GameServer.start();
    }

    @Test
    public void sendFeedback() throws Exception {
        Setting_FeedbackActivity screen = Robolectric.buildActivity(Setting_FeedbackActivity.class).setup().get();
        View submit = screen.findViewById(R.id.submit);
        EditText text = (EditText) screen.findViewById(R.id.edit_feedback);
        assertFalse(submit.isEnabled());
        text.setText("   ");
        // Text made only of spaces still leaves submit disabled, so blank input counts as empty.
        assertFalse(submit.isEnabled());

        text.setText("地图上的点太少了");
        ((EditText) screen.findViewById(R.id.mobile)).setText("13904040431");
        assertTrue(submit.isEnabled());
        submit.performClick();
        Wait.toast("反馈成功");

        List<JSONObject> feedback = GameServer.records("feedback");
        // The newest feedback is taken from the end of the list of stored feedback records.
        JSONObject last = feedback.get(feedback.size() - 1);
        assertEquals("地图上的点太少了", last.getString("content"));
        assertEquals("13904040431", last.getString("mobile"));
        assertEquals(2, last.getIntValue("platform"));
    }

    @Test
    public void notificationPreferencesAreKept() {
        // Clearing preferences makes the screen start from its defaults, with the detail option
        // shown and the disable option selected, as the next two checks expect.
        SPreference.getInstance().clear();
        Setting_NotificationSettingActivity screen = Robolectric.buildActivity(Setting_NotificationSettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.detail_img).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.disable_image).getVisibility());

        screen.findViewById(R.id.message_detail_layout).performClick();
        screen.findViewById(R.id.interval_layout).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.detail_img).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.interval_image).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.disable_image).getVisibility());
        // The fallbacks passed to getValue differ from the expected values (1 against 0, 2 against
        // 1), so these checks pass only if the clicks wrote the keys.
        assertEquals(0, SPreference.getInstance().getValue("notification_show_detail", 1));
        assertEquals(1, SPreference.getInstance().getValue("notification_trouble_type", 2));

        // A second instance has nothing but the stored preferences to go on, so its matching state
        // shows that the choices outlived the first screen.
        Setting_NotificationSettingActivity again = Robolectric.buildActivity(Setting_NotificationSettingActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.detail_img).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.interval_image).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.enable_image).getVisibility());
    }
}
