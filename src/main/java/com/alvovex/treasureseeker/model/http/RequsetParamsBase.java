/*
 * Base for request parameter objects: a subclass's declared fields become a name-sorted map of
 * non-empty string values, which is handed to SignEncryctUtil.mapToBean.
 */
package com.alvovex.treasureseeker.model.http;

import android.text.TextUtils;

import com.alvovex.treasureseeker.util.ReflectionUtils;
import com.alvovex.treasureseeker.util.SignEncryctUtil;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 名称：RequsetParamsBase
 * 描述：Http请求参数基类
 */
public class RequsetParamsBase {
    public String creatHttpRequestParams() {
        // Only the runtime subclass's own declared fields are read, and each field name becomes
        // its key.
        List<Field> fieldList = Arrays.asList(this.getClass().getDeclaredFields());

        Map<String, String> map = new TreeMap<>();
        for (Field field : fieldList) {
            Object tempObject = ReflectionUtils.getObjectFieldObj(this, field.getName());

            // Null values, and values that are neither String nor Integer, keep this empty string
            // and are skipped.
            String tempString = "";
            if (tempObject instanceof String) {
                tempString = (String) tempObject;
            } else if (tempObject instanceof Integer) {
                // An Integer 0 yields "0", which is not empty, so numeric fields are always
                // included.
                tempString = tempObject.toString();
            }

            // 去掉各项值为空的项
            if (!TextUtils.isEmpty(tempString)) {
                map.put(field.getName(), tempString);
            }
        }

        return SignEncryctUtil.mapToBean(map);
    }
}
