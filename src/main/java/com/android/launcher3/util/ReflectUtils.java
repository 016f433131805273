package com.android.launcher3.util;

import java.lang.reflect.Method;

/**
 * Local replacement for the class of this name in AOSP's launcher icon library (not served on Maven).
 * Calls methods by name through reflection, for platform methods that are hidden from the SDK.
 * A failed lookup or call gives null.
 */
public class ReflectUtils {

    /** Calls the instance method {@code name} on {@code target}. */
    public static Object invokeMethod(Object target, String name, Class<?>[] types, Object[] args) {
        if (target == null) {
            return null;
        }
        return invoke(target.getClass(), target, name, types, args);
    }

    /** Calls the static method {@code name} of the class named {@code className}. */
    public static Object invokeMethod(String className, String name, Class<?>[] types, Object[] args) {
        try {
            return invoke(Class.forName(className), null, name, types, args);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static Object invoke(Class<?> clazz, Object target, String name, Class<?>[] types, Object[] args) {
        try {
            Method method = clazz.getMethod(name, types == null ? new Class<?>[0] : types);
            method.setAccessible(true);
            return method.invoke(target, args == null ? new Object[0] : args);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
