/*
 * Shows a paged list of teams fetched from the "com.alvovex.Team.mine" service, with
 * pull-to-refresh at the top and load-more at the bottom. onCreate builds the adapter over the
 * shared teams list before the views, so the ListView gets a non-null adapter, then binds
 * listeners and requests page 1. Each successful response appends to teams and notifies the
 * adapter, and a full reload clears the list first. The create, join and team-detail screens are
 * all started with REFRESH_DATA, and any return with that code reloads from page 1.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.mine.myteams;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvovex.http.base.PrivateParams;
import com.alvovex.http.common.HTTPClient;
import com.alvovex.http.common.callback.IError;
import com.alvovex.http.common.callback.IRequestCompleted;
import com.alvovex.http.common.callback.ISuccess;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.ui.activity.BaseActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.mine.myteams.createteam.CreateTeamActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.mine.myteams.teammembers.TeamMembersActivity;
import com.alvovex.treasureseeker.ui.widget.SwipyRefreshLayout;
import com.alvovex.treasureseeker.ui.widget.SwipyRefreshLayoutDirection;
import com.alvovex.treasureseeker.ui.zxing.activity.Mine_CaptureActivity;

import java.util.ArrayList;
import java.util.List;

public class MyTeamsActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, SwipyRefreshLayout.OnRefreshListener {

    /**
     * Request code passed to every child activity started here. onActivityResult matches only on
     * this code, so the child's result code has no effect on whether the list reloads.
     */
    public static final int REFRESH_DATA = 0x100;
    /**
     * Last page that loaded successfully. It starts at 1 and changes only in loadTeams' success
     * callback, so a failed page request leaves it unchanged and the next bottom swipe asks for
     * the same page again.
     */
    private int currentPage = 1;
    /**
     * The adapter holds this same list instance. Items are cleared and appended in place rather
     * than the list being replaced, so the adapter keeps seeing them.
     */
    private List<TeamItemModel> teams = new ArrayList<>();
    private MyTeamsAdapter adapter;

    public ListView lvTeams;
    public SwipyRefreshLayout srRefreshLayout;

    private void initViews() {
        ((TextView) findViewById(R.id.title)).setText(R.string.my_team_list);
        lvTeams = (ListView) findViewById(R.id.lv_my_teams);
        // onCreate calls initAdapter before this method, so adapter is already built here.
        lvTeams.setAdapter(adapter);
        srRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.sr_refresh);
    }

    private void loadTeams(final int pageNum) {

        // Requests one page. The refresh spinner is cleared in the completed callback, not in
        // success or error.
        HTTPClient.builder()
                .params(new PrivateParams() {
                    public String service = "com.alvovex.Team.mine";
                    public int pageNumber = pageNum;
                })
                .parse(MyTeamsModel.class)
                .completed(new IRequestCompleted() {
                    @Override
                    public void onRequestCompleted() {
                        srRefreshLayout.setRefreshing(false);
                    }
                })
                .success(new ISuccess<MyTeamsModel>() {
                               @Override
                               public void onSuccess(@NonNull MyTeamsModel succ) {
                                   // currentPage advances only once data arrives. For example, a
                                   // bottom swipe from page 2 requests page 3, and only a
                                   // successful response sets currentPage to 3.
                                   currentPage = pageNum;
                                   // Rows are appended, so a reload must clear teams beforehand.
                                   // Otherwise page 1 would be added again after the rows already
                                   // shown.
                                   teams.addAll(succ.getResult());
                                   adapter.notifyDataSetChanged();
                               }
                           }
                )
                .error(new IError() {
                    @Override
                    public void onError(int errcode, @NonNull String errmsg) {
                        showToast(errmsg);
                    }
                })
                .build()
                .get();
    }

    private void initAdapter() {
        adapter = new MyTeamsAdapter(this, teams);
    }

    private void bindListeners() {
        findViewById(R.id.create_team_layout).setOnClickListener(this);
        findViewById(R.id.join_team_layout).setOnClickListener(this);
        findViewById(R.id.tittle_back).setOnClickListener(this);
        lvTeams.setOnItemClickListener(this);
        srRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REFRESH_DATA:
                // The list is emptied and the adapter notified before the request, so stale rows
                // disappear at once. The size check skips a needless notify when the list is
                // already empty.
                if (teams.size() > 0) {
                    teams.clear();
                    adapter.notifyDataSetChanged();
                }
                loadTeams(1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tittle_back:
                finish();
                break;
            case R.id.create_team_layout:
                startActivityForResult(new Intent(this, CreateTeamActivity.class), REFRESH_DATA);
                break;
            case R.id.join_team_layout:
                startActivityForResult(new Intent(this, Mine_CaptureActivity.class), REFRESH_DATA);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_teams);
        initAdapter();
        initViews();
        bindListeners();

        // currentPage is still 1 at this point, so the first load is page 1.
        loadTeams(currentPage);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes teams directly. This holds because no header rows are added to the
        // ListView here.
        TeamItemModel team = teams.get(position);
        Intent intent = new Intent(this, TeamMembersActivity.class);
        // The team members screen reads the id from the "TEAM_ID" extra.
        intent.putExtra("TEAM_ID", team.getTeamId());
        startActivityForResult(intent, REFRESH_DATA);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        switch (direction) {
            case TOP:
                // A top pull behaves like a return from a child screen: it clears the list and
                // reloads page 1.
                if (teams.size() > 0) {
                    teams.clear();
                    adapter.notifyDataSetChanged();
                }
                loadTeams(1);
                break;
            case BOTTOM:
                // A bottom pull requests the page after the last one that succeeded.
                loadTeams(currentPage + 1);
                break;
            default:
                break;
        }
    }
}
