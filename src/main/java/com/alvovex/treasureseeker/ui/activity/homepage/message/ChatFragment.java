/*
 * Customises EaseChatFragment in two ways. Names shown in the chat come from
 * MessageActivity.nameMap, falling back to the username when no non-empty nickname is stored. A
 * long press on a message bubble opens a one-item menu whose choice starts ForwardMessageActivity
 * for that message.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.message;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.ease.ui.EaseChatFragment;
import com.easemob.chat.EMMessage;

/**
 * The app's chat page: friends are shown by their nicknames, and a long press on a message
 * forwards it to a friend picked in ForwardMessageActivity.
 */
public class ChatFragment extends EaseChatFragment {

    @Override
    protected String getNickname(String username) {
        String nickname = MessageActivity.nameMap.get(username);
        // A missing or empty nickname shows the raw username.
        return TextUtils.isEmpty(nickname) ? username : nickname;
    }

    @Override
    protected void onMessageBubbleLongClick(final EMMessage message) {
        new AlertDialog.Builder(getActivity())
                .setItems(new String[]{getString(R.string.forward_message)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getActivity(), ForwardMessageActivity.class);
                        // Only the message id travels in the intent.
                        intent.putExtra(ForwardMessageActivity.FORWARD_MSG_ID, message.getMsgId());
                        startActivity(intent);
                    }
                }).show();
    }
}
