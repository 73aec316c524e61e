package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.b;
import com.tencent.tauth.d;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ SDK's UserInfo, by its short name a_2 (the SDK is not served by any
 * registry): the signed-in user's profile, as QQ's get_user_info answers it. The stand-in's user
 * is named after their openid, is "男" and has no avatar (empty figureurl_*).
 */
public class a_2 {

    private final QQToken token;

    public a_2(Context context, QQToken token) {
        this.token = token;
    }

    /** getUserInfo: answers the listener on the main thread. */
    public void a(final b listener) {
        final JSONObject info = new JSONObject();
        if (token.openId != null && token.accessToken != null) {
            try {
                info.put("ret", 0);
                info.put("msg", "");
                info.put("nickname", "QQ用户" + token.openId.substring(Math.max(0, token.openId.length() - 4)));
                info.put("gender", "男");
                info.put("figureurl_qq_1", "");
                info.put("figureurl_qq_2", "");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (info.length() == 0) {
                    listener.onError(new d(-1, "not signed in", null));
                } else {
                    listener.onComplete(info);
                }
            }
        });
    }
}
