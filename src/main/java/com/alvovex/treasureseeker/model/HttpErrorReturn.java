/*
 * Defines integer error codes numbered consecutively from 1000 upward, one per failure kind
 * described in the field comments, such as a taken username or a missing theme.
 */
package com.alvovex.treasureseeker.model;

public class HttpErrorReturn {

    //----------------------------错误码-----------------------------
    public static final int ERROR_SERVER = 1000;

    /**
     * 注册账号时候,用户名存在.
     */
    public static final int ERROR_USERNAME_EXSITED = 1001;

    /**
     * 服务端定义的参数有误
     */
    public static final int ERROR_PARAM = 1002;

    /**
     * 此账号不存在
     */
    public static final int ERROR_USERNAME_NOT_EXSIT = 1003;

    /**
     * 无主题
     */
    public static final int ERROR_THEME = 1004;

}
