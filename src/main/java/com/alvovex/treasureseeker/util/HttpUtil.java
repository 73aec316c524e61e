/*
 * Performs plain HTTP GET requests with 15-second connect and read timeouts, returning the body
 * decoded as UTF-8 and logging failures through LogUtil.
 */
package com.alvovex.treasureseeker.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

    /** The friends list; callers append "&token=". */
    public static final String URL_GETFRIENDS_PREFIX = "http://api.app.example/rest?service=com.alvovex.Sns.getMyFriends";

    /**
     * A blocking GET: the body, or null when the request fails. Not on the main thread.
     */
    public static String get(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any final status other than 200 returns null without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // The whole body is buffered before decoding, so a multi-byte character split across
            // two 4096-byte reads still decodes correctly.
            return out.toString("UTF-8");
        } catch (Exception e) {
            LogUtil.e("HttpUtil", "get " + url + ": " + e);
            return null;
        } finally {
            // The connection is released on every path, including the early non-200 return and
            // exceptions.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
