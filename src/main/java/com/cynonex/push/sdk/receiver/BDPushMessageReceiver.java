/*
 * Handles the Baidu push bind result, but only while PushSDK reports that its push-service check
 * is on. In that case a bind with error code 0 reports a PushData carrying the user and channel
 * ids, and any other code starts the Baidu retry.
 */
package com.cynonex.push.sdk.receiver;

import android.content.Context;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.cynonex.push.sdk.PushSDK;
import com.cynonex.push.sdk.bean.PushData;
import com.cynonex.push.sdk.enums.PushPlatform;
import com.cynonex.push.sdk.tools.L;

/**
 * Baidu push receiver; reports the bind result through the PushSDK onResponse / onException callbacks.
 */

abstract public class BDPushMessageReceiver extends PushMessageReceiver {

    public static final String TAG = "BDPushMessageReceiver";

    @Override
    public void onBind(Context context, int errorCode, String appId, String userId, String channelId, String requestId) {
        boolean isPushServiceCheck = PushSDK.newInstance().isPushServiceCheck();
        L.d(TAG, "onBind userId = " + userId + "  channelId = " + channelId + ", isPushServiceCheck: " + isPushServiceCheck);
        // With the check off, the bind result is only logged and then dropped, with neither a
        // response nor a retry.
        if (isPushServiceCheck) {
            if (errorCode == 0) {
                PushData data = new PushData(PushPlatform.BAIDU, userId, channelId);
                PushSDK.newInstance().onResponse(data);
            } else {
                PushSDK.newInstance().baiduPushRetry();
            }
        }
    }
}
