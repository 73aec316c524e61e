/*
 * Runs the app against the stub game server and reports what its first screen shows. start()
 * starts GameServer, builds the Launcher through its full create-start-resume setup and drains the
 * main looper. It then walks the decor view with print() to list visible texts and buttons, prints
 * the message of what Home.offer() returns, and renders the decor view into a PNG under target/.
 */
package com.alvovex.treasureseeker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alvovex.treasureseeker.ui.activity.homepage.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import stubserver.GameServer;

/**
 * The README's start command: the server replacement starts (stubserver.GameServer), then the app
 * starts from MyApplication and the Launcher as Android starts it; what the screen shows is
 * printed (and the start-up update check's offer), and a picture of it is saved as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        GameServer.start();
        Activity screen = Robolectric.buildActivity(Launcher.class).setup().get();
        // Runs the tasks posted to the main looper during setup, so the printed tree and the
        // picture show the screen after that work rather than before it.
        ShadowLooper.idleMainLooper();
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getName());
        print(root);
        System.out.println("Offered at start: " + shadowOf(Home.offer()).getMessage());
        // The bitmap takes the decor view's laid-out size; the NATIVE graphics mode on the class
        // is what makes draw() produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }

    private static void print(View view) {
        // A view that is not visible is skipped together with its whole subtree, so texts inside a
        // hidden container are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Button extends TextView, so the Button check only changes the tag, while views with
            // empty text were already left out.
            System.out.println((view instanceof Button ? "  [button] " : "  [text]   ") + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
