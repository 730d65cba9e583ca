package com.cynonex.push.sdk.callback;

/**
 * 异常回调接口.
 *
 */
public interface OnExceptionListener {

    /**
     * 异常回调.
     *
     * @param exception SDK内部抛出异常
     */
    void onException(Exception exception);

}
