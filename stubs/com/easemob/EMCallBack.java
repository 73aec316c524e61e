package com.easemob;

/**
 * Stand-in for EaseMob chat SDK 2.x's EMCallBack (the SDK is not served by any registry): the
 * outcome of a chat login, logout or send of the in-process chat service {@link com.easemob.chat.EMChatManager}.
 */
public interface EMCallBack {

    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
