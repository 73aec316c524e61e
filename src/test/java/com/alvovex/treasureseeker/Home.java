package com.alvovex.treasureseeker;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.alvovex.treasureseeker.ui.activity.homepage.Launcher;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/**
 * The home screen as a user finds it at start: the Launcher, whose start-up update check offers
 * the server's newer build. The tests that start from it answer the offer "later" first, so it
 * shows up in none of their steps.
 */
public final class Home {

    private Home() {
    }

    /** The app started at the Launcher, its start-up offer answered "later". */
    public static ActivityController<Launcher> start() {
        ActivityController<Launcher> home = Robolectric.buildActivity(Launcher.class).setup();
        offer().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        return home;
    }

    /** Waits for the update offer to show, and returns it. */
    public static AlertDialog offer() {
        Waiting.until("the update offer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && dialog.isShowing() && shadowOf(dialog).getMessage() != null
                        && shadowOf(dialog).getMessage().toString().contains("发现新版本");
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
