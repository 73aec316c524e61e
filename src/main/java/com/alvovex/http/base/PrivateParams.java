/*
 * Supplies the token stored under the key "token"; with the empty default, BaseParams adds no
 * token.
 */
package com.alvovex.http.base;

import com.alvovex.treasureseeker.storage.SPreference;

/**
 * 携带已保存的用户token的请求参数基类
 *
 */
public abstract class PrivateParams extends BaseParams{

    @Override
    protected String getUserToken() {
        return SPreference.getInstance().getValue("token","");
    }
}
