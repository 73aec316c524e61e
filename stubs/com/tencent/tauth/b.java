package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK's IUiListener, by its short name b (the SDK is not served by any
 * registry): the outcome of a QQ sign-in or user-info request, on the main thread. onComplete
 * gets a JSONObject.
 */
public interface b {

    void onComplete(Object response);

    void onError(d uiError);

    void onCancel();
}
