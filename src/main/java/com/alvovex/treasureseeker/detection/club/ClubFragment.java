/*
 * Shows a pull-to-refresh list of activities that ActiveBizManager fetches page by page. A top
 * pull reloads page 1 and a bottom pull asks for the page after the highest one seen. The first
 * successful load hands the list to the handler (message 104), which builds the adapter. Later
 * loads merge into the same list on the UI thread and skip activity ids already present. A timer
 * that runs from onStart to onStop posts message 107 every second so the list redraws. Item clicks
 * open GameActivity, or the login screen when no token is stored.
 */
package com.alvovex.treasureseeker.detection.club;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
    private static final String TAG = ClubFragment.class.getSimpleName();

    private SwipyRefreshLayout refreshLayout;
    private ListView listView;
    private ActiveAdapter adapter;
    /**
     * Replaced by the server's list on the first load and changed in place after that. The adapter
     * is built over this list, and onItemClick indexes into it.
     */
    private ArrayList<ActiveItem> activities;
    /**
     * Set by startTimer and reset to null by stopTimer, so that stopping twice is harmless.
     */
    private Timer refreshTimer;
    /**
     * Highest page number the server has reported. It only grows, and a bottom pull asks for the
     * page after it.
     */
    private int pageNumber = 1;
    // 104: 加载成功, 105: 加载失败, 107: 刷新列表
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Handler() binds to the looper of the thread that created it, and messages are
            // handled on that thread. That is why the timer and the network callback post here
            // instead of touching views themselves.
            switch (msg.what) {
                case 105:
                    // On failure the spinner stops and the list is left unchanged.
                    refreshLayout.setRefreshing(false);
                    break;
                case 104:
                    // Each 104 builds a new adapter over the current list and marks it as nearby.
                    adapter = new ActiveAdapter(getActivity(), activities);
                    adapter.setIsNearby(true);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    refreshLayout.setRefreshing(false);
                    break;
                case 107:
                    // Timer ticks begin in onStart, which can be before the first load has created
                    // the adapter.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    /**
     * Creates a new Timer on every call. The onStart/onStop pairing keeps only one running.
     */
    private void startTimer() {
        refreshTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(107);
            }
        };
        // The first tick comes at once and then one every 1000 ms. The task runs on the Timer's
        // own thread, so it only posts message 107.
        refreshTimer.schedule(task, 0, 1000);
    }

    /**
     * The argument is the page sent to the server. Whether results are prepended or appended
     * depends on this argument, not on the pageNumber field.
     */
    private void loadActives(final int pageNumber) {
        // Built from stored preferences. The page is sent as a decimal string, for example 3
        // becomes "3".
        GetNearbyActiveListParams params = new GetNearbyActiveListParams();
        params.token = SPreference.getInstance().getValue("token", "");
        params.location = SPreference.getInstance().getValue("location", "");
        params.radis = "0";
        params.pageNumber = "" + pageNumber;
        ActiveBizManager.getInstance().getCommon(params, new IResultCallBack() {
            @Override
            public void onResultBack(BaseResultParams result) {
                // A null result is treated as a failure (105).
                if (result == null) {
                    handler.sendEmptyMessage(105);
                } else {
                    final ResultGetActiveListParams rsltGetActiveListParams = (ResultGetActiveListParams) result;
                    // Only code 0 is handled as success. Any other code ends at 105.
                    if (rsltGetActiveListParams.code == 0) {
                        // Page 1 or lower is a top reload. An empty or absent list means this is
                        // the first load, and the result becomes the list.
                        if (pageNumber <= 1) {
                            if (activities == null || activities.isEmpty()) {
                                activities = rsltGetActiveListParams.activities;
                                // A result shorter than 20 items is treated as the last page, and
                                // the layout is switched to top-only pulls.
                                if (activities.size() < 20) {
                                    refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                                }
                                handler.sendEmptyMessage(104);
                            } else {
                                // When the fragment is detached, getActivity() is null and the
                                // result is dropped without stopping the spinner.
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            int size = rsltGetActiveListParams.activities.size();
                                            if (size < 20) {
                                                refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                                            }
                                            // Walks from the last result backwards, inserting each
                                            // at index 0 so the result order is kept. It skips
                                            // ids already present. For example, list [D]
                                            // and result [A,B,C] gives [A,B,C,D].
                                            for (int i = size - 1; i >= 0; i--) {
                                                ActiveItem activity = rsltGetActiveListParams.activities.get(i);
                                                if (containsActivity(activity)) {
                                                    continue;
                                                }
                                                activities.add(0, activity);
                                            }
                                            adapter.notifyDataSetChanged();
                                            refreshLayout.setRefreshing(false);
                                        }
                                    });
                                }
                            }
                        } else {
                            // Pages after the first are appended to the end of the list.
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        int size = rsltGetActiveListParams.activities.size();
                                        if (size < 20) {
                                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                                        }
                                        // Skips every result already in the list. For example,
                                        // list [A,B] and
                                        // result [B,C] gives [A,B,C].
                                        boolean isContain = false;
                                        for (int i = 0; i < size; i++) {
                                            ActiveItem activity = rsltGetActiveListParams.activities.get(i);
                                            if (containsActivity(activity)) {
                                                isContain = true;
                                                continue;
                                            }
                                            activities.add(activity);
                                        }
                                        adapter.notifyDataSetChanged();
                                        refreshLayout.setRefreshing(false);
                                    }
                                });
                            }
                        }
                        // Runs on the callback's thread, possibly before the posted merge. For
                        // example, with the field at 2 and a reply for page 3, the field becomes 3
                        // and the next bottom pull asks for 4.
                        if (rsltGetActiveListParams.pageNumber > ClubFragment.this.pageNumber) {
                            ClubFragment.this.pageNumber = rsltGetActiveListParams.pageNumber;
                        }
                    } else {
                        handler.sendEmptyMessage(105);
                    }
                }
            }
        }, ResultGetActiveListParams.class);
    }

    /**
     * A linear scan comparing activityId with ==, so merging m results into n items costs n·m
     * comparisons. Returns false while the list is null.
     */
    private boolean containsActivity(ActiveItem activity) {
        boolean isContain = false;
        if (activities != null) {
            for (int i = 0; i < activities.size(); i++) {
                if (activities.get(i).activityId == activity.activityId) {
                    isContain = true;
                    break;
                }
            }
        }
        return isContain;
    }

    private void stopTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a recreated view, the existing adapter is attached again so the old list shows before
        // the reload.
        View rootView = inflater.inflate(R.layout.listview_nearby, container, false);
        refreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.swipy_refresh);
        refreshLayout.setOnRefreshListener(this);
        listView = (ListView) rootView.findViewById(R.id.listview_nearby);
        listView.setOnItemClickListener(this);
        if (adapter != null) {
            listView.setAdapter(adapter);
        }
        // Each view creation loads page 1. When the list is already filled, this becomes a top
        // merge instead of a replacement.
        loadActives(1);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a stored token the click leads to login and the list is not touched.
        if (TextUtils.isEmpty(SPreference.getInstance().getValue("token", ""))) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else {
            // The list position is used as an index into activities, which assumes the adapter
            // shows this list in the same order.
            ActiveItem activity = activities.get(position);
            if (activity != null) {
                Intent intent = new Intent(getActivity(), GameActivity.class);
                intent.putExtra("activityId", activity.activityId);
                intent.putExtra("activityType", activity.type);
                startActivity(intent);
            }
        }
    }

    /**
     * A null listView means the view has not been created yet, and onCreateView will load page 1
     * itself.
     */
    public void onLogin() {
        if (listView != null) {
            loadActives(1);
        }
    }

    /**
     * Logout leaves the list as it is.
     */
    public void onLogout() {
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Bottom pulls ask for the page after the highest one seen. For example, pageNumber 1
        // requests page 2.
        if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            LogUtil.i(TAG, "BOTTOM");
            loadActives(pageNumber + 1);
        } else if (direction == SwipyRefreshLayoutDirection.TOP) {
            LogUtil.i(TAG, "TOP");
            loadActives(1);
        } else {
            // BOTH is only logged and starts no load.
            LogUtil.i(TAG, "BOTH");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The timer runs only while the fragment is started, and onStop cancels it.
        startTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopTimer();
    }
}
