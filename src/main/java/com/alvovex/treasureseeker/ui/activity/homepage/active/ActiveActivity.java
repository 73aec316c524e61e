/*
 * Shows three list fragments (attend, hot, nearby) in a ViewPager, with three text tabs above it
 * and a create button. Tapping a tab moves the pager, and the pager's page listener restyles the
 * tabs, so a tap and a swipe both end in the same highlight. Login and logout events reach the
 * activity and are passed on to all three fragments on the UI thread. onCreate must set the
 * content view before initViews and bindClickListeners, because both look up views by id.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.active;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.BaseActivity;
import com.alvovex.treasureseeker.ui.activity.account.LoginActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.active.adapter.MyFragmentPagerAdapter;

import java.util.ArrayList;

public class ActiveActivity extends BaseActivity implements View.OnClickListener {
    private static String TAG = ActiveActivity.class.getSimpleName();

    private TextView attendTab;
    private TextView hotTab;
    private TextView nearbyTab;
    private ViewPager viewPager;
    /**
     * The order in which fragments are added fixes the page indexes: 0 is attend, 1 is hot and 2
     * is nearby. onClick and setTabSelected rely on the same numbering.
     */
    private ArrayList<Fragment> fragments;
    private Active_AttendFragment attendFragment;
    private Active_HotFragment hotFragment;
    private Active_NearbyFragment nearbyFragment;

    private void initViews() {
        attendTab = (TextView) findViewById(R.id.attend);
        hotTab = (TextView) findViewById(R.id.hot);
        nearbyTab = (TextView) findViewById(R.id.nearby);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        fragments = new ArrayList<Fragment>();
        attendFragment = new Active_AttendFragment();
        hotFragment = new Active_HotFragment();
        nearbyFragment = new Active_NearbyFragment();
        fragments.add(attendFragment);
        fragments.add(hotFragment);
        fragments.add(nearbyFragment);
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        // The page listener is attached only on the next line, so setTabSelected is not called for
        // this first selection of page 1.
        viewPager.setCurrentItem(1);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // With three pages and a limit of 3, every page stays within the offscreen range of any
        // other, so none of the fragments has its view torn down while swiping.
        viewPager.setOffscreenPageLimit(3);
    }

    /**
     * Gives exactly one tab the "on" background and orange text and resets the other two. For
     * example, index 2 highlights nearby only; an index outside 0 to 2 leaves all three tabs off.
     */
    private void setTabSelected(int index) {
        attendTab.setBackgroundResource(index == 0 ? R.drawable.tap_left_on : R.drawable.tap_left);
        hotTab.setBackgroundResource(index == 1 ? R.drawable.tap_middle_on : R.drawable.tap_middle);
        nearbyTab.setBackgroundResource(index == 2 ? R.drawable.tap_right_on : R.drawable.tap_right);
        attendTab.setTextColor(getResources().getColor(index == 0 ? R.color.bg_common_orange : R.color.white));
        hotTab.setTextColor(getResources().getColor(index == 1 ? R.color.bg_common_orange : R.color.white));
        nearbyTab.setTextColor(getResources().getColor(index == 2 ? R.color.bg_common_orange : R.color.white));
    }

    private void bindClickListeners() {
        attendTab.setOnClickListener(this);
        hotTab.setOnClickListener(this);
        nearbyTab.setOnClickListener(this);
        findViewById(R.id.create_active).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.attend:
                viewPager.setCurrentItem(0);
                break;

            case R.id.hot:
                viewPager.setCurrentItem(1);
                break;

            case R.id.nearby:
                viewPager.setCurrentItem(2);
                break;

            case R.id.create_active:
                // An empty default means no token has been stored, and the login screen opens
                // instead of the create screen.
                String token = SPreference.getInstance().getValue("token", "");
                if (TextUtils.isEmpty(token)) {
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                startActivity(new Intent(this, CreateActiveActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active);

        // Size the top spacer to the status bar height (fallback 50px)
        if (Build.VERSION.SDK_INT >= 19) {
            View view = findViewById(R.id.active_view_top);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // -1 marks "not found". getIdentifier returns 0 when the platform has no
            // status_bar_height dimen, which keeps the value at -1 and selects the fallback; the
            // height is set in raw pixels.
            int statusBarHeight = -1;
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
            if (statusBarHeight > 0) {
                layoutParams.height = statusBarHeight;
            } else {
                layoutParams.height = 50;
            }
            view.setLayoutParams(layoutParams);
        }

        initViews();
        bindClickListeners();
    }

    @Override
    public void onLogin() {
        super.onLogin();
        // runOnUiThread runs the block at once on the main thread or posts it there, so the
        // fragment updates happen on the main thread whichever thread onLogin is called from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                attendFragment.onLogin();
                hotFragment.onLogin();
                nearbyFragment.onLogin();
            }
        });
    }

    @Override
    public void onLogout() {
        super.onLogout();
        // Same pattern as onLogin: each fragment clears its own state on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                attendFragment.onLogout();
                hotFragment.onLogout();
                nearbyFragment.onLogout();
            }
        });
    }

    /**
     * Only page selection matters here; scrolling callbacks are ignored. The selected index feeds
     * setTabSelected, so the tab highlight follows the page.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) { }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) { }

        @Override
        public void onPageSelected(int arg0) {
            setTabSelected(arg0);
        }
    }
}
