package com.caltanix.sdk.utils;

import com.caltanix.sdk.proguardkeep.Proguard;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * ReflectionUtils
 * Calls methods by name. Every call returns the method's result, or null when the class or
 * method cannot be found or the call fails.
 */
public class ReflectionUtils implements Proguard {

    private static final String LOG_TAG = ReflectionUtils.class.getSimpleName();

    private static CGLogUtil mLogUtil = new CGLogUtil("utils", LOG_TAG);

    private static final Class<?>[] NO_TYPES = new Class<?>[0];

    /**
     * Invokes the public static method {@code className.methodName(types)}.
     */
    public static Object invokeStaticMethod(String className, String methodName, Class<?>[] types, Object... args) {
        try {
            Class<?> clazz = Class.forName(className);
            Method method = clazz.getMethod(methodName, typesOf(types));
            return method.invoke(null, args);
        } catch (Exception | LinkageError e) {
            logFailure(className, methodName, e);
        }
        return null;
    }

    /**
     * Invokes the public method {@code methodName(types)} on the given object.
     */
    public static Object invokeInstanceMethod(Object target, String methodName, Class<?>[] types, Object... args) {
        if (target == null) {
            logFailure(null, methodName, new NullPointerException("target is null"));
            return null;
        }
        try {
            Method method = target.getClass().getMethod(methodName, typesOf(types));
            makeAccessible(method);
            return method.invoke(target, args);
        } catch (Exception | LinkageError e) {
            logFailure(target.getClass().getName(), methodName, e);
        }
        return null;
    }

    /**
     * Invokes the public method {@code methodName(types)} on the singleton of {@code className}
     * (obtained through its static {@code getInstance()}); a static method is invoked directly.
     */
    public static Object invokeInstanceMethod(String className, String methodName, Class<?>[] types, Object[] args) {
        try {
            Class<?> clazz = Class.forName(className);
            Method method = clazz.getMethod(methodName, typesOf(types));
            if (Modifier.isStatic(method.getModifiers())) {
                return method.invoke(null, args);
            }
            Object instance = clazz.getMethod("getInstance").invoke(null);
            if (instance == null) {
                logFailure(className, methodName, new NullPointerException("getInstance() returned null"));
                return null;
            }
            makeAccessible(method);
            return method.invoke(instance, args);
        } catch (Exception | LinkageError e) {
            logFailure(className, methodName, e);
        }
        return null;
    }

    /**
     * Invokes the static method {@code className.methodName(types)} whatever its visibility.
     */
    public static Object invokePrivateStaticMethod(String className, String methodName, Class<?>[] types, Object... args) {
        try {
            Class<?> clazz = Class.forName(className);
            Method method = clazz.getDeclaredMethod(methodName, typesOf(types));
            method.setAccessible(true);
            return method.invoke(null, args);
        } catch (Exception | LinkageError e) {
            logFailure(className, methodName, e);
        }
        return null;
    }

    private static Class<?>[] typesOf(Class<?>[] types) {
        return types == null ? NO_TYPES : types;
    }

    private static void makeAccessible(Method method) {
        try {
            method.setAccessible(true);
        } catch (SecurityException ignored) {
        }
    }

    private static void logFailure(String className, String methodName, Throwable e) {
        Throwable cause = e;
        if (e instanceof InvocationTargetException && e.getCause() != null) {
            cause = e.getCause();
        }
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                .logLevel(CGLog.LogLevel.w)
                .logs(String.format("reflection call %s.%s failed: %s", className, methodName, cause))
                .build());
    }
}
