/*
 * Shows the user's attended activities in a pull-to-refresh list, fetched page by page from the
 * server with the stored login token. A top pull, login, view creation or an "attend_active" local
 * broadcast reloads page 1, and its new items are put at the front; a bottom pull asks for the
 * page after currentPage, and its new items go to the end. Results reach the UI through
 * messageHandler codes (104 shows the list, 105 stops the spinner, 106 reloads page 1, 107
 * redraws) or through runOnUiThread blocks. While the fragment is started, a one-second Timer
 * sends code 107 so the list redraws every second.
 */
package com.alvovex.treasureseeker.detection.discovery;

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

/**
 * Receives both list row taps and refresh pulls; onCreateView wires both listeners to this
 * fragment.
 */
public class DiscoveryFragment extends Fragment implements AdapterView.OnItemClickListener,
        SwipyRefreshLayout.OnRefreshListener {
    private static final String logTag = DiscoveryFragment.class.getSimpleName();

    private SwipyRefreshLayout refreshLayout;
    private ListView listView;
    private ActiveAdapter activeAdapter;
    /**
     * Backing list shared with activeAdapter. It stays null until the first successful page 1. It
     * is replaced only when page 1 arrives while the list is null or empty; all later changes are
     * made in place so that notifyDataSetChanged on the existing adapter shows them.
     */
    private ArrayList<ActiveItem> activeItems;

    /**
     * Highest page number received so far. It only grows until a logout resets it, so a page-1
     * reload does not move the next bottom pull back to page 2.
     */
    private int currentPage = 1;

    /**
     * Non-null only between onStart and onStop.
     */
    private Timer refreshTimer;

    /**
     * Registered in onCreate for the local "attend_active" action and removed in onDestroy, so it
     * outlives view recreation; each broadcast asks the handler to reload page 1.
     */
    private BroadcastReceiver attendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            messageHandler.sendEmptyMessage(106);
        }
    };

    /**
     * Built in initHandler from onCreateView. A Handler made with no Looper argument binds to the
     * creating thread's Looper, here the main thread, so every case below runs on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler;

    private void initHandler() {
        messageHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case 104:
                        // The adapter needs the activity as its Context, so nothing is built once
                        // the fragment is detached.
                        if (DiscoveryFragment.this.isAdded()) {
                            // A fresh adapter is made over the current activeItems reference on
                            // each first load, which also covers the case where activeAdapter is
                            // still null.
                            activeAdapter = new ActiveAdapter(DiscoveryFragment.this.getActivity(), activeItems);
                            listView.setAdapter(activeAdapter);
                            activeAdapter.notifyDataSetChanged();
                            refreshLayout.setRefreshing(false);
                        }
                        break;

                    case 105: // 加载失败
                        refreshLayout.setRefreshing(false);
                        break;

                    case 106: //重新加载第一页数据
                        loadPage(1);
                        break;
                    case 107: //定时刷新(每秒)
                        if (activeAdapter != null) {
                            activeAdapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
        };
    }

    /**
     * Sends pageNumber as a string. With no stored token no request is made, and code 105 just
     * stops the spinner. The callback picks its branch from the page number echoed in the
     * response, not from pageNumber.
     */
    private void loadPage(final int pageNumber) {
        final String token = SPreference.getInstance().getValue("token", "");
        if (TextUtils.isEmpty(token)) {
            messageHandler.sendEmptyMessage(105);
            return;
        }

        GetActiveListParams paramsBean = new GetActiveListParams();
        paramsBean.token = token;
        paramsBean.filter = "attend";
        paramsBean.pageNumber = pageNumber + "";
        IResultCallBack activeCallBack = new IResultCallBack() {
            @Override
            public void onResultBack(final BaseResultParams baseResultBean) {
                if (baseResultBean == null) {
                    messageHandler.sendEmptyMessage(105);
                } else {
                    final ResultGetActiveListParams rsltGetActiveListParams
                            = (ResultGetActiveListParams) baseResultBean;
                    if (rsltGetActiveListParams.code == 0) {
                        // A page-1 response is merged at the front; any other page is appended at
                        // the end.
                        if (rsltGetActiveListParams.pageNumber == 1) {
                            //如果活动列表不为空，则在最前端添加新数据，不进行清空替换
                            if (activeItems == null || activeItems.isEmpty()) {
                                // First load: the response list is adopted as activeItems. A page
                                // of fewer than 20 items means there is no next page, so only the
                                // top pull stays enabled; 20 or more enables both directions.
                                activeItems = rsltGetActiveListParams.activities;
                                if (activeItems.size() < 20) {
                                    refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                                } else {
                                    refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                                }
                                messageHandler.sendEmptyMessage(104);
                            } else {
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            final int count = rsltGetActiveListParams.activities.size();
                                            if (count < 20) {
                                                refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                                            } else {
                                                refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                                            }
                                            /**倒序遍历，防止插入后顺序改变**/
                                            boolean needNotify = false;
                                            // Walking from the end and inserting each new item at
                                            // index 0 keeps the server's order. For page [A,B,C]
                                            // with B already present, C goes in first, then A
                                            // lands before it, giving [A,C,...old items].
                                            for (int i = count - 1; i >= 0; i--) {
                                                final ActiveItem item = rsltGetActiveListParams.activities.get(i);
                                                if (!containsActive(item)) {
                                                    activeItems.add(0, item);
                                                    needNotify = true;
                                                }
                                            }

                                            // The list redraws only when something was inserted,
                                            // but the spinner always stops.
                                            if (needNotify) {
                                                activeAdapter.notifyDataSetChanged();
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
                                        int count = rsltGetActiveListParams.activities.size();
                                        // Unlike the page-1 branch, a full page does not set BOTH
                                        // here; the direction is left as it was.
                                        if (count < 20) {
                                            //当前页面数量已经少于20，说明下一页没有数据了
                                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                                        }
                                        boolean isOnePage = false;
                                        boolean needNotify = false;
                                        // Each item found already in the list is skipped, and
                                        // every other item in this page is appended. For example,
                                        // with page [X,Y,Z] and X already present, Y and Z are
                                        // appended.
                                        for (int i = 0; i < count; i++) {
                                            final ActiveItem item = rsltGetActiveListParams.activities.get(i);
                                            //如果不是第一页，需要判断添加的数据是否已经存在
                                            if (!containsActive(item)) {
                                                needNotify = true;
                                                activeItems.add(item);
                                            } else {
                                                isOnePage = true;
                                            }
                                        }

                                        if (needNotify) {
                                            activeAdapter.notifyDataSetChanged();
                                        }

                                        refreshLayout.setRefreshing(false);
                                    }
                                });
                            }
                        }
                        //如果当前是升序加载，则更新当前页数
                        if (rsltGetActiveListParams.pageNumber > currentPage) {
                            // For example, with currentPage 2 a bottom pull requests page 3, and a
                            // response with pageNumber 3 raises currentPage to 3.
                            currentPage = rsltGetActiveListParams.pageNumber;
                        }
                    } else {
                        // A non-zero code is treated as failure: the spinner stops and the list is
                        // left unchanged.
                        messageHandler.sendEmptyMessage(105);
                    }
                }
            }
        };

        // The result class is passed along so the response can be parsed into it; the callback
        // above casts to that type.
        ActiveBizManager.getInstance().getCommon(paramsBean, activeCallBack, ResultGetActiveListParams.class);
    }

    /**
     * Linear scan that compares activityId with ==, returning false when activeItems is null.
     * Merging a page calls it once per item, so the cost is about page size times list size
     * comparisons.
     */
    private boolean containsActive(ActiveItem activeItem) {
        boolean contains = false;
        if (activeItems != null) {
            for (int i = 0; i < activeItems.size(); i++) {
                if (activeItems.get(i).activityId == activeItem.activityId) {
                    contains = true;
                    break;
                }
            }
        }

        return contains;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter();
        filter.addAction("attend_active");
        // Uses the application context's LocalBroadcastManager, paired with the unregister in
        // onDestroy.
        LocalBroadcastManager.getInstance(MyApplication.getInstance())
                .registerReceiver(attendReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_swipy_refresh_listview, container, false);

        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipy_refresh);
        refreshLayout.setOnRefreshListener(this);
        listView = (ListView) view.findViewById(R.id.swipy_refresh_listview);
        listView.setOnItemClickListener(this);

        // The handler must exist before loadPage, which may post 105 at once when there is no
        // token.
        initHandler();

        // Page 1 is requested each time the view is created.
        loadPage(1);

        return view;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(MyApplication.getInstance())
                .unregisterReceiver(attendReceiver);
        super.onDestroy();
    }

    /**
     * Opens GameActivity for the tapped row, using position directly as an index into activeItems.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ActiveItem activeItem = activeItems.get(position);
        if (activeItem != null) {
            Intent intent = new Intent(getActivity(), GameActivity.class);
            intent.putExtra("activityId", activeItem.activityId);
            intent.putExtra("activityType", activeItem.type);
            startActivity(intent);
        }
    }

    /**
     * listView is set only in onCreateView; before that, the initial load there already covers a
     * login.
     */
    public void onLogin() {
        if (listView != null) {//页面已经进行过初始化
            loadPage(1);
        }
    }

    /**
     * Clears the list in place, so the adapter that holds the same list shows nothing, and resets
     * paging to page 1. Nothing happens when the list is null or empty or the fragment has no
     * activity.
     */
    public void onLogout() {
        if (activeItems != null && activeItems.size() > 0 && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activeItems.clear();
                    currentPage = 1;
                    activeAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * A bottom pull asks for the page after the highest one received, so currentPage 2 requests
     * page 3; a top pull reloads page 1; BOTH only logs.
     */
    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            LogUtil.i(logTag, "BOTTOM");
            loadPage(currentPage + 1);
        } else if (direction == SwipyRefreshLayoutDirection.TOP) {
            LogUtil.i(logTag, "TOP");
            loadPage(1);
        } else {
            LogUtil.i(logTag, "BOTH");
        }
    }

    /**
     * TimerTask runs on the Timer's own thread, so it only posts code 107 and the redraw happens
     * on the handler's thread. The first tick is immediate, then one follows every 1000 ms.
     */
    private void startRefreshTimer() {
        refreshTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                messageHandler.sendEmptyMessage(107);
            }
        };

        refreshTimer.schedule(task, 0, 1000);
    }

    /**
     * A cancelled Timer cannot be scheduled again, so it is dropped and the next onStart builds a
     * new one.
     */
    private void stopRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * The timer is paired with onStop, so it ticks only while the fragment is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        startRefreshTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopRefreshTimer();
    }
}
