package com.alvovex.treasureseeker;

import android.app.Application;

import com.alvovex.treasureseeker.util.LogUtil;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.xutils.x;

/**
 * The application: the shared context and HTTP client of the old stack.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    private HttpClient httpClient;

    private RequestQueue requestQueue;

    private boolean exit;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // xUtils' file helpers (the update's download folder) take the application from here
        x.Ext.init(this);
        // Picasso.get() takes its context from Picasso's provider, which the library's manifest
        // declares and this build does not merge: the application hands it over here, once a
        // process (a host that starts the application again in one process finds it set).
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException alreadySet) {
            LogUtil.i("Picasso was set up before");
        }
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

    /**
     * One Volley request queue for every picture loader and screen that uses Volley.
     */
    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    public void setExit(boolean exit) {
        this.exit = exit;
    }
}
