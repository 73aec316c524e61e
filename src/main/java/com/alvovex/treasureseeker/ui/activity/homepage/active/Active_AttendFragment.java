/*
 * Shows the activities the logged-in user attends, loaded page by page from ActiveBizManager with
 * the "attend" filter, in a list that can be pulled from either end. A page-1 result seeds the
 * list or prepends new entries, and later pages append. Duplicates are dropped by activityId, and
 * the reported page number advances pageNumber for the next pull-up. Network callbacks reach the
 * UI either through handler messages or runOnUiThread, and all paths share the items list that the
 * adapter wraps. A local "attend_active" broadcast reloads page 1, and a timer that runs between
 * onStart and onStop redraws the rows every second.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.active;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alvovex.treasureseeker.MyApplication;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.logic.http.active.ActiveBizManager;
import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.logic.http.httpresult.responseParams.ResultGetActiveListParams;
import com.alvovex.treasureseeker.model.http.IResultCallBack;
import com.alvovex.treasureseeker.model.http.active.requestParams.GetActiveListParams;
import com.alvovex.treasureseeker.model.item.ActiveItem;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.GameActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.active.adapter.ActiveAdapter;
import com.alvovex.treasureseeker.ui.widget.SwipyRefreshLayout;
import com.alvovex.treasureseeker.ui.widget.SwipyRefreshLayoutDirection;
import com.alvovex.treasureseeker.util.LogUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class Active_AttendFragment extends Fragment implements SwipyRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
    private static final String TAG = Active_AttendFragment.class.getSimpleName();

    private SwipyRefreshLayout refreshLayout;
    private ListView listView;
    private ActiveAdapter adapter;
    private ArrayList<ActiveItem> items;
    private Timer timer;
    @SuppressLint("HandlerLeak")
    private Handler handler;
    /**
     * The highest page number the server has reported, so a pull-up requests pageNumber + 1.
     */
    private int pageNumber = 1;

    /**
     * Posts to the handler instead of calling loadPage directly, so the reload is started from the
     * main thread. The receiver lives from onCreate to onDestroy, beyond any single view.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handler.sendEmptyMessage(106);
        }
    };

    // 104: first page loaded, 105: stop refreshing, 106: reload first page, 107: periodic list redraw
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 104:
                        if (isAdded()) {
                            // A fresh adapter is built around the current items list each time a
                            // first page is loaded. isAdded guards against getActivity returning
                            // null once the fragment is detached.
                            adapter = new ActiveAdapter(getActivity(), items);
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            refreshLayout.setRefreshing(false);
                        }
                        break;
                    case 105:
                        refreshLayout.setRefreshing(false);
                        break;
                    case 106:
                        loadPage(1);
                        break;
                    case 107:
                        // The adapter stays null until a first page has been shown, so the timer's
                        // ticks do nothing before then.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
        };
    }

    private void loadPage(int pageNo) {
        // Without a stored token nothing is requested; the 105 message only ends any running
        // refresh spinner.
        String token = SPreference.getInstance().getValue("token", "");
        if (TextUtils.isEmpty(token)) {
            handler.sendEmptyMessage(105);
            return;
        }
        GetActiveListParams params = new GetActiveListParams();
        params.token = token;
        params.filter = "attend";
        params.pageNumber = pageNo + "";
        // The class passed last tells the manager which result type to build, which the cast below
        // relies on. The result is checked against the page number the server reports, not the one
        // requested.
        ActiveBizManager.getInstance().getCommon(params, new IResultCallBack() {
            @Override
            public void onResultBack(BaseResultParams baseResultParams) {
                if (null == baseResultParams) {
                    handler.sendEmptyMessage(105);
                    return;
                }
                final ResultGetActiveListParams rsltGetActiveListParams = (ResultGetActiveListParams) baseResultParams;
                if (rsltGetActiveListParams.code == 0) {
                    if (rsltGetActiveListParams.pageNumber == 1) {
                        // First fill: the server's list becomes items itself, and case 104 wraps
                        // it in an adapter. Fewer than 20 entries leaves only the TOP direction,
                        // which turns off pull-up loading; 20 or more allows BOTH.
                        if (items == null || items.isEmpty()) {
                            items = rsltGetActiveListParams.activities;
                            if (items.size() < 20) {
                                refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                            } else {
                                refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                            }
                            handler.sendEmptyMessage(104);
                        } else {
                            // The list already has entries, so the new page 1 is merged on the UI
                            // thread rather than replacing the list.
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        boolean bNeedNotify = false;
                                        int listSize = rsltGetActiveListParams.activities.size();
                                        if (listSize < 20) {
                                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                                        } else {
                                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                                        }
                                        // Prepend new items, keeping server order
                                        for (int i = listSize - 1; i >= 0; i--) {
                                            ActiveItem item = rsltGetActiveListParams.activities.get(i);
                                            if (!containsItem(item)) {
                                                items.add(0, item);
                                                bNeedNotify = true;
                                            }
                                        }
                                        if (bNeedNotify) {
                                            adapter.notifyDataSetChanged();
                                        }
                                        refreshLayout.setRefreshing(false);
                                    }
                                });
                            }
                        }
                    } else {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    boolean bNeedNotify = false;
                                    boolean bPullUp = false;
                                    int listSize = rsltGetActiveListParams.activities.size();
                                    // A short later page only turns pull-up off; this branch never
                                    // switches back to BOTH.
                                    if (listSize < 20) {
                                        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                                    }
                                    // A later page can arrive before any first page built an
                                    // adapter. In that case an empty list is created and wrapped
                                    // so that the appends below have something to render.
                                    if (adapter == null) {
                                        if (items == null) {
                                            items = new ArrayList<ActiveItem>();
                                        }
                                        adapter = new ActiveAdapter(getActivity(), items);
                                        listView.setAdapter(adapter);
                                    }
                                    // Every already-present item is skipped. All other items are
                                    // appended.
                                    for (int i = 0; i < listSize; i++) {
                                        ActiveItem item = rsltGetActiveListParams.activities.get(i);
                                        if (containsItem(item)) {
                                            bPullUp = true;
                                        } else {
                                            items.add(item);
                                            bNeedNotify = true;
                                        }
                                    }
                                    if (bNeedNotify) {
                                        adapter.notifyDataSetChanged();
                                    }
                                    refreshLayout.setRefreshing(false);
                                }
                            });
                        }
                    }
                    // pageNumber only grows until a logout resets it. After pages 1 to 3 it is 3,
                    // and a later page 1 refresh keeps it at 3, so the next pull-up asks for page 4.
                    if (rsltGetActiveListParams.pageNumber > pageNumber) {
                        pageNumber = rsltGetActiveListParams.pageNumber;
                    }
                } else {
                    // A non-zero result code only stops the spinner and leaves the list and
                    // pageNumber unchanged.
                    handler.sendEmptyMessage(105);
                }
            }
        }, ResultGetActiveListParams.class);
    }

    /**
     * A linear scan that matches on activityId alone, so each merge costs the list size times the
     * page size.
     */
    private boolean containsItem(ActiveItem item) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).activityId == item.activityId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A new Timer is created on each call. Its task first runs immediately and then every 1000 ms
     * on the timer's own thread, so it only posts 107 and leaves the redraw to the handler on the
     * main thread.
     */
    private void startTimer() {
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(107);
            }
        };
        timer.schedule(task, 0, 1000);
    }

    private void stopTimer() {
        if (timer != null) {
            // A cancelled Timer cannot be reused; clearing the field lets the next startTimer
            // create a new one and makes repeated stops harmless.
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("attend_active");
        // Registration uses the application context, so it does not depend on the hosting
        // activity; onDestroy undoes it.
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(receiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_swipy_refresh_listview, container, false);
        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipy_refresh);
        refreshLayout.setOnRefreshListener(this);
        listView = (ListView) view.findViewById(R.id.swipy_refresh_listview);
        listView.setOnItemClickListener(this);
        // The handler must exist before loadPage, which can post 105 straight away when there is
        // no token.
        initHandler();
        loadPage(1);
        return view;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes items directly, which holds because the adapter is built over
        // this same list. The activity's id and type are passed to GameActivity as extras.
        ActiveItem item = items.get(position);
        if (item != null) {
            Intent intent = new Intent(getActivity(), GameActivity.class);
            intent.putExtra("activityId", item.activityId);
            intent.putExtra("activityType", item.type);
            startActivity(intent);
        }
    }

    public void onLogin() {
        // listView is null until onCreateView has run, and that call does its own first load, so
        // an early login needs no request here.
        if (listView != null) {
            loadPage(1);
        }
    }

    public void onLogout() {
        // The list is cleared in place, so the adapter that shares it shows an empty list.
        // Resetting pageNumber makes the next pull-up request page 2 again. Nothing happens when
        // the list is already empty.
        if (items != null && items.size() > 0 && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    items.clear();
                    pageNumber = 1;
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // BOTTOM requests the page after the highest one seen, TOP reloads page 1, and any other
        // direction is only logged.
        if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            LogUtil.i(TAG, "BOTTOM");
            loadPage(pageNumber + 1);
        } else if (direction == SwipyRefreshLayoutDirection.TOP) {
            LogUtil.i(TAG, "TOP");
            loadPage(1);
        } else {
            LogUtil.i(TAG, "BOTH");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairing the timer with onStart and onStop means the per-second redraw only runs while
        // the fragment is started.
        startTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopTimer();
    }
}
