package com.tencent.connect.auth;

/**
 * Stand-in for the QQ SDK's QQToken (not served by any registry): the app id, the signed-in
 * user's openid, access token and when it expires (milliseconds since 1970).
 */
public class QQToken {

    public final String appId;
    public String openId;
    public String accessToken;
    public long expiresAt;

    public QQToken(String appId) {
        this.appId = appId;
    }
}
