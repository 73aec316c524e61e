/*
 * Turns a request-parameter object into a key-value map by reflection: subclasses declare fields,
 * getParams reads them, and getUserToken and relativeToURL are hooks a subclass overrides to add a
 * token and to choose the request path.
 */
package com.alvovex.http.base;

import android.text.TextUtils;
import android.util.Log;

import com.alvovex.treasureseeker.util.ReflectionUtils;

import java.lang.reflect.Field;
import java.util.WeakHashMap;

/**
 * 基类Params
 * <p>
 * 请求参数的公有字段，包含token
 */
public abstract class BaseParams {

    private static final String TAG = BaseParams.class.getSimpleName();

    private final WeakHashMap<String, Object> params = new WeakHashMap<>();

    public WeakHashMap<String, Object> getParams() {

        final Class<?> thisClazz = this.getClass();
        // getDeclaredFields covers only fields declared on the runtime subclass, so fields of its
        // superclasses are not read.
        final Field[] fields = thisClazz.getDeclaredFields();

        //遍历当前类所有的域，将非空的参数加入params中
        for (Field field : fields) {
            final Object fieldObj = ReflectionUtils.getObjectFieldObj(this, field.getName());
            String value = "";

            if (fieldObj instanceof String) {
                value = (String) fieldObj;
            } else if (fieldObj instanceof Integer) {
                value = fieldObj.toString();
            } else {
                // A null field, or one of any type other than String or Integer, lands here; value
                // stays empty, so the field is left out of the map.
                Log.e(TAG, "getParams: param type is unacceptable..");
            }

            // Empty values are skipped: for fields name = "a", page = 2 and note = null, the map
            // gets name=a and page=2 only.
            if (!TextUtils.isEmpty(value)) {
                params.put(field.getName(), value);
            }
        }

        //如果token不为空，加入params
        if (!TextUtils.isEmpty(getUserToken())) {
            params.put("token", getUserToken());
        }

        //只打印参数名，避免token等敏感值写入日志
        Log.d(TAG, "getParams: " + params.keySet().toString());
        return params;
    }

    /**
     * 获取token
     * <p>
     * 继承了BaseParams的子类可覆写此方法，提供自定义Token
     *
     * @return token
     */
    protected String getUserToken() {
        return null;
    }

    /**
     * 拼接路径
     * <p>
     * 子类可覆写此方法，默认为"rest"
     *
     * @return 拼接路径
     */
    public String relativeToURL() {
        return "rest";
    }
}
