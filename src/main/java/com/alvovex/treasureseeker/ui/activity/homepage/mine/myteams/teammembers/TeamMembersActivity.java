/*
 * Shows one team's captain and members, and lets the user quit, dissolve the team or remove a
 * member. onCreate reads the team id, wires the views and fetches the team detail; a pull-down
 * refresh fetches it again. On each detail response, showCaptain compares the stored "UID" with
 * the captain's user id, which sets isCaptain and so decides whether the bottom button dissolves
 * or quits. The members list backs the adapter and is changed in place. A successful quit or
 * dissolve sets the MyTeamsActivity.REFRESH_DATA result and finishes the screen.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.mine.myteams.teammembers;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvovex.http.base.PrivateParams;
import com.alvovex.http.common.HTTPClient;
import com.alvovex.http.common.callback.IError;
import com.alvovex.http.common.callback.IInitially;
import com.alvovex.http.common.callback.IRequestCompleted;
import com.alvovex.http.common.callback.ISuccess;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.BaseActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.mine.myteams.MyTeamsActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.mine.myteams.TeamMemberModel;
import com.alvovex.treasureseeker.ui.commons.CircleTransform;
import com.alvovex.treasureseeker.ui.widget.SwipyRefreshLayout;
import com.alvovex.treasureseeker.ui.widget.SwipyRefreshLayoutDirection;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 战队详情
 */

