/*
 * Singleton that sends map requests and hands typed results back to the caller. Each public method
 * asks its params object for the request string, gives it to a new CommonHttpBiz together with an
 * IHttpConnectCallBack, and starts the request with excuteHttpRequest. When the body arrives, the
 * callback converts it into the matching result class. It then passes the result to
 * dealUserTokenError, and finally to the caller's IResultCallBack if one was given. The manager
 * keeps no per-request state, so concurrent calls do not share anything but the single instance.
 */
package com.alvovex.treasureseeker.logic.http.map;

import com.alvovex.treasureseeker.logic.http.BaseLogicHttpManager;
import com.alvovex.treasureseeker.logic.http.httpresult.map.ResultGetMapDetailParams;
import com.alvovex.treasureseeker.logic.http.httpresult.map.RsltGetMapListParams;
import com.alvovex.treasureseeker.model.http.IResultCallBack;
import com.alvovex.treasureseeker.model.http.map.GetMapDetailParams;
import com.alvovex.treasureseeker.model.http.map.GetMapListParams;
import com.alvovex.treasureseeker.server.biz.CommonHttpBiz;
import com.alvovex.treasureseeker.server.iface.IHttpConnectCallBack;

/**
 * 地图接口HTTP处理Manager
 */
public class MapBizManager extends BaseLogicHttpManager {

    private static final String TAG = MapBizManager.class.getSimpleName();

    /**
     * Holder class idiom: the JVM loads this class, and so builds the instance, only on the first
     * getInstance call, and class initialization is thread-safe.
     */
    private static class MapBizInstance {
        public static MapBizManager instance = new MapBizManager();
    }

    /**
     * Private, so getInstance is the only way to obtain the manager.
     */
    private MapBizManager() {

    }

    public static MapBizManager getInstance() {
        return MapBizInstance.instance;
    }

    /**
     * 获取地图详细内容
     */
    public void getMapDetail(GetMapDetailParams mGetMapDetailParams,IResultCallBack callBack){

        // The request payload comes entirely from the params object; the manager adds nothing to
        // it.
        String params = mGetMapDetailParams.creatHttpRequestParams();
        new CommonHttpBiz(params, new IHttpConnectCallBack() {
            @Override
            public void onHttpFinishCallBack(String body) {

                // dealUserTokenError runs on every converted result before the callback, so it
                // still happens when callBack is null.
                ResultGetMapDetailParams rp= converStrToResultParams(body, ResultGetMapDetailParams.class);
                dealUserTokenError(rp);
                // A null callBack is allowed; the result is then dropped after the token check.
                if(callBack!=null){
                    callBack.onResultBack(rp);
                }
            }
        }).excuteHttpRequest();
    }

    /**
     * 获取地图列表
     */
    public void getMapList(GetMapListParams mGetMapListParams,IResultCallBack callBack){

        String params = mGetMapListParams.creatHttpRequestParams();
        new CommonHttpBiz(params, new IHttpConnectCallBack() {
            @Override
            public void onHttpFinishCallBack(String body) {

                RsltGetMapListParams rp= converStrToResultParams(body, RsltGetMapListParams.class);
                dealUserTokenError(rp);
                if(callBack!=null){
                    callBack.onResultBack(rp);
                }
            }
        }).excuteHttpRequest();
    }
}
