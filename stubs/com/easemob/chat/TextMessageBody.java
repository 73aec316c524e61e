package com.easemob.chat;

/**
 * Stand-in for EaseMob chat SDK 2.x's TextMessageBody (not served by any registry): the text of
 * a chat message.
 */
public class TextMessageBody {

    private final String message;

    public TextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
