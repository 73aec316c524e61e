/*
 * Hosts a view pager holding a single discover page and passes login and logout events on to that
 * page on the UI thread. onCreate sets the layout, sizes the top spacer to the status bar height
 * on KitKat and later, then finds the pager and fills it. That order is required because initPager
 * uses the pager found by initViews.
 */
package com.alvovex.treasureseeker.information;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.ui.activity.BaseActivity;

import java.util.ArrayList;

public class InformationActivity extends BaseActivity {

	private static String logTag = InformationActivity.class.getSimpleName();
	private ViewPager viewPager;

	private ArrayList<Fragment> fragments;

	/**
	 * Fully qualified: this is the class from the discover subpackage, not the DiscoverFragment
	 * declared in this package.
	 */
	private com.alvovex.treasureseeker.information.discover.DiscoverFragment discoverFragment;

	private void initViews() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);

	}


	private void initPager() {

		fragments = new ArrayList<Fragment>();

		discoverFragment = new com.alvovex.treasureseeker.information.discover.DiscoverFragment();


		fragments.add(discoverFragment);


		viewPager.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragments));
		viewPager.setCurrentItem(0);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			View activeViewTop = findViewById(R.id.active_view_top);
			ViewGroup.LayoutParams params = activeViewTop.getLayoutParams();

			// getIdentifier returns 0 when the system has no such dimen, which leaves the height
			// at -1 and falls back to 50 pixels below.
			int resourceId = getResources().getIdentifier("status_bar_height",
					"dimen", "android");
			int statusBarHeight = -1;
			if (resourceId > 0)
				statusBarHeight = getResources().getDimensionPixelSize(
						resourceId);
			if (statusBarHeight > 0) {
				params.height = statusBarHeight;
			} else {
				params.height = 50;
			}
			activeViewTop.setLayoutParams(params);
		}

		// 初始化界面元素
		initViews();
		// 初始化界面Fragment
		initPager();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	/**
	 * 当登录时，刷新
	 */
	@Override
	public void onLogin() {
		super.onLogin();

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// runOnUiThread runs this at once on the UI thread, or posts it there when onLogin
				// is called from another thread.
				discoverFragment.onLogIn();

			}
		});

		
	}


	/**
	 * 当登出时，刷新
	 */
	@Override
	public void onLogout() {
		super.onLogout();

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// Forwarded the same way as login, so the page's logout handling also runs on the
				// UI thread.
				discoverFragment.onLogout();

			}
		});

		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {

		super.onResume();
	}

	
}
