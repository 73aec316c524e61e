package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the old WeChat SDK's BaseResp (the SDK is not served by any registry): WeChat's
 * answer to a request; errCode 0 is success, -1 an error, -2 cancelled by the user.
 */
public class BaseResp {
    public int errCode;
    public String errStr;
}
