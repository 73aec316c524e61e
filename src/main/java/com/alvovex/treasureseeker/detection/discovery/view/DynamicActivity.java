/*
 * Shows a static content screen: the title bar gets the dynamic_content text, and tapping the back
 * view finishes the activity.
 */
package com.alvovex.treasureseeker.detection.discovery.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.ui.activity.BaseActivity;

/**
 * 应用的动态打开界面
 */
public class DynamicActivity extends BaseActivity {

    private void initViews() {
        TextView tittle = (TextView) findViewById(R.id.title);
        tittle.setText(R.string.dynamic_content);
        View back = findViewById(R.id.tittle_back);
        //监听返回出按钮
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic);
        // Must follow setContentView, because initViews looks up views in the inflated layout.
        initViews();
    }


}
