/*
 * Lets the user type a nickname and search for it, or open the nearby-friends screen. A text
 * watcher enables the search button only while the field holds text. The search click checks again
 * before sending the text as the search_key extra to the results screen.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.ui.activity.BaseActivity;

/**
 * 添加好友页面
 */
public class Message_AddFriendActivity extends BaseActivity implements View.OnClickListener {

    private EditText nicknameEdit;
    
    private void initViews() {
        ((TextView) findViewById(R.id.title)).setText(R.string.add_friend);
        nicknameEdit = (EditText) findViewById(R.id.nickname);
        nicknameEdit.addTextChangedListener(searchWatcher);
    }
    
    /**
     * Created as a field initializer, so it already exists when initViews attaches it during
     * onCreate.
     */
    private TextWatcher searchWatcher = new TextWatcher() {
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        
        @Override
        public void afterTextChanged(Editable s) {
            // Any character, even a single space, counts as non-empty and enables the button.
            boolean isEmpty = s.toString().isEmpty();
            findViewById(R.id.add_friend_search).setEnabled(!isEmpty);
        }
    };

    private void initListeners() {
        findViewById(R.id.tittle_back).setOnClickListener(this);
        findViewById(R.id.add_friend_search).setOnClickListener(this);
        findViewById(R.id.nearby_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tittle_back:
            finish();
            break;

        case R.id.add_friend_search:
            String nickname = nicknameEdit.getText().toString();
            // The click is guarded as well, because the button's enabled state changes only after
            // the text has been edited.
            if (!TextUtils.isEmpty(nickname)) {
                Intent intent = new Intent(Message_AddFriendActivity.this, Friend_SearchResultActivity.class);
                intent.putExtra("search_key", nickname);
                startActivity(intent);
            }
            break;
            
            case R.id.nearby_layout:
                startActivity(new Intent(Message_AddFriendActivity.this, NearbyFriendActivity.class));
                break;

        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);
        // initViews runs before initListeners, so nicknameEdit is set before any click can read
        // it.
        initViews();
        initListeners();
    }
}
