/*
 * Checks MatchUtil against camera frames that CameraFrames synthesizes from each point's picture;
 * each frame goes from NV21 to a bitmap, is turned 90 degrees and is cropped to its top 480x320,
 * as the game does. The first test sets each picture as the reference in turn and expects only its
 * own point's frame to match, and no match after release. The second test expects setOriginal to
 * refuse a flat grey picture and null, with matching failing afterwards.
 */
package com.alvovex.imagematch.matcher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;

import com.alvovex.imagematch.CameraFrames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The matcher's rule: a camera frame of the point's place matches its picture, of another place not. */
@RunWith(RobolectricTestRunner.class)
public class MatchUtilTest {

    private static final String[] POINTS = {"p101", "p102", "p103", "p104", "p105", "p106", "p201", "p202", "p203", "p204"};

    /** What the game matches of a preview frame: turned upright, its top 480x320. */
    private static Bitmap cameraView(String point) {
        Bitmap frame = BitmapUtil.YUVDataToBitmap(CameraFrames.frameOf(CameraFrames.PICTURES + point + ".png"), ImageFormat.NV21, 640, 480);
        return BitmapUtil.getCorpBitmap(BitmapUtil.getRoateBitmap(frame, 90), 0, 0, 480, 320);
    }

    @Test
    public void eachPointsPlaceMatchesItsOwnPictureAndNoOther() {
        // Both tests call init with the 480x320 size that the crops and compressed pictures share
        // before making any other MatchUtil call.
        MatchUtil.init(480, 320);
        Bitmap[] views = new Bitmap[POINTS.length];
        // The views are built once up front, so each of the 10 references meets all 10 views: 100
        // checks, 10 of them expected matches.
        for (int j = 0; j < POINTS.length; j++) {
            views[j] = cameraView(POINTS[j]);
        }
        for (int i = 0; i < POINTS.length; i++) {
            Bitmap picture = BitmapUtil.getCompressedBitmap(CameraFrames.PICTURES + POINTS[i] + ".png", 480, 320);
            assertTrue(POINTS[i], MatchUtil.setOriginal(RuntimeEnvironment.getApplication(), picture));
            for (int j = 0; j < POINTS.length; j++) {
                assertTrue(POINTS[i] + " seen as " + POINTS[j], MatchUtil.match(views[j]) == (i == j));
            }
        }
        MatchUtil.release();
        assertFalse(MatchUtil.match(views[0]));
    }

    @Test
    public void aPictureWithoutCornersIsNoReferenceAndNullClearsIt() {
        MatchUtil.init(480, 320);
        assertTrue(MatchUtil.setOriginal(null, cameraView(POINTS[0])));
        int[] grey = new int[480 * 320];
        Arrays.fill(grey, 0xff808080);

        assertFalse(MatchUtil.setOriginal(null, Bitmap.createBitmap(grey, 480, 320, Bitmap.Config.ARGB_8888)));
        assertFalse(MatchUtil.match(cameraView(POINTS[0])));
        assertTrue(MatchUtil.setOriginal(null, cameraView(POINTS[0])));
        assertFalse(MatchUtil.setOriginal(null, null));
        assertFalse(MatchUtil.match(cameraView(POINTS[0])));
    }
}
