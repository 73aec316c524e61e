/*
 * Shows one post with its praise line and comments, and lets the user comment on the post or reply
 * to a comment. onCreate loads the detail with a GET and builds the adapter only when it arrives.
 * Tapping a comment row switches into reply mode and records that comment's id; the send button
 * then posts either a reply or a new comment. Both successful sends insert the returned comment at
 * the front of the shared detail list and redraw the whole list.
 */
package com.alvovex.treasureseeker.information.discover.details;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alvovex.http.common.HTTPClient;
import com.alvovex.http.common.callback.IError;
import com.alvovex.http.common.callback.ISuccess;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.information.discover.discoversupport.DisplayUtils;
import com.alvovex.treasureseeker.information.discover.discoversupport.OnItemClickListener;
import com.alvovex.treasureseeker.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class DiscoverDetailActivity extends BaseActivity implements View.OnClickListener,
        OnItemClickListener {
    private static String TAG = DiscoverDetailActivity.class.getSimpleName();

    private RecyclerView recyclerView;
    /**
     * Stays null until the detail load succeeds; the send callbacks call notifyDataSetChanged on
     * it.
     */
    private DiscoverDetailAdapter adapter = null;
    private DiscoverDetail detail;
    private EditText commentInput;
    /**
     * Set by onItemClick and cleared only after a successful reply, so every send goes out as a
     * reply until one succeeds; replyCommentId keeps the last tapped comment.
     */
    private boolean replyMode;
    private int replyCommentId;
    /**
     * The edit texts handed to hideInputWhenTouchOtherView on every touch.
     */
    private List<EditText> inputViews = null;

    private void initViews() {
        ((TextView)findViewById(R.id.title)).setText("动态详情");
        findViewById(R.id.tittle_back).setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.rv_discover_detail);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        
        findViewById(R.id.btn_comment).setOnClickListener(this);
        
        commentInput = (EditText) findViewById(R.id.et_comment);
        inputViews = new ArrayList<>();
        inputViews.add(commentInput);
    }

    /**
     * Posts the input text as a reply to commentId. Because row = list index + 2, the returned
     * comment inserted at index 0 shows as row 2, just below the praise row.
     */
    private void sendReply(int commentId) {
        ReplyCommentsParams commentsParams = new ReplyCommentsParams();
        commentsParams.contents = commentInput.getText().toString();
        commentsParams.commentId = commentId;
        
        HTTPClient.builder().params(commentsParams).parse(UserComment.class).success(new ISuccess<UserComment>() {
            @Override
            public void onSuccess(@NonNull UserComment data) {
                commentInput.setText("");
                replyMode = false;

                DiscoverDetailActivity.this.detail.getComments().add(0,data.getComments());
                DiscoverDetailActivity.this.adapter.notifyDataSetChanged();
            }
        }).error(new IError() {
            @Override
            public void onError(int code, @NonNull String msg) {
                showToast(msg);
            }
        }).build().post();
    }
    
    /**
     * Returns without a request while the detail has not loaded, since the post id comes from it.
     */
    private void sendComment() {
        if (detail == null) {
            return;
        }
        CommentParams commentParams = new CommentParams();
        commentParams.contents = commentInput.getText().toString();
        // getDynamicId returns an Integer that is unboxed here, so the loaded detail must carry an
        // id.
        commentParams.dynamicId = detail.getDynamicId();
        
        HTTPClient.builder().params(commentParams).parse(UserComment.class).success(new ISuccess<UserComment>() {
            @Override
            public void onSuccess(@NonNull UserComment data) {
                commentInput.setText("");
                
                // The keyboard is hidden through the focused view's window token; this step is
                // skipped when nothing has focus or the service is unavailable.
                View curOperatorView = getCurrentFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null && curOperatorView != null) {
                	imm.hideSoftInputFromWindow(curOperatorView.getWindowToken(), 0); //强制隐藏键盘
            	}
                
                DiscoverDetailActivity.this.detail.getComments().add(0,data.getComments());
                DiscoverDetailActivity.this.adapter.notifyDataSetChanged();
            }
        }).error(new IError() {
            @Override
            public void onError(int code, @NonNull String msg) {
                showToast(msg);
            }
        }).build().post();
    }

    /**
     * Runs on every touch before normal dispatch, so a tap away from the inputs can close the
     * keyboard. The touch still reaches the views through super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        DisplayUtils.hideInputWhenTouchOtherView(this, event, inputViews);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tittle_back:
                finish();
                break;
            case R.id.btn_comment:
                // Only a zero-length text is refused with a prompt; text of just spaces is not
                // empty and is sent.
                if (TextUtils.isEmpty(commentInput.getText().toString())) {
                    showToast("请先填写评论");
                } else {
                    if (replyMode) {
                        sendReply(replyCommentId);
                    } else {
                        sendComment();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_discover_detail);
        initViews();
        DiscoverDetailParams discoverDetailParams = new DiscoverDetailParams();
        // The post id comes from the intent extra "DYNAMIC_ID", and is 0 when the extra is absent.
        discoverDetailParams.dynamicId = getIntent().getIntExtra("DYNAMIC_ID", 0);

        HTTPClient.builder().params(discoverDetailParams).parse(DiscoverDetail.class).success(new ISuccess<DiscoverDetail>() {
            @Override
            public void onSuccess(@NonNull DiscoverDetail data) {
                detail = data;
                adapter = new DiscoverDetailAdapter(data);
                adapter.setOnItemClickListener(DiscoverDetailActivity.this);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }).error(new IError() {
            @Override
            public void onError(int code, @NonNull String msg) {
                Toast.makeText(DiscoverDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        }).build().get();

    }

    /**
     * Example: tapping row 4 replies to the comment at list index 2.
     */
    @Override
    public void onItemClick(View view, int postion) {
        // the first two rows are the post itself and the praise list
        if (postion == 0 || postion == 1) {
            return;
        }
        Log.d(TAG, "onItemClick: clicked");
        replyMode = true;
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Toggles the soft keyboard so the user can type the reply into the same input.
            imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
        }
        replyCommentId = detail.getComments().get(postion - 2).getCommentsId();
    }

}
