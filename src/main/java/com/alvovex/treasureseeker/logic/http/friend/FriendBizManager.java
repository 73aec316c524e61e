/*
 * Sends friend-related requests: add, apply, delete, list own friends and list nearby friends.
 * Every method follows the same path. The params object builds the request string, and a new
 * CommonHttpBiz carries it with an anonymous callback. On completion, the response string is
 * parsed into a result bean, handed to dealUserTokenError, and then given to the caller's
 * IResultCallBack when that is non-null. The three change requests parse into BaseResultParams,
 * and the two list requests parse into their own result types.
 */
package com.alvovex.treasureseeker.logic.http.friend;

import com.alvovex.treasureseeker.logic.http.BaseLogicHttpManager;
import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.logic.http.httpresult.friend.Result_GetMyFriends_Params;
import com.alvovex.treasureseeker.logic.http.httpresult.friend.RsltGetNearbyFriendsParams;
import com.alvovex.treasureseeker.model.http.IResultCallBack;
import com.alvovex.treasureseeker.model.http.friend.AddFriendParams;
import com.alvovex.treasureseeker.model.http.friend.ApplyFriendParams;
import com.alvovex.treasureseeker.model.http.friend.DelFriendsParams;
import com.alvovex.treasureseeker.model.http.friend.GetMyFriendsParams;
import com.alvovex.treasureseeker.model.http.friend.GetNearbyFriendsParams;
import com.alvovex.treasureseeker.server.biz.CommonHttpBiz;
import com.alvovex.treasureseeker.server.iface.IHttpConnectCallBack;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.util.HttpUtil;

/**
 * 保存好友关系的相关请求处理方法
 *
 */
public class FriendBizManager extends BaseLogicHttpManager {

    /**
     * Holder-class singleton: the JVM creates the instance when getInstance first touches this
     * nested class. Class initialization runs only once, so no explicit locking is needed.
     */
    private static class FriendBizInstance {
        public static FriendBizManager instance = new FriendBizManager();
    }

    public static FriendBizManager getInstance() {
        return FriendBizInstance.instance;
    }

    /**
     * 添加好友的http请求
     *
     * @param param
     * @param callBack
     */
    public void addFriend(AddFriendParams param, final IResultCallBack callBack) {
        // param must not be null here or in the other methods, because it is dereferenced at once
        // to build the request string.
        String reqstr = param.creatHttpRequestParams();
        new CommonHttpBiz(reqstr, new IHttpConnectCallBack() {
            @Override
            public void onHttpFinishCallBack(String result) {
                BaseResultParams baseparam = converStrToResultParams(result, BaseResultParams.class);
                // Token handling runs before the caller's callback, so the caller receives the
                // bean only after dealUserTokenError has seen it.
                dealUserTokenError(baseparam);
                // With a null callback, the request is still sent, the response is still parsed
                // and token handling still runs; only delivery to the caller is skipped.
                if (callBack != null) {
                    callBack.onResultBack(baseparam);
                }
            }
        }).excuteHttpRequest();
    }

    /**
     * 申请添加好友的http请求
     *
     * @param param
     * @param callBack
     */
    public void applyFriend(ApplyFriendParams param, final IResultCallBack callBack) {
        String reqstr = param.creatHttpRequestParams();
        String urlpath = HttpUtil.URL_GETFRIENDS_PREFIX + "&token=" + SPreference.getInstance().getValue("token", "");
        new CommonHttpBiz(reqstr, new IHttpConnectCallBack() {
            @Override
            public void onHttpFinishCallBack(String result) {
                BaseResultParams baseparam = converStrToResultParams(result, BaseResultParams.class);
                dealUserTokenError(baseparam);
                if (callBack != null) {
                    callBack.onResultBack(baseparam);
                }
            }
        }).excuteHttpRequest();
    }

    /**
     * 删除好友的http请求
     *
     * @param param
     * @param callBack
     */
    public void delFriend(DelFriendsParams param, final IResultCallBack callBack) {
        String reqstr = param.creatHttpRequestParams();
        new CommonHttpBiz(reqstr, new IHttpConnectCallBack() {
            @Override
            public void onHttpFinishCallBack(String result) {
                BaseResultParams baseparam = converStrToResultParams(result, BaseResultParams.class);
                dealUserTokenError(baseparam);
                if (callBack != null) {
                    callBack.onResultBack(baseparam);
                }
            }
        }).excuteHttpRequest();
    }

    /**
     * 获取自己的好友列表
     *
     * @param param
     * @param callBack
     */
    public void getMyFriends(final GetMyFriendsParams param, final IResultCallBack callBack) {
        String reqstr = param.creatHttpRequestParams();
        new CommonHttpBiz(reqstr, new IHttpConnectCallBack() {
            @Override
            public void onHttpFinishCallBack(String result) {
                // The response is parsed into Result_GetMyFriends_Params rather than the base
                // type, so the bean handed on carries that class's fields along with code and
                // desc.
                Result_GetMyFriends_Params baseparam = converStrToResultParams(result, Result_GetMyFriends_Params.class);
                dealUserTokenError(baseparam);
                if (callBack != null) {
                    callBack.onResultBack(baseparam);
                }

            }
        }).excuteHttpRequest();
    }

    /**
     * 获取附近好友的http请求
     *
     * @param param
     */
    public void getNearbyFriends(final GetNearbyFriendsParams param, final IResultCallBack callBack) {
        String reqstr = param.creatHttpRequestParams();
        new CommonHttpBiz(reqstr, new IHttpConnectCallBack() {
            @Override
            public void onHttpFinishCallBack(String result) {
                // Same flow as getMyFriends, with RsltGetNearbyFriendsParams as the bean type.
                RsltGetNearbyFriendsParams baseparam = converStrToResultParams(result, RsltGetNearbyFriendsParams.class);
                dealUserTokenError(baseparam);
                if (callBack != null) {
                    callBack.onResultBack(baseparam);
                }
            }
        }).excuteHttpRequest();
    }

}
