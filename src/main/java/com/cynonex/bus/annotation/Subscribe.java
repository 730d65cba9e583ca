/*
 * Runtime-retained method marker naming the action a subscriber accepts and an int threadMode
 * choosing its delivery thread.
 */
package com.cynonex.bus.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Subscribe {
    /**
     * Event 筛选，事件名等于此值才会接收到消息。
     */
    String action() default "";

    /**
     * 事件接收的线程模式
     */
    int threadMode() default 0;
}
