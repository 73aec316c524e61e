package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (the SDK is not served by any registry; payment is a
 * billing service, not rebuilt): pay answers unpaid, status 4000 (payment failed), in the SDK's
 * result form "resultStatus={..};memo={..};result={..}". Nothing here lets it pay.
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Blocks, as the SDK's does: call it off the main thread. */
    public synchronized String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={4000};memo={支付未完成};result={}";
    }
}
