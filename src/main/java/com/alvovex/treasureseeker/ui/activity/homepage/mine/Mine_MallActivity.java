/*
 * Shows the mall page in a WebView, adding the stored login token to the page address, and keeps
 * link navigation inside that view. The back key steps back through the page history and closes
 * the screen only when there is no earlier page.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.mine;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.BaseActivity;

public class Mine_MallActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;

    private TextView titleView;

    private void setTitleText() {
        titleView.setText(R.string.mine_mall);
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        webView = (WebView) findViewById(R.id.mine_mall_web);
        findViewById(R.id.tittle_back).setOnClickListener(this);
        // JavaScript is switched on for the mall page.
        webView.getSettings().setJavaScriptEnabled(true);//设置Javascript可用
        webView.getSettings().setBuiltInZoomControls(true);
        // The token comes from the stored preferences and is empty when none has been saved.
        webView.loadUrl(String.format("http://mall.shop.example/index.php?mod=mobile&name=shopwap&do=goodlist&token=%s",
                SPreference.getInstance().getValue("token", "")));
        // Each followed link is loaded into this same WebView, so the history that onKeyDown
        // relies on builds up.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tittle_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall);
        initViews();
        // Must come after initViews, which assigns titleView.
        setTitleText();


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // A back press with history is used up by goBack; any other key goes to the default
        // handling, and back with no history also finishes first.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            //点击返回按钮的时候，可以返回网页的上一级
            webView.goBack();
            flag = true;
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK && !webView.canGoBack()) {
                //点击返回按钮的时候，如果该网页已经没有上一级，关闭当前页面
                finish();
            }
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
}
