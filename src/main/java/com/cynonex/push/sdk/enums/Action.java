package com.cynonex.push.sdk.enums;

/**
 * 平台回调行为动作代表类.
 *
 */
public @interface Action {
    /**
     * 平台注册回调的行为.
     */
    String ACTION_REGISTER = "register";
    /**
     * 平台注销回调的行为.
     */
    String ACTION_UNREGISTER = "logout";
    /**
     * 平台设备刷新回调的行为.
     */
    String ACTION_REFRESH = "refresh";
}
