/*
 * Sends two app-wide requests, an update check and an app token fetch, through one shared
 * instance. Each method builds a request string from a params object, passes it to a new
 * CommonHttpBiz with an anonymous callback, and starts the request. When the response string
 * arrives, the callback parses it into a result bean and passes that bean to the caller's
 * IResultCallBack, if one was given. Results come back only through that callback; neither method
 * returns them.
 */
package com.alvovex.treasureseeker.logic.http.app;

import com.alvovex.treasureseeker.logic.http.BaseLogicHttpManager;
import com.alvovex.treasureseeker.logic.http.httpresult.app.CheckUpdateBean;
import com.alvovex.treasureseeker.logic.http.httpresult.app.Result_GetPinParams;
import com.alvovex.treasureseeker.model.http.IResultCallBack;
import com.alvovex.treasureseeker.model.http.app.CheckUpdateParams;
import com.alvovex.treasureseeker.model.http.app.GetAppTokenParams;
import com.alvovex.treasureseeker.server.biz.CommonHttpBiz;
import com.alvovex.treasureseeker.server.iface.IHttpConnectCallBack;

/**
 * app共通的请求处理 单例模式
 */
public class AppBizManager extends BaseLogicHttpManager {

    private static volatile AppBizManager instance = null;

    private AppBizManager() {

    }

    /**
     * Double-checked locking: the unlocked check skips the lock once the instance exists. The
     * second check inside the lock stops two threads that both saw null from each creating an
     * instance. The volatile field makes the fully built object visible to other threads.
     */
    public static AppBizManager getInstance() {
        if (instance == null) {
            synchronized (AppBizManager.class) {
                if (instance == null) {
                    instance = new AppBizManager();
                }
            }
        }
        return instance;
    }

    /**
     * 请求获取服务端的版本信息进行升级检查
     *
     * @param callBack
     */
    public void checkUpdate(final IResultCallBack callBack) {
        CheckUpdateParams params = new CheckUpdateParams();
        // The version code is a fixed literal, so every build sends the same value.
        params.versioncode = 200337;
        String requestStr = params.creatHttpRequestParams();
        new CommonHttpBiz(requestStr, new IHttpConnectCallBack() {

            @Override
            public void onHttpFinishCallBack(String result) {

                // Unlike getAppToken, this method does not pass the bean to dealUserTokenError
                // before it reaches the caller.
                CheckUpdateBean bean = converStrToResultParams(result, CheckUpdateBean.class);
                if (callBack != null) {
                    callBack.onResultBack(bean);
                }
            }
        }).excuteHttpRequest();
    }

    /**
     * 获取app公用的token
     */
    public void getAppToken(final IResultCallBack callBack) {
        GetAppTokenParams tokenParms = new GetAppTokenParams();
        String httpStr = tokenParms.creatHttpRequestParams();
        new CommonHttpBiz(httpStr, new IHttpConnectCallBack() {
            @Override
            public void onHttpFinishCallBack(String result) {
                Result_GetPinParams params = converStrToResultParams(result, Result_GetPinParams.class);
                dealUserTokenError(params);
                if (callBack != null) {
                    callBack.onResultBack(params);
                }
            }
        }).excuteHttpRequest();
    }
}
