/*
 * Binds each friend request entry to a row whose texts, colors and click behavior depend on its
 * status: 2 shows an orange accept button, 0 a sent-request label, and any other value an
 * already-added label. Tapping accept sends an add-friend request and reports start, success or
 * failure to the Handler given by the owning activity, which shows progress and refreshes the
 * list. The list is shared with the activity, so the status change made on success is what the
 * refresh displays.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.logic.http.friend.FriendBizManager;
import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.logic.image.ImageCache;
import com.alvovex.treasureseeker.model.http.IResultCallBack;
import com.alvovex.treasureseeker.model.http.friend.AddFriendParams;
import com.alvovex.treasureseeker.model.item.Friend;
import com.alvovex.treasureseeker.storage.SPreference;

import java.util.ArrayList;

/**
 * 处理好友申请的适配器
 * 
 */
@SuppressLint("WrongViewCast")
public class FriendRequestAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Friend> friends;
	private Handler handler;

	public FriendRequestAdapter(Context context, ArrayList<Friend> friends,
			Handler handler) {
		this.context = context;
		// The list is held by reference, so setting a friend's status here changes the same
		// objects the activity holds.
		this.friends = friends;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return friends.size();
	}

	@Override
	public Object getItem(int position) {
		return friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows are identified by position only; no stable ids are exposed.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final Friend friend = friends.get(position);
		final ViewHolder holder;
		// A new row inflates the layout and caches its four child views in a ViewHolder tag; a
		// recycled row reuses that holder instead of looking the views up again.
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.friend_request_item, null);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.apply = (TextView) view.findViewById(R.id.apply);
			holder.avatar = (ImageView) view.findViewById(R.id.avatar);
			holder.status = (TextView) view.findViewById(R.id.status);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.title.setText(friend.nickname);
		// Every branch sets texts, colors and the click listener, because a recycled row keeps the
		// previous entry's state; clearing the listener for status 0 and other values keeps an old
		// accept action from firing on a row that no longer offers it.
		if (friend.status == 2) {
			holder.apply.setText(R.string.applyed_friend);
			holder.status.setText(R.string.agree_add);
			holder.status
					.setTextColor(context.getResources().getColor(R.color.white));
			holder.status
					.setBackgroundColor(context.getResources().getColor(R.color.bg_common_orange));
			holder.status.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AddFriendParams params = new AddFriendParams();
					params.token = SPreference.getInstance().getValue("token", "");
					params.userId = "" + friend.userId;
					// Posted before the request so the activity shows its progress indicator while
					// the call is pending.
					handler.sendEmptyMessage(FriendRequestActivity.ADD_FRIEND_START);
					FriendBizManager.getInstance().addFriend(params, new IResultCallBack() {
						
						@Override
						public void onResultBack(BaseResultParams result) {
							// A null result or any nonzero code counts as failure and leaves the
							// status at 2, so the accept button stays active for another try.
							if (result != null && result.code == 0) {
								// Status 1 falls into the last branch on the next redraw, so once
								// ADD_FRIEND_SUCCESS triggers notifyDataSetChanged the row reads
								// as added and loses its click listener.
								friend.status = 1;
								handler.sendEmptyMessage(FriendRequestActivity.ADD_FRIEND_SUCCESS);
							} else {
								handler.sendEmptyMessage(FriendRequestActivity.ADD_FRIEND_FAIL);
							}
						}
					});
				}
			});
		} else if (friend.status == 0) {
			holder.apply.setText(R.string.apply_sent);
			holder.status.setText(R.string.appled);
			holder.status
					.setTextColor(context.getResources().getColor(R.color.subtitle_color));
			holder.status
					.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			holder.status.setOnClickListener(null);
		} else {
			holder.apply.setText(R.string.added);
			holder.status.setText(R.string.added_friend);
			holder.status
					.setTextColor(context.getResources().getColor(R.color.subtitle_color));
			holder.status
					.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			holder.status.setOnClickListener(null);
		}
		// With no icon URL the row gets the default avatar instead of keeping a recycled row's
		// previous picture, and the view's tag is cleared as well.
		if (TextUtils.isEmpty(friend.headIcon)) {
			holder.avatar.setTag(null);
			holder.avatar.setImageResource(R.drawable.default_avatar);
		} else {
			ImageCache.getInstance(context).displayImage(holder.avatar,
					friend.headIcon, true);
		}
		return view;
	}

	final static class ViewHolder {
		TextView title;
		TextView apply;
		ImageView avatar;
		TextView status;
	}

}
