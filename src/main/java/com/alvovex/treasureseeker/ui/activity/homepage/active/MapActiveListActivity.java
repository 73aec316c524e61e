/*
 * Shows the activities of one map as a list with pull-to-refresh at both ends; the map id comes
 * from the MAP_ID extra. loadActives sends a page request. Its callback either posts 100 or 101 to
 * the handler, which binds the list or shows the no-result view, or it merges the page into
 * activeItems on the UI thread. A page-1 response fills an empty list or puts unseen items at the
 * top, and any other page appends unseen items, with containsActive judging "unseen" by
 * activityId. currentPage is shared by the callback and onRefresh and decides which page a bottom
 * pull asks for, and tapping a row opens GameActivity.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.active;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.logic.http.active.ActiveBizManager;
import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.logic.http.httpresult.responseParams.ResultGetActiveListParams;
import com.alvovex.treasureseeker.model.http.IResultCallBack;
import com.alvovex.treasureseeker.model.http.active.requestParams.GetActiveListParams;
import com.alvovex.treasureseeker.model.item.ActiveItem;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.BaseActivity;
import com.alvovex.treasureseeker.ui.activity.GameActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.active.adapter.ActiveAdapter;
import com.alvovex.treasureseeker.ui.widget.SwipyRefreshLayout;
import com.alvovex.treasureseeker.ui.widget.SwipyRefreshLayoutDirection;
import com.alvovex.treasureseeker.util.LogUtil;

import java.util.ArrayList;

/**
 * 单张地图下面的活动列表
 */
public class MapActiveListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SwipyRefreshLayout.OnRefreshListener {

	/**
	 * Intent extra keys this screen reads: MAP_ID holds the int map id (0 when absent) and NAME
	 * holds the optional title text.
	 */
	public static final String MAP_ID = "map_id";
	public static final String NAME = "name";
	private ListView listView;
	private View noResultView;
	private ActiveAdapter adapter;
	private ArrayList<ActiveItem> activeItems;
	private SwipyRefreshLayout refreshLayout;

	@SuppressLint("HandlerLeak")
	private Handler handler;
	/**
	 * Starts at 1, which is the page of the first request; a bottom pull asks for currentPage + 1.
	 */
	private int currentPage = 1;
	private String TAG = this.getClass().getSimpleName();

	/**
	 * Handler() binds to the looper of the thread that creates it, here the main thread in
	 * onCreate, so handleMessage runs there. 100 means a non-empty first page was stored and 101
	 * means the load failed or came back empty.
	 */
	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 100:
					cancelProgress();
					refreshLayout.setRefreshing(false);
					// The list is checked again here; if it is empty, the no-result view replaces
					// the list and no adapter is built.
					if (activeItems == null || activeItems.size() == 0) {
						listView.setVisibility(View.GONE);
						noResultView.setVisibility(View.VISIBLE);
						return;
					}
					// Each 100 builds a fresh adapter over activeItems, and later merges only call
					// notifyDataSetChanged on it.
					adapter = new ActiveAdapter(MapActiveListActivity.this, activeItems);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					break;
				case 101:
					cancelProgress();
					refreshLayout.setRefreshing(false);
					// A failure after items are already listed keeps them on screen and only stops
					// the progress and refresh spinners.
					if (activeItems != null && !activeItems.isEmpty()) {
						break;
					}
					// When no items are shown, this hides the whole refresh layout, so
					// pull-to-refresh is unavailable after that failure.
					refreshLayout.setVisibility(View.GONE);
					listView.setVisibility(View.GONE);
					noResultView.setVisibility(View.VISIBLE);
					break;

