/*
 * Base response class holding the code and desc that every reply carries, with constants that code
 * is compared against.
 */
package com.alvovex.treasureseeker.logic.http.httpresult;

import android.text.TextUtils;

import com.alvovex.treasureseeker.util.ReflectionUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 功能描述:  请求返回基本类
 */
public class BaseResultParams {


    public static int CODE_SUCCESS = 0;//成功
    public static int TOKEN_ERROR = 3;//token错误
    public static int TOKEN_EXPIRED = 4;//token过期
    /**
     * 附服务器错误包括服务器处理流程错误及返回错误
     */
    public static int LOCAL_SERVER_ERROR = 201;
    /**
     * 与服务器网络错误，如超时
     */
    public static int LOCAL_NETWORK_ERROR = 202;
    /**
     * 解析json数据出错
     */
    public static int LOCAL_JSON_ERROR = 203;
    /**
     * 其他未定义错误
     */
    public static int LOCAL_OTHER_ERROR = 204;


    /**
     * code错误码，对应文档错误码<br/>
     * desc描述错误信息
     */
    public int code;
    public String desc;

    @Override
    public String toString() {
        // getDeclaredFields returns only the fields declared on the runtime class itself, not
        // inherited ones. A subclass therefore lists its own fields, and code is appended
        // separately below. Reflection does not guarantee field order.
        List<Field> fields = new ArrayList<Field>(Arrays.asList(this.getClass().getDeclaredFields()));
        StringBuilder sb = new StringBuilder();
        String value = "";
        for (Field f : fields) {
            Object o = ReflectionUtils.getObjectFieldObj(this, f.getName());
            // Only String and Integer values are printed; null, empty strings and values of any
            // other type are skipped. For example, name "a" and a score returned as Integer 5 give
            // "name:a,score:5,code:0".
            if (o instanceof String) {
                value = (String) o;
            } else if (o instanceof Integer) {
                value = o.toString();
            } else {
                value = "";
            }
            if (!TextUtils.isEmpty(value)) {
                sb.append(f.getName()).append(":").append(value).append(",");
            }
        }
        sb.append("code").append(":").append(code);
        return sb.toString();
    }
}
