/*
 * Shows a paged list of activities requested with the "hot" filter, with an optional
 * auto-scrolling banner header built from the response's spread items. Each loadActiveList
 * callback either posts numbered messages to the Handler or runs a Runnable on the UI thread; the
 * Handler builds the banner (2), sets the list adapter (104), stops the spinner (105), reloads
 * page one (106) or redraws rows (107). The activities list, pageNumber, spreadItems and
 * currentPosition are shared by these paths. createHandler must run before any message is posted,
 * which onCreateView does before its first load.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.active;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvovex.treasureseeker.MyApplication;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.logic.http.active.ActiveBizManager;
import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.logic.http.httpresult.responseParams.ResultGetActiveListParams;
import com.alvovex.treasureseeker.model.http.IResultCallBack;
import com.alvovex.treasureseeker.model.http.active.requestParams.GetActiveListParams;
import com.alvovex.treasureseeker.model.item.ActiveItem;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.GameActivity;
import com.alvovex.treasureseeker.ui.activity.account.LoginActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.active.adapter.ActiveAdapter;
import com.alvovex.treasureseeker.ui.activity.homepage.active.adapter.ViewPagerAdapter;
import com.alvovex.treasureseeker.ui.widget.SwipyRefreshLayout;
import com.alvovex.treasureseeker.ui.widget.SwipyRefreshLayoutDirection;
import com.alvovex.treasureseeker.util.CommonUtil;
import com.alvovex.treasureseeker.util.LogUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Active_HotFragment
 * 热门活动
 *
 */
