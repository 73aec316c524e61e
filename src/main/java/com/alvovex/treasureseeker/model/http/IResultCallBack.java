/*
 * Callback through which an HTTP or TCP request delivers its parsed result object once finished.
 */
package com.alvovex.treasureseeker.model.http;

import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;

/**
 * 名称：IResultCallBack
 * 描述：HTTPTCP连接请求的返回回调
 */
public interface IResultCallBack {
    void onResultBack(BaseResultParams result);
}
