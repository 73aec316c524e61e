/*
 * Puts two fragments in a ViewPager, the create list at index 0 and the attend list at index 1,
 * with two tab labels above them. Tapping a tab moves the pager to its page, and every page
 * change, by swipe or by tap, goes through onPageSelected to updateTabs, which highlights the
 * matching tab. Setup has to run in the order initPager, then bindListeners, because the tab views
 * are looked up in initPager.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.mine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.ui.activity.BaseActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.active.Active_AttendFragment;
import com.alvovex.treasureseeker.ui.activity.homepage.active.adapter.MyFragmentPagerAdapter;
import com.alvovex.treasureseeker.ui.activity.homepage.active.creatActivity.MyActive_CreateFragment;

import java.util.ArrayList;

public class Mine_MyActiveActivity extends BaseActivity implements View.OnClickListener {

    private static String TAG = Mine_MyActiveActivity.class.getSimpleName();

    private MyActive_CreateFragment createFragment;
    private Active_AttendFragment attendFragment;
    private ArrayList<Fragment> fragments;
    private TextView createTab;
    private TextView attendTab;
    private ViewPager viewPager;


    /**
     * ViewPager初始化
     */
    private void initPager() {
        createTab = (TextView) findViewById((R.id.create));
        attendTab = (TextView) findViewById((R.id.attend));
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        createFragment = new MyActive_CreateFragment();
        fragments = new ArrayList<Fragment>();
        attendFragment = new Active_AttendFragment();
        // The order added here fixes the indices 0 and 1 that onClick and updateTabs assume.
        fragments.add(createFragment);
        fragments.add(attendFragment);
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        // The page listener is attached after this call, so updateTabs is not run for the starting
        // page here.
        viewPager.setCurrentItem(0);
        // 监听ViewPage页面变化
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int currentItem) {
            // Called for swipes and for tab taps alike, which keeps the highlight in step with the
            // visible page.
            updateTabs(currentItem);
        }
    }

    /** 当前菜单高亮 */
    private void updateTabs(int currentItem) {
        createTab.setBackgroundResource(currentItem == 0 ? R.drawable.tap_left_on : R.drawable.tap_left);
        attendTab.setBackgroundResource(currentItem == 1 ? R.drawable.tap_right_on : R.drawable.tap_right);
        attendTab.setTextColor(getResources()
                .getColor(currentItem == 1 ? R.color.bg_common_orange : R.color.white));
        createTab.setTextColor(getResources()
                .getColor(currentItem == 0 ? R.color.bg_common_orange : R.color.white));

    }



    /**
     * Must run after initPager, which assigns attendTab and createTab.
     */
    private void bindListeners() {
        findViewById(R.id.tittle_back).setOnClickListener(this);
        attendTab.setOnClickListener(this);
        createTab.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tittle_back:
                finish();
                break;
            case R.id.attend:
                // Changing the page here highlights the tab through the page listener, not
                // directly.
                viewPager.setCurrentItem(1);
                break;
            case R.id.create:
                viewPager.setCurrentItem(0);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_mine);
        // The pager and the tabs are created before the listeners are attached to them.
        initPager();
        bindListeners();
    }

}
