package com.alvovex.imagematch;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;

import com.alvovex.imagematch.cameracore.QRCodeView;

import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Random;
import java.util.concurrent.Callable;

/**
 * The device's camera in tests: NV21 preview frames (640x480, Robolectric's preview size) of a
 * scene, as a hand-held camera sees it, handed to a camera view through Robolectric's camera.
 */
public final class CameraFrames {

    /** Point pictures of the server replacement's seed. */
    public static final String PICTURES = "stubs/stubserver/data/pics/";

    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;

    private CameraFrames() {
    }

    /**
     * A frame of the picture's scene: the phone held upright, the scene in the upper part of the
     * view a little nearer, aside and turned than where the picture was taken, in dimmer light,
     * with sensor noise; a plain wall beyond the picture's edges.
     */
    public static byte[] frameOf(String pictureFile) {
        Bitmap picture = BitmapFactory.decodeFile(pictureFile);
        int pw = picture.getWidth();
        int ph = picture.getHeight();
        int[] src = new int[pw * ph];
        picture.getPixels(src, 0, pw, 0, 0, pw, ph);
        // upright view: 480 wide, 640 high; the scene is centred on the upper 480x320
        double zoom = 1.1 * Math.max(480.0 / pw, 320.0 / ph);
        double angle = Math.toRadians(3);
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        Random noise = new Random(pictureFile.hashCode());
        int[] upright = new int[480 * 640];
        for (int y = 0; y < 640; y++) {
            for (int x = 0; x < 480; x++) {
                double dx = x - 240 - 12;
                double dy = y - 160 + 8;
                double sx = (cos * dx + sin * dy) / zoom + pw / 2.0;
                double sy = (-sin * dx + cos * dy) / zoom + ph / 2.0;
                int[] rgb = {128, 124, 118};
                if (sx >= 0 && sy >= 0 && sx < pw - 1 && sy < ph - 1) {
                    int p = src[(int) sy * pw + (int) sx];
                    rgb = new int[]{(p >> 16) & 0xff, (p >> 8) & 0xff, p & 0xff};
                }
                for (int c = 0; c < 3; c++) {
                    rgb[c] = (int) Math.max(0, Math.min(255, 0.75 * rgb[c] + 15 + 6 * noise.nextGaussian()));
                }
                upright[y * 480 + x] = (rgb[0] << 16) | (rgb[1] << 8) | rgb[2];
            }
        }
        // the sensor lies on its side: the app turns the frame a quarter clockwise to upright
        byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                int p = upright[x * 480 + (HEIGHT - 1 - y)];
                int r = (p >> 16) & 0xff;
                int g = (p >> 8) & 0xff;
                int b = p & 0xff;
                nv21[y * WIDTH + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((x & 1) == 0 && (y & 1) == 0) {
                    int uv = WIDTH * HEIGHT + (y / 2) * WIDTH + x;
                    nv21[uv] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    nv21[uv + 1] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return nv21;
    }

    /** Lets the spotting delay pass and shows the camera view one preview frame. */
    public static void show(QRCodeView view, byte[] frame) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Camera camera = ReflectionHelpers.getField(view, "camera");
        shadowOf(camera).invokePreviewCallback(frame);
    }

    /**
     * Films with the camera view until the condition holds: its camera, whenever open, shows the
     * frame while time passes on the main looper (spotting starts 1.5 s after it is asked for).
     */
    public static void film(QRCodeView view, byte[] frame, Callable<Boolean> until) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!until.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Camera camera = ReflectionHelpers.getField(view, "camera");
            if (camera != null) {
                shadowOf(camera).invokePreviewCallback(frame);
            }
            Thread.sleep(20);
        }
        assertTrue(until.call());
    }

    /** Runs the main looper until the condition holds (frames are matched on a worker thread). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }
}
