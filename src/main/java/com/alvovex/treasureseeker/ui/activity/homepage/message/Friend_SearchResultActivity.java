/*
 * Runs a nickname search for other users with the key passed in the SEARCH_KEY extra and lists the
 * matches. The request callback hands its result to the main thread, where a failed request or a
 * missing result list reveals the no-result view and a returned list becomes a new adapter.
 * Tapping a match opens FriendDetailActivity for that user's id.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.logic.http.account.AccountBizManager;
import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.logic.http.httpresult.friend.Result_Friend_Search_Params;
import com.alvovex.treasureseeker.model.http.IResultCallBack;
import com.alvovex.treasureseeker.model.http.friend.SearchFriendParams;
import com.alvovex.treasureseeker.model.item.SearchFriendItem;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.BaseActivity;

public class Friend_SearchResultActivity extends BaseActivity implements
		View.OnClickListener ,AdapterView.OnItemClickListener{
	/**
	 * Intent extra key holding the nickname to search for.
	 */
	public static final String SEARCH_KEY = "search_key";
	private ListView listView;
	private SearchResultFriendAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.active_friend_result_search);
		initViews();
		// Listeners are bound before the search starts; the item listener reads adapter, which is
		// only set once a search returns a list.
		bindListeners();
		String key = getIntent().getStringExtra(SEARCH_KEY);
		// Null and empty keys both skip the request, so no adapter is set and the list stays
		// blank.
		if (!TextUtils.isEmpty(key)) {
			searchFriends(key);
		}
	}

	private void initViews() {
		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText(R.string.search_result);
		listView = (ListView) findViewById(R.id.listview);
	}

	private void searchFriends(String key) {
	  SearchFriendParams searchParams = new SearchFriendParams();
	  searchParams.token = SPreference.getInstance().getValue("token", "");
	  searchParams.nickname = key;
		// The result class is passed along with the request, and the success branch casts the
		// returned params to that same type.
		AccountBizManager.getInstance().getCommon(searchParams, new IResultCallBack() {

					@Override
		      public void onResultBack(final BaseResultParams params) {
						// A null result or nonzero code only reveals the no-result view; unlike
						// the null-list case below, the list itself stays visible.
						if (params == null || params.code != 0) {
							// runOnUiThread moves the view changes onto the main thread, running
							// them at once if the callback already arrives there.
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									cancelProgress();
									findViewById(R.id.no_result).setVisibility(View.VISIBLE);
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									cancelProgress();
									Result_Friend_Search_Params searchResult = (Result_Friend_Search_Params) params;
									// A successful response with no list is shown like a failure,
									// but with the list hidden too.
									if (searchResult.pois != null) {
										// The item click handler reads from this adapter, so rows
										// map to positions in the returned list.
										adapter = new SearchResultFriendAdapter(Friend_SearchResultActivity.this, searchResult.pois);
										listView.setAdapter(adapter);
										adapter.notifyDataSetChanged();
									} else {
										listView.setVisibility(View.GONE);
										findViewById(R.id.no_result).setVisibility(View.VISIBLE);
									}
								}
							});
						}
					}
        }, Result_Friend_Search_Params.class);
	}

	private void bindListeners() {
		findViewById(R.id.tittle_back).setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tittle_back:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		SearchFriendItem friendItem = (SearchFriendItem) adapter.getItem(position);
		Intent intent = new Intent(this, FriendDetailActivity.class);
		// Only the user id travels to the detail screen, under the key FriendDetailActivity
		// defines.
		intent.putExtra(FriendDetailActivity.USERID, friendItem.userId);
		startActivity(intent);
	}

}
