/*
 * Lists, page by page, the users who joined one activity, identified by the activityId extra.
 * loadJoinList builds fresh request parameters and appends each successful page to joinItems, the
 * list the adapter also holds. The network callback reports to the main thread through the
 * handler: 104 for success and 105 for failure, and both stop the refresh spinner and the progress
 * dialog. A top pull clears the list and reloads page 1, while a bottom pull asks for the page
 * after the last one requested. Tapping a row opens that user's FriendDetailActivity.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.active.creatActivity;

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
import com.alvovex.treasureseeker.logic.http.httpresult.responseParams.RsltGetJoinListParams;
import com.alvovex.treasureseeker.model.http.IResultCallBack;
import com.alvovex.treasureseeker.model.http.active.GetJoinListParams;
import com.alvovex.treasureseeker.model.item.JoinItem;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.BaseActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.active.adapter.JoinSeekerListAdapter;
import com.alvovex.treasureseeker.ui.activity.homepage.message.FriendDetailActivity;
import com.alvovex.treasureseeker.ui.widget.SwipyRefreshLayout;
import com.alvovex.treasureseeker.ui.widget.SwipyRefreshLayoutDirection;

import java.util.ArrayList;

public class Create_ChooseJoinSeekerActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,SwipyRefreshLayout.OnRefreshListener{
    private ListView listView;
    private JoinSeekerListAdapter adapter;
    private SwipyRefreshLayout refreshLayout;
    /**
     * Created in createHandler, which onCreate runs before the first load because the callback
     * posts to it.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler;
    /**
     * Falls back to 0 when the starting intent carries no activityId.
     */
    private int activityId;
    /**
     * Replaced by every load, so its pageNumber is always the last page requested; a bottom pull
     * increments it and needs a load to have run first.
     */
    private GetJoinListParams requestParams;
    /**
     * The adapter holds this same instance, so it must be changed in place rather than replaced
     * for notifyDataSetChanged to show new rows.
     */
    private ArrayList<JoinItem> joinItems = new ArrayList<JoinItem>();

    private void createHandler(){
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Stops the spinner whatever the outcome.
                refreshLayout.setRefreshing(false);
                switch (msg.what){
                    case 104:
                        adapter.notifyDataSetChanged();
                        cancelProgress();
                        break;
                    case 105:
                        cancelProgress();
                        break;
                }

            }
        };
    }

    private void loadJoinList(int pageNumber){
        showProgress();
        requestParams = new GetJoinListParams();
        requestParams.token = SPreference.getInstance().getValue("token", "");
        requestParams.activityId = activityId;
        requestParams.pageNumber = pageNumber;

        ActiveBizManager.getInstance().getCommon(requestParams, new IResultCallBack() {
            @Override
            public void onResultBack(BaseResultParams response) {

                if (response == null) {
                    // A failed load rolls the page number back so the next bottom pull retries the
                    // same page: if page 3 fails, pageNumber drops to 2 and the next pull asks for
                    // 3 again.
                    requestParams.pageNumber--;
                    handler.sendEmptyMessage(105);
                    return;
                }
                RsltGetJoinListParams rsltGetJoinListParams = (RsltGetJoinListParams) response;
                if (rsltGetJoinListParams.code == 0) {
                    // Rows are appended, so a top refresh depends on onRefresh clearing the list
                    // first.
                    joinItems.addAll(rsltGetJoinListParams.data);
                    handler.sendEmptyMessage(104);
                } else {
                    requestParams.pageNumber--;
                    handler.sendEmptyMessage(105);
                }
            }
        }, RsltGetJoinListParams.class);
    }

    private void initViews(){
        ((TextView) findViewById(R.id.title)).setText(R.string.join_list_title);
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.srl_refresh);
        listView = (ListView) findViewById(R.id.listview);
    }

    private void bindListeners(){
        findViewById(R.id.tittle_back).setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
    }

    private void initAdapter(){
        adapter = new JoinSeekerListAdapter(this, joinItems);
        listView.setAdapter(adapter);
        // Read here, before onCreate starts the first load.
        activityId = getIntent().getIntExtra("activityId", 0);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tittle_back:
                finish();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_list_layout);
        initViews();
        initAdapter();
        createHandler();
        bindListeners();
        loadJoinList(1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped position is used directly as an index into joinItems.
        JoinItem joinItem = joinItems.get(position);
        Intent intent = new Intent(this,FriendDetailActivity.class);
        intent.putExtra(FriendDetailActivity.USERID, joinItem.userId);
        startActivity(intent);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {

        switch (direction){
            case TOP:
                // Clearing before reloading keeps page 1 from being appended to the old rows.
                if(joinItems.size()>0){
                    joinItems.clear();
                    adapter.notifyDataSetChanged();
                }
                loadJoinList(1);
                break;
            case BOTTOM:
                // Increments the previous request's page, and loadJoinList then builds new
                // parameters carrying that number.
                loadJoinList(++requestParams.pageNumber);
                break;
        }

    }
}
