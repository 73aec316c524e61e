/*
 * Receives an Alipay payment outcome, one method for each status that AlipayPayAsyncTask
 * recognizes.
 */
package com.alvovex.treasureseeker.ui.activity.pay;

public interface IAlipayResultListener {

    void onSuccess();

    void onFailed();

    void onPaying();

    void onCancel();

    void onConnectError();

}
