/*
 * Formats a count of seconds as hours, minutes and seconds with Chinese unit characters, always
 * including all three fields.
 */
package com.alvovex.treasureseeker.games_v2.util;

public class TimeUtil {
    public static String getTimingValue(long seconds) {
        String mTimingValue;
        long mSenconds2Min;
        if (seconds < 60) {
            mTimingValue = "0时"+"0分"+seconds+"秒";
        } else if(seconds >= 3600){
            mSenconds2Min = seconds / 3600;
            // For 3725 seconds: 3725 / 3600 = 1 hour with 125 seconds left, 125 / 60 = 2 minutes
            // and 125 % 60 = 5 seconds, giving "1时2分5秒".
            long result = seconds % 3600;
            mTimingValue = mSenconds2Min+"时"+(result/60)+"分"+(result%60)+"秒";
        }else {
            //以分秒为单位
            mSenconds2Min = seconds / 60;
            mTimingValue = "0时"+mSenconds2Min+"分"+(seconds%60)+"秒";
        }
        return mTimingValue;
    }
}
