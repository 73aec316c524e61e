package com.alvovex.treasureseeker.ui.activity.homepage.message;

import com.alvovex.treasureseeker.ease.ui.EaseChatFragment;

/**
 * The chat with one user: a class shell so that MessageChatActivity compiles; the chat issue (9)
 * fills it.
 */
public class ChatFragment extends EaseChatFragment {
}
