/*
 * Hosts three swipeable pages (discovery, game and club fragments) in a ViewPager, with three tab
 * labels above it and a create button. A tab click only moves the pager, and the pager's
 * page-change listener calls selectTab, so the tab styling always follows the pager's current
 * page. onCreate sizes a top spacer to the status bar height and then builds the pager before
 * wiring the click listeners. Login and logout events from the base activity are passed on to all
 * three fragments on the UI thread.
 */
package com.alvovex.treasureseeker.detection;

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
import com.alvovex.treasureseeker.detection.club.ClubFragment;
import com.alvovex.treasureseeker.detection.discovery.DiscoveryFragment;
import com.alvovex.treasureseeker.detection.game.GameFragment;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.BaseActivity;
import com.alvovex.treasureseeker.ui.activity.account.LoginActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.active.CreateActiveActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.active.adapter.MyFragmentPagerAdapter;

import java.util.ArrayList;

public class DetectionActivity extends BaseActivity implements View.OnClickListener {

    private static String TAG = DetectionActivity.class.getSimpleName();

    private ClubFragment clubFragment;
    private GameFragment gameFragment;
    private DiscoveryFragment discoveryFragment;
    private TextView attendTab, hotTab, nearbyTab;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;

    /**
     * The order in which fragments are added fixes the pager indexes (discovery 0, game 1, club
     * 2), and onClick and selectTab depend on that order.
     */
    private void initViews() {
        attendTab = (TextView) findViewById(R.id.attend);
        hotTab = (TextView) findViewById(R.id.hot);
        nearbyTab = (TextView) findViewById(R.id.nearby);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        fragments = new ArrayList<>();

        discoveryFragment = new DiscoveryFragment();
        gameFragment = new GameFragment();
        clubFragment = new ClubFragment();
        fragments.add(discoveryFragment);
        fragments.add(gameFragment);
        fragments.add(clubFragment);

        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        // Opens on the middle page, index 1.
        viewPager.setCurrentItem(1);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // Each page has at most two neighbours, so a limit of 3 keeps every page's view alive once
        // it has been created instead of destroying it when the user swipes away.
        viewPager.setOffscreenPageLimit(3);
    }

    /**
     * Expects an index from 0 to 2. Only the matching tab gets the "on" background and orange
     * text, and the others get the plain background and white text. For example, index 2 makes
     * attend and hot plain and white, and nearby tap_right_on and orange. Any other index leaves
     * all three plain.
     */
    private void selectTab(int index) {
        // 设置tab背景
        attendTab.setBackgroundResource(index == 0 ? R.drawable.tap_left_on : R.drawable.tap_left);
        hotTab.setBackgroundResource(index == 1 ? R.drawable.tap_middle_on : R.drawable.tap_middle);
        nearbyTab.setBackgroundResource(index == 2 ? R.drawable.tap_right_on : R.drawable.tap_right);

        // 设置tab字体颜色
        attendTab.setTextColor(getResources().getColor(index == 0 ? R.color.bg_common_orange : R.color.white));
        hotTab.setTextColor(getResources().getColor(index == 1 ? R.color.bg_common_orange : R.color.white));
        nearbyTab.setTextColor(getResources().getColor(index == 2 ? R.color.bg_common_orange : R.color.white));
    }

    /**
     * All four clicks go to onClick, which tells them apart by view id.
     */
    private void initListeners() {
        attendTab.setOnClickListener(this);
        hotTab.setOnClickListener(this);
        nearbyTab.setOnClickListener(this);
        findViewById(R.id.create_active).setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active);

        // 顶部占位视图高度设为状态栏高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View viewTop = findViewById(R.id.active_view_top);
            ViewGroup.LayoutParams lp = viewTop.getLayoutParams();
            int height = -1;
            // Looks up the system dimension by name at runtime. The result is 0 when the platform
            // has no such resource, and the code then uses the fallback below.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                height = getResources().getDimensionPixelSize(resourceId);
            }
            if (height > 0) {
                lp.height = height;
            } else {
                // The fallback is 50 raw pixels, because layout heights are in pixels, so its
                // visual size changes with screen density.
                lp.height = 50;
            }
            viewTop.setLayoutParams(lp);
        }

        // initViews has to run first, because initListeners uses the tab fields it assigns; in the
        // other order those fields would still be null.
        initViews();
        initListeners();

    }


    @Override
    public void onClick(View v) {
        // A tab click only changes the page. The styling change comes back through onPageSelected.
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
                // A missing or empty stored token counts as logged out, so the user is sent to log
                // in instead of to the create screen.
                if (TextUtils.isEmpty(SPreference.getInstance().getValue("token", ""))) {
                    startActivity(new Intent(DetectionActivity.this, LoginActivity.class));
                } else {
                    startActivity(new Intent(DetectionActivity.this, CreateActiveActivity.class));
                }
                break;
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // arg0 is the index of the newly selected page, in the same 0 to 2 range that
            // selectTab expects.
            selectTab(arg0);
        }
    }

    @Override
    public void onLogin() {
        super.onLogin();
        // Relies on initViews having created the three fragments. The forwarding runs on the UI
        // thread because the fragments touch their views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                discoveryFragment.onLogin();
                gameFragment.onLogin();
                clubFragment.onLogin();
            }
        });
    }

    @Override
    public void onLogout() {
        super.onLogout();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                discoveryFragment.onLogout();
                gameFragment.onLogout();
                clubFragment.onLogout();
            }
        });
    }
}
