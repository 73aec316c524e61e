package com.alvovex.treasureseeker.ease.ui;

import android.support.v4.app.Fragment;

/**
 * The chat screen's fragment: a class shell so that MessageChatActivity compiles, and with it
 * FriendDetailActivity and Create_ChooseJoinSeekerActivity, which the game's details tab opens.
 * The chat issue (9) fills it.
 */
public class EaseChatFragment extends Fragment {

    public void onBackPressed() {
        getActivity().finish();
    }
}
