/*
 * Lists the activities the current user created (filter "create") and loads more as the user
 * pulls. The first page-1 response adopts the server list and builds the adapter through handler
 * message 104. A later page-1 response prepends only unseen activities, and higher pages append
 * only unseen ones; "unseen" is decided by containsActive matching activityId. A page shorter than
 * 20 items switches the refresh layout to top-only, so no further pages can be pulled. pageNumber
 * tracks the highest page received, and a tap opens GameActivity for the chosen activity.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.active.creatActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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
import com.alvovex.treasureseeker.model.http.active.requestParams.GetActiveListParams;
import com.alvovex.treasureseeker.model.item.ActiveItem;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.GameActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.active.adapter.ActiveAdapter;
import com.alvovex.treasureseeker.ui.widget.SwipyRefreshLayout;
import com.alvovex.treasureseeker.ui.widget.SwipyRefreshLayoutDirection;
import com.alvovex.treasureseeker.util.LogUtil;

import java.util.ArrayList;

public class MyActive_CreateFragment extends Fragment implements AdapterView.OnItemClickListener, SwipyRefreshLayout.OnRefreshListener {
    private static final String TAG = MyActive_CreateFragment.class.getSimpleName();
    private SwipyRefreshLayout refreshLayout;
    private ListView listView;
    private ActiveAdapter adapter;
    /**
     * Null until the first successful response; after that the adapter shares this list.
     */
    private ArrayList<ActiveItem> activeItems;
    /**
     * Highest page the server has answered with; a bottom pull asks for pageNumber + 1.
     */
    private int pageNumber=1;
    @SuppressLint("HandlerLeak")
    private Handler handler;

    private void createHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 104:
                        // Message 104 builds a fresh adapter around the current activeItems and
                        // attaches it, so it only happens for the first page-1 load.
                        adapter = new ActiveAdapter(getActivity(),
                                activeItems);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        refreshLayout.setRefreshing(false);
                        break;
                    // Failure or an empty response only stops the spinner; the current rows stay.
                    case 105:
                        refreshLayout.setRefreshing(false);
                        break;
                }
            }
        };
    }

    private void loadActives(int pageNum){
        GetActiveListParams requestParams = new GetActiveListParams();
        requestParams.token = SPreference.getInstance().getValue("token", "");
        requestParams.filter = "create";
        // The page is sent as a decimal string.
        requestParams.pageNumber = "" + pageNum;

        ActiveBizManager.getInstance().getCommon(requestParams,new IResultCallBack() {
            @Override
            public void onResultBack(BaseResultParams response) {
                if (response == null) {
                    handler.sendEmptyMessage(105);
                    return;
                }

                ResultGetActiveListParams rsltGetActiveListParams = (ResultGetActiveListParams) response;
                if (rsltGetActiveListParams.code == 0) {
                    // The branch depends on the page the server reports, not on the page that was
                    // asked for.
                    if (rsltGetActiveListParams.pageNumber == 1) {
                        if (activeItems == null || activeItems.isEmpty()) {
                            // The response's own list becomes the backing list, which is why later
                            // merges add to it directly.
                            activeItems = rsltGetActiveListParams.activities;
                            // A page shorter than 20 items is treated as the last one, so bottom
                            // pulls are turned off.
                            if(activeItems.size()<20){
                                refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                            }
                            handler.sendEmptyMessage(104);
                        } else {
                            // If the fragment is detached, getActivity() is null and the whole
                            // merge is skipped, including stopping the spinner.
                            if(getActivity()!=null){
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        int size = rsltGetActiveListParams.activities.size();
                                        if (size<20){
                                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);

                                        }
                                        boolean needChange = false;
                                        // Walking backwards while inserting at 0 keeps the
                                        // server's order at the top: new items A, B, C are
                                        // inserted as C, then B, then A, giving A, B, C before the
                                        // old rows.
                                        for (int i = size-1; i >= 0; i--) {
                                            ActiveItem activeItem = rsltGetActiveListParams.activities
                                                    .get(i);
                                            if(!containsActive(activeItem)){
                                                activeItems.add(0, activeItem);
                                                needChange = true;
                                            }
                                        }
                                        // The list is redrawn only if at least one new activity
                                        // was added.
                                        if(needChange){
                                            adapter.notifyDataSetChanged();
                                        }
                                        refreshLayout.setRefreshing(false);
                                    }
                                });
                            }

                        }
                    } else {
                        if(getActivity()!=null){
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    int size = rsltGetActiveListParams.activities.size();
                                    if (size<20){
                                        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);

                                    }
                                    // A later page can arrive before any adapter exists, for
                                    // example after the first load failed, so an empty list and
                                    // adapter are created here.
                                    if(adapter==null){
                                        if(activeItems==null){
                                            activeItems = new ArrayList<ActiveItem>();
                                        }
                                        adapter = new ActiveAdapter(getActivity(), activeItems);
                                        listView.setAdapter(adapter);
                                    }
                                    boolean needChange = false;
                                    boolean hasAdded = false;
                                    for (int i = 0; i < size; i++) {
                                        ActiveItem activeItem = rsltGetActiveListParams.activities
                                                .get(i);
                                        // Every entry whose activityId is already in the list is
                                        // skipped. All other entries are appended.
                                        if(containsActive(activeItem)){
                                            hasAdded = true;
                                        }else {
                                            activeItems.add(activeItem);
                                            needChange = true;
                                        }

                                    }
                                    if(needChange){
                                        adapter.notifyDataSetChanged();
                                    }
                                    refreshLayout.setRefreshing(false);
                                }
                            });
                        }
                    }

                    // pageNumber only moves up, so a top refresh after pages 1 to 3 leaves it at 3
                    // and the next bottom pull asks for 4.
                    if (rsltGetActiveListParams.pageNumber > pageNumber) {
                        pageNumber = rsltGetActiveListParams.pageNumber;
                    }

                } else {
                    handler.sendEmptyMessage(105);
                }
            }
        },ResultGetActiveListParams.class);

    }

    private void initViews(View view){
        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipy_refresh);
        refreshLayout.setOnRefreshListener(this);
        listView = (ListView) view.findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
    }

    /**
     * A linear scan by activityId; it returns false while activeItems is still null.
     */
    private boolean containsActive(ActiveItem activeItem){
        boolean contain = false;
        if(activeItems!=null){
            for (int i = 0; i < activeItems.size(); i++) {
                if(activeItems.get(i).activityId==activeItem.activityId){
                    contain = true;
                    break;
                }
            }
        }
        return contain;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_active_listview, container, false);
        initViews(view);
        // The handler must exist before the first load, because the callback posts to it.
        createHandler();
        loadActives(pageNumber);
        return view;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped position indexes activeItems directly.
        ActiveItem activeItem = activeItems.get(position);
        Intent intent = new Intent(getActivity(), GameActivity.class);
        intent.putExtra("activityId", activeItem.activityId);
        intent.putExtra("activityType", activeItem.type);
        startActivity(intent);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            LogUtil.i(TAG, "BOTTOM");
            // A bottom pull requests the page after the highest one received, while a top pull
            // reloads page 1 and merges it at the head; BOTH only logs.
            loadActives(pageNumber+1);
        } else if (direction == SwipyRefreshLayoutDirection.TOP) {
            LogUtil.i(TAG, "TOP");
            loadActives(1);
        } else {
            LogUtil.i(TAG, "BOTH");
        }
    }
}
