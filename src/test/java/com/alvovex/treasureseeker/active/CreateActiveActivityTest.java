/*
 * Drives the create-activity form end to end. Two fresh seekers become friends through direct
 * requests, and the second opens the form from the activities screen, fills in name, times, map
 * and route, gift and treasure hunter, and submits. Screens the form starts for a result are run
 * by answer(), which replays the recorded intent into a real screen, lets a step act on it and
 * feeds its result back. Nested pickers such as map then route work the same way. The new activity
 * is checked in the hot list and in the server's stored records. A second test takes a gallery
 * photo through the crop screen and checks the uploaded cover's colour.
 */
package com.alvovex.treasureseeker.active;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.ServedPictures;
import com.alvovex.treasureseeker.Waiting;
import com.alvovex.treasureseeker.model.http.friend.AddFriendParams;
import com.alvovex.treasureseeker.model.http.friend.ApplyFriendParams;
import com.alvovex.treasureseeker.model.item.ActiveItem;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.account.ClipPictureActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.active.ActiveActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.active.CreateActiveActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.active.Create_ChooseLineActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.active.SelectFriendsActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.active.creatActivity.Create_ChooseGiftActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.active.creatActivity.SelectMapActivity;
import com.jzxiang.pickerview.wheel.WheelView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.GameServer;

/** Creating an activity, from the activities screen's create entry back to its hot list. */
@RunWith(RobolectricTestRunner.class)
public class CreateActiveActivityTest {

    @BeforeClass
    public static void startServer() {
        GameServer.start();
    }

    /** Turns the picker of a time row: the year wheel moved on by the given years, then sure. */
    private static void pickTime(CreateActiveActivity form, int row, int years) {
        // The click opens a dialog fragment tagged "all"; the looper is idled so the fragment is
        // committed and has a view before it is looked up.
        form.findViewById(row).performClick();
        ShadowLooper.idleMainLooper();
        ViewGroup picker = (ViewGroup) ((DialogFragment) form.getSupportFragmentManager().findFragmentByTag("all")).getView();
        // The picker's view is read by position: child 1 holds the wheels, year first, and the
        // third child of child 0 confirms the pick.
        ViewGroup wheels = (ViewGroup) picker.getChildAt(1);
        WheelView year = (WheelView) wheels.getChildAt(0);
        // years is added to the year wheel's index, so 0 keeps the shown year and 1 moves to the
        // next, as the end time does below.
        year.setCurrentItem(year.getCurrentItem() + years);
        ((ViewGroup) picker.getChildAt(0)).getChildAt(2).performClick();
        // Idled again so the confirmed time reaches the form before the next step.
        ShadowLooper.idleMainLooper();
    }

    /** Runs the screen the form started for a result and hands its result back. */
    private static <T extends Activity> T answer(Activity form, Class<T> type, Step<T> step) throws Exception {
        // Takes the form's latest start-for-result, so each answer call must follow the one click
        // that started its screen.
        IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        T screen = Screens.start(type, started.intent);
        step.run(screen);
        // The step must finish the screen, as a confirm button does; without that there is no
        // result to hand back.
        assertTrue(screen.isFinishing());
        // Delivers the screen's result code and intent to the form, matched to the original
        // request by its intent.
        shadowOf(form).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }

    /**
     * Like a Runnable, but given the started screen and allowed to throw, so waits and nested
     * answers inside a step can fail the test.
     */
    private interface Step<T> {
        void run(T screen) throws Exception;
    }

