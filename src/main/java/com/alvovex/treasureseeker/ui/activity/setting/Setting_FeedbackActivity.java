/*
 * This form collects a feedback message plus mobile and qq fields and sends them to the server.
 * initViews must run before bindListeners, because the listeners use the submit button and the
 * edit field it looks up. The text watcher enables submit only while the message has
 * non-whitespace text. submitFeedback reports the outcome with a toast and leaves the screen open.
 */
package com.alvovex.treasureseeker.ui.activity.setting;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.logic.http.active.ActiveBizManager;
import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.model.http.IResultCallBack;
import com.alvovex.treasureseeker.model.http.basic.FeedbackParams;
import com.alvovex.treasureseeker.ui.activity.BaseActivity;

public class Setting_FeedbackActivity extends BaseActivity implements View.OnClickListener{

    private TextView submitButton;
    private EditText feedbackEdit;
    private EditText mobileEdit;
    private EditText qqEdit;

    private void initViews() {

        ((TextView) findViewById(R.id.title)).setText(R.string.feedback);

        submitButton = (TextView) findViewById(R.id.submit);
        feedbackEdit = (EditText) findViewById(R.id.edit_feedback);
        mobileEdit = (EditText) findViewById(R.id.mobile);
        qqEdit = (EditText) findViewById(R.id.qq);
    }

    private void bindListeners() {
        findViewById(R.id.tittle_back).setOnClickListener(this);
        submitButton.setOnClickListener(this);

        feedbackEdit.addTextChangedListener(inputWatcher);
    }

    /**
     * Blank or whitespace-only input, such as three spaces, disables submit. Until the first edit
     * the button keeps whatever state the layout gives it, and only the message field is watched.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().trim().isEmpty()) {
                submitButton.setEnabled(false);
            } else {
                submitButton.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Sends all three fields as typed, untrimmed and possibly empty, through getCommon.
     */
    private void submitFeedback() {
        FeedbackParams params = new FeedbackParams();
        params.content = feedbackEdit.getText().toString();
        params.mobile = mobileEdit.getText().toString();
        params.qq = qqEdit.getText().toString();
        ActiveBizManager.getInstance().getCommon(params, new IResultCallBack() {
            @Override
            public void onResultBack(final BaseResultParams params) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Code 0 means success. Any other code puts the server's desc into the
                        // failure message, and a null result fills it with an empty string.
                        if (params != null) {
                            if (params.code == 0) {
                                showToast(R.string.feedback_success);
                            } else {
                                showToast(getString(R.string.feddback_fail, params.desc));
                            }
                        } else {
                            showToast(getString(R.string.feddback_fail, ""));
                        }

                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tittle_back:
                finish();
                break;

            case R.id.submit:
                submitFeedback();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews looks up its views, and listeners are bound only
        // after that lookup.
        setContentView(R.layout.activity_feedback);

        initViews();
        bindListeners();
    }
}
