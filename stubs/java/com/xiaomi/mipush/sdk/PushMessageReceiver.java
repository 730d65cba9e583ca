/*
 * Stand-in for the Xiaomi push SDK's message receiver, which no registry here serves. It hands
 * the broadcasts limited to the app's package to the app's callbacks:
 * - MiPushClient's command results (register result to onReceiveRegisterResult, others to
 *   onCommandResult);
 * - a push message, action ACTION_MESSAGE with extras "content" and "kind"
 *   ("pass_through", "arrived" or "clicked").
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_MESSAGE = "com.xiaomi.mipush.standin.MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (MiPushClient.ACTION_COMMAND_RESULT.equals(action)) {
            MiPushCommandMessage message = new MiPushCommandMessage(
                    intent.getStringExtra(MiPushClient.EXTRA_COMMAND),
                    intent.getLongExtra(MiPushClient.EXTRA_RESULT_CODE, 0L),
                    intent.getStringExtra(MiPushClient.EXTRA_REASON),
                    intent.getStringArrayListExtra(MiPushClient.EXTRA_ARGUMENTS));
            if (MiPushClient.COMMAND_REGISTER.equals(message.getCommand())) {
                onReceiveRegisterResult(context, message);
            } else {
                onCommandResult(context, message);
            }
        } else if (ACTION_MESSAGE.equals(action)) {
            MiPushMessage message = new MiPushMessage(intent.getStringExtra("content"));
            String kind = intent.getStringExtra("kind");
            if ("clicked".equals(kind)) {
                onNotificationMessageClicked(context, message);
            } else if ("arrived".equals(kind)) {
                onNotificationMessageArrived(context, message);
            } else {
                onReceivePassThroughMessage(context, message);
            }
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onRequirePermissions(Context context, String[] permissions) {
    }
}
