/*
 * Direction codes for loading chat history: 0 loads both sides, 1 forward and 2 backward. The
 * annotation is kept only in source.
 */
package com.cynonex.im.sdk.enums;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 获取历史聊天记录，加载方向
 */
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
public @interface ChatLoadDirection {
    int TWO_SIDE = 0;
    int FORWARD = 1;
    int BACKWARD = 2;
}
