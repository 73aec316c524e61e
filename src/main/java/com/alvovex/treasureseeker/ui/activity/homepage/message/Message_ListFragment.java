package com.alvovex.treasureseeker.ui.activity.homepage.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.logic.image.ImageCache;
import com.alvovex.treasureseeker.util.DateUtil;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表: the logged-in user's chat conversations, the latest first, each with the friend's
 * name, the last message, its time and the unread count; a tap opens the chat.
 */
public class Message_ListFragment extends Fragment implements AdapterView.OnItemClickListener {

    private final List<EMConversation> conversations = new ArrayList<>();
    private ConversationAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_list_fragment, container, false);
        ListView listView = (ListView) view.findViewById(R.id.conversation_list);
        listView.setEmptyView(view.findViewById(R.id.empty));
        adapter = new ConversationAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        notifyDataSetChanged();
    }

    /**
     * 刷新会话列表 (also when the friends' names have loaded)
     */
    public void notifyDataSetChanged() {
        if (adapter == null) {
            return;
        }
        conversations.clear();
        conversations.addAll(EMChatManager.getInstance().getAllConversations().values());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), MessageChatActivity.class);
        intent.putExtra("userId", conversations.get(position).getUserName());
        startActivity(intent);
    }

    private class ConversationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public Object getItem(int position) {
            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.conversation_item, parent, false);
            }
            EMConversation conversation = conversations.get(position);
            String username = conversation.getUserName();
            String nickname = MessageActivity.nameMap.get(username);
            ((TextView) convertView.findViewById(R.id.title)).setText(TextUtils.isEmpty(nickname) ? username : nickname);

            EMMessage last = conversation.getLastMessage();
            ((TextView) convertView.findViewById(R.id.message)).setText(last.getBody().getMessage());
            ((TextView) convertView.findViewById(R.id.date)).setText(DateUtil.timeStamp2Date(String.valueOf(last.getMsgTime()), "MM-dd HH:mm"));

            TextView unread = (TextView) convertView.findViewById(R.id.unread_number);
            int count = conversation.getUnreadMsgCount();
            unread.setText(String.valueOf(count));
            unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);

            ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
            avatar.setImageResource(R.drawable.default_avatar);
            String headIcon = MessageActivity.headMap.get(username);
            if (!TextUtils.isEmpty(headIcon)) {
                ImageCache.getInstance(getActivity()).displayImage(avatar, headIcon, true);
            }
            return convertView;
        }
    }
}
