/*
 * Shows the signed-in user's invitations as a list that grows in pages of up to 20 from the
 * server. A request is made with the stored token and a page number, and the callback merges the
 * result into the shared invites list. A first load builds the adapter through the handler, a
 * later page 1 prepends any new items, and any other page appends them, each time skipping items
 * whose activityId is already listed. Pulling from the bottom asks for the page after currentPage
 * and pulling from the top asks for page 1 again. Tapping an item opens GameActivity for that
 * activity.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.logic.http.active.ActiveBizManager;
import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.logic.http.httpresult.responseParams.RsltGetInviteListParams;
import com.alvovex.treasureseeker.model.http.IResultCallBack;
import com.alvovex.treasureseeker.model.http.active.GetListInviteParams;
import com.alvovex.treasureseeker.model.item.InviteItem;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.BaseActivity;
import com.alvovex.treasureseeker.ui.activity.GameActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.active.adapter.InviteAdapter;
import com.alvovex.treasureseeker.ui.widget.SwipyRefreshLayout;
import com.alvovex.treasureseeker.ui.widget.SwipyRefreshLayoutDirection;

import java.util.ArrayList;

public class Mine_InviteActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SwipyRefreshLayout.OnRefreshListener {

    private SwipyRefreshLayout refreshLayout;
    private ListView listView;
    /**
     * Created only on the first successful load of page 1, when invites was empty or null; later
     * merges just notify it.
     */
    private InviteAdapter adapter;
    /**
     * The list the adapter reads, shared by the network callback, the UI-thread merges and
     * onItemClick, whose position indexes straight into it.
     */
    private ArrayList<InviteItem> invites;
    /**
     * The callback sends 100 after a first load to build the adapter, or 101 on failure just to
     * stop the refresh spinner.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler;

    /**
     * Highest page number loaded so far; it starts at 1 and a bottom pull asks for currentPage +
     * 1.
     */
    private int currentPage = 1;

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 100:
                        // A new adapter is built here rather than notifying an old one, because on
                        // this path invites has just been replaced by the server's list.
                        adapter = new InviteAdapter(Mine_InviteActivity.this, invites);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        refreshLayout.setRefreshing(false);
                        break;
                    case 101:
                        refreshLayout.setRefreshing(false);
                        break;
                }
            }
        };
    }

    /**
     * Sends the page request; a null result or a non-zero code only ends the spinner, and invites
     * stays as it was.
     */
    private void loadInvites(final int pageNumber) {
        GetListInviteParams params = new GetListInviteParams();
        params.token = SPreference.getInstance().getValue("token", "");
        params.pageNumber = "" + pageNumber;
        ActiveBizManager.getInstance().getCommon(params, new IResultCallBack() {
            @Override
            public void onResultBack(BaseResultParams data) {
                if (data == null) {
                    handler.sendEmptyMessage(101);
                } else {
                    final RsltGetInviteListParams rsltGetInviteListParams = (RsltGetInviteListParams) data;
                    if (rsltGetInviteListParams.code == 0) {
                        // Page 1 either merges into a list that already has items or becomes the
                        // list if it is empty or null.
                        if (rsltGetInviteListParams.pageNumber == 1) {
                            if (invites != null && !invites.isEmpty()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        int attendLength = rsltGetInviteListParams.invites.size();
                                        // A page shorter than 20 is taken as the last one, so the
                                        // layout is set to TOP direction.
                                        if (attendLength < 20) {
                                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                                        }
                                        boolean flag = false;
                                        // Walking backwards while inserting at index 0 keeps the
                                        // server's order: for a response [A,B,C] and an existing
                                        // [X], the inserts go C, B, A and give [A,B,C,X].
                                        for (int i = attendLength - 1; i >= 0; i--) {
                                            InviteItem item = rsltGetInviteListParams.invites.get(i);
                                            if (!containsInvite(item)) {
                                                invites.add(0, item);
                                                flag = true;
                                            }
                                        }
                                        // The adapter is notified only if at least one item was
                                        // actually added.
                                        if (flag) {
                                            adapter.notifyDataSetChanged();
                                        }
                                        refreshLayout.setRefreshing(false);
                                    }
                                });
                            } else {
                                // The server's list object is taken over as invites, and the
                                // handler then builds the adapter on the main thread.
                                invites = rsltGetInviteListParams.invites;
                                int length = invites.size();
                                if (length < 20) {
                                    refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                                }
                                handler.sendEmptyMessage(100);
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    int attendLength = rsltGetInviteListParams.invites.size();
                                    if (attendLength < 20) {
                                        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                                    }
                                    boolean flag = false;
                                    boolean insetedFlag = false;
                                    // Later pages are appended in server order; an item already
                                    // listed is skipped, and insetedFlag records this but nothing
                                    // reads it.
                                    for (int i = 0; i < attendLength; i++) {
                                        InviteItem item = rsltGetInviteListParams.invites.get(i);
                                        if (containsInvite(item)) {
                                            insetedFlag = true;
                                        } else {
                                            invites.add(item);
                                            flag = true;
                                        }
                                    }
                                    if (flag) {
                                        adapter.notifyDataSetChanged();
                                    }
                                    refreshLayout.setRefreshing(false);
                                }
                            });
                        }
                        // currentPage only moves forward. With currentPage 2, a response for page
                        // 3 sets it to 3, while a reload of page 1 leaves it at 2.
                        if (rsltGetInviteListParams.pageNumber > currentPage) {
                            currentPage = rsltGetInviteListParams.pageNumber;
                        }
                    } else {
                        handler.sendEmptyMessage(101);
                    }
                }
            }
        }, RsltGetInviteListParams.class);
    }

    /**
     * Returns true when any listed item has the same activityId, compared with ==; a null list
     * counts as containing nothing.
     */
    private boolean containsInvite(InviteItem activityItem) {
        boolean flag = false;
        if (invites != null) {
            for (int i = 0; i < invites.size(); i++) {
                if (invites.get(i).activityId == activityItem.activityId) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    private void initViews() {
        ((TextView) findViewById(R.id.title)).setText(R.string.my_active_invite);
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipy_refresh);
        listView = (ListView) findViewById(R.id.listview);
    }

    private void bindListeners() {
        findViewById(R.id.tittle_back).setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_layout);
        // Views and the handler are set up before the first load, because the callback uses both
        // the handler and refreshLayout.
        initViews();
        initHandler();
        bindListeners();
        loadInvites(currentPage);
        // Opening the screen clears the stored unread-invite count; onPause clears it again.
        SPreference.getInstance().setValue("invite_unread_number", 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        InviteItem inviteItem = invites.get(position);
        Intent intent = new Intent(this, GameActivity.class);
        intent.putExtra("activityId", inviteItem.activityId);
        // An empty type is sent as 0, and any other value is parsed as an int.
        intent.putExtra("activityType", android.text.TextUtils.isEmpty(inviteItem.type) ? 0 : Integer.parseInt(inviteItem.type));
        startActivity(intent);
    }

    @Override
    public void onLogin() {
        super.onLogin();
        // After a login the paging restarts from page 1 and reloads it; onLogout only resets the
        // counter.
        currentPage = 1;
        loadInvites(currentPage);
    }

    @Override
    public void onLogout() {
        super.onLogout();
        currentPage = 1;
    }

    @Override
    protected void onPause() {
        super.onPause();
        SPreference.getInstance().setValue("invite_unread_number", 0);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            loadInvites(currentPage + 1);
        } else if (direction == SwipyRefreshLayoutDirection.TOP) {
            loadInvites(1);
        }
    }
}
