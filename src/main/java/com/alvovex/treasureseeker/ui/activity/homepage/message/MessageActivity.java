/*
 * Hosts a two-page swipe view: page 0 is the message list fragment and page 1 is the contact
 * fragment. Two tab labels switch pages when clicked, and they restyle themselves whenever a page
 * is selected. The contact fragment fills the static name and head-icon maps, then calls back
 * through notifyFriendLoaded, which passes the call on to the list fragment. Login and logout
 * events go only to the contact fragment. The add-friend button first checks for a stored token.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.BaseActivity;
import com.alvovex.treasureseeker.ui.activity.account.LoginActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.active.adapter.MyFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = MessageActivity.class.getSimpleName();

    /**
     * Static and shared: both maps are keyed by lower-cased hxId. nameMap maps to a nickname and
     * headMap to a head icon. The contact fragment writes entries for the current user and for
     * each friend it loads.
     */
    public static HashMap<String, String> nameMap = new HashMap<>();
    public static HashMap<String, String> headMap = new HashMap<>();

    private Message_ListFragment listFragment;
    private Message_ContactFragment contactFragment;

    private TextView messageTab;
    private TextView friendsTab;

    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initViewPager();
        initListeners();
    }

    /**
     * The order of the fragments list sets the page indices used elsewhere: 0 is the message list
     * and 1 is the contacts, matching the tab clicks and onPageSelected. Both fragments are kept
     * in fields so notifyFriendLoaded and the login callbacks can reach them.
     */
    private void initViewPager() {
        contactFragment = new Message_ContactFragment();
        listFragment = new Message_ListFragment();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        fragments = new ArrayList<Fragment>();
        fragments.add(listFragment);
        fragments.add(contactFragment);
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
        messageTab = (TextView) findViewById(R.id.message);
        friendsTab = (TextView) findViewById(R.id.friends);
    }

    private void initListeners() {
        findViewById(R.id.friend_add).setOnClickListener(this);
        findViewById(R.id.message).setOnClickListener(this);
        findViewById(R.id.friends).setOnClickListener(this);
        findViewById(R.id.message_view_back).setOnClickListener(this);
    }

    // 页面切换时更新标签样式
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Index 0 highlights the message tab. Any other index highlights the friends tab. Each
            // branch swaps the background drawables and the orange/white text colours between the
            // two labels.
            if (arg0 == 0) {
                messageTab.setBackgroundResource(R.drawable.tap_left_on);
                friendsTab.setBackgroundResource(R.drawable.tap_right);
                messageTab.setTextColor(getResources().getColor(R.color.bg_common_orange));
                friendsTab.setTextColor(getResources().getColor(R.color.white));
            } else {
                messageTab.setBackgroundResource(R.drawable.tap_left);
                friendsTab.setBackgroundResource(R.drawable.tap_right_on);
                messageTab.setTextColor(getResources().getColor(R.color.white));
                friendsTab.setTextColor(getResources().getColor(R.color.bg_common_orange));
            }
        }
    }

    /**
     * 通知好友列表刷新
     */
    public void notifyFriendLoaded() {
        // Called by the contact fragment after friend data arrives, so the message list redraws
        // with the new data.
        listFragment.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.friend_add: // 添加好友
            // An empty stored token means the user is not logged in, so the login screen opens
            // instead of the add-friend screen.
            if (TextUtils.isEmpty(SPreference.getInstance().getValue("token", ""))) {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, Message_AddFriendActivity.class);
                startActivity(intent);
            }
            break;
        case R.id.message_view_back:
            finish();
            break;
        case R.id.message:
            // A tab click only changes the page; the tab restyling happens in
            // MyOnPageChangeListener.onPageSelected.
            viewPager.setCurrentItem(0);
            break;
        case R.id.friends:
            viewPager.setCurrentItem(1);
            break;
        default:
            break;
        }
    }

    @Override
    public void onLogin() {
        super.onLogin();
        // Only the contact fragment reacts to login state: it reloads friends on login and clears
        // them on logout.
        contactFragment.onLogin();
    }
    
    @Override
    public void onLogout() {
        super.onLogout();
        contactFragment.onLogout();
    }
}
