/*
 * Shows a payment-method dialog and starts a WeChat or Alipay payment. Callers chain create, the
 * setters and then showPayDialog. Pressing pay asks the server for an order with the chosen type.
 * A response carrying an Alipay order string goes to AlipayPayAsyncTask, whose outcome reaches
 * alipayListener; any other response is sent to WeChat as a PayReq, and its result is not reported
 * here. payTypeGroup is assigned only in showPayDialog, so clicks depend on that call having run.
 */
package com.alvovex.treasureseeker.ui.activity.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alvovex.http.common.HTTPClient;
import com.alvovex.http.common.callback.IError;
import com.alvovex.http.common.callback.ISuccess;
import com.alvovex.treasureseeker.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class PayManager implements View.OnClickListener {
    private IWXAPI wxApi;
    private RadioGroup payTypeGroup;
    /**
     * Sent as activityId in requestOrder; it stays -1 unless setOrderId is called.
     */
    private int orderId = -1;
    private IAlipayResultListener alipayListener = null;
    private AlertDialog payDialog;
    private float price;
    private final Activity activity;

    private PayManager(Activity activity) {
        this.activity = activity;
        // A non-cancelable dialog ignores the back key and outside taps, so only the close and pay
        // buttons dismiss it.
        payDialog = new AlertDialog.Builder(activity)
                .setCancelable(false)
                .create();
        // The app is registered with the WeChat API once per manager, before any sendReq call.
        wxApi = WXAPIFactory.createWXAPI(activity, "WECHAT_APP_ID_PLACEHOLDER");
        wxApi.registerApp("WECHAT_APP_ID_PLACEHOLDER");
    }

    public static PayManager create(@NonNull Activity activity) {
        return new PayManager(activity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                payDialog.cancel();
                break;
            case R.id.btn_pay:
                // With no button checked the id is -1, so no order is requested but the dialog
                // still closes.
                int rbId = payTypeGroup.getCheckedRadioButtonId();
                if (rbId == R.id.rb_wechat) {
                    requestOrder("wx");

                } else if (rbId == R.id.rb_alipay) {
                    requestOrder("ali");
                }
                // The dialog closes at once; the order response arrives later through the
                // callbacks.
                payDialog.cancel();
                break;
        }
    }

    public PayManager setAlipayResultListener(IAlipayResultListener listener) {
        this.alipayListener = listener;
        return this;
    }

    public PayManager setOrderId(int orderId) {
        this.orderId = orderId;
        return this;
    }

    public PayManager setPrice(float price) {
        this.price = price;
        return this;
    }

    /**
     * 请求支付宝或者微信预付订单
     */
    private void requestOrder(String payType) {
        OrderInfoParams params = new OrderInfoParams();
        params.service = "Pay.getEntryFee";
        params.activityId = orderId;
        params.payType = payType;

        HTTPClient.<OrderInfoBean>builder()
                  .params(params)
                  .parse(OrderInfoBean.class)
                  .success(new ISuccess<OrderInfoBean>() {
                      @Override
                      public void onSuccess(@NonNull OrderInfoBean response) {
                          // The branch follows the response rather than the requested type: an
                          // order string means Alipay, and its absence means the WeChat fields are
                          // used.
                          if (response.getData().getOrderString() == null) {
                              payWithWechat(response.getData());
                          } else {
                              payWithAlipay(response.getData());
                          }
                      }
                  })
                  .error(new IError() {
                      @Override
                      public void onError(int code, @NonNull String error) {
                          Toast.makeText(activity, error, Toast.LENGTH_SHORT)
                               .show();
                      }
                  })
                  .build()
                  .get();
    }

    /**
     * 支付宝支付
     */
    private void payWithAlipay(OrderInfoBean.DataBean dataBean) {
        AlipayPayAsyncTask alipayPayTask = new AlipayPayAsyncTask(activity, alipayListener);
        // The parallel thread-pool executor lets the payment run without waiting behind other
        // AsyncTasks on the default serial executor.
        alipayPayTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dataBean.getOrderString());
    }

    private void payWithWechat(OrderInfoBean.DataBean data) {
        PayReq payReq = new PayReq();
        payReq.appId = "WECHAT_APP_ID_PLACEHOLDER";
        payReq.partnerId = data.getPartnerid();
        payReq.prepayId = data.getPrepayid();
        payReq.nonceStr = data.getNoncestr();
        payReq.timeStamp = data.getTimestamp();
        payReq.packageValue = data.getPackageValue();
        payReq.sign = data.getSign();
        // This hands the request to the WeChat client; any result comes back outside this class.
        wxApi.sendReq(payReq);
    }

    /**
     * Inflates a fresh layout each time it is called and must run before any click, because it
     * looks up payTypeGroup.
     */
    public void showPayDialog() {
        LayoutInflater inflater = activity.getLayoutInflater();
        @SuppressLint("InflateParams")
        View view = inflater.inflate(R.layout.dialog_pay_choose, null);
        payDialog.setView(view, 0, 0, 0, 0);
        payDialog.show();

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager()
                .getDefaultDisplay()
                .getMetrics(dm);
        int width = dm.widthPixels;

        Window window = payDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // The dialog takes four fifths of the screen width; for example, 1080 px gives 1080 -
            // 216 = 864 px.
            layoutParams.width = width - width / 5;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            payDialog.getWindow()
                     .setAttributes(layoutParams);

            // The views are looked up after show(), once the dialog has installed its content.
            payDialog.findViewById(R.id.btn_close)
                     .setOnClickListener(this);
            payDialog.findViewById(R.id.tv_wechat)
                     .setOnClickListener(this);
            payDialog.findViewById(R.id.tv_alipay)
                     .setOnClickListener(this);
            payDialog.findViewById(R.id.btn_pay)
                     .setOnClickListener(this);

            TextView priceView = (TextView) payDialog.findViewById(R.id.tv_price);
            // String.valueOf formats the float as-is; for example, 10f shows as "10.0".
            priceView.setText(String.valueOf(this.price));

            payTypeGroup = (RadioGroup) payDialog.findViewById(R.id.rg_pay_type);

        }
    }
}
