package com.alvovex.treasureseeker.logic.http.gift;

import com.alvovex.treasureseeker.logic.http.BaseLogicHttpManager;
import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.model.http.IResultCallBack;
import com.alvovex.treasureseeker.model.http.RequsetParamsBase;
import com.alvovex.treasureseeker.server.biz.CommonHttpBiz;
import com.alvovex.treasureseeker.server.iface.IHttpConnectCallBack;

/**
 * Sends any request params object and hands the parsed response to a callback. The overload
 * without a type defaults the response type to BaseResultParams, and the generic overload lets
 * callers name a subclass. The instance comes from a holder-class singleton.
 */
public class GiftBizManager extends BaseLogicHttpManager {

    private static class GiftBizInstance {
        public static GiftBizManager instance = new GiftBizManager();
    }

    public static GiftBizManager getInstance() {

        return GiftBizInstance.instance;
    }

    public void getCommon(RequsetParamsBase paramsBase, IResultCallBack callBack) {
        getCommon(paramsBase, callBack, BaseResultParams.class);
    }

    public <T> void getCommon(RequsetParamsBase paramsBase, final IResultCallBack callBack, final Class<T> classType) {
        String reqStr = paramsBase.creatHttpRequestParams();
        new CommonHttpBiz(reqStr, new IHttpConnectCallBack() {

            @Override
            public void onHttpFinishCallBack(String result) {
                // classType must be BaseResultParams or a subclass; a parsed object of any other
                // type fails this cast with a ClassCastException.
                BaseResultParams basebean = (BaseResultParams) converStrToResultParams(result, classType);
                dealUserTokenError(basebean);
                if (callBack != null) {
                    callBack.onResultBack(basebean);
                }
            }
        }).excuteHttpRequest();
    }
}
