/*
 * Drives the profile screen's avatar change from start to finish against the stub server. The test
 * logs out, registers a fresh account and reads its UID, then opens Mine_EditUserInfoActivity and
 * chooses the second row of the source dialog. It feeds back a generated half-blue, half-yellow
 * PNG as the gallery result, runs ClipPictureActivity on the crop intent and returns its result to
 * the profile. It then waits for the avatar view to change and checks the server's users record,
 * the local user and the colours of the uploaded picture.
 */
package com.alvovex.treasureseeker.account;

import static org.junit.Assert.assertEquals;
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
import android.view.View;
import android.widget.ImageView;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.ServedPictures;
import com.alvovex.treasureseeker.Waiting;
import com.alvovex.treasureseeker.logic.user.UserInfoManager;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.account.ClipPictureActivity;
import com.alvovex.treasureseeker.ui.activity.account.Mine_EditUserInfoActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import stubserver.GameServer;

/**
 * A new avatar picked from the gallery, cropped, uploaded through Qiniu, saved and shown; the
 * picture uploaded is the one picked (the tests' graphics are real).
 */
@RunWith(RobolectricTestRunner.class)
public class AvatarTest {

    @BeforeClass
    public static void startServer() {
        GameServer.start();
    }

    /** A photo in the gallery: a 600x400 picture, blue on the left half, yellow on the right. */
    private static File galleryPhoto() throws Exception {
        // 600x400 is wider than tall, so the square crop checked later must cut part of it away;
        // the two colours let the last checks see that both halves survived.
        Bitmap photo = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        new Canvas(photo).drawColor(Color.BLUE);
        Canvas right = new Canvas(photo);
        // Clipping a second canvas to x 300 to 600 limits the yellow fill to the right half, while
        // the blue fill before it covers the whole picture.
        right.clipRect(300, 0, 600, 400);
        right.drawColor(Color.YELLOW);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void pickCropUploadAndShowANewAvatar() throws Exception {
        UserInfoManager.getInstance().logoutAccount(true);
        Wait.register("13904040461", "avatar01");
        // The UID stored by the registration is the key of this user's record on the stub server,
        // which is read back at the end.
        final int userId = SPreference.getInstance().getValue("UID", 0);
        Wait.keepMyInfo();
        final Mine_EditUserInfoActivity screen = Robolectric.buildActivity(Mine_EditUserInfoActivity.class).setup().get();

        screen.findViewById(R.id.avatar_layout).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog source = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 is the second row of the source list; the next assertion requires it to start
        // an ACTION_PICK intent.
        source.getListView().performItemClick(null, 1, 1);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(galleryPhoto())));

        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        ClipPictureActivity clip = Robolectric.buildActivity(ClipPictureActivity.class, crop).setup().get();
        View window = clip.getWindow().getDecorView();
        // Draws the crop screen once into a throwaway bitmap; only the drawing pass matters, and
        // the bitmap is discarded.
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        clip.findViewById(R.id.sure).performClick();
        assertTrue(clip.isFinishing());
        Bitmap cropped = android.graphics.BitmapFactory.decodeFile(ClipPictureActivity.AVATAR_FILE_NAME);
        // The cropped file must be square even though the picked photo was 600x400.
        assertEquals(cropped.getWidth(), cropped.getHeight());
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, shadowOf(clip).getResultIntent());

        final ImageView avatar = (ImageView) screen.findViewById(R.id.avatar);
        // The change is detected by identity: the wait ends once the ImageView holds any drawable
        // other than this one.
        final Drawable before = avatar.getDrawable();
        Waiting.until("the uploaded avatar on the screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return avatar.getDrawable() != before;
            }
        });
        String headIcon = GameServer.record("users", userId).getString("headIcon");
        // The stored URL must begin with the avatar path followed by this user's id and a dash;
        // the headIcon string doubles as the assertion message.
        assertTrue(headIcon, headIcon.startsWith("http://headicon.avatars.example/avatar/" + userId + "-"));
        assertEquals(headIcon, UserInfoManager.getInstance().getUser().headIcon);
        Bitmap uploaded = ServedPictures.read(headIcon);
        // Blue at 0.25 and yellow at 0.75 show that the uploaded picture is the picked photo, with
        // both halves kept after cropping.
        ServedPictures.assertColour(Color.BLUE, uploaded, 0.25, 0.5);
        ServedPictures.assertColour(Color.YELLOW, uploaded, 0.75, 0.5);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
