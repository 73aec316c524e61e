/*
 * Codes for HTTP request outcomes: a numeric success value and string codes for client-side
 * failures.
 */
package com.alvovex.treasureseeker.model.http;

/**
 * 名称：HttpReturnCode
 * 描述：HTTP请求错误返回码
 */
public class HttpReturnCode {
    /**
     * An int, unlike the string codes below, so compare it numerically.
     */
    public static final int RETURN_CODE_SUCCESS = 0;
    public static final String RETURN_CODE_SEND_MAX = "1002";

    /** 客户端协议异常 */
    public static final String RETURN_CODE_CLIENT_PROTOCOL = "600001";

    /** JSON解析异常 */
    public static final String RETURN_CODE_JSONEXCEPTION = "600002";

    /** IO异常 */
    public static final String RETURN_CODE_IOEXCEPTION = "600003";

    /** 客户端请求超时异常 */
    public static final String RETURN_CODE_TIMEOUT_EXCEPTIONE = "600004";

}