public class Active_HotFragment extends Fragment implements ViewPager.OnPageChangeListener,
		AdapterView.OnItemClickListener, SwipyRefreshLayout.OnRefreshListener {

	private SwipyRefreshLayout refreshLayout;
	private ListView listView;
	private ActiveAdapter adapter;
	private ArrayList<ActiveItem> activities = new ArrayList<ActiveItem>();
	/**
	 * Highest page number the server has returned so far; a bottom pull asks for pageNumber + 1.
	 */
	private int pageNumber = 1;
	private final int initialPage = 1;
	private final int preloadPage = 2;
	private View headerView;
	private ViewPager viewPager;
	private ImageView[] dots;
	private ViewGroup dotContainer;
	private ViewPagerAdapter bannerAdapter;
	private TextView titleView;
	/**
	 * Banner items from a first-page response; the dot count and the title lookup in
	 * onPageSelected both depend on its size.
	 */
	private ArrayList<ActiveItem> spreadItems;
	/**
	 * Position in the banner adapter's repeated page list, not in spreadItems; taking it modulo
	 * spreadItems.size() gives the item.
	 */
	private int currentPosition;
	private Timer scrollTimer;
	
	/**
	 * Built in createHandler, which onCreateView calls, so it is bound to the main thread's looper
	 * and all view work funnels through it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler;

	private void createHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// Advances one banner page and re-posts itself every 3000 ms, so it keeps
					// running until the view is destroyed. currentPosition is also updated in onPageSelected, so
					// a manual swipe moves the starting point.
					viewPager.setCurrentItem(++currentPosition);
					handler.sendEmptyMessageDelayed(1, 3000);
					break;

				case 2:
					// Drops the previous banner first so that a second first-page load replaces
					// the header instead of stacking another one.
					if (headerView != null) {
						listView.removeHeaderView(headerView);
					}
					if (spreadItems == null && spreadItems.size() == 0) {
						break;
					}
					float density = CommonUtil.getDensity();
					headerView = LayoutInflater.from(getActivity()).inflate(
							R.layout.viewpager, null);
					viewPager = (ViewPager) headerView
							.findViewById(R.id.viewPager);
					viewPager.setPageMargin((int) (12 * density));
					viewPager.setOffscreenPageLimit(2);
					titleView = (TextView) headerView
							.findViewById(R.id.page_title);
					dotContainer = (ViewGroup) headerView
							.findViewById(R.id.viewGroup);
					listView.addHeaderView(headerView);
					// One dot per spread item, with the first one highlighted to match the
					// starting page.
					dots = new ImageView[spreadItems.size()];
					// p is 3 dp in pixels, so each dot is a 12 dp square with 3 dp padding on
					// every side.
					int p = (int) (3 * density);
					for (int i = 0; i < dots.length; i++) {
						ImageView dot = new ImageView(getActivity());
						ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
								p * 4, p * 4);
						dot.setLayoutParams(params);
						dot.setPadding(p, p, p, p);
						dots[i] = dot;
						if (i == 0) {
							dots[i].setImageResource(R.drawable.bg_oval_f7ab3e);
						} else {
							dots[i].setImageResource(R.drawable.bg_oval_aaa3ab);
						}
						dotContainer.addView(dot);
					}
					ArrayList<ActiveItem> temp = new ArrayList<ActiveItem>();
					temp.addAll(spreadItems);
					// Repeats the spread items until there are at least 7 pages; with 3 items the
					// list grows 3, 6, 9 and stops at 9 pages, with 2 items it grows 2, 4, 6, 8.
					while (spreadItems.size() > 0 && temp.size() < 7) {
						for (int j = 0; j < spreadItems.size(); ++j) {
							temp.add(spreadItems.get(j));
						}
					}
					bannerAdapter = new ViewPagerAdapter(getActivity(), temp);
					viewPager.setAdapter(bannerAdapter);
					viewPager.setOnPageChangeListener(Active_HotFragment.this);
					if (spreadItems.size() > 1) {
						// Starts on a multiple of the item count so that position % size is 0,
						// matching the first dot and title; for 3 items it opens on page 300, and
						// auto-advance only starts when there is more than one item.
						viewPager.setCurrentItem(spreadItems.size() * 100);
						scrollToNextPage();
					}
					// The title shows the first item until onPageSelected changes it.
					if (!TextUtils.isEmpty(spreadItems.get(0).name)) {
						titleView.setText(spreadItems.get(0).name);
					}
					break;

				case 104:
					// A new adapter over the current list is set each time, which also replaces
					// any adapter made earlier.
					adapter = new ActiveAdapter(getActivity(), activities);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					if (refreshLayout != null) {
						refreshLayout.setRefreshing(false);
					}
					break;

				case 105:
					if (refreshLayout != null) {
						refreshLayout.setRefreshing(false);
					}
					break;
					
				case 106:
					// A broadcast reload asks for page one; with a non-empty list this takes the
					// prepend path in loadActiveList.
					loadActiveList(initialPage);
					break;

				case 107:
					// Timer ticks land here once a second to redraw the rows while the fragment is
					// started.
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					break;
					
				default:
					break;
				}
			};
		};
	}

	// 创建活动时，重新加载活动列表
	private BroadcastReceiver createActiveReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Goes through the handler so the reload starts on the main thread, whichever thread
			// delivered the broadcast.
			handler.sendEmptyMessage(106);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 注册创建活动广播
		IntentFilter filter = new IntentFilter();
		// Registered in onCreate and unregistered in onDestroy, so it listens for the whole
		// fragment lifetime, not only while a view exists.
		filter.addAction("create_active");
		LocalBroadcastManager.getInstance(MyApplication.getInstance()).
			registerReceiver(createActiveReceiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_active_listview,
				container, false);
		refreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.swipy_refresh);
		refreshLayout.setOnRefreshListener(this);
		listView = (ListView) rootView.findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		// The handler must exist before the first load, since its callback posts messages to it.
		createHandler();
		// 开始
		loadActiveList(pageNumber);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		if (handler != null) {
			// Removing message 1 breaks the banner's self-reposting loop once the views it moves
			// are gone.
			handler.removeMessages(1);
		}
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		// 注销创建活动广播
		LocalBroadcastManager.getInstance(MyApplication.getInstance()).
			unregisterReceiver(createActiveReceiver);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		// 去参加活动
		if (TextUtils.isEmpty(SPreference.getInstance().getValue("token", ""))) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
		} else {
			// The banner header occupies list positions, so they are shifted back; with one
			// header, tapped position 1 becomes activities index 0.
			position -= listView.getHeaderViewsCount();
			ActiveItem item = activities.get(position);
			if (item != null) {
				Intent intent = new Intent(getActivity(), GameActivity.class);
				Log.e("Active_HotFragment", "item.type = " + item.type);
				intent.putExtra("activityId", item.activityId);
				intent.putExtra("activityType", item.type);
				startActivity(intent);
			}
		}
	}

	public void onLogin() {
		// 当前用户属性改变，需要重新拉取活动列表
		loadActiveList(pageNumber);
	}

	public void onLogout() {
	}

	private void loadActiveList(final int pageNum) {
		GetActiveListParams params = new GetActiveListParams();
		params.token = SPreference.getInstance().getValue("token", "");
		params.filter = "hot";
		// The page number is sent as a string; the callback below reads the page number the server
		// reports back, not pageNum.
		params.pageNumber = pageNum + "";
		ActiveBizManager.getInstance().getCommon(params, new IResultCallBack() {

			@Override
			public void onResultBack(BaseResultParams baseRslt) {
				if (baseRslt != null) {
					final ResultGetActiveListParams rsltGetActiveListParams = (ResultGetActiveListParams) baseRslt;
					if (rsltGetActiveListParams.code == 0) {
							// A first page goes to one of two paths: a full replace when nothing
							// is listed yet, or a merge that prepends new items (pull-down).
							if (rsltGetActiveListParams.pageNumber == 1) {
								if (activities == null || activities.isEmpty()) {
									activities = rsltGetActiveListParams.activities;
									// A response under 20 items switches the layout to top-only
									// pulling, so no further bottom loads are offered.
									if (activities.size() < 20 && refreshLayout != null) {
										refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
									}

									spreadItems = rsltGetActiveListParams.spread;
									if (spreadItems != null
											&& spreadItems.size() > 0
											&& handler != null) {
										handler.sendEmptyMessage(2);
									}
									if (handler != null) {
										handler.sendEmptyMessage(104);
									}
									
								} else {
									// if请求的是第一页，且不为空，说明执行的是下拉刷新操作
									if (getActivity() != null) {
										// The merge edits the adapter's list and calls
										// notifyDataSetChanged, so it runs on the UI thread; it is
										// skipped when the fragment is detached.
										getActivity().runOnUiThread(new Runnable() {

											@Override
											public void run() {
												int size = rsltGetActiveListParams.activities.size();
												if (size < 20 && refreshLayout != null) {
													refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
												}
												// Walking backwards while inserting at 0 keeps the
												// response's order at the top: for new items A, B, C
												// it inserts C, then B, then A, giving A, B, C ahead
												// of older rows; items whose activityId is listed
												// are skipped.
												for (int i = size-1; i >= 0; i--) {
													ActiveItem item = rsltGetActiveListParams.activities.get(i);
													if (!containsActivity(item))
														activities.add(0, item);
												}
												adapter.notifyDataSetChanged();
												if (refreshLayout != null) {
													refreshLayout.setRefreshing(false);
												}
											}
										});
									}
								}
							} else {
								// Later pages are appended to the end of the list.
								if (getActivity() != null) {
									getActivity().runOnUiThread(
											new Runnable() {

												@Override
												public void run() {
													int size = rsltGetActiveListParams.activities.size();
													if (size < 20 && refreshLayout != null) {
														refreshLayout
																.setDirection(SwipyRefreshLayoutDirection.TOP);
													}
													// Creates the adapter if no first-page response has
													// set one yet.
													if (adapter == null) {
														adapter = new ActiveAdapter(getActivity(), activities);
														listView.setAdapter(adapter);
													}
													// Items already present are skipped;
													// the others are appended.
													boolean isContained = false;
													for (int i = 0; i < size; i++) {
														ActiveItem item = rsltGetActiveListParams.activities
																.get(i);
														if (containsActivity(item)) {
															isContained = true;
															continue;
														}
														activities
																.add(item);
													}
													adapter.notifyDataSetChanged();
													if (refreshLayout != null) {
														refreshLayout
																.setRefreshing(false);
													}
												}
											});
								}
							}
							// pageNumber only grows: after pages 1 to 3, a pull-down that returns
							// page 1 leaves it at 3, so the next bottom pull still asks for page
							// 4.
							if (rsltGetActiveListParams.pageNumber > pageNumber) {
								pageNumber = rsltGetActiveListParams.pageNumber;
							}
					}
					else {
						// A non-zero code leaves the list as it is and only stops the spinner.
						handler.sendEmptyMessage(105);
					}
				} else {
					handler.sendEmptyMessage(105);
				}
			}
		}, ResultGetActiveListParams.class);

	}

	/**
	 * Linear scan comparing activityId with ==, so each merge costs list size times response size;
	 * a null list counts as not containing the item.
	 */
	private boolean containsActivity(ActiveItem item) {
		if (activities != null) {
			for (int i = 0; i < activities.size(); ++i) {
				if (activities.get(i).activityId == item.activityId) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * The timer thread never touches views: it posts 107 immediately and then every 1000 ms, and
	 * the handler redraws on the main thread; each onStart makes a new Timer.
	 */
	private void startTimer() {
		scrollTimer = new Timer();
		TimerTask timerTask = new TimerTask() {
			public void run() {
				handler.sendEmptyMessage(107);
			}
		};
		scrollTimer.schedule(timerTask, 0, 1000);
	}

	/**
	 * position must lie in 0 to dots.length - 1; exactly that dot is highlighted and every other
	 * dot is dimmed.
	 */
	private void updateIndicator(int position) {
		for (int i = 0; i < dots.length; ++i) {
			if (i == position) {
				dots[i].setImageResource(R.drawable.bg_oval_f7ab3e);
			} else {
				dots[i].setImageResource(R.drawable.bg_oval_aaa3ab);
			}
		}
	}

	private void stopTimer() {
		if (scrollTimer != null) {
			scrollTimer.cancel();
			scrollTimer = null;
		}
	}

	private void scrollToNextPage() {
		// Clearing any pending message 1 first keeps a single advance loop, so repeated calls do
		// not speed up the scrolling.
		handler.removeMessages(1);
		handler.sendEmptyMessage(1);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Saving the raw position lets auto-advance continue from a manual swipe; with 3 items,
		// position 301 maps to item 1.
		currentPosition = position;
		position = position % spreadItems.size();
		updateIndicator(position);
		ActiveItem item = spreadItems.get(position);
		titleView.setText(item.name);
	}
	
	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		// A bottom pull fetches the next page, a top pull reloads page one, and any other
		// direction is only logged.
		if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
			LogUtil.i(Active_HotFragment.class.getSimpleName(), "BOTTOM");
			loadActiveList(pageNumber + 1);
		} else if (direction == SwipyRefreshLayoutDirection.TOP) {
			LogUtil.i(Active_HotFragment.class.getSimpleName(), "TOP");
			loadActiveList(initialPage);
		} else {
			LogUtil.i(Active_HotFragment.class.getSimpleName(), "BOTH");
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The row-refresh timer runs only between onStart and onStop, which cancels it.
		startTimer();
	}

	@Override
	public void onStop() {
		super.onStop();
		stopTimer();
	}
}
