package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.UUID;

/**
 * Stand-in for the QQ SDK's Tencent, by its short name c (the SDK is not served by any
 * registry). Sign-in needs no QQ app or network: the first time, it makes this install an
 * openid and an access token and keeps them in the app's preferences, so the same user signs in
 * each time, and answers the listener on the main thread with
 * {"ret":0,"openid":..,"access_token":..,"expires_in":..}.
 */
public class c {

    /** How long a token lasts, in seconds (QQ's 90 days). */
    static final String EXPIRES_IN = "7776000";

    private final Context context;
    private final QQToken token;

    private c(String appId, Context context) {
        this.context = context;
        this.token = new QQToken(appId);
    }

    /** createInstance */
    public static c a(String appId, Context context) {
        return new c(appId, context.getApplicationContext());
    }

    /** isSessionValid: a token and openid are set and the token has not expired. */
    public boolean a() {
        return token.accessToken != null && token.openId != null && System.currentTimeMillis() < token.expiresAt;
    }

    /** getQQToken */
    public QQToken c() {
        return token;
    }

    /** login, with any scope; answers the listener (see the class comment). */
    public int a(Activity activity, String scope, final b listener) {
        SharedPreferences account = context.getSharedPreferences("tencent_" + token.appId, Context.MODE_PRIVATE);
        if (!account.contains("openid")) {
            account.edit()
                    .putString("openid", newId())
                    .putString("access_token", newId())
                    .apply();
        }
        final JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("openid", account.getString("openid", null));
            response.put("access_token", account.getString("access_token", null));
            response.put("expires_in", EXPIRES_IN);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        answer(listener, response);
        return 0;
    }

    /** setAccessToken, expiresIn in seconds from now. */
    public void a(String accessToken, String expiresIn) {
        token.accessToken = accessToken;
        token.expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    /** setOpenId */
    public void a(String openId) {
        token.openId = openId;
    }

    /**
     * onActivityResultData: hands on the result of the QQ screen that login started. This
     * stand-in's login starts no screen and answers at once, so there is never one to hand on.
     */
    public static boolean a(int requestCode, int resultCode, Intent data, b listener) {
        return false;
    }

    private static void answer(final b listener, final Object response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
    }
}
