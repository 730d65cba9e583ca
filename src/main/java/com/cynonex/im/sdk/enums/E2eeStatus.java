/*
 * Integer flag that marks a message as normal with 0 or end-to-end encrypted with 1.
 */
package com.cynonex.im.sdk.enums;

public interface E2eeStatus {

    /**
     * 普通消息
     */
    int NORMAL = 0;

    /**
     * 加密消息
     */
    int E2EE = 1;
}
