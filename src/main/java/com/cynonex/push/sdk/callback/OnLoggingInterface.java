package com.cynonex.push.sdk.callback;

/**
 * 日志回调接口.
 *
 */
public interface OnLoggingInterface {
    /**
     * 功能描述：日志回调方法.
     *
     * @param msg 日志文本
     */
    void log(String msg);
}
