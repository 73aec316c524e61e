package com.alvovex.treasureseeker;

import android.app.Application;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

/**
 * The application: the shared context and HTTP client of the old stack.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    private HttpClient httpClient;

    private boolean exit;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * One client for every thread that loads pictures.
     */
    public synchronized HttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new DefaultHttpClient(new PoolingClientConnectionManager());
        }
        return httpClient;
    }

    public void setExit(boolean exit) {
        this.exit = exit;
    }
}
