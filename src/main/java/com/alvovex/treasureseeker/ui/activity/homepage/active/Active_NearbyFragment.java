/*
 * Shows a paged list of nearby activities, sending the token and the location string stored in
 * preferences with each request, and has no banner header. loadNearbyList's callback posts to the
 * Handler to set the adapter (104) or stop the spinner (105), or runs a Runnable on the UI thread
 * to merge a pull-down first page or append a later page. The activities list and pageNumber are
 * shared by these paths, and a one-second timer between onStart and onStop posts 107 to redraw
 * rows.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.active;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.logic.http.active.ActiveBizManager;
import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.logic.http.httpresult.responseParams.ResultGetActiveListParams;
import com.alvovex.treasureseeker.model.http.IResultCallBack;
import com.alvovex.treasureseeker.model.http.active.GetNearbyActiveListParams;
import com.alvovex.treasureseeker.model.item.ActiveItem;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.GameActivity;
import com.alvovex.treasureseeker.ui.activity.account.LoginActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.active.adapter.ActiveAdapter;
import com.alvovex.treasureseeker.ui.widget.SwipyRefreshLayout;
import com.alvovex.treasureseeker.ui.widget.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Active_NearbyFragment
 * 附近的活动
 *
 */
public class Active_NearbyFragment extends Fragment implements
		AdapterView.OnItemClickListener, SwipyRefreshLayout.OnRefreshListener {

	private SwipyRefreshLayout refreshLayout;
	private ListView listView;
	private ActiveAdapter adapter;
	/**
	 * Stays null until the first successful response, so the code below checks it before use.
	 */
	private ArrayList<ActiveItem> activities;

	private Timer scrollTimer;
	private int pageNumber = 1;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {				

			case 104:
				adapter = new ActiveAdapter(getActivity(), activities);
				// Marks the adapter as the nearby variant; the same flag is set where the append
				// path creates an adapter.
				adapter.setIsNearby(true);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				refreshLayout.setRefreshing(false);
				break;

			case 105:
				// Error path: the list is left as is and only the spinner stops.
				refreshLayout.setRefreshing(false);
				break;

			case 107:
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
				
			default:
				break;
			}
		};
	};

	private void startTimer() {
		scrollTimer = new Timer();
		TimerTask timerTask = new TimerTask() {
			public void run() {
				handler.sendEmptyMessage(107);
			}
		};
		scrollTimer.schedule(timerTask, 0, 1000);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.listview_nearby, container,
				false);
		refreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.swipy_refresh);
		refreshLayout.setOnRefreshListener(this);
		listView = (ListView) rootView.findViewById(R.id.listview_nearby);
		listView.setOnItemClickListener(this);
		// The first load always asks for page one, whatever pageNumber holds.
		loadNearbyList(1);
		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		// 去参加活动
		if (TextUtils.isEmpty(SPreference.getInstance().getValue("token", ""))) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
		} else {
			// No header is added here, so the tapped position indexes activities directly.
			ActiveItem item = activities.get(position);
			if (item != null) {
				Intent intent = new Intent(getActivity(), GameActivity.class);
				intent.putExtra("activityId", item.activityId);
				intent.putExtra("activityType", item.type);
				startActivity(intent);
			}
		}
	}

	public void onLogin() {
		// 用户信息更新，刷新界面
		if (listView != null)
			loadNearbyList(1);
	}

	public void onLogout() {

	}

	private void loadNearbyList(final int pageNum) {
		GetNearbyActiveListParams params = new GetNearbyActiveListParams();
		params.token = SPreference.getInstance().getValue("token", "");
		params.location = SPreference.getInstance().getValue("location", "");
		// The radius is sent as the string "0" and the location as stored, or an empty string when
		// none is stored.
		params.radis = "0";
		params.pageNumber = pageNum + "";
		ActiveBizManager.getInstance().getCommon(params, new IResultCallBack() {

			@Override
			public void onResultBack(BaseResultParams baseRslt) {
				if (baseRslt != null) {
					final ResultGetActiveListParams rsltGetActiveListParams = (ResultGetActiveListParams) baseRslt;
					if (rsltGetActiveListParams.code == 0) {
						// if请求的是第一页，直接显示
						if (rsltGetActiveListParams.pageNumber == 1) {
							if (activities == null || activities.isEmpty()) {
								activities = rsltGetActiveListParams.activities;
								// A null list from the server counts as zero items, which also
								// switches pulling to top-only.
								int activityCount = (activities == null ? 0 : activities.size());
								if (activityCount < 20) {
									refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
								}
								handler.sendEmptyMessage(104);
							} else {
								// if请求的是第一页，且不为空，说明执行的是下拉刷新操作
								if (getActivity() != null) {
									getActivity().runOnUiThread(new Runnable() {

										@Override
										public void run() {
											int size = (rsltGetActiveListParams.activities == null ? 0 : rsltGetActiveListParams.activities.size());
											if (size < 20) {
												refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
											}
											// Walks from the end, prepending at index 0, and skips
											// every item whose activityId is already
											// listed.
											for (int i = size-1; i >= 0; i--) {
												ActiveItem item = rsltGetActiveListParams.activities.get(i);
												if (!containsActivity(item)) {
													activities.add(0,item);
												} else {
													continue;
												}
											}
											adapter.notifyDataSetChanged();
											refreshLayout.setRefreshing(false);
										}
									});
								}
							}
						} else {
							// if请求的不是第一页
							if (getActivity() != null) {
								getActivity().runOnUiThread(
										new Runnable() {
											
											@Override
											public void run() {
												int size = (rsltGetActiveListParams.activities == null ? 0 : rsltGetActiveListParams.activities.size());
												if (size < 20) {
													refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
												}
												// If page one never produced a list or adapter, both
												// are created here so later pages can still be
												// appended.
												if (adapter == null) {
													if (activities == null) {
														activities = new ArrayList<ActiveItem>();
													}
													adapter = new ActiveAdapter(getActivity(), activities);
													adapter.setIsNearby(true);
													listView.setAdapter(adapter);
												}
												// Every item already present is skipped;
												// the other items are appended.
												boolean isContained = false;
												for (int i = 0; i < size; i++) {
													ActiveItem item = rsltGetActiveListParams.activities.get(i);
													if (containsActivity(item)) {
														isContained = true;
														continue;
													}
													activities.add(item);
												}
												adapter.notifyDataSetChanged();
												refreshLayout.setRefreshing(false);
											}
										});
							}
						}
						// pageNumber only grows, so a pull-down of page one does not reset where
						// the next bottom pull continues.
						if (rsltGetActiveListParams.pageNumber > pageNumber) {
							pageNumber = rsltGetActiveListParams.pageNumber;
						}
					}
					// 服务器处理失败
					else {
						handler.sendEmptyMessage(105);
					}
				} else {
					handler.sendEmptyMessage(105);
				}
			}
		}, ResultGetActiveListParams.class);

	}

	/**
	 * Matches by activityId with ==; a null list counts as not containing the item.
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

	private void stopTimer() {
		if (scrollTimer != null) {
			scrollTimer.cancel();
			scrollTimer = null;
		}
	}

	/**
	 * Bottom pulls load pageNumber + 1, top pulls reload page one, and any other direction does
	 * nothing.
	 */
	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
			loadNearbyList(pageNumber + 1);
		} else if (direction == SwipyRefreshLayoutDirection.TOP) {
			loadNearbyList(1);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Each start makes a new Timer posting 107 every second; onStop cancels it and clears the
		// field.
		startTimer();
	}

	@Override
	public void onStop() {
		super.onStop();
		stopTimer();
	}
}
