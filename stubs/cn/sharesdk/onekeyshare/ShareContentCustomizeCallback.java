package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

/**
 * Stand-in for ShareSDK OnekeyShare's ShareContentCustomizeCallback (not served by any
 * registry): fills in what is shared once the user has picked a platform.
 */
public interface ShareContentCustomizeCallback {

    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
