/*
 * Lets the user pick people from two lists, their friends and nearby users, and returns the chosen
 * user ids to the caller. The incoming SELECTED extra is split into the selectedIds map, which
 * serves as a set and is handed to both list adapters. Item clicks toggle ids in that map, and the
 * OK button joins it back into a comma-separated string under the same key. The friend list loads
 * on a worker thread with an HTTP GET and JSON parsing, while the nearby list loads through
 * FriendBizManager's callback; both hop back to the main thread before touching views. onCreate
 * must build the handler and parse the preselected ids before loadFriends starts.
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
import com.alvovex.treasureseeker.logic.http.friend.FriendBizManager;
import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.logic.http.httpresult.friend.RsltGetNearbyFriendsParams;
import com.alvovex.treasureseeker.logic.user.UserInfoManager;
import com.alvovex.treasureseeker.model.UserInfo;
import com.alvovex.treasureseeker.model.http.IResultCallBack;
import com.alvovex.treasureseeker.model.http.friend.GetNearbyFriendsParams;
import com.alvovex.treasureseeker.model.item.Friend;
import com.alvovex.treasureseeker.model.item.NearbyFriend;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.BaseActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.active.adapter.SelectFriendAdapter;
import com.alvovex.treasureseeker.ui.activity.homepage.active.adapter.SelectNearbyFriendAdapter;
import com.alvovex.treasureseeker.ui.activity.homepage.message.MessageActivity;
import com.alvovex.treasureseeker.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectFriendsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
    /**
     * Intent extra key for both the preselected ids read in parseSelectedIds and the result set in
     * onClick, so both directions use the same format: comma-separated user ids such as "3,7".
     */
    public static final String SELECTED = "selected";
    private TextView friendsTab;
    private TextView nearbyTab;
    private ListView friendListView, nearbyListView;
    private SelectFriendAdapter friendAdapter;
    private SelectNearbyFriendAdapter nearbyAdapter;
    /**
     * Written by the friend-loading thread and read on the main thread when the adapter is built;
     * stays null until a non-empty friends array arrives.
     */
    private ArrayList<Friend> friends;
    private TextView okButton;
    /**
     * Keep a second request from starting while the flag is set; neither flag is set back to false
     * in this class, so each list is fetched at most once per activity instance.
     */
    private boolean friendsLoading, nearbyLoading;
    /**
     * Created in initHandler on the main thread, so messages sent from the friend-loading thread
     * are handled on the main thread, where the progress dialog can be dismissed.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler;
    /**
     * 已选择的选择
     */
    private HashMap<String, String> selectedIds = new HashMap<String, String>();

    /**
     * 初始化Handler
     */
    private void initHandler()
    {
        // The no-argument Handler binds to the looper of the thread that creates it, which is the
        // main thread because onCreate calls initHandler.
        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Codes 100 and 101 both only dismiss the progress dialog; the friend loader sends
                // 101 on every failure path.
                switch (msg.what)
                {
                    case 100:
                        cancelProgress();
                        break;
                    case 101:
                        cancelProgress();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * 查找Views
     */
    private void findViews()
    {
        friendsTab = (TextView) findViewById(R.id.friends);
        nearbyTab = (TextView) findViewById(R.id.nearby);
        friendListView = (ListView) findViewById(R.id.friendlistview);
        nearbyListView = (ListView) findViewById(R.id.nearbylistview);
        okButton = (TextView) findViewById(R.id.ok);
    }

    /**
     * 绑定监听
     */
    private void bindListeners()
    {
        findViewById(R.id.tittle_back).setOnClickListener(this);
        okButton.setOnClickListener(this);
        friendsTab.setOnClickListener(this);
        nearbyTab.setOnClickListener(this);
        friendListView.setOnItemClickListener(this);
        nearbyListView.setOnItemClickListener(this);
    }

    /**
     * 解析已选择的id
     */
    private void parseSelectedIds()
    {
        // 已选择的人员ID
        String currentSelected = getIntent().getStringExtra(SELECTED);
        // A missing or empty extra leaves the map empty; "3,7,3" yields the keys "3" and "7",
        // because repeated ids collapse into one key and the values are unused placeholders.
        if (!TextUtils.isEmpty(currentSelected))
        {
            String[] splits = currentSelected.split(",");
            for (int i = 0; i < splits.length; i++)
            {
                selectedIds.put(splits[i], "");
            }
        }
    }

    /**
     * 加载好友列表
     */
    private void loadFriends()
    {
        // Set on the main thread before the worker starts, so a second call while the flag is set
        // does nothing.
        if (!friendsLoading)
        {
            friendsLoading = true;
            // The token is read here on the calling thread and captured by the worker for the
            // request URL.
            String token = SPreference.getInstance().getValue("token", "");
            showProgress(R.string.loading);
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Caches the current user's nickname and head icon in MessageActivity's shared
                    // maps, keyed by the lowercased hxId, which is the same key form used for each
                    // friend below.
                    UserInfo user = UserInfoManager.getInstance().getUser();
                    if (user != null)
                    {
                        String hxId = user.hxId.toLowerCase(Locale.getDefault());
                        MessageActivity.nameMap.put(hxId, user.nickname);
                        MessageActivity.headMap.put(hxId, user.headIcon);
                    }
                    StringBuilder sb = new StringBuilder(HttpUtil.URL_GETFRIENDS_PREFIX);
                    sb.append("&token=").append(token);
                    // Blocking GET on this worker thread; TextUtils.isEmpty treats both a null and
                    // an empty response as failure.
                    String friendsInfo = HttpUtil.get(sb.toString());
                    if (TextUtils.isEmpty(friendsInfo))
                    {
                        handler.sendEmptyMessage(101);
                    }
                    else
                    {
                        try
                        {
                            JSONObject jsonObject = new JSONObject(friendsInfo);
                            int code = jsonObject.optInt("code");
                            // optInt returns 0 when "code" is absent, so such a reply counts as
                            // success. Any other code, an empty array or a parse error ends in
                            // message 101, which only closes the progress dialog and shows no
                            // toast.
                            if (code == 0)
                            {
                                // A missing or non-array "friends" field throws JSONException,
                                // which the catch below turns into message 101.
                                JSONArray friendsArray = jsonObject.getJSONArray("friends");
                                if (friendsArray != null && friendsArray.length() > 0)
                                {
                                    // A fresh list replaces any earlier one on each successful
                                    // load.
                                    friends = new ArrayList<Friend>();
                                    int len = friendsArray.length();
                                    for (int i = 0; i < len; i++)
                                    {
                                        JSONObject object = friendsArray.getJSONObject(i);
                                        Friend friend = new Friend();
                                        friend.userId = object.optInt("userId");
                                        friend.nickname = object.optString("nickname");
                                        friend.status = object.optInt("status");
                                        friend.headIcon = object.optString("headIcon");
                                        friend.hxId = object.optString("hxId");
                                        friends.add(friend);
                                        // Friends are keyed by their hxId lowercased in the
                                        // default locale, matching the key used for the current
                                        // user above.
                                        String hxId = friend.hxId.toLowerCase(Locale.getDefault());
                                        MessageActivity.nameMap.put(hxId, friend.nickname);
                                        MessageActivity.headMap.put(hxId, friend.headIcon);
                                    }
                                    // Views may only be touched on the main thread, so the built
                                    // list is handed over here; this path also dismisses the
                                    // progress dialog on success instead of going through the
                                    // handler.
                                    runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            cancelProgress();
                                            friendAdapter = new SelectFriendAdapter(SelectFriendsActivity.this, friends, selectedIds);
                                            friendListView.setAdapter(friendAdapter);
                                        }
                                    });
                                }
                                else
                                {
                                    handler.sendEmptyMessage(101);
                                }
                            }
                            else
                            {
                                handler.sendEmptyMessage(101);
                            }
                        }
                        catch (JSONException e)
                        {
                            handler.sendEmptyMessage(101);
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * 加载附近好友列表
     */
    private void loadNearbyFriends()
    {
        // Same one-shot guard as loadFriends, with its own flag, so the two lists load
        // independently.
        if (!nearbyLoading)
        {
            nearbyLoading = true;
            showProgress(R.string.loading);
            GetNearbyFriendsParams params = new GetNearbyFriendsParams();
            params.token = SPreference.getInstance().getValue("token", "");
            params.location = SPreference.getInstance().getValue("location", "");
            // The callback re-posts its work with runOnUiThread, which runs at once if already on
            // the main thread, before it dismisses progress or touches any view.
            FriendBizManager.getInstance().getNearbyFriends(params, new IResultCallBack()
            {
                @Override
                public void onResultBack(final BaseResultParams result)
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            cancelProgress();
                            // A null result is reported as a network failure; any non-null result
                            // is cast to the nearby-friends result type.
                            if (result == null)
                            {
                                showToast("网络异常5");
                            }
                            else
                            {
                                RsltGetNearbyFriendsParams rsltParams = (RsltGetNearbyFriendsParams) result;
                                if (rsltParams.code == 0)
                                {
                                    // A successful reply with null users leaves the nearby list as
                                    // it was and shows no message.
                                    if (rsltParams.users != null)
                                    {
                                        nearbyAdapter = new SelectNearbyFriendAdapter(SelectFriendsActivity.this, rsltParams.users, selectedIds);
                                        nearbyListView.setAdapter(nearbyAdapter);
                                        nearbyAdapter.notifyDataSetChanged();
                                    }
                                }
                                else
                                {
                                    // Concatenating with "" turns a null desc into the text "null"
                                    // rather than passing null to showToast.
                                    showToast("" + rsltParams.desc);
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onClick(View v)
    {
        // The two tabs swap background, text colour and which ListView is visible; onItemClick
        // relies on this visibility to tell which list was clicked.
        switch (v.getId())
        {
            case R.id.friends:
                friendsTab.setBackgroundResource(R.drawable.tap_left_on);
                nearbyTab.setBackgroundResource(R.drawable.tap_right);
                friendsTab.setTextColor(getResources().getColor(R.color.bg_common_orange));
                nearbyTab.setTextColor(getResources().getColor(R.color.white));
                friendListView.setVisibility(View.VISIBLE);
                nearbyListView.setVisibility(View.GONE);
                break;
            case R.id.nearby:
                friendsTab.setBackgroundResource(R.drawable.tap_left);
                nearbyTab.setBackgroundResource(R.drawable.tap_right_on);
                friendsTab.setTextColor(getResources().getColor(R.color.white));
                nearbyTab.setTextColor(getResources().getColor(R.color.bg_common_orange));
                friendListView.setVisibility(View.GONE);
                nearbyListView.setVisibility(View.VISIBLE);
                // Runs on every tap of the nearby tab, but the nearbyLoading guard lets only the
                // first call send a request.
                loadNearbyFriends();
                break;
            case R.id.tittle_back:
                finish();
                break;
            case R.id.ok:
                StringBuilder sb = new StringBuilder("");
                Iterator<String> iterator = selectedIds.keySet().iterator();
                while (iterator.hasNext())
                {
                    String temp = iterator.next();
                    sb.append(temp).append(",");
                }
                // Strips the trailing comma: selected "3" and "7" build "3,7," and become "3,7",
                // in HashMap iteration order rather than click order. With nothing selected the
                // result stays "".
                String result = "";
                if (!TextUtils.isEmpty(sb.toString()))
                {
                    result = sb.substring(0, sb.length() - 1);
                }
                Intent intent = new Intent();
                intent.putExtra(SELECTED, result);
                // Returned in the format parseSelectedIds reads, so passing it back in restores
                // the selection.
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_user_list);
        // Views are looked up before bindListeners dereferences them, and the handler exists
        // before loadFriends' worker may send to it.
        findViews();
        initHandler();
        bindListeners();
        // Parsing before loadFriends means the friend adapter, built after the load, already
        // receives the preselected ids.
        parseSelectedIds();

        // 默认加载好友列表
        loadFriends();
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
    {
        // Both ListViews share this listener, so the visible one decides which adapter the
        // position belongs to.
        if (friendListView.getVisibility() == View.VISIBLE)
        {
            Friend friend = (Friend) friendAdapter.getItem(position);
            // Ids are keyed as decimal strings, so userId 42 becomes "42", matching the strings
            // split from the intent extra; each click toggles membership.
            if (selectedIds.containsKey(friend.userId + ""))
            {
                selectedIds.remove(friend.userId + "");
            }
            else
            {
                selectedIds.put(friend.userId + "", "");
            }
        }
        else
        {
            NearbyFriend nearbyFriend = (NearbyFriend) nearbyAdapter.getItem(position);
            if (selectedIds.containsKey(nearbyFriend.userId + ""))
            {
                selectedIds.remove(nearbyFriend.userId + "");
            }
            else
            {
                selectedIds.put(nearbyFriend.userId + "", "");
            }
            nearbyAdapter.notifyDataSetChanged();
        }
        // Both adapters were constructed with the same map instance, so both are refreshed after a
        // toggle to keep the two lists in step.
        if (friendAdapter != null)
        {
            friendAdapter.notifyDataSetChanged();
        }
        if (nearbyAdapter != null)
        {
            nearbyAdapter.notifyDataSetChanged();
        }
    }
}
