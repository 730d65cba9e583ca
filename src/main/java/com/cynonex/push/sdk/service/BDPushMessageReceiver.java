/*
 * Receives the Baidu push bind result. When both the user ID and the channel ID are non-empty, it
 * passes them to SDK.newInstance().onToken with an empty first argument and 1 as the last. The
 * errorCode, appId and requestId values are not used.
 */
package com.cynonex.push.sdk.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.cynonex.push.sdk.SDK;

public abstract class BDPushMessageReceiver extends PushMessageReceiver{
    /** TAG to Log */
    public static final String TAG = "[PUSH]";

    @Override
    public void onBind(Context context, int errorCode, String appId,
                       String userId, String channelId, String requestId) {
        Log.d(TAG, "onBind userId = " + userId + "  channelId = " + channelId);
        // A bind that returns empty IDs is skipped, so onToken is never called with blank values.
        if (!TextUtils.isEmpty(channelId) && !TextUtils.isEmpty(userId)) {
                SDK.newInstance().onToken("", userId, channelId,1);
        }

    }
}
