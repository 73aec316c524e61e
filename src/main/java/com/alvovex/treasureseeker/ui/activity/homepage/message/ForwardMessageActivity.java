/*
 * Shows the signed-in user's friends as a sorted, letter-grouped, filterable list and opens a chat
 * with whichever friend is tapped. onCreate builds the views, and loadFriends then fetches the
 * friend list on a background thread and replaces the friends field. It posts message 100 so that
 * populateList assigns sort letters, sorts the list and attaches a FriendAdapter on the main
 * thread. After that, the side bar and the filter box both act on that adapter. A tap passes the
 * incoming FORWARD_MSG_ID extra on to MessageChatActivity and closes this screen with RESULT_OK.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.message;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.logic.user.UserInfoManager;
import com.alvovex.treasureseeker.model.UserInfo;
import com.alvovex.treasureseeker.model.item.Friend;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.BaseActivity;
import com.alvovex.treasureseeker.ui.widget.SwipyRefreshLayout;
import com.alvovex.treasureseeker.ui.widget.SwipyRefreshLayoutDirection;
import com.alvovex.treasureseeker.util.HttpUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForwardMessageActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SwipyRefreshLayout.OnRefreshListener {
    private SwipyRefreshLayout refreshLayout;
    private ListView listView;

    private SideBar sideBar;
    private TextView dialogText;
    private FriendAdapter adapter;
    private ClearEditText filterEdit;

    /**
     * Holds the full, unfiltered friend list. loadFriends replaces it from its worker thread, and
     * populateList reads it on the main thread only after message 100 arrives.
     */
    private ArrayList<Friend> friends = new ArrayList<Friend>();
    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;
    private CharacterParser characterParser;

    /**
     * Intent extra key. The value is read from the intent that started this screen and copied
     * unchanged into the chat intent.
     */
    public final static String FORWARD_MSG_ID = "forward_msg_id";

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    populateList();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Listeners are wired before loadFriends runs. The side bar and filter callbacks check for a
     * null adapter because they can fire before the first load completes.
     */
    private void initViews() {
        ((TextView) findViewById(R.id.title)).setText(R.string.forward_message);

        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipy_refresh);
        refreshLayout.setOnRefreshListener(this);
        listView = (ListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(this);

        characterParser = CharacterParser.getInstance();

        pinyinComparator = new PinyinComparator();

        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialogText = (TextView) findViewById(R.id.dialog);

        sideBar.setTextView(dialogText);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 列表尚未加载
                if (adapter == null) {
                    return;
                }
                // 该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // -1 means no friend has that sort letter, so the list position is left unchanged.
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });
        filterEdit = (ClearEditText) findViewById(R.id.filter_edit);

        filterEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence filterStr, int arg1, int arg2, int arg3) {
                // Filters again on every keystroke against the full friends list, not against the
                // previous filtered result.
                filterFriends(filterStr.toString());
            }
        });

        loadFriends();
    }

    /**
     * Derives the section letter from the first character of the string that getSelling returns
     * for the nickname. For example, "zhang" gives "Z", while a result starting with "1" or an
     * empty result gives "#". FriendAdapter groups and indexes rows by this letter.
     */
    private void initSortLetter(Friend member) {
        String pinyin = characterParser.getSelling(member.nickname);
        String sortString = TextUtils.isEmpty(pinyin) ? "#" : pinyin.substring(0, 1).toUpperCase(Locale.getDefault());
        // 正则表达式，判断首字母是否是英文字母
        if (sortString.matches("[A-Z]")) {
            member.sortLetters = sortString.toUpperCase(Locale.getDefault());
        } else {
            member.sortLetters = "#";
        }
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterFriends(String filterStr) {
        List<Friend> filterDataList = new ArrayList<Friend>();

        // An empty filter hands the adapter the friends list itself, which restores the full
        // sorted list.
        if (TextUtils.isEmpty(filterStr)) {
            filterDataList = friends;
        } else {
            filterDataList.clear();
            for (Friend contact : friends) {
                String nickname = contact.nickname;
                // A friend matches if the nickname contains the text anywhere, or if the
                // getSelling form of the nickname starts with it. Both checks are case-sensitive:
                // "zh" matches "zhang", but "ZH" does not.
                if (nickname.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(nickname).startsWith(filterStr.toString())) {
                    filterDataList.add(contact);
                }
            }
        }

        // 列表尚未加载
        if (adapter == null) {
            return;
        }
        // When the adapter is still null, the filtered list is discarded. The later populateList
        // call then shows the full list regardless of any text already typed.
        adapter.updateListView(filterDataList);
    }

    private void initListeners() {
        findViewById(R.id.tittle_back).setOnClickListener(this);
    }

    /**
     * Runs on the main thread when message 100 arrives. An empty list returns early, so no adapter
     * is created and the side bar and filter stay inert.
     */
    private void populateList() {
        if (friends == null || friends.size() == 0) {
            return;
        }

        // Sort letters must be set before sorting and before the adapter reads them for its
        // section headers.
        initSortLetters();

        // 根据a-z进行排序源数据
        if (friends.size() > 1) {
            Collections.sort(friends, pinyinComparator);
        }

        // The adapter receives the same list object as the friends field, not a copy.
        adapter = new FriendAdapter(this, friends);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private void initSortLetters() {
        for (int i = 0; i < friends.size(); i++) {
            Friend contact = friends.get(i);
            initSortLetter(contact);
        }
    }

    private void loadFriends() {
        // Without a stored token nothing is requested and the list stays empty.
        final String token = SPreference.getInstance().getValue("token", "");
        if(!TextUtils.isEmpty(token)) {

            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Adds the current user's own name and avatar to the shared MessageActivity
                    // maps under the lowercased hxId, alongside those of the friends.
                    UserInfo userInfo = UserInfoManager.getInstance().getUser();
                    if (userInfo != null) {
                        String id = userInfo.hxId.toLowerCase(Locale.getDefault());

                        MessageActivity.nameMap.put(id, userInfo.nickname);
                        MessageActivity.headMap.put(id, userInfo.headIcon);
                    }

                    // The token is appended with "&", so the prefix constant is expected to
                    // already contain a query string.
                    StringBuilder builder = new StringBuilder(HttpUtil.URL_GETFRIENDS_PREFIX);

                    builder.append("&token=").append(token);
                    String result = HttpUtil.get(builder.toString());
                    // Empty responses, a non-zero code, an empty array and JSON errors all post
                    // 101.
                    if(TextUtils.isEmpty(result)) {
                        handler.sendEmptyMessage(101);
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.optInt("code");
                            if (code == 0) {
                                // getJSONArray throws when "friends" is absent, and that case ends
                                // in the catch below as 101.
                                JSONArray friendsArray = jsonObject.getJSONArray("friends");
                                if (friendsArray != null && friendsArray.length() > 0) {
                                    final ArrayList<Friend> loaded = new ArrayList<Friend>();

                                    int size = friendsArray.length();
                                    for (int i = 0; i < size; i++) {
                                        JSONObject item = friendsArray.getJSONObject(i);
                                        Friend friend = new Friend();

                                        friend.userId = item.optInt("userId");
                                        friend.nickname = item.optString("nickname");
                                        friend.status = item.optInt("status");
                                        friend.headIcon = item.optString("headIcon");
                                        friend.hxId = item.optString("hxId");

                                        loaded.add(friend);

                                        // Keys are lowercased here so that they match the
                                        // lowercased hxId that onItemClick passes to the chat
                                        // screen.
                                        String id = friend.hxId.toLowerCase(Locale.getDefault());
                                        MessageActivity.nameMap.put(id, friend.nickname);
                                        MessageActivity.headMap.put(id, friend.headIcon);
                                    }

                                    // The list is fully built before the field is swapped and 100
                                    // is posted, so populateList never sees a half-filled list.
                                    friends = loaded;
                                    handler.sendEmptyMessage(100);
                                } else {
                                    handler.sendEmptyMessage(101);
                                }
                            } else {
                                handler.sendEmptyMessage(101);
                            }
                        } catch (JSONException e) {
                            handler.sendEmptyMessage(101);
                        }
                    }
                }
            }).start();
        }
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forward);

        initViews();
        initListeners();
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // Uses the adapter's current list, so after filtering the position refers to the filtered
        // rows rather than the full friends list.
        Friend friend = (Friend) this.adapter.getItem(position);
        Intent intent = new Intent(this, MessageChatActivity.class);
        intent.putExtra("userId", friend.hxId.toLowerCase(Locale.getDefault()));
        // Carries the id of the message being forwarded through to the chat screen.
        intent.putExtra(FORWARD_MSG_ID, getIntent().getStringExtra(FORWARD_MSG_ID));
        startActivity(intent);
        // Sets the result before finish so the caller receives RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection arg0) {
        // Pull-to-refresh only hides the spinner after 2000 ms; it does not call loadFriends
        // again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                });
            }
        }, 2000);
    }

}
