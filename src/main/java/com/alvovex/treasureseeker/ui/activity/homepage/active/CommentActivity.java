/*
 * Shows the comments posted on one activity in a pull-to-refresh list and lets the user post a new
 * comment. onCreate binds the views, builds a main-thread handler and the listeners, reads the
 * activity id from the intent, then requests page 1. Each network callback from ActiveBizManager
 * either posts a numbered message to the handler or changes the list through runOnUiThread. Both
 * paths mutate the shared comments list that the adapter displays. A top pull reloads page 1 and
 * merges new items at the head, a bottom pull appends the next page, and a successful post clears
 * the input and reloads page 1.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.active;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.logic.http.active.ActiveBizManager;
import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.logic.http.httpresult.responseParams.RsltGetCommentParams;
import com.alvovex.treasureseeker.model.http.IResultCallBack;
import com.alvovex.treasureseeker.model.http.active.AddCommentParams;
import com.alvovex.treasureseeker.model.http.active.GetCommentParams;
import com.alvovex.treasureseeker.model.item.CommentItem;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.BaseActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.active.adapter.CommentAdapter;
import com.alvovex.treasureseeker.ui.widget.SwipyRefreshLayout;
import com.alvovex.treasureseeker.ui.widget.SwipyRefreshLayoutDirection;
import com.alvovex.treasureseeker.util.LogUtil;

import java.util.ArrayList;

public class CommentActivity extends BaseActivity implements View.OnClickListener, SwipyRefreshLayout.OnRefreshListener {

    private static final String TAG = CommentActivity.class.getSimpleName();

    private SwipyRefreshLayout refreshLayout;
    private ListView listView;
    private EditText commentInput;
    private TextView sendButton;

    private CommentAdapter adapter;
    /**
     * Sent with every request; it is 0 when the intent carries no "activityId" extra.
     */
    private int activityId;
    /**
     * Holds the page number last confirmed by the server, not the one requested; a bottom pull
     * asks for this value plus one.
     */
    private int pageNumber = 1;

    /**
     * Stays null until the first successful load. After that the adapter displays this same list,
     * so items are added in place and then notifyDataSetChanged is called.
     */
    private ArrayList<CommentItem> comments;

    /**
     * The handler is created in onCreate with no explicit looper, so it binds to the main thread;
     * the numbered messages are how background callbacks reach the views.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // The send button is enabled only while the input holds at least one character, so
        // clearing the text after a successful post disables it again.
        @Override
        public void afterTextChanged(Editable s) {
            boolean isEmpty = s.toString().isEmpty();
            if (isEmpty) {
                sendButton.setEnabled(false);
            } else {
                sendButton.setEnabled(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        // Order matters: the views must exist before the listeners and the handler reference them,
        // and activityId must be read before the first request uses it.
        initViews();
        initHandler();
        initListeners();
        readActivityId();
        loadComments(1);
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // First load succeeded: the adapter is rebuilt around the freshly assigned
                    // list, and the progress indicator and refresh spinner are stopped.
                    case 104:
                        adapter = new CommentAdapter(CommentActivity.this, comments);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        cancelProgress();
                        refreshLayout.setRefreshing(false);
                        break;
                    // A load failed or returned no result, so only the progress and refresh
                    // indicators are stopped and the list stays unchanged.
                    case 105:
                        cancelProgress();
                        refreshLayout.setRefreshing(false);
                        break;
                    // A post succeeded: clearing the input also disables the send button through
                    // the watcher, and reloading page 1 pulls in the new comment at the head.
                    case 106:
                        commentInput.setText("");
                        loadComments(1);
                        break;
                    case 107:
                        showToast(R.string.comment_add_fail);
                        break;
                }
            }
        };
    }

    /**
     * The parameter shadows the pageNumber field; the field is updated only from the server's
     * reply.
     */
    private void loadComments(final int pageNumber) {
        GetCommentParams params = new GetCommentParams();
        params.token = SPreference.getInstance().getValue("token",
                "");
        params.activityId = activityId;
        // The request carries the page number as a string, so page 3 is sent as "3".
        params.pageNumber = "" + pageNumber;

        ActiveBizManager.getInstance().getCommon(params, new IResultCallBack() {
            @Override
            public void onResultBack(BaseResultParams baseResultParams) {
                if (baseResultParams == null) {
                    handler.sendEmptyMessage(105);
                    return;
                }
                final RsltGetCommentParams rsltGetCommentParams = (RsltGetCommentParams)
                        baseResultParams;
                // A code of 0 means success; any other code is handled the same way as a missing
                // result.
                if (rsltGetCommentParams.code == 0) {
                    int serverPageNumber = rsltGetCommentParams.pageNumber;
                    CommentActivity.this.pageNumber = serverPageNumber;
                    // A page-1 reply comes either from the first load or from a top pull. When the
                    // list is still null or empty, the server list replaces it wholesale.
                    if (serverPageNumber == 1) {
                        // 下拉刷新 也可能为第一次获取
                        if (comments == null || comments.isEmpty()) {
                            comments = rsltGetCommentParams.comments;
                            // A page with fewer than 20 items is treated as the last one, and the
                            // refresh direction is set to TOP only.
                            if (comments.size() < 20) {
                                refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                            }
                            handler.sendEmptyMessage(104);
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    int size = rsltGetCommentParams.comments.size();
                                    if (size < 20) {
                                        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                                    }
                                    // The loop walks the reply backwards and inserts each item at
                                    // index 0, so the reply keeps its order at the head. For
                                    // example, a reply of [A, B, C] where B is already shown gives
                                    // [A, C, ...old items].
                                    for (int i = size - 1; i >= 0; i--) {
                                        CommentItem item = rsltGetCommentParams.comments.get(i);
                                        boolean isCaontained = containsComment(item);
                                        if (!isCaontained) {
                                            comments.add(0, item);
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                    refreshLayout.setRefreshing(false);
                                }
                            });
                        }
                    } else {
                        // 上拉加载
                        CommentActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Later pages are appended. The list and adapter are created here
                                // if page 1 never loaded, because the handler's 104 path is not
                                // used on this branch.
                                int size = rsltGetCommentParams.comments.size();
                                if (size < 20) {
                                    refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                                }
                                if (comments == null) {
                                    comments = new ArrayList<CommentItem>();
                                    adapter = new CommentAdapter(CommentActivity.this, comments);
                                    listView.setAdapter(adapter);
                                }
                                // Only the first item already in the list is skipped, which
                                // handles a single overlap between pages. For a reply of [X, Y, Z]
                                // where X and Z are already shown, X is skipped and Y and Z are
                                // both appended.
                                boolean isSkipped = false; // 只跳过第一条已包含的评论
                                for (int i = 0; i < size; i++) {
                                    CommentItem item = rsltGetCommentParams.comments.get(i);
                                    if (!isSkipped && containsComment(item)) {
                                        isSkipped = true;
                                    } else {
                                        comments.add(item);
                                    }
                                }
                                adapter.notifyDataSetChanged();
                                refreshLayout.setRefreshing(false);
                            }
                        });
                    }
                } else {
                    handler.sendEmptyMessage(105);
                }
            }
        }, RsltGetCommentParams.class);
    }

    private void addComment(String comment) {
        AddCommentParams params = new AddCommentParams();
        params.token = SPreference.getInstance().getValue("token",
                "");
        params.activityId = activityId;
        params.comment = comment;

        ActiveBizManager.getInstance().getCommon(params, new IResultCallBack() {
            @Override
            public void onResultBack(BaseResultParams baseResultParams) {
                // Success requires a non-null result with code 0; a null result counts as a
                // failure and shows the failure toast.
                if (baseResultParams != null && baseResultParams.code == 0) {
                    handler.sendEmptyMessage(106);
                } else {
                    handler.sendEmptyMessage(107);
                }
            }
        });
    }

    /**
     * 是否在列表中已包含该评论
     *
     * @param commentItem 要检查的评论
     * @return 是否已包含
     */
    private boolean containsComment(CommentItem commentItem) {
        // Before the first successful load nothing has been shown yet, so every item counts as
        // new.
        if (comments == null) {
            return false;
        }
        for (int j = 0; j < comments.size(); j++) {
            CommentItem tmp = comments.get(j);
            // Two comments are treated as the same when both their ctime and userId match. The
            // comment text is not compared, and the check is a linear scan over the whole list.
            if (tmp.ctime == commentItem.ctime && tmp.userId == commentItem.userId) {
                return true;
            }
        }
        return false;
    }

    private void initViews() {
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.comment);

        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipy_refresh);
        listView = (ListView) findViewById(R.id.listview);
        commentInput = (EditText) findViewById(R.id.message);
        sendButton = (TextView) findViewById(R.id.send);
    }

    private void initListeners() {
        refreshLayout.setOnRefreshListener(this);
        commentInput.addTextChangedListener(textWatcher);
        // The back view's id is spelled tittle_back, and onClick matches that same id.
        findViewById(R.id.tittle_back).setOnClickListener(this);
        findViewById(R.id.send).setOnClickListener(this);
    }


    private void readActivityId() {
        activityId = getIntent().getIntExtra("activityId", 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tittle_back:
                finish();
                break;
            case R.id.send:
                // The text is sent exactly as typed. Because the watcher keeps the button disabled
                // while the input is empty, a click normally carries at least one character.
                addComment(commentInput.getText().toString());
                break;
        }
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            LogUtil.i(TAG, "BOTTOM");
            // After page 2 has loaded, pageNumber is 2, so a bottom pull requests page 3.
            loadComments(pageNumber + 1);
        } else if (direction == SwipyRefreshLayoutDirection.TOP) {
            LogUtil.i(TAG, "TOP");
            loadComments(1);
        } else {
            // Any other direction is only logged and starts no request.
            LogUtil.i(TAG, "BOTH");
        }
    }
}
