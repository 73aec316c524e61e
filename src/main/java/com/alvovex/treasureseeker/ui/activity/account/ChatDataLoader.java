/*
 * Loads all chat groups and then all conversations through the chat SDK managers, then logs
 * success under LoginActivity's tag; ChatLoginCallBack posts it to the UI thread.
 */
package com.alvovex.treasureseeker.ui.activity.account;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.alvovex.treasureseeker.util.LogUtil;

class ChatDataLoader implements Runnable {
    final ChatLoginCallBack callBack;
    ChatDataLoader(final ChatLoginCallBack callBack){
        this.callBack = callBack;
    }
    @Override
    public void run() {
        EMGroupManager.getInstance().loadAllGroups();
        EMChatManager.getInstance().loadAllConversations();
        LogUtil.i(callBack.activity.tag, "登陆聊天服务器成功！");
    }
}
