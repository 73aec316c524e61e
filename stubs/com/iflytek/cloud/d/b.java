package com.iflytek.cloud.d;

/**
 * Stand-in for the iFlytek speech SDK's error texts in simplified Chinese, by its short name b
 * (the SDK is not served by any registry), read by the first commit's d.a_2 by error number.
 */
public class b {
    public static String[] d = {"成功", "网络不可用", "网络超时", "参数错误", "引擎忙", "未知错误"};
}
