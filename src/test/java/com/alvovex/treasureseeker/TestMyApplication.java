package com.alvovex.treasureseeker;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.alvovex.treasureseeker.games_v2.util.AppUpdateUtils;
import com.alvovex.treasureseeker.logic.image.ImageCache;
import com.alvovex.treasureseeker.server.HttpConnectThread;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import org.xutils.x;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * The application as the tests run it (Robolectric starts "Test" + the manifest's application
 * class when the tests hold one): MyApplication, which after each test closes what the test left
 * open, as leaving the app does. Every screen still alive is paused, stopped and destroyed (its
 * timers, location, camera stop) and its window taken away, the app's workers finish what the
 * test started, and every dialog still shown is dismissed. So nothing a worker
 * thread of one test posts late lays out a view of its screens while the next test's application
 * is being made, and no shared worker waits for an answer that is lost between tests.
 */
public class TestMyApplication extends MyApplication implements TestLifecycleApplication {

    private final List<Activity> alive = new ArrayList<>();
    private final Set<Activity> started = new HashSet<>();
    private final Set<Activity> resumed = new HashSet<>();

    @Override
    public void onCreate() {
        // xUtils keeps the first application of the process, and this host makes one each test
        ReflectionHelpers.setStaticField(x.Ext.class, "app", null);
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
                alive.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                started.add(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                resumed.add(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                resumed.remove(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                started.remove(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                alive.remove(activity);
            }
        });
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        List<Activity> screens = new ArrayList<>(alive);
        for (int i = screens.size() - 1; i >= 0; i--) {
            Activity screen = screens.get(i);
            if (resumed.contains(screen)) {
                instrumentation.callActivityOnPause(screen);
            }
            if (started.contains(screen)) {
                instrumentation.callActivityOnStop(screen);
            }
            instrumentation.callActivityOnDestroy(screen);
            View window = screen.getWindow().peekDecorView();
            if (window != null && window.isAttachedToWindow()) {
                screen.getWindowManager().removeViewImmediate(window);
            }
        }
        ImageCache images = ReflectionHelpers.getStaticField(ImageCache.class, "instance");
        if (images != null) {
            images.stop();
        }
        Waiting.until("the requests, the image loader and the update's download", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return finished();
            }
        });
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Whether the app's workers are done with what the test started: the old stack's requests
     * (the Launcher's start-up update check and invitations among them) with their answers, the
     * image loader with its picture, the update with its download. Each hands its result to the
     * main looper, whose queue is emptied before the next test: a request answered late would
     * act in the next test (a dialog, an unread invitation), and a worker whose result is lost
     * stays busy for every later test.
     */
    private static boolean finished() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HttpConnectThread && thread.isAlive()) {
                return false;
            }
        }
        ImageCache images = ReflectionHelpers.getStaticField(ImageCache.class, "instance");
        AsyncTask<?, ?, ?> download = ReflectionHelpers.getStaticField(AppUpdateUtils.class, "downloadTask");
        return (images == null || ReflectionHelpers.<Boolean>getField(images, "loaderIdle"))
                && (download == null || download.getStatus() == AsyncTask.Status.FINISHED);
    }
}
