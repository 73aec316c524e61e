/*
 * Holds four public string constants, an app id and a secret for each of two platforms.
 */
package com.alvovex.treasureseeker.config;

public class AppConfig {
    public final static String APP_ID_WX = "YOUR_WX_APP_ID";
    public final static String APP_SECRET_WX = "YOUR_WX_APP_SECRET";
    public final static String APP_QQ_ID = "YOUR_QQ_APP_ID";
    public final static String APP_QQ_SECRET = "YOUR_QQ_APP_SECRET";
}
