/*
 * Shows the users tied to friend requests, loaded once from the server when the screen is created.
 * The request callback never touches views; it posts message codes to a Handler built on the main
 * thread, which hides the progress indicator and installs the adapter or ends loading. The adapter
 * shares that same Handler and list, so its accept taps report progress and results back through
 * it.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.message;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.logic.http.friend.FriendBizManager;
import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.logic.http.httpresult.friend.Result_GetMyFriends_Params;
import com.alvovex.treasureseeker.model.http.IResultCallBack;
import com.alvovex.treasureseeker.model.http.friend.GetMyFriendsParams;
import com.alvovex.treasureseeker.model.item.Friend;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.BaseActivity;

import java.util.ArrayList;

/**
 * 好友请求
 *
 */
public class FriendRequestActivity extends BaseActivity implements
		View.OnClickListener {

	private FriendRequestAdapter adapter;
	private TextView titleView;
	private ListView listView;
	/**
	 * Set by the load callback before message 100 is posted; the adapter is built over this same
	 * list, so status changes made in a row show after notifyDataSetChanged.
	 */
	private ArrayList<Friend> friends;
	/**
	 * Codes the adapter posts around an accept request; they follow the local codes 100 (list
	 * loaded) and 101 (load failed) so all five share one switch.
	 */
	public static final int ADD_FRIEND_START = 102;
	public static final int ADD_FRIEND_SUCCESS = 103;
	public static final int ADD_FRIEND_FAIL = 104;
	@SuppressLint("HandlerLeak")
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_request);
		initViews();
		// Must run before loadFriends, since the request callback posts to handler.
		initHandler();
		initListeners();
		loadFriends();
	}

	private void initHandler() {
		// The no-argument Handler binds to the looper of the thread creating it, here the main
		// thread in onCreate, so handleMessage does its view work there whatever thread delivers a
		// callback.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// friend list loaded
				case 100:
					cancelProgress();
					// The adapter is only created here, and the add-friend codes come only from
					// its rows, so it is set whenever ADD_FRIEND_SUCCESS arrives.
					adapter = new FriendRequestAdapter(FriendRequestActivity.this, friends, handler);
					listView.setAdapter(adapter);
					break;
				// friend list loading failed
				case 101:
					cancelProgress();
					break;
				case ADD_FRIEND_START:
					showProgress(R.string.loading);
					break;
				case ADD_FRIEND_SUCCESS:
					cancelProgress();
					// The adapter has already switched the friend's status to 1, so this redraw
					// turns the row into its added state.
					adapter.notifyDataSetChanged();
					showToast(R.string.add_friend_success);
					break;
				case ADD_FRIEND_FAIL:
					cancelProgress();
					showToast(R.string.add_friend_fail);
					break;
				}
			}
		};
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.title);
		listView = (ListView) findViewById(R.id.listview);
		titleView.setText(R.string.fiend_apply);
	}

	private void initListeners() {
		findViewById(R.id.tittle_back).setOnClickListener(this);
	}

	private void loadFriends() {
		showProgress(R.string.loading);
		GetMyFriendsParams params = new GetMyFriendsParams();
		// A missing token is sent as an empty string rather than null.
		params.token = SPreference.getInstance().getValue("token", "");
		FriendBizManager.getInstance().getMyFriends(params,
				new IResultCallBack() {

					@Override
					public void onResultBack(BaseResultParams params) {
						// A null result and a nonzero code both end in message 101, which only
						// hides the progress indicator and leaves the list without an adapter.
						if (params == null) {
							handler.sendEmptyMessage(101);
						} else {
							Result_GetMyFriends_Params result = (Result_GetMyFriends_Params) params;
							if (result.code == 0) {
								friends = result.friends;
								handler.sendEmptyMessage(100);
							} else {
								handler.sendEmptyMessage(101);
							}
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tittle_back:
			finish();
			break;

		}
	}

}
