package com.alvovex.treasureseeker.wxapi;

import android.os.Bundle;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.ui.activity.BaseActivity;
import com.alvovex.treasureseeker.ui.activity.pay.CallbackManager;
import com.alvovex.treasureseeker.ui.activity.pay.CallbackType;
import com.alvovex.treasureseeker.ui.activity.pay.IGlobalCallback;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat answers a payment by starting this screen (the SDK's fixed name &lt;package&gt;.wxapi.
 * WXPayEntryActivity): a paid answer goes on to the order screen waiting under
 * CallbackType.WECHAT_PAY_SUCCESS; any other is told and changes nothing.
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER").handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.errCode == 0) {
            IGlobalCallback callback = CallbackManager.getInstance().getCallback(CallbackType.WECHAT_PAY_SUCCESS);
            if (callback != null) {
                callback.executeCallback(null);
            }
        } else {
            showToast(R.string.pay_failed);
        }
    }
}
