/*
 * Runs an Alipay payment off the main thread and reports its outcome. doInBackground passes the
 * order string to PayTask on a worker thread. onPostExecute, on the UI thread, parses the returned
 * text with PayResult and calls the matching IAlipayResultListener method.
 */
package com.alvovex.treasureseeker.ui.activity.pay;

import android.app.Activity;
import android.os.AsyncTask;

import com.alipay.sdk.app.PayTask;

public final class AlipayPayAsyncTask extends AsyncTask<String, Void, String> {
    private final Activity activity;
    private final IAlipayResultListener listener;

    public AlipayPayAsyncTask(Activity activity, IAlipayResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... strings) {
        // Only the first argument is used; PayManager passes exactly one order string.
        String orderInfo = strings[0];
        PayTask alipay = new PayTask(this.activity);
        return alipay.pay(orderInfo, true);
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        // PayResult pulls the resultStatus field out of the returned text, and that status drives
        // the switch below.
        PayResult payResult = new PayResult(s);
        final String resultStatus = payResult.getResultStatus();

        // A null listener means the result is parsed but nobody is told.
        if (listener != null) {
            switch (resultStatus) {
                //支付成功
                case "9000": {
                    listener.onSuccess();
                    break;
                }
                //支付失败
                case "4000": {
                    listener.onFailed();
                    break;
                }
                //支付正在处理中
                case "8000": {
                    listener.onPaying();
                    break;
                }
                //支付取消
                case "6001": {
                    listener.onCancel();
                    break;
                }
                //网络连接错误
                case "6002": {
                    listener.onConnectError();
                    break;
                }
                // Any status not listed here triggers no callback.
                default:
                    break;
            }
        }
    }
}
