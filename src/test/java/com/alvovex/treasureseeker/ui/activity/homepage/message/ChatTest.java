/*
 * Drives the messages hub and the chat screen through Robolectric against the stub game server.
 * Each test makes its own users with TestUsers, so their conversations start empty. A test links
 * the users with befriend, logs in one side (which also logs in to the chat SDK), opens screens
 * with open and follows the screens they start with next. A message from the other side is sent by
 * logging in as that user first and sending through EMChatManager, so the order of logins decides
 * whose conversations the later screens show. Where a screen loads data in the background, the
 * test waits with until.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.message;

import static com.alvovex.treasureseeker.ui.activity.homepage.message.TestUsers.next;
import static com.alvovex.treasureseeker.ui.activity.homepage.message.TestUsers.open;
import static com.alvovex.treasureseeker.ui.activity.homepage.message.TestUsers.text;
import static com.alvovex.treasureseeker.Waiting.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvovex.treasureseeker.R;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.GameServer;

/** The conversations of the messages hub, the chat, and forwarding a message. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @BeforeClass
    public static void startServer() {
        GameServer.start();
    }

    /**
     * Opens the chat with one user, keyed by its chat id (hxId) and not by its numeric userId.
     */
    private static MessageChatActivity chat(TestUsers with) {
        return open(MessageChatActivity.class, new Intent().putExtra("userId", with.hxId));
    }

    /** The hub of the logged-in user, once its friends' names have loaded into the conversations. */
    private static ListView conversations(final TestUsers friend, int friends) throws Exception {
        // The hub shows the friends first: openFriends waits for the friends plus one extra row
        // (the friend-request entry), so the friends argument is the logged-in user's friend
        // count.
        MessageActivity hub = open(MessageActivity.class, null);
        ContactsTest.openFriends(hub, friends + 1);
        hub.findViewById(R.id.message).performClick();
        ListView listView = (ListView) hub.findViewById(R.id.conversation_list);
        // Conversation titles come from nameMap, which is filled once the friends load; waiting
        // for the friend's chat id keeps the title assertions from reading an unnamed row.
        until(() -> MessageActivity.nameMap.containsKey(friend.hxId));
        return listView;
    }

    @Test
    public void theHubListsConversationsAndOpensTheChat() throws Exception {
        TestUsers me = TestUsers.register("小甲");
        TestUsers friend = TestUsers.register("小乙");
        me.befriend(friend);
        // The friend logs in to send, so the message goes from the friend to me; logging in as me
        // afterwards makes the hub show my side, with one unread message.
        friend.login();
        EMChatManager.getInstance().sendMessage(EMMessage.createTxtSendMessage("在吗", me.hxId), null);
        me.login();

        ListView listView = conversations(friend, 1);

        assertEquals(1, listView.getAdapter().getCount());
        assertEquals("小乙", text(listView, 0, R.id.title));
        assertEquals("在吗", text(listView, 0, R.id.message));
        assertEquals("1", text(listView, 0, R.id.unread_number));
        // Clicking the row must start the chat with the friend's chat id.
        listView.performItemClick(null, 0, 0);
        assertEquals(friend.hxId, next((Activity) listView.getContext(), MessageChatActivity.class).getStringExtra("userId"));
    }

    @Test
    public void aMessageSentInTheChatReachesTheOtherUsersConversation() throws Exception {
        TestUsers me = TestUsers.register("聊天甲");
        TestUsers friend = TestUsers.register("聊天乙");
        me.befriend(friend);
        me.login();

        MessageChatActivity chat = chat(friend);
        EditText input = (EditText) chat.findViewById(R.id.et_sendmessage);
        input.setText("明天西湖见");
        chat.findViewById(R.id.btn_send).performClick();
        ListView messages = (ListView) chat.findViewById(R.id.message_list);
        // Sending clears the input and adds the message to the open chat's list straight away.
        assertEquals("", input.getText().toString());
        assertEquals(1, messages.getAdapter().getCount());
        assertEquals("明天西湖见", text(messages, 0, R.id.tv_chatcontent));
        ListView mine = conversations(friend, 1);
        assertEquals("聊天乙", text(mine, 0, R.id.title));
        assertEquals("明天西湖见", text(mine, 0, R.id.message));
        assertEquals(View.GONE, mine.getAdapter().getView(0, null, mine).findViewById(R.id.unread_number).getVisibility());

        // Now as the friend, the same message counts as one unread in their conversation with me.
        friend.login();
        ListView theirs = conversations(me, 1);
        assertEquals("聊天甲", text(theirs, 0, R.id.title));
        assertEquals("明天西湖见", text(theirs, 0, R.id.message));
        assertEquals("1", text(theirs, 0, R.id.unread_number));
        // Opening the chat shows the sender's nickname and marks the conversation read, so the
        // unread count drops from 1 to 0.
        MessageChatActivity reply = chat(me);
        ListView read = (ListView) reply.findViewById(R.id.message_list);
        assertEquals("聊天甲", text(read, 0, R.id.tv_userid));
        assertEquals("明天西湖见", text(read, 0, R.id.tv_chatcontent));
        assertEquals(0, EMChatManager.getInstance().getConversation(me.hxId).getUnreadMsgCount());
    }

    @Test
    public void anEmptyMessageIsNotSent() throws Exception {
        TestUsers me = TestUsers.register("空消息");
        TestUsers other = TestUsers.register("收件人");
        me.login();

        MessageChatActivity chat = chat(other);
        // Pressing send with nothing typed adds no row, stores no message and creates no entry for
        // the recipient among all conversations.
        chat.findViewById(R.id.btn_send).performClick();

        assertEquals(0, ((ListView) chat.findViewById(R.id.message_list)).getAdapter().getCount());
        assertEquals(0, EMChatManager.getInstance().getConversation(other.hxId).getMsgCount());
        assertNull(EMChatManager.getInstance().getAllConversations().get(other.hxId));
    }

    @Test
    public void aMessageIsForwardedToAnotherFriend() throws Exception {
        TestUsers me = TestUsers.register("转发者");
        TestUsers from = TestUsers.register("王来信");
        TestUsers to = TestUsers.register("李收信");
        me.befriend(from);
        me.befriend(to);
        from.login();
        EMMessage message = EMMessage.createTxtSendMessage("集合点在断桥", me.hxId);
        EMChatManager.getInstance().sendMessage(message, null);
        me.login();

        MessageChatActivity chat = chat(from);
        ListView messages = (ListView) chat.findViewById(R.id.message_list);
        // A long press on the message opens a menu whose first item forwards it; the screen that
        // item starts carries the message id.
        messages.getOnItemLongClickListener().onItemLongClick(messages, null, 0, 0);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, 0, 0);
        Intent forwardIntent = next(chat, ForwardMessageActivity.class);
        assertEquals(message.getMsgId(), forwardIntent.getStringExtra(ForwardMessageActivity.FORWARD_MSG_ID));
        ForwardMessageActivity forward = open(ForwardMessageActivity.class, forwardIntent);
        final ListView friends = (ListView) forward.findViewById(R.id.listview);
        // The forward screen loads the friends in the background, so the test waits for its
        // adapter before reading row 0.
        until(() -> friends.getAdapter() != null);
        assertEquals("李收信", text(friends, 0, R.id.title));
        friends.performItemClick(null, 0, 0);
        Intent toChat = next(forward, MessageChatActivity.class);
        assertEquals(to.hxId, toChat.getStringExtra("userId"));
        // Opening the chat with the forward intent sends the message: it lands in my conversation
        // with to exactly once, with its text unchanged and me as the sender.
        open(MessageChatActivity.class, toChat);

        EMConversation forwarded = EMChatManager.getInstance().getConversation(to.hxId);
        assertEquals(1, forwarded.getMsgCount());
        assertEquals("集合点在断桥", forwarded.getLastMessage().getBody().getMessage());
        assertEquals(me.hxId, forwarded.getLastMessage().getFrom());
    }
}
