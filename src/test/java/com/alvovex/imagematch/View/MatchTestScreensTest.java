package com.alvovex.imagematch.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.alvovex.imagematch.CameraFrames;
import com.alvovex.imagematch.zbarTest.MatchView;
import com.airbnb.lottie.LottieAnimationView;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.Waiting;
import com.alvovex.treasureseeker.ui.activity.TestLottieActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

/** The picture matcher's and the animations' test screens open and do what their buttons say. */
@RunWith(RobolectricTestRunner.class)
public class MatchTestScreensTest {

    @Test
    public void imageMatchScreenLoadsItsPictureAndMatchesTheCameraWithIt() throws Exception {
        File test = new File(Environment.getExternalStorageDirectory(), "treasure/image/test.jpg");
        test.getParentFile().mkdirs();
        Files.copy(new File(CameraFrames.PICTURES + "p101.png").toPath(), test.toPath(), StandardCopyOption.REPLACE_EXISTING);
        final ImageMatchActivity_ screen = Robolectric.buildActivity(ImageMatchActivity_.class).setup().get();

        screen.findViewById(R.id.btn_select_photo).performClick();
        assertNotNull(((ImageView) screen.findViewById(R.id.iv_compare)).getDrawable());
        screen.findViewById(R.id.btn_compare).performClick();
        CameraFrames.show((MatchView) screen.findViewById(R.id.cp_preview), CameraFrames.frameOf(CameraFrames.PICTURES + "p101.png"));

        CameraFrames.waitFor(() -> "成功匹配".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void testScanScreenSpotsAFrameAndTellsTheResult() throws Exception {
        TestScanActivity screen = Robolectric.buildActivity(TestScanActivity.class).setup().get();

        screen.findViewById(R.id.start_spot).performClick();
        CameraFrames.show((MatchView) screen.findViewById(R.id.zbarview), CameraFrames.frameOf(CameraFrames.PICTURES + "p102.png"));

        // no picture to compare with yet: no match, and it spots again
        CameraFrames.waitFor(() -> "匹配失败，自动重新比对".equals(ShadowToast.getTextOfLatestToast()));

        // 样图自比: the sample picture the app packs (assets/fan_src.bmp) against itself
        screen.findViewById(R.id.scan_qrcode).performClick();
        assertEquals("match finish result is :true", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lottieScreenShowsAndPlaysTheSuccessAnimation() throws Exception {
        TestLottieActivity_ screen = Robolectric.buildActivity(TestLottieActivity_.class).setup().get();

        screen.findViewById(R.id.btn_success).performClick();
        final LottieAnimationView success = screen.findViewById(R.id.animation_view_success);
        // the animation is read on a worker thread, and plays once it is there (its one second
        // may already be over when the looper next idles: the host runs its frames back to back)
        Waiting.until("the success animation", () -> success.getComposition() != null);
        assertEquals(View.VISIBLE, success.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.animation_view_failed).getVisibility());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(success.getProgress() > 0);
    }

    /** The crop screen on a picture, drawn once as the display draws it. */
    private static ClipPictureActivity drawnClipScreen() {
        Intent intent = new Intent().putExtra("path", CameraFrames.PICTURES + "p103.png");
        ClipPictureActivity screen = Robolectric.buildActivity(ClipPictureActivity.class, intent).setup().get();
        View window = screen.getWindow().getDecorView();
        // the cover is drawn, then the picture is placed under it
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        return screen;
    }

    @Test
    public void clipScreenShowsThePictureAndCancels() {
        ClipPictureActivity screen = drawnClipScreen();
        assertNotNull(((ImageView) screen.findViewById(R.id.src_pic)).getDrawable());

        screen.findViewById(R.id.line_cancle).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void clipScreenSavesTheClipBoxOnSure() {
        ClipPictureActivity screen = drawnClipScreen();
        int width = screen.getWindow().getDecorView().getWidth();
        // the host's screen is narrower than 480 pixels, and so is the 3:2 clip box
        screen.findViewById(R.id.sure).performClick();
        assertTrue(screen.isFinishing());
        Bitmap saved = BitmapFactory.decodeFile(ClipPictureActivity.AVATAR_FILE_NAME);
        assertEquals(width, saved.getWidth());
        assertEquals(width * 2 / 3, saved.getHeight());
    }
}
