package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for ShareSDK's OnekeyShare (not served by any registry): show opens the platform
 * list ({@link OnekeyShareActivity}); the share itself completes without a network.
 */
public class OnekeyShare {

    /** The share the list screen is opened for. */
    static OnekeyShare showing;

    ShareContentCustomizeCallback callback;

    /** Sign-in for a share through the platform's app: the stand-in uses no platform app. */
    public void disableSSOWhenAuthorize() {
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        showing = this;
        Intent intent = new Intent(context, OnekeyShareActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
