package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (the SDK is not served by any registry; payment is a
 * billing service, not rebuilt): pay answers unpaid, status 4000 (payment failed), in the SDK's
 * result form "resultStatus={..};memo={..};result={..}". Nothing here lets it pay: only a test
 * may, by setting paidByTest itself; it then answers 9000 for the order.
 */
public class PayTask {

    private static volatile boolean paidByTest;

    public PayTask(Activity activity) {
    }

    /** Blocks, as the SDK's does: call it off the main thread. */
    public synchronized String pay(String orderInfo, boolean isShowPayLoading) {
        if (!paidByTest) {
            return "resultStatus={4000};memo={支付未完成};result={}";
        }
        String orderId = orderInfo.replaceAll(".*out_trade_no=([^&]*).*", "$1");
        return "resultStatus={9000};memo={};result={\"out_trade_no\":\"" + orderId + "\"}";
    }
}
