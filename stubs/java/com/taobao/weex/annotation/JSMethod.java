package com.taobao.weex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the Weex SDK's JSMethod: marks a module or component method that pages call by name (alias, or the
 * method's own name). uiThread, which the app also writes under its obfuscated name a, runs the method on the UI
 * thread.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JSMethod {

    String NOT_SET = "_";

    boolean uiThread() default true;

    boolean a() default true;

    String alias() default NOT_SET;
}
