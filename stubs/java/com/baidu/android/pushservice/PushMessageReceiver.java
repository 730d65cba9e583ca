/*
 * Stand-in for the Baidu push SDK's message receiver, which no registry here serves. A bind
 * result broadcast by PushManager.startWork (action PushManager.ACTION_BIND) is handed to the
 * app's onBind.
 */
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (PushManager.ACTION_BIND.equals(intent.getAction())) {
            onBind(context, intent.getIntExtra(PushManager.EXTRA_ERROR_CODE, 0),
                    intent.getStringExtra(PushManager.EXTRA_APP_ID),
                    intent.getStringExtra(PushManager.EXTRA_USER_ID),
                    intent.getStringExtra(PushManager.EXTRA_CHANNEL_ID),
                    intent.getStringExtra(PushManager.EXTRA_REQUEST_ID));
        }
    }

    public abstract void onBind(Context context, int errorCode, String appId, String userId,
                                String channelId, String requestId);
}
