/*
 * Reaches a hidden platform call through reflection.
 */
package com.alvovex.treasureseeker.model.downloader;

import com.alvovex.treasureseeker.util.LogUtil;

/**
 * 通过反射调用系统的隐藏接口。
 */
public class ReflectUtils {

    /**
     * 设置文件权限 (android.os.FileUtils.setPermissions, 属主属组不变)。
     *
     * @param mode 权限, 如 0644
     * @return 0 成功, 其它为失败
     */
    public static int setFilePermissions(String path, int mode) {
        // A missing class or method on a device, or any failure inside the call, is logged and
        // reported as -1.
        try {
            Object result = Class.forName("android.os.FileUtils")
                    .getMethod("setPermissions", String.class, int.class, int.class, int.class)
                    .invoke(null, path, mode, -1, -1);
            // invoke boxes the method's int result.
            return (Integer) result;
        } catch (Exception e) {
            LogUtil.e("ReflectUtils", "setFilePermissions " + path + ": " + e);
            return -1;
        }
    }
}
