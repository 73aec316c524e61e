/*
 * Keeps one process-wide map from tags to IGlobalCallback instances, reached through a lazily
 * created singleton. Keys are held weakly, so an entry disappears once nothing else references its
 * tag.
 */
package com.alvovex.treasureseeker.ui.activity.pay;

import java.util.WeakHashMap;

public final class CallbackManager {
    private static final WeakHashMap<Object, IGlobalCallback> callbacks = new WeakHashMap<>();

    private CallbackManager() {
    }

    public static CallbackManager getInstance() {
        return Holder.INSTANCE;
    }

    public CallbackManager addCallback(Object tag, IGlobalCallback callback) {
        // A second registration under the same tag replaces the earlier callback.
        callbacks.put(tag, callback);
        return this;
    }

    public IGlobalCallback getCallback(Object tag) {
        // Returns null when nothing is registered for the tag or its entry has been cleared.
        return callbacks.get(tag);
    }

    /**
     * The holder class is loaded on the first getInstance call, which creates the single instance
     * lazily.
     */
    private static class Holder {
        private static final CallbackManager INSTANCE = new CallbackManager();
    }
}
