/*
 * A lazily created singleton wrapping the private "personal" preferences file for string reads and
 * writes.
 */
package com.alvovex.treasureseeker.storage;

import android.content.SharedPreferences;

import com.alvovex.treasureseeker.MyApplication;

public class PersonalPreference {

    private static PersonalPreference instance;
    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences prefs = MyApplication.getInstance().getSharedPreferences("personal", 0);
    private PersonalPreference(){

    }

    /**
     * Synchronized so that two threads calling it first cannot create two instances.
     */
    public synchronized static PersonalPreference getInstance(){
        if(instance == null){
            instance = new PersonalPreference();
        }
        return instance;
    }


    public String getValue(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /**
     * commit writes synchronously and returns whether the write succeeded.
     */
    public boolean setValue(String key, String value) {
        return prefs.edit().putString(key,value).commit();
    }

    public static final String LAST_LOGIN_USERNAME = "last_login_username";
}
