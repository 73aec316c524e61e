package com.alvovex.http.base;

/**
 * Http请求方式
 * <p>
 * 包含7种：
 * <p>
 * GET请求
 * POST请求
 * POST_RAW请求
 * PUT请求
 * PUT_RAW请求
 * DELETE请求
 * UPLOAD请求
 */
public enum HTTPMethod {
    GET,
    POST,
    POST_RAW,
    PUT,
    PUT_RAW,
    DELETE,
    UPLOAD
}
