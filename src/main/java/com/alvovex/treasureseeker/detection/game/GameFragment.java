/*
 * Shows a pull-to-refresh list of "hot" activities fetched page by page, with an optional
 * auto-scrolling banner of spread items above it. loadPage asks ActiveBizManager for a page, and
 * its callback either sends what codes to the Handler or merges results into activeItems on the UI
 * thread. The Handler builds the banner header, binds the list adapter, stops the refresh spinner,
 * reloads page 1 and ticks the adapter. onCreateView must run initHandler before loadPage, because
 * the callback sends to handler. onStart and onStop start and stop both the once-a-second adapter
 * tick and the three-second banner scroll.
 */
package com.alvovex.treasureseeker.detection.game;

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
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import com.alvovex.treasureseeker.ui.activity.account.LoginActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.active.adapter.ActiveAdapter;
import com.alvovex.treasureseeker.ui.activity.homepage.active.adapter.ViewPagerAdapter;
import com.alvovex.treasureseeker.ui.widget.SwipyRefreshLayout;
import com.alvovex.treasureseeker.ui.widget.SwipyRefreshLayoutDirection;
import com.alvovex.treasureseeker.util.CommonUtil;
import com.alvovex.treasureseeker.util.LogUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class GameFragment extends Fragment implements ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener,
        SwipyRefreshLayout.OnRefreshListener {
    private static final String TAG = GameFragment.class.getSimpleName();

    /**
     * Starts empty and is replaced by the first page-1 result; later pages and refreshes merge
     * into it in place, and the list adapter is built over it.
     */
    private ArrayList<ActiveItem> activeItems = new ArrayList<>();

    /**
     * Banner items taken from the spread part of a page-1 response; banner positions and dot
     * indexes are reduced modulo its size.
     */
    private ArrayList<ActiveItem> spreadItems;
    /**
     * Highest page number seen in a successful response; it only grows, and BOTTOM pulls and
     * onLogin load from it.
     */
    private int loadedPageNumber = 1;
    /**
     * Compared with a response's pageNumber, so a page-1 response takes the first-page path in
     * loadPage.
     */
    private final int modeFirst = 0x00000001;
    private final int modeSecond = 0x00000002;

    private SwipyRefreshLayout refreshLayout;
    private ListView listView;
    private ActiveAdapter activeAdapter;

    private ViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;

    private ViewGroup pointContainer;
    private TextView titleView;
    /**
     * Banner pager position, raised by one on each auto-scroll step and reset from onPageSelected.
     */
    private int currentPage;
    private View headerView;
    private ImageView[] dotImages;

    private Timer timer;

    @SuppressLint("HandlerLeak")
    private Handler handler;

    /**
     * The Handler is created in onCreateView, which runs on the main thread, so every message
     * below is handled on the UI thread.
     */
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Auto-scroll step: it advances the pager and reschedules itself every 3000
                    // ms, so a single message keeps a chain running until message 1 is removed.
                    case 1: {
                        viewPager.setCurrentItem(++currentPage);
                        handler.sendEmptyMessageDelayed(1, 3000);
                        break;
                    }
                    case 2: {
                        // Stops the scroll chain and drops any earlier header, so repeated page-1
                        // loads rebuild the banner rather than stacking a second header.
                        handler.removeMessages(1);
                        if (headerView != null) {
                            listView.removeHeaderView(headerView);
                        }
                        if (spreadItems != null || spreadItems.size() == 0) {
                            float den = CommonUtil.getDensity();
                            headerView = LayoutInflater.from(getActivity()).inflate(R.layout.viewpager, null);
                            viewPager = (ViewPager) headerView.findViewById(R.id.viewPager);
                            // Margin and dot size scale with screen density; at density 2 the
                            // margin is 24 px.
                            viewPager.setPageMargin((int) (12 * den));
                            viewPager.setOffscreenPageLimit(2);

                            titleView = (TextView) headerView.findViewById(R.id.page_title);
                            pointContainer = (ViewGroup) headerView.findViewById(R.id.viewGroup);


                            listView.addHeaderView(headerView);

                            dotImages = new ImageView[spreadItems.size()];
                            // Each dot is a square 4 × padding wide with padding on every side; at
                            // density 2 that is 24 px with 6 px padding.
                            int padding = (int) (3 * den);
                            for (int i = 0; i < dotImages.length; i++) {
                                ImageView img = new ImageView(getActivity());
                                ViewGroup.LayoutParams lpImg = new ViewGroup.LayoutParams(padding * 4, padding * 4);

                                img.setLayoutParams(lpImg);
                                img.setPadding(padding, padding, padding, padding);

                                dotImages[i] = img;
                                if (i == 0) {
                                    dotImages[i].setImageResource(R.drawable.bg_oval_f7ab3e);
                                } else {
                                    dotImages[i].setImageResource(R.drawable.bg_oval_aaa3ab);
                                }
                                pointContainer.addView(img);
                            }

                            // repeat the items so the pager has enough pages to cycle through
                            ArrayList<ActiveItem> vpItems = new ArrayList<>();
                            vpItems.addAll(spreadItems);
                            // Appends whole copies until there are at least 7 pages: 3 items give
                            // 3, 6, then 9; 1 item gives 7. The size check keeps an empty list
                            // from looping forever.
                            while (spreadItems.size() > 0 && vpItems.size() < 7) {
                                for (int i = 0; i < spreadItems.size(); i++) {
                                    vpItems.add(spreadItems.get(i));
                                }
                            }

                            viewPagerAdapter = new ViewPagerAdapter(getActivity(), vpItems);
                            viewPager.setAdapter(viewPagerAdapter);
                            viewPager.setOnPageChangeListener(GameFragment.this);
                            if (spreadItems.size() > 1) {
                                // Starts far into the pages so the user can swipe back; 3 items
                                // give position 300, and 300 % 3 = 0 matches the first highlighted
                                // dot.
                                viewPager.setCurrentItem(spreadItems.size() * 100);
                                startAutoScroll();
                            }
                            // The title is set from the first item only when its name is
                            // non-empty; later pages set it in onPageSelected.
                            if (!TextUtils.isEmpty(spreadItems.get(0).name)) {
                                titleView.setText(spreadItems.get(0).name);
                            }
                        }
                        break;
                    }
                    case 104: {
                        // A new adapter is built over activeItems after the first page replaces
                        // the list; later merges only call notifyDataSetChanged on it.
                        activeAdapter = new ActiveAdapter(getActivity(), activeItems);
                        listView.setAdapter(activeAdapter);
                        activeAdapter.notifyDataSetChanged();
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                        break;
                    }
                    // Used for failed or empty responses and only ends the refresh animation.
                    case 105: {
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                        break;
                    }
                    // Sent by the create_active broadcast to reload the first page.
                    case 106: {
                        loadPage(1);
                        break;
                    }
                    // Sent once a second by the timer so the list redraws, for example to update
                    // time-dependent rows.
                    case 107: {
                        if (activeAdapter != null) {
                            activeAdapter.notifyDataSetChanged();
                        }
                        break;
                    }
                }
            }
        };
    }

    /**
     * The page number is sent as a string along with the stored token and the fixed "hot" filter.
     * A null result or a non-zero code only stops the spinner.
     */
    private void loadPage(int page) {
        GetActiveListParams param = new GetActiveListParams();
        param.token = SPreference.getInstance().getValue("token", "");
        param.filter = "hot";
        param.pageNumber = page + "";

        ActiveBizManager.getInstance().getCommon(param, new IResultCallBack() {
            @Override
            public void onResultBack(final BaseResultParams params) {
                if (params == null) {
                    handler.sendEmptyMessage(105);
                } else {
                    final ResultGetActiveListParams rsltGetActiveListParams = (ResultGetActiveListParams) params;
                    if (rsltGetActiveListParams.code == 0) {
                        if (rsltGetActiveListParams.pageNumber == modeFirst) {
                            // The first load replaces the list outright. A later page-1 refresh
                            // takes the else path and merges new items at the top.
                            if (activeItems == null || activeItems.isEmpty()) {
                                activeItems = rsltGetActiveListParams.activities;
                                // A page shorter than 20 items switches the refresh layout to TOP
                                // only.
                                if (activeItems.size() < 20 && refreshLayout != null) {
                                    refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                                }
                                spreadItems = rsltGetActiveListParams.spread;
                                if (spreadItems != null && spreadItems.size() > 0) {
                                    // The banner message is sent before 104, so the header is
                                    // added before the adapter is set.
                                    handler.sendEmptyMessage(2);
                                }
                                handler.sendEmptyMessage(104);
                            } else {
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            int size = rsltGetActiveListParams.activities.size();
                                            if (size < 20 && refreshLayout != null) {
                                                refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                                            }
                                            // The page is walked backwards and each new item is
                                            // inserted at index 0, keeping the page's order at the
                                            // top. For response [A, B, C] with B already listed, C
                                            // goes in, B is skipped, then A, giving [A, C, ...].
                                            for (int i = size - 1; i >= 0; i--) {
                                                ActiveItem item = rsltGetActiveListParams.activities.get(i);
                                                if (!hasItem(item)) {
                                                    activeItems.add(0, item);
                                                }
                                            }
                                            // The adapter exists here because the list was
                                            // non-empty, so message 104 has already run.
                                            activeAdapter.notifyDataSetChanged();
                                            if (refreshLayout != null) {
                                                refreshLayout.setRefreshing(false);
                                            }
                                        }
                                    });
                                }
                            }
                        } else {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        int size = rsltGetActiveListParams.activities.size();
                                        if (size < 20 && refreshLayout != null) {
                                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                                        }
                                        // Every item already in the list is skipped; only new
                                        // items are appended.
                                        boolean hasAddSize = false;
                                        // Items from page 2 onward keep their response order at
                                        // the end of the list.
                                        for (int i = 0; i < size; i++) {
                                            ActiveItem item = rsltGetActiveListParams.activities.get(i);
                                            if (hasItem(item)) {
                                                hasAddSize = true;
                                            } else {
                                                activeItems.add(item);
                                            }
                                        }
                                        activeAdapter.notifyDataSetChanged();
                                        if (refreshLayout != null) {
                                            refreshLayout.setRefreshing(false);
                                        }
                                    }
                                });
                            }
                        }

                        // Kept as a maximum so a TOP refresh of page 1 does not reset the next
                        // BOTTOM load.
                        if (rsltGetActiveListParams.pageNumber > loadedPageNumber) {
                            loadedPageNumber = rsltGetActiveListParams.pageNumber;
                        }
                    } else {
                        handler.sendEmptyMessage(105);
                    }
                }
            }
        }, ResultGetActiveListParams.class);
    }

    /**
     * Linear search comparing activityId with ==, so each merge costs list size × page size
     * comparisons. A null list reports no match.
     */
    private boolean hasItem(ActiveItem item) {
        boolean result = false;
        if (activeItems != null) {
            for (int i = 0; i < activeItems.size(); i++) {
                if (activeItems.get(i).activityId == item.activityId) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * A fresh Timer posts 107 immediately and then every 1000 ms. stopTimer must run before
     * another start, or the earlier Timer keeps firing.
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
     * Exactly one dot, the one at selectedIndex, gets the highlight drawable; selectedIndex must
     * be below dotImages.length.
     */
    private void updateDots(int selectedIndex) {
        for (int i = 0; i < dotImages.length; i++) {
            if (i == selectedIndex) {
                dotImages[i].setImageResource(R.drawable.bg_oval_f7ab3e);
            } else {
                dotImages[i].setImageResource(R.drawable.bg_oval_aaa3ab);
            }
        }
    }

    /**
     * Cancels and clears the Timer, so a repeated stop or a stop before any start does nothing.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Pending step messages are removed first so only one scroll chain runs; two chains would
     * advance the banner twice every three seconds.
     */
    private void startAutoScroll() {
        handler.removeMessages(1);
        handler.sendEmptyMessage(1);
    }

    /**
     * A local create_active broadcast makes the list reload page 1 through message 106.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handler.sendEmptyMessage(106);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with the application context in onCreate and unregistered in onDestroy, so it
        // stays active while the fragment's view is destroyed and recreated.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("create_active");
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(refreshReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_active_listview, container, false);
        refreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.swipy_refresh);
        refreshLayout.setOnRefreshListener(this);
        listView = (ListView) rootView.findViewById(R.id.listview);
        listView.setOnItemClickListener(this);

        // The handler must exist before loadPage, whose callback sends messages to it.
        initHandler();
        loadPage(loadedPageNumber);
        return rootView;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String token = SPreference.getInstance().getValue("token", "");
        // Without a stored token, a click opens the login screen instead of the activity.
        if (TextUtils.isEmpty(token)) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else {
            // List positions count header views, so the banner header is subtracted. With one
            // header, position 1 maps to activeItems index 0.
            int index = position - listView.getHeaderViewsCount();
            // clicks on the header view have no matching list item
            if (index < 0 || index >= activeItems.size()) {
                return;
            }
            ActiveItem activeItem = activeItems.get(index);
            if (activeItem != null) {
                Intent intent = null;
                // GameActivity receives the item's id and type as the extras activityId and
                // activityType.
                intent = new Intent(getActivity(), GameActivity.class);

                Log.e(TAG, "item.type = " + activeItem.type);
                intent.putExtra("activityId", activeItem.activityId);
                intent.putExtra("activityType", activeItem.type);
                startActivity(intent);
            }
        }
    }

    /**
     * Reloads the highest loaded page, not page 1. When that is above 1, the response takes the
     * append path, and items already listed are skipped.
     */
    public void onLogin() {
        loadPage(loadedPageNumber);
    }

    public void onLogout() {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Pager positions cycle over the spread items: with 3 items, position 301 selects index 1 for
     * both the dot and the title.
     */
    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        int index = position % spreadItems.size();

        updateDots(index);

        ActiveItem item = spreadItems.get(index);
        titleView.setText(item.name);
    }

    /**
     * BOTTOM loads the page after the highest one loaded, TOP reloads page 1, and any other
     * direction only logs.
     */
    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            LogUtil.i(TAG, "BOTTOM");
            loadPage(loadedPageNumber + 1);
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
        startTimer();
        // Scrolling resumes only once the banner exists with more than one item, matching the
        // check that first started it.
        if (handler != null && viewPager != null && spreadItems != null && spreadItems.size() > 1) {
            startAutoScroll();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping the tick and removing the scroll step message pause all periodic work while the
        // fragment is not visible. onStart restarts both.
        stopTimer();
        if (handler != null) {
            handler.removeMessages(1);
        }
    }
}
