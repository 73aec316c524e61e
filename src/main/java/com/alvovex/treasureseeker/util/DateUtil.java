package com.alvovex.treasureseeker.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * A time stamp in seconds (or milliseconds, when it is that long) as a date; format null is
     * "yyyy-MM-dd HH:mm".
     */
    public static String timeStamp2Date(String timeStamp, String format) {
        long time = Long.parseLong(timeStamp);
        if (timeStamp.length() <= 10) {
            time *= 1000;
        }
        return new SimpleDateFormat(format == null ? "yyyy-MM-dd HH:mm" : format, Locale.CHINA).format(new Date(time));
    }
}