public class TeamMembersActivity extends BaseActivity implements View.OnClickListener, SwipyRefreshLayout.OnRefreshListener {
    /**
     * Intent extra key for the team id; if the extra is missing, teamId falls back to 0.
     */
    public static final String TEAM_ID = "TEAM_ID";
    private TeamMembersAdapter membersAdapter;
    private SwipyRefreshLayout refreshLayout;
    private ListView membersList;
    private ImageView avatarView;
    private TextView nicknameView;
    /**
     * Built once in loadIntentExtras and reused for every reload, so each refresh asks for the
     * same team.
     */
    private TeamMembersParams params;
    /**
     * Handed to the adapter in initAdapter, so it is changed in place and each change is followed
     * by notifyDataSetChanged rather than replaced.
     */
    private List<TeamMemberModel> members = new ArrayList<>();
    private Button actionButton;
    private int teamId;
    /**
     * Stays false until a detail response arrives, so pressing the button before that calls
     * quitTeam.
     */
    private boolean isCaptain = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_members);

        // The order matters: params must exist before loadMembers, membersList before initAdapter,
        // and refreshLayout and actionButton before bindListeners.
        loadIntentExtras();
        initViews();
        initAdapter();
        bindListeners();
        loadMembers();
    }

    private void loadIntentExtras() {
        teamId = getIntent().getIntExtra(TEAM_ID, 0);
        params = new TeamMembersParams();
        params.teamId = teamId;
    }

    private void initViews() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("我的队员");

        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.sr_refresh);
        membersList = (ListView) findViewById(R.id.lv_team_members);
        // Long-pressing a row then opens the menu built in onCreateContextMenu, which leads to
        // kickMember.
        registerForContextMenu(membersList);

        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        nicknameView = (TextView) findViewById(R.id.tv_nickname);
        actionButton = (Button) findViewById(R.id.btn_leave_or_dismiss_team);

    }

    private void initAdapter() {
        membersAdapter = new TeamMembersAdapter(this, members);
        membersList.setAdapter(membersAdapter);
    }

    private void bindListeners() {
        findViewById(R.id.tittle_back).setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        actionButton.setOnClickListener(this);
    }

    /**
     * Sends a GET with the detail params: progress shows when the request starts, and the spinner
     * and progress are cleared on completion; on success the captain header and member rows are
     * replaced.
     */
    private void loadMembers() {
        HTTPClient.<TeamMembersModel>builder()
                  .params(params)
                  .parse(TeamMembersModel.class)
                  .initially(new IInitially() {
                      @Override
                      public void onRequestStart() {
                          showProgress();
                      }
                  })
                  .completed(new IRequestCompleted() {
                      @Override
                      public void onRequestCompleted() {
                          refreshLayout.setRefreshing(false);
                          cancelProgress();
                      }
                  })
                  .success(new ISuccess<TeamMembersModel>() {
                      @Override
                      public void onSuccess(@NonNull TeamMembersModel response) {
                          // Clearing first makes a reload replace the rows instead of appending;
                          // for example, 3 shown rows and a 4-member response give 4 rows, not 7.
                          if (members.size() > 0) {
                              members.clear();
                          }
                          //队长
                          showCaptain(response.getResult().getCaptain());
                          //队员
                          members.addAll(response.getResult().getMembers());
                          membersAdapter.notifyDataSetChanged();
                          // The completed callback also stops the spinner, so this repeats it for
                          // the success path.
                          refreshLayout.setRefreshing(false);
                      }
                  })
                  .error(new IError() {
                      @Override
                      public void onError(int code, @NonNull String error) {
                          showToast(error);
                      }
                  })
                  .build()
                  .get();
    }

    /**
     * 显示队长信息
     */
    private void showCaptain(TeamMemberModel captain) {
        Picasso.get()
               .load(captain.getHeadIcon())
               .transform(new CircleTransform())
               .into(avatarView);
        nicknameView.setText(captain.getNickname());

        // The default 0 is used when no "UID" is stored; for example, a stored UID of 42 and a
        // captain id of 42 make isCaptain true and relabel the button, otherwise the button keeps
        // its layout text.
        isCaptain = SPreference.getInstance()
                               .getValue("UID", 0) == captain.getUserId();
        if (isCaptain) {
            actionButton.setText("解散团队");
        }
    }

    /**
     * 退队
     */
    private void quitTeam() {
        // Posts the quit service for this team without a progress indicator; success leaves the
        // screen through RequestSuccess.
        HTTPClient.builder()
                  .params(new RequestParams("com.alvovex.Team.quit"))
                  .success(new RequestSuccess())
                  .error(new ShowErrorToast())
                  .build()
                  .post();
    }

    /**
     * 踢人
     */
    private void kickMember(final int position) {
        // Captured before the request so the success callback removes this same object even if a
        // refresh has reordered the list meanwhile.
        final TeamMemberModel kicked = members.get(position);
        HTTPClient.<Object>builder()
                .params(new PrivateParams() {
                    // Read when the params object is constructed, so it is the same element as
                    // kicked.
                    TeamMemberModel model = members.get(position);

                    public String service = "com.alvovex.Team.kick";
                    public int userId = model.getUserId();
                    public int teamId = TeamMembersActivity.this.teamId;
                })
                .initially(new IInitially() {
                    @Override
                    public void onRequestStart() {
                        showProgress();
                    }
                })
                .completed(new IRequestCompleted() {
                    @Override
                    public void onRequestCompleted() {
                        cancelProgress();
                    }
                })
                .success(new ISuccess<Object>() {
                    @Override
                    public void onSuccess(@NonNull Object response) {
                        // Removes by object, not by position, because the position may point at
                        // another row once the response arrives.
                        members.remove(kicked);
                        membersAdapter.notifyDataSetChanged();
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, @NonNull String error) {
                        showToast(error);
                    }
                })
                .build()
                .post();
    }

    /**
     * 解散团队
     */
    private void dissolveTeam() {
        // Same flow as quitTeam but with the dissolve service; it is only reached when isCaptain
        // is true.
        HTTPClient.builder()
                  .params(new RequestParams("com.alvovex.Team.dissolve"))
                  .success(new RequestSuccess())
                  .error(new ShowErrorToast())
                  .build()
                  .post();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tittle_back:
                finish();
                break;
            case R.id.btn_leave_or_dismiss_team:
                // isCaptain comes from the latest detail response; see showCaptain.
                if (isCaptain) {
                    dissolveTeam();
                } else {
                    quitTeam();
                }
                break;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.menu_delete_team_member, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete_team_member:
                // position is the adapter index of the long-pressed row, and the adapter is built
                // on members, so it indexes that list.
                AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                int position = menuInfo.position;
                kickMember(position);
                break;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Only a pull from the top reloads; a pull from the bottom is ignored and loads nothing.
        switch (direction) {
            case BOTTOM:
                break;
            case TOP:
                loadMembers();
                break;
        }
    }

    /**
     * The teamId initializer copies the activity's teamId when the object is constructed, so
     * instances must be created after loadIntentExtras has run.
     */
    class RequestParams extends PrivateParams {
        public int teamId = TeamMembersActivity.this.teamId;
        public String service;

        RequestParams(String service) {
            this.service = service;
        }
    }

    /**
     * Shared error handler for the quit and dissolve requests; it shows the server's message as a
     * toast.
     */
    class ShowErrorToast implements IError {
        @Override
        public void onError(int code, @NonNull String error) {
            showToast(error);
        }
    }

    /**
     * Shared by quitTeam and dissolveTeam: it hands back the REFRESH_DATA result code and closes
     * the screen.
     */
    class RequestSuccess implements ISuccess<Object> {
        @Override
        public void onSuccess(@NonNull Object response) {
            setResult(MyTeamsActivity.REFRESH_DATA);
            finish();
        }
    }
}
