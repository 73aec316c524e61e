/*
 * A fragment that shows a paged list of nearby activities. A pull down reloads page 1 and a pull
 * up requests the page after the highest one seen. loadPage sends the request, and its callback
 * fills the shared activities list on the first load, adds new items on top on later page-1 loads,
 * and adds them at the bottom for later pages. Items whose activityId is already in the list are
 * skipped. The handler stops the refresh spinner, and while the fragment is started a timer posts
 * to it every second so the adapter rebinds its rows. Tapping a row sends the user to login when
 * no token is stored, otherwise to GameActivity.
 */
package com.alvovex.treasureseeker.information;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.logic.http.active.ActiveBizManager;
import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.logic.http.httpresult.responseParams.ResultGetActiveListParams;
import com.alvovex.treasureseeker.model.http.IResultCallBack;
import com.alvovex.treasureseeker.model.http.active.GetNearbyActiveListParams;
import com.alvovex.treasureseeker.model.item.ActiveItem;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.GameActivity;
import com.alvovex.treasureseeker.ui.activity.account.LoginActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.active.adapter.ActiveAdapter;
import com.alvovex.treasureseeker.ui.widget.SwipyRefreshLayout;
import com.alvovex.treasureseeker.ui.widget.SwipyRefreshLayoutDirection;
import com.alvovex.treasureseeker.util.LogUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ClubFragment extends Fragment implements AdapterView.OnItemClickListener, SwipyRefreshLayout.OnRefreshListener {

    private SwipyRefreshLayout refreshLayout;
    private ListView listView;
    private ActiveAdapter adapter;
    /**
     * Shared by the request callbacks and the adapter; the adapter is built on this same list, so
     * changes to it show after a notify.
     */
    private ArrayList<ActiveItem> activities;
    private Timer timer;
    /**
     * Message codes: 104 means the first load finished, 105 means a request failed, and 107 is the
     * once-per-second timer tick.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler;

    /**
     * Highest page number the server has reported. It only goes up, so reloading page 1 never
     * resets it.
     */
    private int currentPage = 1;

    /**
     * Must run before loadPage or startTimer, because both post to this handler. onCreate takes
     * care of that.
     */
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 104:
                        // A new adapter is built only for the first load. Later merges mutate the
                        // same list and notify, reattaching the adapter to a recreated list view.
                        adapter = new ActiveAdapter(getActivity(), activities);
                        adapter.setIsNearby(true);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        refreshLayout.setRefreshing(false);
                        break;
                    case 105:// 更新列表失败
                        refreshLayout.setRefreshing(false);
                        break;
                    case 107:// 更新列表时间
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
        };
    }

    private void loadPage(final int pageNumber) {
        GetNearbyActiveListParams params = new GetNearbyActiveListParams();
        params.token = SPreference.getInstance().getValue("token", "");
        params.location = SPreference.getInstance().getValue("location", "");
        // Radius is sent as "0", and the page number is sent as a string. A missing token or
        // location is sent as empty text.
        params.radis = "0";
        params.pageNumber = "" + pageNumber;
        ActiveBizManager.getInstance().getCommon(params, new IResultCallBack() {
            @Override
            public void onResultBack(final BaseResultParams result) {
                // A null result counts as a failure, and code 105 stops the spinner.
                if (result == null) {
                    handler.sendEmptyMessage(105);
                } else {
                    final ResultGetActiveListParams rsltGetActiveListParams = (ResultGetActiveListParams) result;
                    if (rsltGetActiveListParams.code == 0) {
                        // 更新列表
                        if (pageNumber <= 1) {
                            // On the first load the server list is used as-is. Fewer than 20 items
                            // means no further page, so only the top pull stays enabled; for
                            // example, 12 items turn the bottom pull off.
                            if (activities == null || activities.isEmpty()) {
                                activities = rsltGetActiveListParams.activities;
                                if (activities.size() < 20) {
                                    refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                                }
                                handler.sendEmptyMessage(104);
                            } else {
                                // If the fragment has been detached, the result is dropped and
                                // nothing is updated.
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            int activitySize = rsltGetActiveListParams.activities.size();
                                            if (activitySize < 20) {
                                                refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                                            }
                                            // Walks from oldest to newest and inserts each at
                                            // index 0, so new items end up on top in server order.
                                            // Items already in the list are skipped.
                                            for (int i = activitySize - 1; i >= 0; i--) {
                                                ActiveItem item = rsltGetActiveListParams.activities.get(i);
                                                if (containsActive(item)) {
                                                    continue;
                                                } else {
                                                    activities.add(0, item);
                                                }
                                            }
                                            // Reattaches the adapter when the list view was
                                            // recreated since the adapter was first set.
                                            if (listView.getAdapter() != adapter) {
                                                listView.setAdapter(adapter);
                                            }
                                            adapter.notifyDataSetChanged();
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
                                        int activitySize = rsltGetActiveListParams.activities.size();
                                        if (activitySize < 20) {
                                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                                        }
                                        // Items already in the list are skipped.
                                        boolean flag = false;
                                        for (int i = 0; i < activitySize; i++) {
                                            ActiveItem item = rsltGetActiveListParams.activities.get(i);
                                            if (containsActive(item)) {
                                                flag = true;
                                            } else {
                                                activities.add(item);
                                            }
                                        }
                                        adapter.notifyDataSetChanged();
                                        refreshLayout.setRefreshing(false);
                                    }
                                });
                            }
                        }
                        // Updated right away in the callback while the list merge runs later on
                        // the UI thread. After loading pages 1 to 3 and then pulling down, the
                        // value stays 3, so the next bottom pull asks for page 4.
                        if (rsltGetActiveListParams.pageNumber > currentPage) {
                            currentPage = rsltGetActiveListParams.pageNumber;
                        }
                    } else {
                        handler.sendEmptyMessage(105);
                    }
                }
            }
        }, ResultGetActiveListParams.class);
    }

    /**
     * Linear scan by activityId, so merging m items into n costs about n*m checks. It returns
     * false while the list is null.
     */
    private boolean containsActive(ActiveItem item) {
        if (activities != null) {
            for (int i = 0; i < activities.size(); i++) {
                ActiveItem temp = activities.get(i);
                if (temp.activityId == item.activityId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The first tick fires at once, then one every 1000 ms on the timer's own thread. That is why
     * it posts 107 rather than touching the adapter directly.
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

    /**
     * Clearing the field makes a second stop harmless.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHandler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.listview_nearby, container, false);
        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipy_refresh);
        refreshLayout.setOnRefreshListener(this);
        listView = (ListView) view.findViewById(R.id.listview_nearby);
        listView.setOnItemClickListener(this);
        // Each new view loads page 1. Because activities outlives the view, later loads go through
        // the merge path instead of building a new adapter.
        loadPage(1);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (TextUtils.isEmpty(SPreference.getInstance().getValue("token", ""))) {
            // 没有登录
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else {
            // The row position is used directly as an index into activities, so the list view must
            // show that list in the same order.
            ActiveItem item = activities.get(position);
            if (item != null) {
                Intent intent = new Intent(getActivity(), GameActivity.class);
                intent.putExtra("activityId", item.activityId);
                intent.putExtra("activityType", item.type);
                startActivity(intent);
            }
        }
    }

    public void onLogin() {
        // Reloads only after the view exists, because loadPage's callbacks use refreshLayout and
        // listView.
        if (listView != null) {
            loadPage(1);
        }
    }

    public void onLogout() {

    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // BOTTOM asks for the page after the highest seen, TOP reloads page 1, and any other
        // direction is only logged.
        if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            LogUtil.i("ClubFragment", "BOTTOM");
            loadPage(currentPage + 1);
        } else if (direction == SwipyRefreshLayoutDirection.TOP) {
            LogUtil.i("ClubFragment", "TOP");
            loadPage(1);
        } else {
            LogUtil.i("ClubFragment", "BOTH");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The timer is tied to onStart and onStop, so ticks arrive only while the fragment is
        // started.
        startTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopTimer();
    }
}
