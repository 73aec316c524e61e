/*
 * Shows one activity's order and lets the user pay for it. The title, description, place, start
 * time, price and icon all come from the starting intent. A PayManager built from the order id and
 * price opens the payment dialog. Alipay outcomes come back through the IAlipayResultListener
 * methods, while a WeChat payment comes back through a callback kept in CallbackManager under
 * WECHAT_PAY_SUCCESS. Both paths end in onSuccess, the only place that sets a result.
 */
package com.alvovex.treasureseeker.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.ui.activity.pay.CallbackManager;
import com.alvovex.treasureseeker.ui.activity.pay.CallbackType;
import com.alvovex.treasureseeker.ui.activity.pay.IAlipayResultListener;
import com.alvovex.treasureseeker.ui.activity.pay.IGlobalCallback;
import com.alvovex.treasureseeker.ui.activity.pay.PayManager;
import com.alvovex.treasureseeker.util.DateUtil;
import com.squareup.picasso.Picasso;

/**
 * The order of an activity's entry fee, which GameActivity's sign-up starts for request 100 with
 * the activity's "ActivityID", "ActivityIcon", "ActivityTitle", "ActivityDescription",
 * "ActivityTime" (seconds), "ActivityLocation" and "ActivityPrice". Paying goes through
 * PayManager's dialog (WeChat or Alipay); a paid order answers RESULT_OK, and nothing else does.
 */
public class OrderInfoActivity extends BaseActivity implements IAlipayResultListener {

    /**
     * Built once in onCreate; the pay button only asks it to show its dialog.
     */
    private PayManager payManager;

    /** Stands under the tag once this screen is gone; it holds no screen. */
    private static final IGlobalCallback NO_WECHAT_PAID = new IGlobalCallback() {
        @Override
        public void executeCallback(@Nullable Object args) {
        }
    };

    /** WeChat's paid answer reaches WXPayEntryActivity, which hands it on under this tag. */
    private final IGlobalCallback wechatPaid = new IGlobalCallback() {
        @Override
        public void executeCallback(@Nullable Object args) {
            onSuccess();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_info);
        Intent intent = getIntent();
        // This is 0 when the extra is absent. The same value is both shown and handed to
        // PayManager as the price.
        float price = intent.getFloatExtra("ActivityPrice", 0);
        ((TextView) findViewById(R.id.tv_order_title)).setText(intent.getStringExtra("ActivityTitle"));
        ((TextView) findViewById(R.id.tv_order_description)).setText(intent.getStringExtra("ActivityDescription"));
        ((TextView) findViewById(R.id.tv_order_location)).setText(intent.getStringExtra("ActivityLocation"));
        ((TextView) findViewById(R.id.tv_order_time)).setText(DateUtil.timeStamp2Date(String.valueOf(intent.getIntExtra("ActivityTime", 0)), null));
        ((TextView) findViewById(R.id.tv_order_price)).setText(getString(R.string.order_price, price));
        // With no icon URL the layout's own image stays; otherwise Picasso shows the placeholder
        // until the download ends.
        String icon = intent.getStringExtra("ActivityIcon");
        if (!TextUtils.isEmpty(icon)) {
            Picasso.get().load(icon).placeholder(R.drawable.active_default).into((ImageView) findViewById(R.id.iv_order_icon));
        }

        // An intent without "ActivityID" gives order id -1.
        payManager = PayManager.create(this)
                .setOrderId(intent.getIntExtra("ActivityID", -1))
                .setPrice(price)
                .setAlipayResultListener(this);
        // Registered while this screen lives; onDestroy replaces it only if it is still the one
        // stored.
        CallbackManager.getInstance().addCallback(CallbackType.WECHAT_PAY_SUCCESS, wechatPaid);

        findViewById(R.id.tittle_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_order_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payManager.showPayDialog();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A newer order screen may already stand under the tag.
        if (CallbackManager.getInstance().getCallback(CallbackType.WECHAT_PAY_SUCCESS) == wechatPaid) {
            // The tag is left holding a callback that does nothing, so a later WeChat answer no
            // longer reaches this finished screen.
            CallbackManager.getInstance().addCallback(CallbackType.WECHAT_PAY_SUCCESS, NO_WECHAT_PAID);
        }
        super.onDestroy();
    }

    @Override
    public void onSuccess() {
        showToast(R.string.pay_success);
        // Both Alipay and WeChat payments lead here, so either one lets the caller see RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onFailed() {
        // The failure outcomes only show a toast and keep the screen open, so the pay button can
        // be tried again.
        showToast(R.string.pay_failed);
    }

    @Override
    public void onPaying() {
        showToast(R.string.pay_paying);
    }

    @Override
    public void onCancel() {
        showToast(R.string.pay_cancel);
    }

    @Override
    public void onConnectError() {
        showToast(R.string.pay_connect_error);
    }
}
