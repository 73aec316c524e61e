package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for EaseMob chat SDK 2.x's EMConversation (not served by any registry): the messages
 * one user exchanged with another (getUserName), oldest first, in the in-process chat service
 * {@link EMChatManager}.
 */
public class EMConversation {

    private final String owner;
    private final String userName;
    private final List<EMMessage> messages = new ArrayList<>();

    EMConversation(String owner, String userName) {
        this.owner = owner;
        this.userName = userName;
    }

    /** The chat id of the other user. */
    public String getUserName() {
        return userName;
    }

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public synchronized int getMsgCount() {
        return messages.size();
    }

    /** Messages the other user sent that the owner has not read. */
    public synchronized int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage message : messages) {
            if (message.unread && !owner.equals(message.getFrom())) {
                count++;
            }
        }
        return count;
    }

    public synchronized void markAllMessagesAsRead() {
        for (EMMessage message : messages) {
            if (!owner.equals(message.getFrom())) {
                message.unread = false;
            }
        }
    }

    synchronized void addMessage(EMMessage message) {
        messages.add(message);
    }
}