				default:
					break;
				}
			}
		};

	}

	/**
	 * 加载活动数据
	 * */
	private void loadActives(final int page) {
		// The request carries the stored token, the MAP_ID extra and the page; the id and page are
		// sent as decimal strings.
		GetActiveListParams params = new GetActiveListParams();
		params.token = SPreference.getInstance().getValue("token", "");
		params.mapId = getIntent().getIntExtra(MAP_ID, 0) + "";
		params.pageNumber = page + "";

		ActiveBizManager.getInstance().getCommon(params, new IResultCallBack() {

			@Override
			public void onResultBack(BaseResultParams otherResultParams) {
				// Every path below either posts 100 or 101 or runs a UI-thread merge, and each of
				// those ends the refresh spinner.
				if (otherResultParams == null) {// 获取活动列表结果为空
					handler.sendEmptyMessage(101);
				} else {// 获取到活动列表数据
					final ResultGetActiveListParams rsltGetActiveListParams = (ResultGetActiveListParams) otherResultParams;
					if (rsltGetActiveListParams.code == 0) {// 成功从服务器获取到活动列表
						// The branch is chosen by the page number echoed in the response, not by
						// the page that was requested.
						if (rsltGetActiveListParams.pageNumber == 1) {// 如果是获取对战详情初始页面
							if (activeItems == null || activeItems.isEmpty()) {// 如果对战列表原来为空
								// The first non-empty page adopts the returned list object itself
								// as activeItems.
								activeItems = rsltGetActiveListParams.activities;
								// Fewer than 20 items is taken as a short, last page, e.g. 12
								// items turns bottom pull off; no line in this class widens the
								// direction again.
								int size = activeItems.size();
								if (size < 20) {
									// 数据不足一页，只保留顶部刷新
									refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
								}
								if (size > 0) {// 服务器返回对战详情列表不为空
									handler.sendEmptyMessage(100);
								} else {// 服务器返回对战详情列表为空
									handler.sendEmptyMessage(101);
								}
							} else {// 如果对战列表原来不为空,将服务器返回的数据最新活动的显示在最前端
								MapActiveListActivity.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										int tempSize = rsltGetActiveListParams.activities.size();
										if (tempSize < 20) {
											// 数据不足一页，只保留顶部刷新
											refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
										}
										boolean update = false;
										// Walking the response backwards and inserting each new
										// item at index 0 keeps the server's order at the top:
										// with [C] listed and [A, B, C] returned, C is skipped, B
										// gives [B, C], then A gives [A, B, C].
										for (int index = tempSize - 1; index >= 0; index--) {
											ActiveItem temp = rsltGetActiveListParams.activities.get(index);
											if (!containsActive(temp)) {// 如果activeItems不存在该对象,则添加到最前面
												activeItems.add(0, temp);
												update = true;
											}
										}
										if (update) {// 只有当对战列表有数据更新到才更新界面
											adapter.notifyDataSetChanged();
										}
										refreshLayout.setRefreshing(false);
									}
								});
							}
						} else {// 不是初始页面，加载更多操作
							// On load-more, returned items that are already listed are dropped.
							// Every other item is appended.
							MapActiveListActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									int tempSize = rsltGetActiveListParams.activities.size();
									if (tempSize < 20) {
										// 数据不足一页，只保留顶部刷新
										refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
									}
									boolean update = false;
									boolean isExist = false;
									// Example: with [A, B] listed and [B, D] returned, B is
									// skipped and D is appended, giving [A, B, D].
									for (int index = 0; index < tempSize; index++) {
										ActiveItem temp = rsltGetActiveListParams.activities.get(index);
										if (containsActive(temp)) {// 已存在于原列表中的对象被跳过
											isExist = true;
										} else {// 其余对象添加到展示列表的后面
											activeItems.add(temp);
											update = true;
										}

									}
									if (update) {// 只有当对战列表有数据更新到才更新界面
										adapter.notifyDataSetChanged();
									}
									refreshLayout.setRefreshing(false);
								}
							});

						}
						// currentPage only grows until a logout resets it. A top refresh does not
						// reset it, so the next bottom pull asks for the page after the highest one
						// received.
						if (rsltGetActiveListParams.pageNumber > currentPage) {
							currentPage = rsltGetActiveListParams.pageNumber;
						}
					} else {// 获取对战详情失败
						handler.sendEmptyMessage(101);
					}
				}
			}
		}, ResultGetActiveListParams.class);
	}

	/**
	 * 检查对战详情个数列表中是否包含aItem这个对战详情
	 * 
	 * */
	private boolean containsActive(ActiveItem aItem) {
		// Linear scan comparing activityId with ==. While activeItems is null it returns false, so
		// every item counts as new, and a merge costs listed × returned comparisons.
		boolean isContains = false;
		if (activeItems != null) {
			for (int i = 0; i < activeItems.size(); i++) {
				if (activeItems.get(i).activityId == aItem.activityId) {
					isContains = true;
					break;
				}
			}
		}
		return isContains;
	}

	private void initViews() {
		TextView textView = (TextView) findViewById(R.id.title);
		// The layout's own title stays unless NAME holds non-empty text.
		String name = getIntent().getExtras().getString(NAME);
		if (!TextUtils.isEmpty(name)) {
			textView.setText(name);
		}
		listView = (ListView) findViewById(R.id.listview);
		noResultView = findViewById(R.id.no_result);
		refreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipy_refresh);
		refreshLayout.setOnRefreshListener(this);
		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		// First request, for currentPage, is sent once the views and the refresh listener are
		// bound.
		loadActives(currentPage);
	}

	private void initListeners() {
		// 标题返回
		findViewById(R.id.tittle_back).setOnClickListener(this);
		// The back button finishes the screen, and row taps go to onItemClick.
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tittle_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.active_list_map);
		// initViews has to run before initListeners, because initListeners uses listView, which
		// initViews assigns.
		initViews();
		initHandler();
		initListeners();
		loadActives(currentPage);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list has no header views, so the click position indexes activeItems directly.
		ActiveItem temp = activeItems.get(position);
		Intent intent = new Intent(this, GameActivity.class);
		intent.putExtra("activityId", temp.activityId);
		intent.putExtra("activityType", temp.type);
		startActivity(intent);
	}

	/**
	 * 登出
	 * */
	@Override
	public void onLogout() {
		super.onLogout();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The reset happens only while a list is on screen with an adapter; otherwise
				// activeItems and currentPage stay as they are.
				if (listView.getVisibility() == View.VISIBLE && adapter != null) {
					activeItems.clear();
					currentPage = 1;
					adapter.notifyDataSetChanged();
				}
			}
		});

	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		// BOTTOM asks for the page after currentPage, TOP asks for page 1 again so new items merge
		// in at the top, and BOTH only logs.
		if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
			LogUtil.i(TAG, "BOTTOM");
			int page = currentPage + 1;
			loadActives(page);
		} else if (direction == SwipyRefreshLayoutDirection.TOP) {
			LogUtil.i(TAG, "TOP");
			loadActives(1);
		} else {
			LogUtil.i(TAG, "BOTH");
		}
	}
}
