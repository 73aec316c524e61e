/*
 * Hosts the chat fragment for one conversation partner, whose id is read from the userId extra,
 * and keeps a static pointer to the live instance. A new intent for the same partner is handled in
 * place. An intent for a different partner finishes this screen and relaunches it with the new
 * intent.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.message;

import android.content.Intent;
import android.os.Bundle;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.ease.ui.EaseChatFragment;
import com.alvovex.treasureseeker.ui.activity.BaseActivity;

public class MessageChatActivity extends BaseActivity {
    
    /**
     * Set in onCreate and cleared in onDestroy only when it still points to this instance, so a
     * newer instance that has already replaced it is not wiped.
     */
    public static MessageChatActivity mInstance;
    private EaseChatFragment chatFragment;
    private String toChatUsername;

    public String getToChatUsername() {
        return toChatUsername;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_activity_chat);
        mInstance = this;
 
        toChatUsername = getIntent().getExtras().getString("userId");
        // ChatFragment is assigned to an EaseChatFragment field, so it must be a subtype. It
        // receives the same extras, including userId.
        chatFragment = new ChatFragment();
        chatFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        String username = intent.getStringExtra("userId");
        if (toChatUsername.equals(username))
            super.onNewIntent(intent);
        else {
            finish();
            startActivity(intent);
        }

    }

    @Override
    public void onBackPressed() {
        // Back handling is left entirely to the fragment; super is not called here.
        chatFragment.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mInstance == this) {
            mInstance = null;
        }
    }
}
