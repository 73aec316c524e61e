package com.easemob.chat;

import android.text.TextUtils;

import com.easemob.EMCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for EaseMob chat SDK 2.x's EMChatManager (not served by any registry): a small chat
 * service that works within this process. Users are named by their chat id (hxId, kept in lower
 * case); login and logout need no server. A text message one user sends to another is stored in
 * both users' conversations, so the receiver finds it when logged in. Callbacks are called at
 * once, on the caller's thread. Everything is kept in memory, for the life of the process.
 */
public class EMChatManager {

    /** As EaseMob's EMError: an empty user name, and an action that needs a logged-in user. */
    static final int INVALID_USER_NAME = 101, USER_NOT_LOGIN = 201;

    private static final EMChatManager instance = new EMChatManager();

    /** Conversations by their owner's chat id, then the other user's. */
    private final Map<String, Map<String, EMConversation>> conversations = new HashMap<>();
    private final Map<String, EMMessage> messages = new HashMap<>();
    private String currentUser;

    public static EMChatManager getInstance() {
        return instance;
    }

    static String normalize(String username) {
        return username == null ? null : username.toLowerCase(Locale.ROOT);
    }

    /** Logs the user with this chat id in; the password is not checked (there is no chat server). */
    public void login(String username, String password, EMCallBack callback) {
        if (TextUtils.isEmpty(username)) {
            done(callback, INVALID_USER_NAME, "username is empty");
            return;
        }
        synchronized (this) {
            currentUser = normalize(username);
        }
        done(callback, 0, null);
    }

    public void logout(EMCallBack callback) {
        synchronized (this) {
            currentUser = null;
        }
        done(callback, 0, null);
    }

    /** The logged-in user's chat id, or null. */
    public synchronized String getCurrentUser() {
        return currentUser;
    }

    /** Conversations are kept in memory, so they are already loaded. */
    public void loadAllConversations() {
    }

    /** Stores the message in the sender's and the receiver's conversations. */
    public void sendMessage(EMMessage message, EMCallBack callback) {
        synchronized (this) {
            if (currentUser == null || !currentUser.equals(message.getFrom())) {
                message = null;
            } else if (!TextUtils.isEmpty(message.getTo()) && !messages.containsKey(message.getMsgId())) {
                message.msgTime = System.currentTimeMillis();
                messages.put(message.getMsgId(), message);
                conversation(message.getFrom(), message.getTo()).addMessage(message);
                if (!message.getTo().equals(message.getFrom())) {
                    conversation(message.getTo(), message.getFrom()).addMessage(message);
                }
            }
        }
        if (message == null) {
            done(callback, USER_NOT_LOGIN, "not logged in as the sender");
        } else if (TextUtils.isEmpty(message.getTo())) {
            done(callback, INVALID_USER_NAME, "no receiver");
        } else {
            done(callback, 0, null);
        }
    }

    /** The logged-in user's conversation with the user with this chat id (empty if none yet), or null when nobody is logged in. */
    public synchronized EMConversation getConversation(String username) {
        return currentUser == null ? null : conversation(currentUser, normalize(username));
    }

    /** The logged-in user's conversations that hold a message, by the other user's chat id, the latest first. */
    public synchronized Map<String, EMConversation> getAllConversations() {
        List<EMConversation> list = new ArrayList<>();
        if (currentUser != null && conversations.containsKey(currentUser)) {
            for (EMConversation conversation : conversations.get(currentUser).values()) {
                if (conversation.getMsgCount() > 0) {
                    list.add(conversation);
                }
            }
        }
        Collections.sort(list, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation a, EMConversation b) {
                return Long.compare(b.getLastMessage().getMsgTime(), a.getLastMessage().getMsgTime());
            }
        });
        Map<String, EMConversation> result = new LinkedHashMap<>();
        for (EMConversation conversation : list) {
            result.put(conversation.getUserName(), conversation);
        }
        return result;
    }

    /** A message the logged-in user sent or received, by its id, or null. */
    public synchronized EMMessage getMessage(String msgId) {
        EMMessage message = messages.get(msgId);
        if (message == null || currentUser == null
                || !(currentUser.equals(message.getFrom()) || currentUser.equals(message.getTo()))) {
            return null;
        }
        return message;
    }

    private static void done(EMCallBack callback, int error, String message) {
        if (callback == null) {
            return;
        }
        if (error == 0) {
            callback.onSuccess();
        } else {
            callback.onError(error, message);
        }
    }

    private EMConversation conversation(String owner, String userName) {
        Map<String, EMConversation> own = conversations.get(owner);
        if (own == null) {
            own = new HashMap<>();
            conversations.put(owner, own);
        }
        EMConversation conversation = own.get(userName);
        if (conversation == null) {
            conversation = new EMConversation(owner, userName);
            own.put(userName, conversation);
        }
        return conversation;
    }
}
