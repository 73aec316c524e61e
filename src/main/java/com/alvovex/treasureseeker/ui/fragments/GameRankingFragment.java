/*
 * Shows a paged ranking list for one activity by loading pages from the server and appending them
 * to a list shared with a ScoreAdapter. onCreate reads the activity id and type from the
 * arguments, and onCreateView binds the views. onActivityCreated then sets up the list and calls
 * requestRankings, which loads page 1 and installs a swipe listener. Swiping from the bottom
 * fetches the next page, and pulling from the top resets to page 1. Subclasses change only the
 * service name, through rankingsParams.
 */
package com.alvovex.treasureseeker.ui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alvovex.http.common.HTTPClient;
import com.alvovex.http.common.callback.IError;
import com.alvovex.http.common.callback.IRequestCompleted;
import com.alvovex.http.common.callback.ISuccess;
import com.alvovex.http.ranklist.RankItem;
import com.alvovex.http.ranklist.Ranking;
import com.alvovex.http.ranklist.RankingParams;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.ui.adapter.ScoreAdapter;
import com.alvovex.treasureseeker.ui.widget.SwipyRefreshLayout;
import com.alvovex.treasureseeker.ui.widget.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

/***
 * 排行榜
 */
public class GameRankingFragment extends BaseFragment {

    @BindView(R.id.rv_ranking_list)
    RecyclerView rvRankingList;
    @BindView(R.id.iv_content_empty)
    ImageView ivContentEmpty;
    @BindView(R.id.sr_refresh)
    SwipyRefreshLayout mRefreshLayout;

    private Unbinder unbinder;

    /**
     * Both stay 0 when no arguments are supplied.
     */
    private int activityId;
    private int activityType;

    /**
     * The fragment owns this list and hands it to the adapter, so a change here appears on screen
     * once notifyDataSetChanged is called.
     */
    private List<RankItem> rankItems = new ArrayList<>();
    private ScoreAdapter adapter;

    /**
     * Results are always appended, so a reset to page 1 relies on the caller emptying rankItems.
     */
    private void loadRankings(final RankingParams params) {
        HTTPClient
                .builder()
                .params(params)
                .parse(Ranking.class)
                .completed(new IRequestCompleted() {
                    @Override
                    public void onRequestCompleted() {
                        // View fields go null after onDestroyView unbinds them, and a response can
                        // arrive after that, so each callback checks before touching a view.
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                    }
                })
                .success(new ISuccess<Ranking>() {
                    @Override
                    public void onSuccess(@NonNull Ranking ranking) {
                        // An empty page leaves the list unchanged, so a bottom swipe past the last
                        // page adds nothing.
                        if (ranking.getRank().size() > 0) {
                            rankItems.addAll(ranking.getRank());
                            adapter.notifyDataSetChanged();
                        }
                        if (ivContentEmpty != null) {
                            // The empty image shows only when no items are held after this
                            // response, for example when page 1 returns 0 items.
                            ivContentEmpty.setVisibility(rankItems.size() > 0 ? View.GONE : View.VISIBLE);
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, @NonNull String msg) {
                        // Rolls the page back so the next load asks for the same page. For
                        // example, a bottom swipe moves page 2 to 3, a failure sets it back to 2,
                        // and the next swipe asks for 3 again.
                        params.pageNumber--;
                        if (getContext() != null) {
                            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .build()
                .get();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_game_ranking, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // One span in vertical orientation gives a single scrolling column.
        rvRankingList.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        adapter = new ScoreAdapter(rankItems);
        rvRankingList.setAdapter(adapter);

        requestRankings();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // These keys must match the ones used when the arguments Bundle is built.
            this.activityId = getArguments().getInt("activityId");
            this.activityType = getArguments().getInt("activityType");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // From here until onCreateView binds again, the view fields are null.
        unbinder.unbind();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Sets only the service name, because requestRankings fills in the activity id, type and page.
     * An override therefore needs to choose only the service.
     */
    protected RankingParams rankingsParams() {
        RankingParams params = new RankingParams();
        params.service = "com.alvovex.Activity.getRanking";
        return params;
    }

    public void requestRankings() {
        // The refresh listener below captures this single params object and reuses it for every
        // later load, so pageNumber carries over between swipes.
        final RankingParams params = rankingsParams();
        params.activityId = this.activityId;
        params.type = this.activityType;
        params.pageNumber = 1;
        loadRankings(params);

        rankItems.clear();
        // Replaces any listener from an earlier call, and each listener holds its own params that
        // start at page 1.
        mRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // BOTTOM advances one page and appends to the list. TOP returns to page 1 and
                // empties the list before loading, so stale rows disappear immediately.
                if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    params.pageNumber++;
                } else if (direction == SwipyRefreshLayoutDirection.TOP) {
                    params.pageNumber = 1;
                    rankItems.clear();
                    adapter.notifyDataSetChanged();
                }

                loadRankings(params);
            }
        });
    }

}
