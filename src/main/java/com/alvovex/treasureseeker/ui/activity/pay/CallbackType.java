/*
 * Lists callback kinds; its single constant marks a WeChat payment success.
 */
package com.alvovex.treasureseeker.ui.activity.pay;

public enum CallbackType {
    WECHAT_PAY_SUCCESS    //微信支付以回调形式返回
}