    @Test
    public void aFilledFormCreatesAnActivityThatShowsInTheHotList() throws Exception {
        // The friend registers first and its token is kept, because newSeeker logs the next seeker
        // in and replaces the stored token.
        int friend = Screens.newSeeker();
        String friendToken = SPreference.getInstance().getValue("token", "");
        int me = Screens.newSeeker();
        ApplyFriendParams apply = new ApplyFriendParams();
        apply.token = SPreference.getInstance().getValue("token", "");
        apply.userId = friend;
        // A friend request from me to the friend, then the friend accepts it with the saved token;
        // AddFriendParams takes the id as a string.
        Screens.call(apply);
        AddFriendParams accept = new AddFriendParams();
        accept.token = friendToken;
        accept.userId = "" + me;
        Screens.call(accept);

        ActiveActivity activities = ActiveActivityTest.open();
        final ListView hot = ActiveActivityTest.hotList(activities);
        // Banner header plus the two public activities; the fresh seeker owns none yet.
        Waiting.until("the hot list", () -> Screens.rows(hot) == 1 + 2);
        activities.findViewById(R.id.create_active).performClick();
        CreateActiveActivity form = Screens.start(CreateActiveActivity.class,
                shadowOf(activities).getNextStartedActivity());

        ((EditText) form.findViewById(R.id.activename)).setText("周末寻宝");
        pickTime(form, R.id.start_time_layout, 0);
        // The end time moves on by one year, which the end-minus-start check near the end relies
        // on.
        pickTime(form, R.id.end_time_layout, 1);

        form.findViewById(R.id.select_map_layout).performClick();
        // Choosing a map starts the route screen for the map screen's own result, which must be
        // answered before the map screen can finish.
        answer(form, SelectMapActivity.class, maps -> {
            final ListView list = maps.findViewById(R.id.listview);
            Waiting.until("the maps", () -> Screens.rows(list) == 2);
            list.performItemClick(null, 0, 0);
            answer(maps, Create_ChooseLineActivity.class, route -> {
                // The routes are drawn once the map's picture has come; until then a tap changes nothing.
                final View second = route.findViewById(R.id.recommend2);
                // The condition taps the route each time it is checked, and holds once a tap has
                // given the route its selected colour.
                Waiting.until("the second route drawn", () -> {
                    second.performClick();
                    return ((ColorDrawable) second.getBackground()).getColor()
                            == route.getResources().getColor(R.color.recommend_selected_bg);
                });
                route.findViewById(R.id.ok).performClick();
            });
        });
        // The map picked at row 0 comes back to the form by name.
        assertEquals("西湖公园", ((TextView) form.findViewById(R.id.map_name)).getText().toString());

        form.findViewById(R.id.select_gift_layout).performClick();
        answer(form, Create_ChooseGiftActivity.class, gifts -> {
            final GridView grid = gifts.findViewById(R.id.gridview);
            // Three gifts from the server; the first is picked and its name must show on the form.
            Waiting.until("the gifts", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
            grid.performItemClick(null, 0, 0);
            gifts.findViewById(R.id.ok).performClick();
        });
        assertEquals("寻宝纪念徽章", ((TextView) form.findViewById(R.id.gift_name)).getText().toString());
        form.findViewById(R.id.create_active_score).performClick();

        // A first submit with no treasure hunter chosen must be refused with a toast and leave the
        // form open.
        form.findViewById(R.id.create_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("请选择寻宝人", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        form.findViewById(R.id.select_treasurers_layout).performClick();
        answer(form, SelectFriendsActivity.class, friends -> {
            final ListView list = friends.findViewById(R.id.friendlistview);
            // The one friend made at the start is the only row.
            Waiting.until("the friends", () -> Screens.rows(list) == 1);
            list.performItemClick(null, 0, 0);
            friends.findViewById(R.id.ok).performClick();
        });
        assertEquals(View.VISIBLE, form.findViewById(R.id.treasurers).getVisibility());

        form.findViewById(R.id.create_button).performClick();
        // Closing the form shows it submitted; the hot list must then gain one row, the new
        // activity at position 1, just past the header.
        Waiting.until("the form to close", form::isFinishing);
        Waiting.until("the new activity in the hot list", () -> Screens.rows(hot) == 1 + 3);
        assertEquals("周末寻宝", Screens.text(hot, 1, R.id.title));
        // The row's activity id looks up the stored record, so these checks cover what the form
        // sent, not just what the row shows.
        JSONObject created = GameServer.record("activities", ((ActiveItem) hot.getAdapter().getItem(1)).activityId);
        assertEquals(me, created.getIntValue("ownerId"));
        assertEquals(2, created.getIntValue("type"));
        // The stored line holds the points of the second route picked above.
        assertEquals("[101,106,103,105]", created.getJSONArray("line").toJSONString());
        assertEquals("[1]", created.getJSONArray("gifts").toJSONString());
        // 300 days in seconds; the end lies about a year after the start because of the extra year
        // on the end wheel.
        assertTrue(created.getLongValue("end") > created.getLongValue("start") + 300 * 24 * 3600);
        // The last invite recorded must be for this activity and for the friend picked as treasure
        // hunter.
        JSONObject invite = GameServer.records("invites").get(GameServer.records("invites").size() - 1);
        assertEquals(created.getIntValue("activityId"), invite.getIntValue("activityId"));
        assertEquals(friend, invite.getIntValue("userId"));
    }

    /** A photo in the gallery: a blue 600x400 picture. */
    private static File galleryPhoto() throws Exception {
        // A solid colour, so any region the crop keeps is still blue and the served copy can be
        // checked at its centre.
        Bitmap photo = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        new Canvas(photo).drawColor(Color.BLUE);
        // Written to the app's files directory, so the URI handed back by the pick below points at
        // a readable file.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The picture uploaded is the one picked (the tests' graphics are real). */
    @Test
    public void aCoverFromTheGalleryIsCroppedUploadedAndShown() throws Exception {
        Screens.login("13800000004", "seeker04");
        ActiveActivity activities = ActiveActivityTest.open();
        activities.findViewById(R.id.create_active).performClick();
        CreateActiveActivity form = Screens.start(CreateActiveActivity.class,
                shadowOf(activities).getNextStartedActivity());

        // The cover tap opens a choice dialog; its item 1 starts an ACTION_PICK for a result.
        form.findViewById(R.id.create_img).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The pick is answered with RESULT_OK and the saved file's URI, the form a gallery pick
        // returns.
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(galleryPhoto())));
        answer(form, ClipPictureActivity.class, clip -> {
            View window = clip.getWindow().getDecorView();
            // Gives the crop screen's window a drawing pass on a bitmap of its size before its
            // confirm is clicked.
            window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
            clip.findViewById(R.id.sure).performClick();
        });

        final ImageView cover = form.findViewById(R.id.create_img);
        // The current drawable is kept so the wait ends only once a new picture has replaced it.
        final Drawable placeholder = cover.getDrawable();
        Waiting.until("the uploaded cover", () -> cover.getDrawable() != placeholder);
        // The cover's tag must hold the URL of the served picture, under this prefix.
        assertTrue(String.valueOf(cover.getTag()).startsWith("http://activitypic.example/activity/4-"));
        // The served picture is read back and must be blue at its centre (0.5, 0.5), so what was
        // uploaded is the cropped photo.
        ServedPictures.assertColour(Color.BLUE, ServedPictures.read(String.valueOf(cover.getTag())), 0.5, 0.5);
    }
}
