/*
 * Shows one chat and sends texts into it. onCreateView reads the arguments, wires the list and the
 * two buttons, and may forward one message. refresh copies the whole conversation into the
 * messages list, which the inner adapter reads; it runs on each resume and after each send.
 * Subclasses can supply display names and handle long presses on messages.
 */
package com.alvovex.treasureseeker.ease.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvovex.treasureseeker.R;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天页面: the messages exchanged with one user, oldest first, and an input that sends a text to
 * that user. Arguments: "userId", the other user's chat id (hxId, lower case), and optionally
 * "forward_msg_id", a message that is sent on to that user when the page opens.
 */
public class EaseChatFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Set once from the "userId" argument; every send, forward and refresh uses it.
     */
    protected String toChatUsername;
    protected EMConversation conversation;

    protected ListView listView;
    protected EditText inputEdit;
    /**
     * The adapter's only data: refresh clears and refills it, so positions in the list view are
     * indexes into this list.
     */
    private final List<EMMessage> messages = new ArrayList<>();
    private MessageAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ease_fragment_chat, container, false);
        // The fragment needs its arguments: created without a bundle, this line throws.
        toChatUsername = getArguments().getString("userId");
        ((TextView) view.findViewById(R.id.title)).setText(getNickname(toChatUsername));
        listView = (ListView) view.findViewById(R.id.message_list);
        inputEdit = (EditText) view.findViewById(R.id.et_sendmessage);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(this);
        view.findViewById(R.id.btn_send).setOnClickListener(this);
        view.findViewById(R.id.tittle_back).setOnClickListener(this);

        String forwardMsgId = getArguments().getString("forward_msg_id");
        // savedInstanceState is null only on the first creation, so the forward is sent once and
        // not again when the page is rebuilt, for example after a rotation.
        if (savedInstanceState == null && forwardMsgId != null) {
            forwardMessage(forwardMsgId);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here shows messages that arrived while the page was hidden and marks them
        // read.
        refresh();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_send) {
            String content = inputEdit.getText().toString();
            if (!TextUtils.isEmpty(content)) {
                // The field is cleared before sending, so a second tap on an empty field sends
                // nothing.
                inputEdit.setText("");
                sendTextMessage(content);
            }
        } else if (v.getId() == R.id.tittle_back) {
            onBackPressed();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions match the messages list because the adapter serves that same list; returning
        // true consumes the press.
        onMessageBubbleLongClick(messages.get(position));
        return true;
    }

    /**
     * 发送文本消息
     */
    protected void sendTextMessage(String content) {
        EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String error) {
                // The send finishes later, and the page may have been closed by then; without an
                // activity there is nothing to show the toast on.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.send_fail, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        // Reloads the conversation, so the new message shows as soon as the conversation holds it.
        refresh();
    }

    /**
     * 转发消息: sends the text of the message with this id to the user of this chat.
     */
    protected void forwardMessage(String forwardMsgId) {
        EMMessage message = EMChatManager.getInstance().getMessage(forwardMsgId);
        if (message != null) {
            // Only the text of the original is sent, as a new message from this user.
            sendTextMessage(message.getBody().getMessage());
        }
    }

    /**
     * Shows the conversation as it is now, marked as read.
     */
    public void refresh() {
        // Read again on each refresh, since the conversation can be null until the first message
        // exists.
        conversation = EMChatManager.getInstance().getConversation(toChatUsername);
        messages.clear();
        if (conversation != null) {
            conversation.markAllMessagesAsRead();
            messages.addAll(conversation.getAllMessages());
        }
        adapter.notifyDataSetChanged();
        // Messages are oldest first, so the last index scrolls to the newest one.
        listView.setSelection(messages.size() - 1);
    }

    public void onBackPressed() {
        // Closes the whole hosting activity.
        getActivity().finish();
    }

    /** The name shown for a chat id; the id itself unless a subclass knows the user. */
    protected String getNickname(String username) {
        return username;
    }

    /** A long press on a message; a subclass offers what can be done with it. */
    protected void onMessageBubbleLongClick(EMMessage message) {
    }

    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, since messages have no stable numeric id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A recycled row is kept and only its gravity and texts are set again.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.ease_row_message, parent, false);
            }
            EMMessage message = messages.get(position);
            ((LinearLayout) convertView).setGravity(message.direct() == EMMessage.Direct.SEND ? Gravity.END : Gravity.START);
            ((TextView) convertView.findViewById(R.id.tv_userid)).setText(getNickname(message.getFrom()));
            ((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(message.getBody().getMessage());
            return convertView;
        }
    }
}
