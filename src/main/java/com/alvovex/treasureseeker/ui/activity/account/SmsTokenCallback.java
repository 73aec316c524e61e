/*
 * Receives the reply to the app-token request started in Mine_RegisterActivity.onCreate and, on
 * code 0, stores its token under "app_token", where requestSmsCode reads it.
 */
package com.alvovex.treasureseeker.ui.activity.account;

import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.logic.http.httpresult.app.Result_GetPinParams;
import com.alvovex.treasureseeker.model.http.IResultCallBack;
import com.alvovex.treasureseeker.storage.SPreference;

class SmsTokenCallback implements IResultCallBack {

    final Mine_RegisterActivity region;

    SmsTokenCallback(Mine_RegisterActivity region) {
        this.region = region;
    }

    @Override
    public void onResultBack(BaseResultParams params) {
        if (params != null) {
            // The reply is cast to Result_GetPinParams, so the request must deliver that type. A
            // null reply or a nonzero code leaves any stored token unchanged.
            Result_GetPinParams smsInfo = (Result_GetPinParams) params;
            if (smsInfo.code == 0) {
                // 请求成功，保存app token
                SPreference.getInstance().setValue(
                        "app_token",
                        smsInfo.token);
            }
        }
    }
}
