/*
 * Shows the logged-in user's friends in an alphabetised, filterable list with a letter side bar.
 * loadFriends fetches the list on a background thread using the stored token. It then parses the
 * response on the UI thread into friends and the shared name and icon maps. updateFriendList then
 * assigns sort letters, sorts the list, puts a friend-request row first and hands the list to the
 * adapter. A Handler brings delete results and load failures back to the main thread. Reloads are
 * triggered by view creation, a top pull-to-refresh, a local contact_change broadcast and login;
 * logout empties the list.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.message;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvovex.treasureseeker.MyApplication;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.logic.http.friend.FriendBizManager;
import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.logic.user.UserInfoManager;
import com.alvovex.treasureseeker.model.UserInfo;
import com.alvovex.treasureseeker.model.http.IResultCallBack;
import com.alvovex.treasureseeker.model.http.friend.DelFriendsParams;
import com.alvovex.treasureseeker.model.item.Friend;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.widget.SwipyRefreshLayout;
import com.alvovex.treasureseeker.ui.widget.SwipyRefreshLayoutDirection;
import com.alvovex.treasureseeker.util.HttpUtil;
import com.alvovex.treasureseeker.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息的好友列表
 */
public class Message_ContactFragment extends Fragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, SwipyRefreshLayout.OnRefreshListener {
    private static final String TAG = Message_ContactFragment.class.getSimpleName();

    private SwipyRefreshLayout refreshLayout;
    private FriendAdapter adapter;
    /**
     * This is the adapter's source list; after updateFriendList its first entry is the
     * friend-request row. When the filter is empty, filterFriends passes this same list object to
     * the adapter.
     */
    private ArrayList<Friend> friends = new ArrayList<>();

    private ListView listView;
    private ClearEditText filterEdit;

    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;
    private SideBar sideBar;
    private TextView dialogText;
    private CharacterParser characterParser;

    @SuppressLint("HandlerLeak")
    private Handler handler;
    /**
     * These are the what codes for handler messages; DEL_FRIEND_SUCCESS also carries the deleted
     * friend's userId in arg1.
     */
    private static final int LOAD_FRIEND_FINISH = 100;
    private static final int LOAD_FRIEND_FAIL = 101;
    private static final int DEL_FRIEND_SUCCESS = 102;
    private static final int DEL_FRIEND_FAIL = 103;

