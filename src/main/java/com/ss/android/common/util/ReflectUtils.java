package com.ss.android.common.util;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Reflection helpers.
 */
public final class ReflectUtils {

    private ReflectUtils() {
    }

    /**
     * Calls the static method of the class with the arguments. When the method cannot be found
     * or fails, returns fallback[0] (null when fallback is empty).
     */
    public static Object invokeMethod(Class<?> clazz, String name, Class<?>[] parameterTypes, Object[] args,
                                      Object[] fallback) {
        Object defaultValue = fallback != null && fallback.length > 0 ? fallback[0] : null;
        if (clazz == null || name == null) {
            return defaultValue;
        }
        try {
            Method method = clazz.getDeclaredMethod(name, parameterTypes);
            method.setAccessible(true);
            if (!Modifier.isStatic(method.getModifiers())) {
                return defaultValue;
            }
            return method.invoke(null, args);
        } catch (Throwable t) {
            Logger.w("ReflectUtils", "invoke " + name + " failed: " + t);
            return defaultValue;
        }
    }
}
