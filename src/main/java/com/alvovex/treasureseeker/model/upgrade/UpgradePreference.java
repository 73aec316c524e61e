/*
 * Keeps upgrade state in a private SharedPreferences file named "upgrade_info", behind a lazily
 * created shared instance. Typed getters and setters for ints and strings use the key constants
 * below. Each write commits at once and returns whether the commit succeeded. clear wipes every
 * key, the notify counter included.
 */
package com.alvovex.treasureseeker.model.upgrade;

import android.content.SharedPreferences;

import com.alvovex.treasureseeker.MyApplication;

public class UpgradePreference {
    private static UpgradePreference instance = null;

    public static final String NEW_VERSION_NAME = "new_version_name";
    public static final String NEW_VERSION_CODE = "new_version_code";
    public static final String NEW_VERSION_DESC = "new_version_desc";
    public static final String NEW_VERSION_FORCE = "new_version_force";
    public static final String NEW_NOTIFY_TIMES = "new_notify_times";
    /**
     * The most times an optional update is prompted after automatic checks.
     */
    public static final int NEW_NOTIFY_MAX_TIMES=3;

    public static final String NEW_VERSION_URL = "new_version_url";

    public static final String NEW_VERSION_MD5 = "new_version_md5";

    private SharedPreferences preferences = null;

    private UpgradePreference()
    {
        // Mode 0 is Context.MODE_PRIVATE.
        preferences = MyApplication.getInstance().getSharedPreferences("upgrade_info", 0);
    }

    public int getValue(String key, int default_value)
    {

        // Returns default_value when the key is absent.
        return preferences.getInt(key, default_value);
    }

    public String getValue(String key, String default_value){
        return preferences.getString(key, default_value);
    }

    public boolean setValue(String key, int value)
    {
        return preferences.edit().putInt(key, value).commit();
    }

    public boolean setValue(String key, String value){
        return preferences.edit().putString(key,value).commit();
    }

    public void clear(){
        preferences.edit().clear().commit();
    }

    public static synchronized UpgradePreference getInstance()
    {
        if(instance == null)
        {
            instance = new UpgradePreference();
        }
        return instance;
    }
}
