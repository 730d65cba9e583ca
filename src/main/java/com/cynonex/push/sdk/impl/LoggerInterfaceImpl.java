/*
 * Sends each MiPush logger callback to the SDK debug log under one tag, and also passes any
 * throwable that comes with a message to PushSDK's exception callback.
 */
package com.cynonex.push.sdk.impl;

import com.cynonex.push.sdk.PushSDK;
import com.cynonex.push.sdk.tools.L;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;

/**
 * Forwards MiPush logger output to the SDK log.
 */
public class LoggerInterfaceImpl implements LoggerInterface {

    public static final String TAG = "LoggerInterfaceImpl";

    @Override
    public void setTag(String tag) {
        L.d(TAG, "MiPush setTag: %s", tag);
    }

    @Override
    public void log(String content) {
        L.d(TAG, "MiPush log: %s", content);
    }

    @Override
    public void log(String content, Throwable throwable) {
        L.d(TAG, "MiPush log: %s", content);
        // The throwable becomes the cause of a new Exception, so onException receives a wrapper,
        // not the original object.
        PushSDK.newInstance().onException(new Exception(throwable));
    }
}
