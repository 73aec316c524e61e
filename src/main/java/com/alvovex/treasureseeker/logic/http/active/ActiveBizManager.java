/*
 * Sends activity-related requests through one shared instance, using the same parse, token-check
 * and callback steps as the other managers. Requests go either to the default endpoint or, for the
 * PHP variant, to a URL the caller supplies.
 */
package com.alvovex.treasureseeker.logic.http.active;

import com.alvovex.treasureseeker.logic.http.BaseLogicHttpManager;
import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.model.http.IResultCallBack;
import com.alvovex.treasureseeker.model.http.RequsetParamsBase;
import com.alvovex.treasureseeker.server.biz.CommonHttpBiz;
import com.alvovex.treasureseeker.server.iface.IHttpConnectCallBack;

/**
 * 活动相关http业务管理
 */
public class ActiveBizManager extends BaseLogicHttpManager {

    private static final String activeLogTag = ActiveBizManager.class.getSimpleName();

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static ActiveBizManager instance = null;

    public static ActiveBizManager getInstance() {
        if (instance == null) {
            instance = new ActiveBizManager();
        }
        return instance;
    }

    public void getCommon(final RequsetParamsBase params, final IResultCallBack callBack) {
        getCommon(params, callBack, BaseResultParams.class);
    }

    /**
     * classType must be BaseResultParams or a subclass, since the parsed value is cast to it
     * before the token check and callback.
     */
    public <T> void getCommon(final RequsetParamsBase params, final IResultCallBack callBack, final Class<T> classType) {

        String request = params.creatHttpRequestParams();

        new CommonHttpBiz(request, new IHttpConnectCallBack() {
            @Override
            public void onHttpFinishCallBack(String resultSrc) {
                final T rsltParams = converStrToResultParams(resultSrc, classType);
                dealUserTokenError((BaseResultParams) rsltParams);
                if (null != callBack) {
                    callBack.onResultBack((BaseResultParams) rsltParams);
                }
            }
        }).excuteHttpRequest();

    }

    /**
     * When isPHPInterface is true the request goes to the given url through excuteHttpRequestPHP;
     * otherwise url is ignored and the default excuteHttpRequest path is used. Both branches
     * handle the reply the same way.
     */
    public <T> void getCommon(boolean isPHPInterface, String url, final RequsetParamsBase params, final IResultCallBack callBack, final Class<T> classType) {

        String request = params.creatHttpRequestParams();
        if (isPHPInterface) {
            new CommonHttpBiz(url, request, new IHttpConnectCallBack() {
                @Override
                public void onHttpFinishCallBack(String resultSrc) {
                    final T rsltParams = converStrToResultParams(resultSrc, classType);
                    dealUserTokenError((BaseResultParams)rsltParams);
                    if (null != callBack) {
                        callBack.onResultBack((BaseResultParams) rsltParams);
                    }
                }
            }).excuteHttpRequestPHP();
        } else {
            new CommonHttpBiz(request, new IHttpConnectCallBack() {
                @Override
                public void onHttpFinishCallBack(String resultSrc) {
                    final T rsltParams = converStrToResultParams(resultSrc, classType);
                    dealUserTokenError((BaseResultParams)rsltParams);
                    if (null != callBack) {
                        callBack.onResultBack((BaseResultParams) rsltParams);
                    }
                }
            }).excuteHttpRequest();
        }
    }

    /**
     * Shortcut that always takes the PHP branch with the given url.
     */
    public <T> void getCommonPHP(String url, final RequsetParamsBase params, final IResultCallBack callBack, final Class<T> classType) {
        getCommon(true, url, params, callBack, classType);
    }
}
