/*
 * Integer codes for a request's state: success 0, loading 1, failure 2.
 */
package com.cynonex.im.sdk.enums;

public class MsgState {
    /**
     * 请求成功
     */
    public static final int STATE_SUCCESS = 0;
    /**
     * 请求中
     */
    public static final int STATE_LOADING = 1;
    /**
     * 请求失败
     */
    public static final int STATE_FAIL = 2;
}
