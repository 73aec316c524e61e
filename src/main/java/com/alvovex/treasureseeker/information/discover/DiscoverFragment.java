/*
 * Shows the discover feed in a RecyclerView inside a swipe-refresh layout. onCreateView asks for
 * page 1 with 20 entries, loads it, then wires refreshing and item clicks. loadDiscover appends
 * each fetched page to the items list that the adapter reads directly. A pull from the top clears
 * the list and goes back to page 1, and a pull from the bottom asks for the next page. A failed
 * load steps the page number back. onLogIn reloads from page 1 and onLogout empties the list on
 * the UI thread.
 */
package com.alvovex.treasureseeker.information.discover;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alvovex.http.common.HTTPClient;
import com.alvovex.http.common.callback.IError;
import com.alvovex.http.common.callback.IRequestCompleted;
import com.alvovex.http.common.callback.ISuccess;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.information.discover.details.DiscoverDetailActivity;
import com.alvovex.treasureseeker.information.discover.discoversupport.OnItemClickListener;
import com.alvovex.treasureseeker.ui.widget.SwipyRefreshLayout;
import com.alvovex.treasureseeker.ui.widget.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

public class DiscoverFragment extends Fragment {

    /**
     * Intent extra key that carries the clicked entry's dynamic id to DiscoverDetailActivity.
     */
    public final static String DYNAMIC_ID = "DYNAMIC_ID";

    /**
     * This same list is passed to the adapter on the next line, so it must be changed in place and
     * never reassigned.
     */
    private List<DiscoverItem> items = new ArrayList<>();

    private DiscoverAdapter adapter = new DiscoverAdapter(items);

    private RecyclerView recyclerView = null;

    private SwipyRefreshLayout refreshLayout = null;

    private DiscoverParams params = null;

    private void setupItemClick(final View rootView ) {
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent(rootView.getContext(),
                        DiscoverDetailActivity.class);
                intent.putExtra(DYNAMIC_ID,items.get(position).getDynamicId());
                DiscoverFragment.this.startActivity(intent);
            }
        });
    }

    /**
     * Fetches the page described by params and parses it into Discover. The completed callback
     * stops the refresh spinner, success appends entries, and error undoes the page step and shows
     * the message.
     */
    private void loadDiscover(final DiscoverParams params,final SwipyRefreshLayout refreshLayout){
        HTTPClient.builder().params(params).parse(Discover.class)
                .completed(new IRequestCompleted() {
                    @Override
                    public void onRequestCompleted() {
                        refreshLayout.setRefreshing(false);
                    }
                }).success(new ISuccess<Discover>() {
            @Override
            public void onSuccess(@NonNull Discover response) {
                // A response without a list leaves the shown items unchanged.
                if(response.getDiscover()!=null){
                    items.addAll(response .getDiscover());
                    adapter.notifyDataSetChanged();
                }
            }
        }).error(new IError() {
            @Override
            public void onError(int code, @NonNull String msg) {
                // Undoes the page step, so the next bottom pull asks for the same page again. For
                // example, a failed page 3 returns to 2 and the next pull retries 3.
                params.pageNumber--;
                // The fragment may be detached by the time the callback runs.
                if (getContext() != null) {
                    Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        }).build().get();
    }

    private void setupRefresh(final SwipyRefreshLayout refreshLayout, final DiscoverParams params) {
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                switch (direction){
                    case TOP:
                        if(items.size()>0){
                            // The cleared list is redrawn at once, before the new page arrives.
                            items.clear();
                            adapter.notifyDataSetChanged();
                        }
                        // Pages start at 1, matching the first load in onCreateView.
                        params.pageNumber = 1;
                        break;

                    case BOTTOM:
                        // For example, after page 2 a bottom pull asks for page 3, whose entries
                        // are appended.
                        params.pageNumber++;
                        break;
                }
                loadDiscover(params,refreshLayout);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
    Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.discover_fragment, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_discover_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
        recyclerView.setAdapter(adapter);
        refreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.srf_refresh);
        params = new DiscoverParams();
        params.pageNumber = 1;
        params.pageSize = 20;
        // Loads the first page; pages after it come from refresh pulls.
        loadDiscover(params, refreshLayout);
        setupRefresh(refreshLayout, params);
        setupItemClick(rootView);
        return rootView;
    }

    public void onLogIn() {
        // The fields are set only in onCreateView, so this does nothing before the view exists.
        if (recyclerView != null && refreshLayout != null&& params != null) {
            if (items.size() > 0) {
                items.clear();
                adapter.notifyDataSetChanged();
            }
            params.pageNumber = 1;
            loadDiscover(params, refreshLayout);
        }
    }

    public void onLogout() {
        if (items != null && items.size() > 0 && getActivity() != null) {
            // The list is cleared and redrawn on the UI thread, only while an activity is attached
            // and there is something to clear.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    items.clear();
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }
}
