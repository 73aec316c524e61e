/*
 * Serves as the home screen: each of its four entries starts another screen. On creation it also
 * checks for an app update and counts new invitations. A static reference to the live instance is
 * exposed through getInstance. It is cleared on destroy only if no newer instance has replaced it.
 * Because BaseActivity registers it for account changes, a login counts invitations again for the
 * new user.
 */
package com.alvovex.treasureseeker.ui.activity.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.games_v2.util.AppUpdateUtils;
import com.alvovex.treasureseeker.logic.http.active.ActiveBizManager;
import com.alvovex.treasureseeker.logic.http.app.AppBizManager;
import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.logic.http.httpresult.app.CheckUpdateBean;
import com.alvovex.treasureseeker.logic.http.httpresult.responseParams.RsltGetInviteListParams;
import com.alvovex.treasureseeker.logic.invite.InviteManager;
import com.alvovex.treasureseeker.model.http.IResultCallBack;
import com.alvovex.treasureseeker.model.http.active.GetListInviteParams;
import com.alvovex.treasureseeker.model.item.InviteItem;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.BaseActivity;
import com.alvovex.treasureseeker.information.InformationActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.active.ActiveActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.map.TreasureMapActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.mine.MineActivity;

/**
 * The home screen: entries to the activities, the treasure map, discover and mine.
 */
public class Launcher extends BaseActivity implements View.OnClickListener {

    /**
     * Set in onCreate, so a newer Launcher replaces an older one. It is null before the first
     * create and after the current instance is destroyed.
     */
    private static Launcher instance;

    /**
     * May return null, so callers must check.
     */
    public static Launcher getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_launcher);
        findViewById(R.id.launcher_discover).setOnClickListener(this);
        findViewById(R.id.launcher_active).setOnClickListener(this);
        findViewById(R.id.launcher_map).setOnClickListener(this);
        findViewById(R.id.launcher_mine).setOnClickListener(this);
        // the start-up update check, as settings does it: a newer version is offered (AppUpdateUtils)
        AppBizManager.getInstance().checkUpdate(new IResultCallBack() {
            @Override
            public void onResultBack(BaseResultParams params) {
                // A missing answer skips the update prompt; any other answer is cast to
                // CheckUpdateBean.
                if (params != null) {
                    final CheckUpdateBean checkUpdateBean = (CheckUpdateBean) params;
                    // The prompt is shown on the UI thread, whatever thread delivers the answer.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppUpdateUtils.init(Launcher.this, checkUpdateBean, false);
                            AppUpdateUtils.appUpdate();
                        }
                    });
                }
            }
        });
        countInvites();
    }

    @Override
    public void onLogin() {
        super.onLogin();
        // A fresh login makes the token available, so invitations skipped without one are counted
        // now.
        countInvites();
    }

    /**
     * With a user signed in, asks the server for the user's invitations and counts each one not
     * counted before (InviteManager.add), so 我的 shows them as unread. The activity ids counted
     * are kept in the preferences, which logging out (settings) clears.
     */
    private void countInvites() {
        String token = SPreference.getInstance().getValue("token", "");
        // Without a token, nothing is asked and nothing is counted.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        GetListInviteParams params = new GetListInviteParams();
        params.token = token;
        // Only the first page of invitations is requested.
        params.pageNumber = "1";
        ActiveBizManager.getInstance().getCommon(params, new IResultCallBack() {
            @Override
            public void onResultBack(BaseResultParams data) {
                // A failed answer leaves the counted ids and the unread count untouched.
                if (data == null || data.code != 0) {
                    return;
                }
                // The list starts and ends with a comma so that each id is matched whole. For
                // example, with ",5,12," the id 1 tests ",1,", which is not found, so it is
                // appended to give ",5,12,1," and counted once.
                String counted = SPreference.getInstance().getValue("invite_counted", ",");
                for (InviteItem invite : ((RsltGetInviteListParams) data).invites) {
                    if (!counted.contains("," + invite.activityId + ",")) {
                        counted += invite.activityId + ",";
                        InviteManager.getInstance().add();
                    }
                }
                // Saved once after the loop, even when nothing new was found.
                SPreference.getInstance().setValue("invite_counted", counted);
            }
        }, RsltGetInviteListParams.class);
    }

    @Override
    protected void onDestroy() {
        // A newer Launcher may already have set the static field; only the instance it holds
        // clears it.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.launcher_active:
                startActivity(new Intent(this, ActiveActivity.class));
                break;
            case R.id.launcher_discover:
                startActivity(new Intent(this, InformationActivity.class));
                break;
            case R.id.launcher_map:
                startActivity(new Intent(this, TreasureMapActivity.class));
                break;
            case R.id.launcher_mine:
                startActivity(new Intent(this, MineActivity.class));
                break;
        }
    }
}
