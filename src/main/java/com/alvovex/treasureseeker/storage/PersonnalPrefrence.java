/*
 * Uses the same singleton pattern but is backed by a separate "personnal" file, so values stored
 * here cannot be read through PersonalPreference, and the reverse also holds.
 */
package com.alvovex.treasureseeker.storage;

import android.content.SharedPreferences;

import com.alvovex.treasureseeker.MyApplication;

public class PersonnalPrefrence {

    private static PersonnalPrefrence instance;
    private SharedPreferences prefs = MyApplication.getInstance().getSharedPreferences("personnal", 0);
    private PersonnalPrefrence(){

    }

    /**
     * Synchronized so that concurrent first calls share a single instance.
     */
    public synchronized static PersonnalPrefrence getInstance(){
        if(instance == null){
            instance = new PersonnalPrefrence();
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
