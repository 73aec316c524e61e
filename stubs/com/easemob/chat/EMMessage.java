package com.easemob.chat;

import java.util.UUID;

/**
 * Stand-in for EaseMob chat SDK 2.x's EMMessage (not served by any registry): a text message
 * between two users, named by their chat ids (hxId, lower case), of the in-process chat service
 * {@link EMChatManager}.
 */
public class EMMessage {

    /** SEND for a message the logged-in user sent, RECEIVE for one sent to them. */
    public enum Direct {SEND, RECEIVE}

    private final String msgId = UUID.randomUUID().toString();
    private final String from;
    private final String to;
    private final TextMessageBody body;
    long msgTime;
    boolean unread = true;

    private EMMessage(String from, String to, TextMessageBody body) {
        this.from = from;
        this.to = to;
        this.body = body;
        this.msgTime = System.currentTimeMillis();
    }

    /**
     * A text message from the logged-in user to the user with chat id username; send it with
     * {@link EMChatManager#sendMessage(EMMessage, com.easemob.EMCallBack)}.
     */
    public static EMMessage createTxtSendMessage(String content, String username) {
        return new EMMessage(EMChatManager.getInstance().getCurrentUser(), EMChatManager.normalize(username),
                new TextMessageBody(content));
    }

    public String getMsgId() {
        return msgId;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    /** When it was sent, in milliseconds since 1970. */
    public long getMsgTime() {
        return msgTime;
    }

    public TextMessageBody getBody() {
        return body;
    }

    public Direct direct() {
        return from != null && from.equals(EMChatManager.getInstance().getCurrentUser()) ? Direct.SEND : Direct.RECEIVE;
    }
}
