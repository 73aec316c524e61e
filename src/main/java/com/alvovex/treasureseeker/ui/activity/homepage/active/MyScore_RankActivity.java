/*
 * Shows the ranking list for one activity, with pull-to-refresh at the top and bottom. onCreate
 * reads the activity id and score flag from the intent and calls loadRank. loadRank needs a
 * logged-in user: with one, it requests the current page and shows the returned rows on the UI
 * thread; without one, it opens the login screen and onActivityResult loads again once a user
 * exists. onRefresh changes pageNumber before each reload.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.active;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.logic.http.active.ActiveBizManager;
import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.logic.http.httpresult.responseParams.ResultGetRankParamsPHP;
import com.alvovex.treasureseeker.logic.user.UserInfoManager;
import com.alvovex.treasureseeker.model.UserInfo;
import com.alvovex.treasureseeker.model.http.IResultCallBack;
import com.alvovex.treasureseeker.model.http.active.GetRankParams;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.BaseActivity;
import com.alvovex.treasureseeker.ui.activity.account.LoginActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.active.adapter.RankAdapterPHP;
import com.alvovex.treasureseeker.ui.widget.SwipyRefreshLayout;
import com.alvovex.treasureseeker.ui.widget.SwipyRefreshLayoutDirection;
import com.alvovex.treasureseeker.util.LogUtil;

public class MyScore_RankActivity extends BaseActivity implements View.OnClickListener, SwipyRefreshLayout.OnRefreshListener {
	private final static String TAG = MyScore_RankActivity.class.getSimpleName();
	private SwipyRefreshLayout refreshLayout;
	private ListView listView;
	private RankAdapterPHP adapter;
	/**
	 * 当前页码
	 */
	private int pageNumber = 1;
	/**
	 * Only passed on to RankAdapterPHP.
	 */
	private boolean showScore;
	private int activityId;

	private void initViews() {
		((TextView) findViewById(R.id.title)).setText("排行榜");
		refreshLayout = (SwipyRefreshLayout) findViewById(R.id.rank_swip_yrefresh_layout);
		listView = (ListView) findViewById(R.id.rank_listview);
		listView.setFooterDividersEnabled(false);
		listView.setHeaderDividersEnabled(false);
	}

	private void initListeners() {
		findViewById(R.id.tittle_back).setOnClickListener(this);
		refreshLayout.setOnRefreshListener(this);
	}

	/**
	 * The request carries the token, activityId and the current pageNumber; the user id and type 1
	 * are added only when a user is logged in.
	 */
	private void loadRank() {
		GetRankParams rankParams = new GetRankParams();
		rankParams.token = SPreference.getInstance().getValue("token", "");
		rankParams.activityID = activityId;
		rankParams.pageNumber = pageNumber;
		UserInfo userInfo = UserInfoManager.getInstance().getUser();
		if (userInfo != null) {
			rankParams.uid = userInfo.userId;
			rankParams.type = 1;
			ActiveBizManager.getInstance().getCommon(true, "orienteering.ranklist.php", rankParams, new IResultCallBack() {
				@Override
				public void onResultBack(final BaseResultParams params) {
					// Response handling moves to the UI thread, and every outcome clears the
					// progress dialog and the refresh spinner first.
					MyScore_RankActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							cancelProgress();
							refreshLayout.setRefreshing(false);// 取消刷新控件
							if (params == null) {
								showToast("网络异常4");
							} else {
								ResultGetRankParamsPHP result = (ResultGetRankParamsPHP) params;
								if (result.code == 0) {
									// Each success builds a new adapter from result.rank alone, so
									// after a bottom pull only that page's rows are listed and the
									// earlier ones are no longer shown.
									adapter = new RankAdapterPHP(MyScore_RankActivity.this, result.rank, showScore);
									listView.setAdapter(adapter);
									adapter.notifyDataSetChanged();
								} else {
									showToast(result.desc);
								}

							}
						}
					});

				}
			}, ResultGetRankParamsPHP.class);
		} else {
			// Without a user no request is sent; login starts with request code 100, which
			// onActivityResult checks.
			cancelProgress();
			refreshLayout.setRefreshing(false);
			startActivityForResult(new Intent(this, LoginActivity.class), 100);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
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
		setContentView(R.layout.activity_rank);
		showScore = getIntent().getBooleanExtra("isShowScore", false);
		activityId = getIntent().getIntExtra("activityId", 0);
		initViews();
		initListeners();
		showProgress();
		loadRank();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads when that login screen returns and a user now exists, whatever the resultCode.
		if (requestCode == 100 && UserInfoManager.getInstance().getUser() != null) {
			showProgress();
			loadRank();
		}
	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		if (direction == SwipyRefreshLayoutDirection.BOTTOM) {// 加载更多
			LogUtil.i(TAG, "BOTTOM");
			// pageNumber is raised before the request and not lowered if it fails, so the next
			// bottom pull asks for the page after that one.
			pageNumber++;
			loadRank();
		} else if (direction == SwipyRefreshLayoutDirection.TOP) {
			LogUtil.i(TAG, "TOP");
			// A top pull starts again from page 1.
			pageNumber = 1;
			loadRank();
		} else {
			LogUtil.i(TAG, "BOTH");
		}
	}

}
