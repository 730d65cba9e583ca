package com.cynonex.push.sdk.enums;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 推送重试策略.
 */
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.ANNOTATION_TYPE, ElementType.TYPE, ElementType.METHOD, ElementType.PARAMETER,
        ElementType.FIELD, ElementType.LOCAL_VARIABLE, ElementType.TYPE_PARAMETER})
public @interface PushRetry {
    /**
     * 连续重试策略.
     */
    int CONTINUOUS = 0;
    /**
     * 时间间隔重试策略.
     */
    int TIME_INTERVAL = 1;
}
