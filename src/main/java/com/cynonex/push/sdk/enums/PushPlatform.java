package com.cynonex.push.sdk.enums;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 推送平台.
 */
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.ANNOTATION_TYPE, ElementType.TYPE, ElementType.METHOD, ElementType.PARAMETER,
        ElementType.FIELD, ElementType.LOCAL_VARIABLE, ElementType.TYPE_PARAMETER})
public @interface PushPlatform {

    /**
     * FCM推送.
     */
    int FCM = 0;
    /**
     * Baidu推送.
     */
    int BAIDU = 1;
    /**
     * HMS推送.
     */
    int HMS = 4;
    /**
     * Xiaomi推送.
     */
    int XIAOMI = 5;
    /**
     * OPPO推送.
     */
    int OPPO = 6;
    /**
     * VIVO推送.
     */
    int VIVO = 7;
    /**
     * 未知推送平台.
     */
    int UNKNOWN = -1;

}
