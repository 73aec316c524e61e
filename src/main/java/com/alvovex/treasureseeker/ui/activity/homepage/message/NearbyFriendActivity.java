/*
 * Lists nearby users from the server and reloads them on swipe. onCreate builds the views and an
 * adapter over the users list, shows a progress dialog and calls loadNearbyUsers; onRefresh calls
 * the same method. Each response is handled on the UI thread: the progress dialog and the refresh
 * indicator are cleared, and on success the users list is replaced in place and the adapter
 * notified. The inner adapter reads that same list, and a tap opens FriendDetailActivity with that
 * user's id.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.logic.http.friend.FriendBizManager;
import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.logic.http.httpresult.friend.RsltGetNearbyFriendsParams;
import com.alvovex.treasureseeker.logic.image.ImageCache;
import com.alvovex.treasureseeker.model.http.IResultCallBack;
import com.alvovex.treasureseeker.model.http.friend.GetNearbyFriendsParams;
import com.alvovex.treasureseeker.model.item.NearbyFriend;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.BaseActivity;
import com.alvovex.treasureseeker.ui.widget.SwipyRefreshLayout;
import com.alvovex.treasureseeker.ui.widget.SwipyRefreshLayoutDirection;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 附近的人: the users nearest to the stored location, the nearest first, with their distance; a
 * tap opens the person's details.
 */
public class NearbyFriendActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, SwipyRefreshLayout.OnRefreshListener {

    private SwipyRefreshLayout refreshLayout;
    private ListView listView;
    /**
     * Final and shared with the adapter; only its contents change, replaced wholesale by each
     * successful load.
     */
    private final ArrayList<NearbyFriend> users = new ArrayList<>();
    private NearbyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_list_layout);
        ((TextView) findViewById(R.id.title)).setText(R.string.nearby_people);
        findViewById(R.id.tittle_back).setOnClickListener(this);
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.srl_refresh);
        refreshLayout.setOnRefreshListener(this);
        listView = (ListView) findViewById(R.id.listview);
        adapter = new NearbyAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The dialog shows only for the first load; a swipe uses the layout's own indicator, and
        // the callback clears both.
        showProgress(R.string.loading);
        loadNearbyUsers();
    }

    private void loadNearbyUsers() {
        GetNearbyFriendsParams params = new GetNearbyFriendsParams();
        params.token = SPreference.getInstance().getValue("token", "");
        // The location comes from preferences, and is an empty string when none is stored.
        params.location = SPreference.getInstance().getValue("location", "");
        FriendBizManager.getInstance().getNearbyFriends(params, new IResultCallBack() {
            @Override
            public void onResultBack(final BaseResultParams result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cancelProgress();
                        // Stops the swipe indicator on every outcome, including failures.
                        refreshLayout.setRefreshing(false);
                        if (result == null) {
                            showToast(R.string.error_network);
                        } else if (result.code != 0) {
                            // Concatenation picks showToast's String overload; a null desc shows
                            // as "null".
                            showToast("" + result.desc);
                        } else if (((RsltGetNearbyFriendsParams) result).users != null) {
                            users.clear();
                            // The list is refilled rather than replaced because the adapter reads
                            // this same object.
                            users.addAll(((RsltGetNearbyFriendsParams) result).users);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tittle_back) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, FriendDetailActivity.class);
        // The position indexes users, the same list the adapter draws.
        intent.putExtra(FriendDetailActivity.USERID, users.get(position).userId);
        startActivity(intent);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        loadNearbyUsers();
    }

    private class NearbyAdapter extends BaseAdapter {
        /**
         * ".#" gives at most one decimal digit; 2.345 formats as "2.3".
         */
        private final DecimalFormat distanceFormat = new DecimalFormat(".#");

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // There is no holder, so each bind looks the row's views up by id.
            if (convertView == null) {
                convertView = LayoutInflater.from(NearbyFriendActivity.this).inflate(R.layout.friend_nearby_item, parent, false);
            }
            NearbyFriend user = users.get(position);
            ((TextView) convertView.findViewById(R.id.title)).setText(user.nickname);
            ((TextView) convertView.findViewById(R.id.distance)).setText(user.distance < 1000
                    ? getString(R.string.distance_m, "" + user.distance)
                    : getString(R.string.distance_km, distanceFormat.format(user.distance / 1000.0)));
            ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
            // Reset to the default first, so a recycled row never keeps another user's avatar,
            // even when headIcon is empty.
            avatar.setImageResource(R.drawable.default_avatar);
            if (!TextUtils.isEmpty(user.headIcon)) {
                ImageCache.getInstance(NearbyFriendActivity.this).displayImage(avatar, user.headIcon, true);
            }
            return convertView;
        }
    }
}
