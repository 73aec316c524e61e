package com.alvovex.treasureseeker.logic.http.httpresult.account;

import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;

/**
 * <p>功能描述: 获取用户上传头像下载链接返回数据类 </p>
 */
public class RsltGetAvatarUploadInfoParams extends BaseResultParams {

    /**
     * uptoken,七牛上传
     */
    public String uptoken;

    /**
     * key要上传到七牛服务器的头像名
     */
    public String key;
}
