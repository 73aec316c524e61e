package cn.sharesdk.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;

/**
 * Stand-in for ShareSDK's Platform (not served by any registry): a social platform named as
 * ShareSDK names it ("Wechat", "QQ", ...). Sign-in (showUser) needs no network: the first time,
 * it makes this install an id (openId) and a token on the platform and keeps them in the app's
 * preferences, so the same user signs in each time; the listener hears the outcome on the main
 * thread.
 */
public class Platform {

    public static final int SHARE_WEBPAGE = 4;
    /** The action showUser reports. */
    public static final int ACTION_USER_INFOR = 8;

    private final Context context;
    private final String name;
    private PlatformActionListener listener;

    public Platform(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Whether the platform's own app can take a share: the stand-in uses none. */
    public boolean isClientValid() {
        return false;
    }

    public boolean isAuthValid() {
        return getDb().getToken() != null;
    }

    public PlatformDb getDb() {
        return new PlatformDb(context.getSharedPreferences("ShareSDK_" + name, Context.MODE_PRIVATE));
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Whether sign-in may go through the platform's app: there is none here, so it never does. */
    public void SSOSetting(boolean disable) {
    }

    /** Signs this install in (see the class comment) and reports its user to the listener. */
    public void showUser(String account) {
        PlatformDb db = getDb();
        if (!isAuthValid()) {
            String openId = "o" + UUID.randomUUID().toString().replace("-", "").substring(5);
            context.getSharedPreferences("ShareSDK_" + name, Context.MODE_PRIVATE).edit()
                    .putString("userId", openId)
                    .putString("token", UUID.randomUUID().toString().replace("-", ""))
                    .putString("userName", name + "用户" + openId.substring(openId.length() - 4))
                    .apply();
        }
        final HashMap<String, Object> res = new HashMap<>();
        res.put("openid", db.getUserId());
        res.put("nickname", db.getUserName());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(Platform.this, ACTION_USER_INFOR, res);
                }
            }
        });
    }

    /** What a share sends: the platform's fields as ShareSDK names them. */
    public static class ShareParams {

        public String title, text, url, titleUrl, site, siteUrl, imageUrl;
        public Bitmap imageData;
        public int shareType;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImageData(Bitmap imageData) {
            this.imageData = imageData;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setSite(String site) {
            this.site = site;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }
}
