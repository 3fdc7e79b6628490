/*
 * Marks a class so that the aspect's Activity lifecycle advice applies to it.
 */
package com.caltanix.sdk.dynamicproxy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface AnnotationActivity {
}
