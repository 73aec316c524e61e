/*
 * Shows activities fetched with the filter "attend" as a paged list that can be pulled at both
 * ends, and opens the game screen for a tapped row. loadActivities chooses its branch from the
 * page number the server reports. A first page fills an empty list through message 104 or puts
 * unseen rows at the front, and a later page appends unseen rows. The highest confirmed page is
 * kept in pageNumber for the next bottom pull. A local broadcast registered in onCreate reloads
 * page 1, and between onStart and onStop a timer asks the adapter to redraw once a second.
 */
package com.alvovex.treasureseeker.information;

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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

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
import com.alvovex.treasureseeker.ui.activity.homepage.active.adapter.ActiveAdapter;
import com.alvovex.treasureseeker.ui.widget.SwipyRefreshLayout;
import com.alvovex.treasureseeker.ui.widget.SwipyRefreshLayoutDirection;
import com.alvovex.treasureseeker.util.LogUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class GameFragment extends Fragment implements AdapterView.OnItemClickListener,
		SwipyRefreshLayout.OnRefreshListener {

	private SwipyRefreshLayout refreshLayout; // 刷新布局
	private ListView listView; // 列表
	private ActiveAdapter adapter; // 列表列配器
	/**
	 * Null until the first successful page-1 result assigns the result's own list;
	 * containsActivity and onLogout both allow for null.
	 */
	private ArrayList<ActiveItem> activities;
	private Timer timer;
	/**
	 * Highest page the server has confirmed, not the last one asked for; a bottom pull requests
	 * one past it.
	 */
	private int pageNumber = 1;

	/**
	 * 消息处理
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 活动列表初始化
			case 104:
				// A new adapter wraps activities; rows added later go into this same list, so a
				// notify is enough for them.
				adapter = new ActiveAdapter(getActivity(), activities);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				refreshLayout.setRefreshing(false);
				break;

			case 105:
				refreshLayout.setRefreshing(false);
				break;

			// 刷新活动列表
			case 106:
				// Reloads page 1 only; pageNumber is left as it is.
				loadActivities(1);
				break;

			// 更新游戏活动信息
			case 107:
				// Null until the first page-1 result has built it.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		};
	};

	/**
	 * 启动timer开始计算时间
	 */
	private void startTimer() {
		// 定时器
		timer = new Timer();
		// Runs on the Timer's thread, so it only posts 107 for the handler to act on.
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(107);
			}
		};
		// 时间更新
		timer.schedule(task, 0, 1000);
	}

	/**
	 * 下载活动列表
	 * 
	 */
	private void loadActivities(final int pageNumber) {
		// 获取token
		String token = SPreference.getInstance().getValue(
				"token", "");
		// With no token nothing is requested; 105 just stops the spinner.
		if (TextUtils.isEmpty(token)) {
			// 未登录不处理
			handler.sendEmptyMessage(105);
		} else {
			GetActiveListParams urlParams = new GetActiveListParams();
			urlParams.token = token;
			urlParams.filter = "attend";
			urlParams.pageNumber = "" + pageNumber;

			// 开始请求
			ActiveBizManager.getInstance().getCommon(urlParams,
					new IResultCallBack() {
						@Override
						public void onResultBack(BaseResultParams bizResult) {
							// A null result or a non-zero code only stops the spinner and leaves
							// pageNumber alone, so the next bottom pull asks for the same page
							// again.
							if (bizResult == null) {
								// 资料更新失败
								handler.sendEmptyMessage(105);
							} else {
								// The branches below follow the pageNumber in the response, not
								// the number that was requested.
								final ResultGetActiveListParams rsltGetActiveListParams = (ResultGetActiveListParams) bizResult;
								if (rsltGetActiveListParams.code == 0) {
									// 更新活动列表成功
									if (rsltGetActiveListParams.pageNumber == 1) {
										// 当前列表中没有时，此处发送成功请求可以初始化界面
										if (activities == null
												|| activities.isEmpty()) {
											// An empty or null list is replaced by the result's
											// own list, and message 104 then builds the adapter
											// around it.
											activities = rsltGetActiveListParams.activities;
											// Fewer than 20 rows marks the last page, so only top
											// pulls stay enabled; message 104 never widens the
											// direction back to BOTH.
											if (activities.size() < 20) {
												refreshLayout
														.setDirection(SwipyRefreshLayoutDirection.TOP);
											}
											handler.sendEmptyMessage(104);
										} else {
											if (getActivity() != null) {
												getActivity()
														.runOnUiThread(
																new Runnable() {
																	@Override
																	public void run() {
																		int size = rsltGetActiveListParams.activities
																				.size();
																		if (size < 20) {
																			refreshLayout
																					.setDirection(SwipyRefreshLayoutDirection.TOP);
																		}

																		// Walking the page from its end and inserting each
																		// new row at index 0 keeps the page's order: holding
																		// [C], a page [A,B,C] skips C, inserts B, then A,
																		// giving [A,B,C].
																		boolean changed = false;
																		// 取第一页数据
																		for (int i = size - 1; i >= 0; i--) {
																			ActiveItem activeItem = rsltGetActiveListParams.activities
																					.get(i);

																			if (!containsActivity(activeItem)) {
																				// 不存在则追加到头部
																				changed = true;
																				activities
																						.add(0,
																								activeItem);
																			}
																		}

																		// Redraws only if a row was added; the spinner stops
																		// either way.
																		if (changed) {
																			adapter.notifyDataSetChanged();
																		}

																		refreshLayout
																				.setRefreshing(false);
																	}
																});
											}
										}
									} else {
										if (getActivity() != null) {
											getActivity()
													.runOnUiThread(
															new Runnable() {
																@Override
																public void run() {
																	int size = rsltGetActiveListParams.activities
																			.size();
																	// A short later page marks the end, so bottom pulls
																	// stop.
																	if (size < 20) {
																		refreshLayout
																				.setDirection(SwipyRefreshLayoutDirection.TOP);
																	}

																	// Items already present are skipped; only
																	// unknown ones are appended.
																	boolean repeat = false;
																	boolean needAdd = false;
																	for (int i = 0; i < size; i++) {
																		ActiveItem activeItem = rsltGetActiveListParams.activities
																				.get(i);

																		if (containsActivity(activeItem)) {
																			// 重复项不追加
																			repeat = true;
																		} else {
																			needAdd = true;
																			activities
																					.add(activeItem);
																		}
																	}

																	// Nothing to redraw when the whole page was already
																	// held.
																	if (needAdd) {
																		adapter.notifyDataSetChanged();
																	}

																	refreshLayout
																			.setRefreshing(false);
																}
															});
										}
									}

									// Only moves forward until a logout resets it, so a top refresh
									// never rewinds paging; after page 3, a page-1 result leaves 3.
									if (rsltGetActiveListParams.pageNumber > GameFragment.this.pageNumber) {
										// The field is reached through GameFragment.this because
										// the parameter pageNumber hides it inside this method.
										GameFragment.this.pageNumber = rsltGetActiveListParams.pageNumber;
									}
								} else {
									// 资料更新失败
									handler.sendEmptyMessage(105);
								}
							}
						}
					}, ResultGetActiveListParams.class);
		}
	}

	/**
	 * 通过对比id来判断当前活动是否已存在
	 * 
	 * @param activeItem
	 *            活动对象
	 * @return
	 */
	private boolean containsActivity(ActiveItem activeItem) {
		// A null list reports false, so every row counts as new.
		if (activities != null) {
			for (int i = 0; i < activities.size(); i++) {
				// Rows match on activityId alone; other fields of a duplicate are ignored.
				if (activities.get(i).activityId == activeItem.activityId) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * 停止timer
	 */
	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A sign-up in the game screen sends "attend_active"; onDestroy unregisters.
		IntentFilter filter = new IntentFilter();
		filter.addAction("attend_active");
		LocalBroadcastManager.getInstance(MyApplication.getInstance())
				.registerReceiver(refreshReceiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_swipy_refresh_listview,
				container, false);
		refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipy_refresh);
		refreshLayout.setOnRefreshListener(this);
		listView = (ListView) view.findViewById(R.id.swipy_refresh_listview);
		listView.setOnItemClickListener(this);
		// The first load always asks for page 1, whatever pageNumber holds.
		loadActivities(1);
		return view;
	}

	/**
	 * 接收刷新广播，刷新列表
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast delivered here reloads page 1 through message 106.
			handler.sendEmptyMessage(106);
		}
	};

	@Override
	public void onDestroy() {
		// 注销刷新广播接收器
		LocalBroadcastManager.getInstance(MyApplication.getInstance())
				.unregisterReceiver(refreshReceiver);

		super.onDestroy();
	}

	/**
	 * 点击了进入游戏
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes activities directly, which is the same list the adapter shows.
		ActiveItem activeItem = activities.get(position);

		if (activeItem != null) {
			// 启动游戏界面
			Intent intent = new Intent(getActivity(), GameActivity.class);
			// activityId and type go to GameActivity as extras under these keys.
			intent.putExtra("activityId", activeItem.activityId);
			intent.putExtra("activityType", activeItem.type);
			startActivity(intent);
		}
	}

	/**
	 * 登录成功 更新数据
	 */
	public void onLogin() {
		// listView is set only in onCreateView, so a login before the view exists loads nothing.
		if (listView != null) {
			loadActivities(1);
		}
	}

	/**
	 * 登出时，主要是清空信息
	 */
	public void onLogout() {
		// 支援判断，清空数据
		if (activities != null && activities.size() > 0
				&& getActivity() != null) {
			// After the clear, the next page-1 result sees an empty list and rebuilds the adapter
			// through message 104.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activities.clear();
					// Resetting to 1 makes the next bottom pull ask for page 2.
					pageNumber = 1;
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
			// 新增下一页请求
			LogUtil.i("GameFragment", "BOTTOM");
			// Asks for one past the confirmed page without moving pageNumber: at 2 it requests 3,
			// and pageNumber becomes 3 only if the server returns page 3 with code 0.
			loadActivities(pageNumber + 1);
		} else if (direction == SwipyRefreshLayoutDirection.TOP) {
			// 重置原来页码请求
			LogUtil.i("GameFragment", "TOP");
			// A top pull reloads page 1 and leaves pageNumber unchanged.
			loadActivities(1);
		} else {
			// BOTH is only logged; no request is made.
			LogUtil.i("GameFragment", "BOTH");
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// 开始显示游戏活动信息
		startTimer();
	}

	@Override
	public void onStop() {
		super.onStop();

		// 停止显示游戏活动信息
		stopTimer();
	}

}
