package cn.sharesdk.framework;

import android.content.SharedPreferences;

/**
 * Stand-in for ShareSDK's PlatformDb (not served by any registry): a platform's authorization
 * as this install keeps it in the app's preferences.
 */
public class PlatformDb {

    private final SharedPreferences preferences;

    PlatformDb(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /** The user's id on the platform (openId). */
    public String getUserId() {
        return preferences.getString("userId", null);
    }

    public String getToken() {
        return preferences.getString("token", null);
    }

    public String getUserName() {
        return preferences.getString("userName", null);
    }

    /** The avatar address; the stand-in has none. */
    public String getUserIcon() {
        return preferences.getString("userIcon", null);
    }
}