    /**
     * Any contact_change broadcast triggers a full reload from the server.
     */
    private BroadcastReceiver contactChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            loadFriends();
        }
    };

    private void initHandler() {
        // Created with no Looper argument, so it runs messages on the thread that calls
        // initHandler, which is the main thread via onCreateView. Background and network callbacks
        // post here so they can touch views.
        handler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                case LOAD_FRIEND_FINISH: // 好友列表加载完成
                    if (getActivity() != null) {
                        ((MessageActivity) getActivity()).notifyFriendLoaded();
                    }
                    updateFriendList();
                    refreshLayout.setRefreshing(false);
                    break;

                case LOAD_FRIEND_FAIL: // 获取好友列表失败
                    refreshLayout.setRefreshing(false);
                    break;

                case DEL_FRIEND_SUCCESS: // 删除好友成功后刷新列表
                    // The userId of the friend the delete request was sent for.
                    final int userId = msg.arg1;
                    // Walks backwards so that removing an index does not shift entries not yet
                    // checked. Every entry with this userId is removed.
                    for (int i = friends.size() - 1; i >= 0; i--) {
                        if (friends.get(i).userId == userId) {
                            friends.remove(i);
                        }
                    }
                    // Re-applies the current filter text so the adapter shows the shortened list.
                    filterFriends(filterEdit.getText().toString());
                    break;

                case DEL_FRIEND_FAIL: // 删除好友失败
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.delete_friend_fail, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
                }
            }
        };
    }

    /**
     * 刪除好友
     * 
     * @param userId
     */
    private void deleteFriend(final int userId) {
        DelFriendsParams params = new DelFriendsParams();
        params.token = SPreference.getInstance().getValue("token", "");
        // params.userId takes a string, so the int is concatenated onto an empty string: 42
        // becomes "42".
        params.userId = "" + userId;
        FriendBizManager.getInstance().delFriend(params, new IResultCallBack() {

            @Override
            public void onResultBack(BaseResultParams result) {
                // Code 0 counts as success; a null result or any other code is a failure. Both
                // outcomes go through the handler, so list changes and toasts run on the main
                // thread.
                if (null != result && result.code == 0) {
                    Message msg = new Message();
                    msg.what = DEL_FRIEND_SUCCESS;
                    msg.arg1 = userId;
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(DEL_FRIEND_FAIL);
                }
            }
        });
    }

    private void initViews(View view) {
        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipy_refresh);
        listView = (ListView) view.findViewById(R.id.listview);
        sideBar = (SideBar) view.findViewById(R.id.sidrbar);
        dialogText = (TextView) view.findViewById(R.id.dialog);
        filterEdit = (ClearEditText) view.findViewById(R.id.filter_edit);

        refreshLayout.setOnRefreshListener(this);

        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        sideBar.setTextView(dialogText);

        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                if (adapter != null) {
                    // The touched letter's first char is looked up. A result of -1 means no row is
                    // found for that letter, so the list stays where it is.
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        listView.setSelection(position);
                    }
                }

            }
        });

        // 根据输入框输入值的改变来过滤搜索
        filterEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterFriends(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * 根据好友昵称设好友首字母
     * 
     * @param friend
     */
    private void computeSortLetter(Friend friend) {
        // An empty nickname is replaced in the Friend object itself, so the list shows the default
        // name and filtering works on it too.
        if (TextUtils.isEmpty(friend.nickname)) {
            friend.nickname = "未知"; // 昵称为空时使用默认昵称
        }
        // 汉字转换成拼音
        String pinyin = characterParser.getSelling(friend.nickname);
        // Takes the first character of getSelling's result and upper-cases it. A result starting
        // with "z" gives "Z". One starting with a digit or a symbol fails the [A-Z] test and is
        // filed under "#".
        String sortString = pinyin.substring(0, 1).toUpperCase(Locale.getDefault());
        // 正则表达式，判断首字母是否是英文字母
        if (sortString.matches("[A-Z]")) {
            friend.sortLetters = sortString.toUpperCase(Locale.getDefault());
        } else {
            friend.sortLetters = "#";
        }
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     * 
     * @param filterStr
     */
    private void filterFriends(String filterStr) {
        List<Friend> filteredDataList = new ArrayList<Friend>();

        // An empty filter passes the full friends list itself, including the request row.
        // Otherwise a nickname matches if it contains the text anywhere or its getSelling form
        // starts with it; both tests are case-sensitive. For example, "li" matches a nickname
        // whose getSelling form begins with "li".
        if (TextUtils.isEmpty(filterStr)) {
            filteredDataList = friends;
        } else {
            filteredDataList.clear();
            for (Friend friend : friends) {
                String nickname = friend.nickname;
                if (nickname.indexOf(filterStr.toString()) != -1
                        || characterParser.getSelling(nickname).startsWith(filterStr.toString())) {
                    filteredDataList.add(friend);
                }
            }
        }

        // Before the first successful load there is no adapter yet; updateFriendList creates it.
        if (adapter != null) {
            adapter.updateListView(filteredDataList);
        }
    }

    /**
     * 更新好友列表，排序后显示到listview
     */
    private void updateFriendList() {
        if (friends != null) {
            computeAllSortLetters();
            filterEdit.setVisibility(View.VISIBLE);
            // With zero or one friend there is nothing to order, so the sort is skipped.
            if (friends.size() > 1) {
                // 根据a-z进行排序源数据
                Collections.sort(friends, pinyinComparator);
            }

            // 在列表顶部加入好友申请项
            Friend friend = new Friend();
            friend.nickname = MyApplication.getInstance().getResources().getString(R.string.fiend_apply);
            computeSortLetter(friend);
            // The request row is inserted after sorting, so it always ends up at index 0.
            friends.add(0, friend);
            // The first call creates the adapter over the friends list. Later calls go through
            // filterFriends so any typed filter stays applied.
            if (adapter == null) {
                adapter = new FriendAdapter(getActivity(), friends);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(this);
            } else {
                filterFriends(filterEdit.getText().toString());
            }
        }
    }

    /**
     * 根据CharacterParser为fiend设置sortLetters
     */
    private void computeAllSortLetters() {
        for (int i = 0; i < friends.size(); i++) {
            computeSortLetter(friends.get(i));
        }
    }

    /**
     * 进入后拉取会员好友列表
     */
    private void loadFriends() {
        final String token = SPreference.getInstance().getValue("token", "");
        // Without a token there is nothing to fetch, so LOAD_FRIEND_FAIL is sent only to stop the
        // refresh spinner.
        if (TextUtils.isEmpty(token)) {
            handler.sendEmptyMessage(LOAD_FRIEND_FAIL);
        } else {
            // The network call runs off the main thread. Parsing and list updates move back with
            // runOnUiThread, and failures go through the handler.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // 获取自己的头像和昵称
                    UserInfo user = UserInfoManager.getInstance().getUser();
                    if (null != user) {
                        // Map keys are lower-cased with the default locale, the same way as the
                        // friend keys below.
                        String name = user.hxId.toLowerCase(Locale.getDefault());
                        MessageActivity.nameMap.put(name, user.nickname);
                        MessageActivity.headMap.put(name, user.headIcon);
                    }

                    StringBuilder sbuilder = new StringBuilder(HttpUtil.URL_GETFRIENDS_PREFIX);
                    // The token is appended to the fixed friends URL as an extra query parameter.
                    sbuilder.append("&token=").append(token);
                    final String jsonStr = HttpUtil.get(sbuilder.toString());

                    // An empty body counts as a failure. If the fragment is no longer attached to
                    // an activity, the response is dropped.
                    if (TextUtils.isEmpty(jsonStr)) {
                        handler.sendEmptyMessage(LOAD_FRIEND_FAIL);
                    } else if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonRoot = new JSONObject(jsonStr);
                                    int resultCode = jsonRoot.optInt("code");
                                    // Only code 0 replaces the list. Any other code leaves the old
                                    // friends in place and just stops the spinner.
                                    if (0 == resultCode) {
                                        // 解析好友列表
                                        if (friends == null) {
                                            friends = new ArrayList<Friend>();
                                        } else
                                            friends.clear();

                                        JSONArray friendArray = jsonRoot.getJSONArray("friends");
                                        if (null != friendArray && friendArray.length() > 0) {
                                            int length = friendArray.length();
                                            for (int i = 0; i < length; i++) {
                                                JSONObject item = friendArray.getJSONObject(i);
                                                // Only entries with status 1 become list rows and
                                                // get map entries; all other entries are skipped.
                                                if (item.optInt("status") == 1) { // 添加好友
                                                    Friend friend = new Friend();
                                                    friend.userId = item.optInt("userId");
                                                    friend.nickname = item.optString("nickname");
                                                    friend.status = item.optInt("status");
                                                    friend.headIcon = item.optString("headIcon");
                                                    friend.hxId = item.optString("hxId");
                                                    friends.add(friend);

                                                    String name = friend.hxId.toLowerCase(Locale.getDefault());
                                                    MessageActivity.nameMap.put(name, friend.nickname);
                                                    MessageActivity.headMap.put(name, friend.headIcon);
                                                }
                                            }

                                            // 通知好友加载完成
                                            if (getActivity() != null) {
                                                ((MessageActivity) getActivity()).notifyFriendLoaded();
                                            }
                                        }

                                        // Runs even when the array is empty, so the list is reset
                                        // to just the friend-request row.
                                        updateFriendList();
                                        refreshLayout.setRefreshing(false);
                                    } else {
                                        handler.sendEmptyMessage(LOAD_FRIEND_FAIL);
                                    }
                                } catch (JSONException e) {
                                    handler.sendEmptyMessage(LOAD_FRIEND_FAIL);
                                }
                            }
                        });
                    }
                }
            }).start();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 监听联系人列表更新广播
        IntentFilter filter = new IntentFilter();
        // The receiver is registered for the fragment's whole life and removed in onDestroy.
        filter.addAction("contact_change");
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(contactChangeReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.contact_fragment, container, false);
        initViews(rootView);
        // initViews must run first because both the handler cases and the load path use
        // refreshLayout, filterEdit and the list. initHandler must run before loadFriends, which
        // can post to the handler at once.
        initHandler();
        loadFriends();
        return rootView;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(contactChangeReceiver);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Friend friend = (Friend) adapter.getItem(position);
        // A row with a userId of 0 or below, such as the inserted request row whose userId is not
        // set here, opens the friend-request screen. Any other row opens that friend's details by
        // userId.
        if (friend.userId <= 0) { // 好友申请
            startActivity(new Intent(getActivity(), FriendRequestActivity.class));
        } else {
            Intent intent = new Intent(getActivity(), FriendDetailActivity.class);
            intent.putExtra(FriendDetailActivity.USERID, friend.userId);
            startActivity(intent);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        final Friend friend = (Friend) adapter.getItem(position);
        // Returning false for the request row leaves the long press unhandled, so no delete menu
        // appears for it.
        if (friend.userId <= 0) {
            return false;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The menu has a single item, at index 0, which deletes the friend.
        builder.setItems(new String[] { getString(R.string.delete_friend) }, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case 0:
                    deleteFriend(friend.userId);
                    break;
                default:
                    break;
                }
            }
        });
        builder.create().show();
        return true;
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Only a pull from the top reloads; the bottom and combined directions are only logged.
        if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            LogUtil.i(TAG, "BOTTOM");
        } else if (direction == SwipyRefreshLayoutDirection.TOP) {
            LogUtil.i(TAG, "TOP");
            loadFriends();
        } else {
            LogUtil.i(TAG, "BOTH");
        }
    }

    /**
     * 登錄成功回調方法
     */
    public void onLogin() {
        loadFriends();
    }

    /**
     * 退出登錄回調方法
     */
    public void onLogout() {
        // An empty list needs no clearing. Clearing runs on the UI thread, and the filter call
        // that follows pushes an empty list to the adapter whatever the filter text is.
        if (friends != null && friends.size() > 0) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    filterEdit.setVisibility(View.GONE);
                    friends.clear();
                    filterFriends(filterEdit.getText().toString());
                }
            });
        }
    }
}
