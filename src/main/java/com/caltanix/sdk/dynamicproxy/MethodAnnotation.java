/*
 * Runtime-retained method marker read by the aspect's around advice: clazz is its log tag, and tag
 * selects special handling.
 */
package com.caltanix.sdk.dynamicproxy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 方法注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface MethodAnnotation {
    String clazz(); //类名

    String tag();//方法名
}
