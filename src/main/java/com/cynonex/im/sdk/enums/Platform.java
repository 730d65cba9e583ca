/*
 * String codes naming the device platform a client runs on.
 */
package com.cynonex.im.sdk.enums;

/**
 * 设备平台
 */
public interface Platform {
    String PLATFORM_APP = "app";
    String PLATFORM_WEB = "web";
    String PLATFORM_PC = "desktop";
    String PLATFORM_MEETING = "meeting";
}
