/*
 * A lazily created singleton over the private "treasure" preferences file. It offers typed get and
 * set for int, String and boolean, plus removal of a key and a full clear. Setters commit
 * synchronously and report success. The constants are the key names callers use.
 */
package com.alvovex.treasureseeker.storage;

import android.content.SharedPreferences;

import com.alvovex.treasureseeker.MyApplication;

public class SPreference {
	private static SPreference instance;
	/**
	 * Opened once, when the singleton is first created, and shared by every caller.
	 */
	protected SharedPreferences sp = MyApplication.getInstance().getSharedPreferences("treasure", 0);

	private SPreference() {
	}

	public synchronized static SPreference getInstance() {
		if (instance == null) {
			instance = new SPreference();
		}
		return instance;
	}

	/**
	 * Reading a key with a getter of a different type from the one it was stored with throws
	 * ClassCastException, so each key must keep a single type.
	 */
	public int getValue(String key, int def) {
		return sp.getInt(key, def);
	}

	public String getValue(String key, String def) {
		return sp.getString(key, def);
	}

	public boolean getValue(String key, boolean def) {
		return sp.getBoolean(key, def);
	}

	public boolean setValue(String key, int def) {
		return sp.edit().putInt(key, def).commit();
	}

	public boolean setValue(String key, String def) {
		return sp.edit().putString(key, def).commit();
	}

	public boolean setValue(String key, boolean def) {
		return sp.edit().putBoolean(key, def).commit();
	}

	/**
	 * Commits synchronously but, unlike the setters, returns no result.
	 */
	public void removeKey(String key) {
		sp.edit().remove(key).commit();
	}

	/**
	 * Removes every key in the file, including the token and UID entries.
	 */
	public void clear() {
		sp.edit().clear().commit();
	}

	public static final String MOBILE = "MOBILE";
	public static final String TOKEN = "token";
	public static final String UID = "UID";
    public static final String APP_TOKEN = "app_token";
    public static final String REACH_PREFIX = "reach_";
	public static final String TRACE_PREFIX = "trace_";
	public static final String TRACK_PREFIX = "track_";
	public static final String QA_PREFIX = "qa_";
	public static final String ACTIVE_REACHED_POINT = "active_reached_point_";

	public static final String KEY_MATCH_GUIDE = "match_guide";
	public static final String ACTIVE_COMPLETED = "active_completed_";
	public static final String INVITE_UNREAD_NUMBER = "invite_unread_number";

	public static final String CITY_CODE = "city_code";
	public static final String AREA_CODE = "area_code";
	public static final String HEADICON = "HEADICON";
	public static final String NICKNAME = "NICKNAME";

    public static final String LOCATION = "location";

    public static final String NOTIFICATION_TROUBLE_TYPE = "notification_trouble_type";
    public static final String NOTIFICATION_SHOW_DETAIL = "notification_show_detail";
}
