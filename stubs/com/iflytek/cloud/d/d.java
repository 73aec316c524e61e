package com.iflytek.cloud.d;

/**
 * Stand-in for the iFlytek speech SDK's error texts in traditional Chinese, by its short name d
 * (the SDK is not served by any registry), read by the first commit's d.a_2 by error number.
 */
public class d {
    public static String[] d = {"成功", "網路不可用", "網路逾時", "參數錯誤", "引擎忙", "未知錯誤"};
}
