/*
 * Handles the outcome of the chat-server login that LoginActivity starts after account login
 * succeeds: failure is only logged, progress reports are ignored, and success posts a
 * ChatDataLoader to the activity's UI thread.
 */
package com.alvovex.treasureseeker.ui.activity.account;

import com.easemob.EMCallBack;
import com.alvovex.treasureseeker.util.LogUtil;

class ChatLoginCallBack implements EMCallBack {

    final LoginActivity activity;

    ChatLoginCallBack(final LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(int i, String s) {
        LogUtil.i(activity.tag, "登陆聊天服务器失败！");
    }

    @Override
    public void onProgress(int i, String s) {


    }

    @Override
    public void onSuccess() {
        activity.runOnUiThread(new ChatDataLoader(this));
    }
}
