/*
 * Paged history of activities, loaded from ActiveBizManager with the stored token. Page 1 is
 * requested on create and on a top pull, while a bottom pull requests the page after the highest
 * one seen so far. The first reply builds the adapter through Handler code 104. Later replies
 * merge by activityId on the UI thread, putting new page-1 items at the head and adding later
 * pages at the end. While the screen is started, a Timer posts code 107 every second so the list
 * redraws, and tapping a row opens GameActivity for that activity.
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
import com.alvovex.treasureseeker.logic.http.httpresult.responseParams.RsltGetActiveRecordParams;
import com.alvovex.treasureseeker.model.http.IResultCallBack;
import com.alvovex.treasureseeker.model.http.active.GetActiveRecordParams;
import com.alvovex.treasureseeker.model.item.ActiveItem;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.BaseActivity;
import com.alvovex.treasureseeker.ui.activity.GameActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.active.adapter.ActiveAdapter;
import com.alvovex.treasureseeker.ui.widget.SwipyRefreshLayout;
import com.alvovex.treasureseeker.ui.widget.SwipyRefreshLayoutDirection;
import com.alvovex.treasureseeker.util.LogUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 活动历史列表Activity
 */
public class Mine_ActiveRecordActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        SwipyRefreshLayout.OnRefreshListener {

    private SwipyRefreshLayout refreshLayout;
    private ListView listView;
    /**
     * Backing list handed to the adapter. The merge code changes it in place and then notifies the
     * adapter. It stays null until a successful page-1 reply assigns the server's list.
     */
    private ArrayList<ActiveItem> activeItems;
    private ActiveAdapter adapter;
    private Timer refreshTimer;

    @SuppressLint("HandlerLeak")
    private Handler handler;

    /**
     * Highest page number the server has returned so far. It starts at 1 because onCreate asks for
     * page 1, and it only grows.
     */
    private int maxPageLoaded = 1;

