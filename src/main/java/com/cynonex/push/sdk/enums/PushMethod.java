package com.cynonex.push.sdk.enums;

/**
 * Push方式.
 *
 */
public @interface PushMethod {

    /**
     * 单次.
     */
    int SINGLE = 0;
    /**
     * 多次.
     */
    int MULTI = 1;
    /**
     * 无设置.
     */
    int NONE = -1;
}
