package com.alvovex.treasureseeker.util;

import java.lang.reflect.Field;

public class ReflectionUtils {

    /**
     * The value of a field declared by obj's class, or null when it can't be read.
     */
    public static Object getObjectFieldObj(Object obj, String fieldName) {
        try {
            Field field = obj.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(obj);
        } catch (Exception e) {
            return null;
        }
    }
}
