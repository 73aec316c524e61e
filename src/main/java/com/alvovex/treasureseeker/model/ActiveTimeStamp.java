/*
 * Keeps a per-user punishment count in private SharedPreferences and turns it into a timestamp
 * pushed later by five seconds per punishment.
 */
package com.alvovex.treasureseeker.model;

import android.content.Context;
import android.content.SharedPreferences;

public class ActiveTimeStamp {
    private final static String prefsName = ActiveTimeStamp.class.getSimpleName();

    private SharedPreferences prefs;
    private final String punishKey;
    private int userId;

    public ActiveTimeStamp(Context context, int userId) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        this.userId = userId;

        punishKey = "active_punishment_count" + userId;
    }

    private int getPunishCount() {
        return prefs.getInt(punishKey, 0);
    }

    public Long getTimeStamp() {
        // Example: a count of 3 gives now plus 15000 ms; an unset count reads as 0, giving just
        // now.
        return getPunishCount() * 5 * 1000L + System.currentTimeMillis();
    }


    /**
     * 惩罚
     */
    public void punish() {
        // apply writes to disk in the background, but the in-memory value changes at once, so the
        // next getTimeStamp sees the new count.
        int punishCount = getPunishCount() + 1;

        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt(punishKey, punishCount);

        editor.apply();
    }
}
