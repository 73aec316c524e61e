package com.alvovex.treasureseeker;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/** Waiting for what the app's worker threads hand to the main looper: one loop for all tests. */
public final class Waiting {

    private Waiting() {
    }

    /** Idles the main looper until the condition holds, for at most 20 s. */
    public static void until(String what, Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > deadline) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The same, for a condition that says itself what it waits for. */
    public static void until(Callable<Boolean> condition) {
        until("the condition", condition);
    }
}