    private void createHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 104 follows the first load: a new adapter is bound to the list, and both the
                    // progress dialog and the pull spinner are dismissed.
                    case 104:
                        adapter = new ActiveAdapter(Mine_ActiveRecordActivity.this,
                                activeItems);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        cancelProgress();
                        refreshLayout.setRefreshing(false);
                        break;
                    // 105 follows a null result or a nonzero code. The list stays as it was and
                    // only the indicators stop.
                    case 105:
                        cancelProgress();
                        refreshLayout.setRefreshing(false);
                        break;
                    // 107 comes from the timer each second; before the first load there is no
                    // adapter, so nothing is redrawn.
                    case 107:
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * The page is sent as a string. The reply's own pageNumber, not the requested one, decides
     * which merge path runs and what maxPageLoaded becomes.
     */
    private void loadPage(int page) {
        GetActiveRecordParams param = new GetActiveRecordParams();
        param.token = SPreference.getInstance().getValue("token",
                "");
        param.pageNumber = page + "";
        ActiveBizManager.getInstance().getCommon(param, new IResultCallBack() {

            public void onResultBack(BaseResultParams result) {
                if (result == null) {
                    handler.sendEmptyMessage(105);
                    return;
                }
                final RsltGetActiveRecordParams rsltGetActiveRecordParams = (RsltGetActiveRecordParams) result;
                int code = rsltGetActiveRecordParams.code;
                if (code == 0) {
                    if (rsltGetActiveRecordParams.pageNumber == 1) {
                        // With no items yet, the server list is taken as it is; otherwise the
                        // reply comes from a top pull and its items are merged.
                        if (activeItems == null || activeItems.isEmpty()) {
                            activeItems = rsltGetActiveRecordParams.activities;
                            // A reply with fewer than 20 items sets the layout direction to TOP.
                            // onRefresh answers TOP with page 1, so pulling stops asking for later
                            // pages.
                            if (activeItems.size() < 20) {
                                refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                            }
                            handler.sendEmptyMessage(104);
                        } else {
                            // The merge changes the adapter's list, so it runs on the UI thread.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    int size = rsltGetActiveRecordParams.activities.size();
                                    if (size < 20) {
                                        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                                    }
                                    boolean update = false;
                                    // Walks from the last item to the first and inserts each
                                    // unseen one at index 0. Example: the list [B, X] and the
                                    // reply [A, B, C] give [C, B, X] and then [A, C, B, X].
                                    for (int i = size - 1; i >= 0; i--) {
                                        ActiveItem item = rsltGetActiveRecordParams.activities.get(i);
                                        if (!containsActivity(item)) {
                                            activeItems.add(0, item);
                                            update = true;
                                        }
                                    }
                                    if (update) {
                                        adapter.notifyDataSetChanged();
                                    }
                                    refreshLayout.setRefreshing(false);
                                }
                            });
                        }
                    } else {
                        // Pages after the first are also merged on the UI thread, adding unseen
                        // items at the end in reply order.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                int size = rsltGetActiveRecordParams.activities.size();
                                if (size < 20) {
                                    refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                                }
                                boolean contains = false;
                                boolean update = false;
                                for (int i = 0; i < size; i++) {
                                    ActiveItem item = rsltGetActiveRecordParams.activities.get(i);
                                    // Every item already in the list is dropped. The rest are
                                    // appended.
                                    if (containsActivity(item)) {
                                        contains = true;
                                    } else {
                                        activeItems.add(item);
                                        update = true;
                                    }
                                }

                                // The adapter is notified only when something was added; the
                                // spinner stops either way.
                                if (update) {
                                    adapter.notifyDataSetChanged();
                                }
                                refreshLayout.setRefreshing(false);
                            }
                        });
                    }
                    // Updated after every successful reply, so a page-1 reply never lowers it.
                    // After pages 1 to 3, a bottom pull asks for page 4.
                    if (rsltGetActiveRecordParams.pageNumber > maxPageLoaded) {
                        maxPageLoaded = rsltGetActiveRecordParams.pageNumber;
                    }
                } else {
                    handler.sendEmptyMessage(105);
                }
            }
        }, RsltGetActiveRecordParams.class);
    }

    /**
     * A linear scan comparing activityId with ==, so each merged item costs one pass over the
     * list. It returns false while activeItems is null.
     */
    private boolean containsActivity(ActiveItem item) {
        boolean contain = false;
        if (activeItems != null) {
            for (int i = 0; i < activeItems.size(); i++) {
                if (activeItems.get(i).activityId == item.activityId) {
                    contain = true;
                    break;
                }
            }
        }

        return contain;
    }

    private void findViews() {
        ((TextView) findViewById(R.id.title)).setText(R.string.my_history_list);
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipy_refresh);
        // Set as soon as the layout is found, so pulls reach onRefresh.
        refreshLayout.setOnRefreshListener(this);
        listView = (ListView) findViewById(R.id.listview);
    }

    private void setListeners() {
        findViewById(R.id.tittle_back).setOnClickListener(this);
        // onItemClick reads activeItems by row position.
        listView.setOnItemClickListener(this);
    }

    /**
     * The TimerTask runs on the Timer's own thread, so it only posts 107 and leaves the list to
     * the Handler. The first post is immediate, then one every 1000 ms.
     */
    private void startRefreshTimer() {
        refreshTimer = new Timer();
        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {
                handler.sendEmptyMessage(107);
            }
        };
        refreshTimer.schedule(timerTask, 0, 1000);
    }

    private void stopRefreshTimer() {
        if (refreshTimer != null) {
            // A cancelled java.util.Timer cannot schedule again, so the field is cleared and the
            // next onStart builds a new one.
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tittle_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.active_record);

        // findViews must run before setListeners, which uses listView, and the Handler must exist
        // before loadPage's reply posts to it.
        findViews();
        createHandler();
        setListeners();

        // The progress dialog shown here is dismissed by Handler code 104 or 105 once page 1
        // answers.
        showProgress();
        loadPage(1);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // position indexes activeItems directly. The item's id and type go to GameActivity as the
        // extras "activityId" and "activityType".
        ActiveItem item = activeItems.get(position);
        Intent intent = new Intent(this, GameActivity.class);
        intent.putExtra("activityId", item.activityId);
        intent.putExtra("activityType", item.type);
        startActivity(intent);
    }

    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // BOTTOM asks for maxPageLoaded + 1, for example 3 after pages 1 and 2. TOP reloads page 1
        // to merge new items at the head. Any other direction is only logged.
        if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            LogUtil.i("Mine_ActiveRecordActivity", "BOTTOM");
            loadPage(maxPageLoaded + 1);
        } else if (direction == SwipyRefreshLayoutDirection.TOP) {
            LogUtil.i("Mine_ActiveRecordActivity", "TOP");
            loadPage(1);
        } else {
            LogUtil.i("Mine_ActiveRecordActivity", "BOTH");
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // The per-second redraw runs only between onStart and onStop.
        startRefreshTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopRefreshTimer();
    }
}
