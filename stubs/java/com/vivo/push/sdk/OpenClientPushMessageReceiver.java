/*
 * Stand-in for the Vivo push SDK's message receiver, which no registry here serves. It hands the
 * broadcasts limited to the app's package to the app's callbacks:
 * - ACTION_REG_ID (from PushClient.turnOnPush), extra "reg_id", to onReceiveRegId;
 * - ACTION_MESSAGE, extra "message", to onTransmissionMessage;
 * - ACTION_NOTIFICATION_CLICKED, extras "title" and "content", to onNotificationMessageClicked.
 */
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.model.UnvarnishedMessage;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_REG_ID = "com.vivo.push.standin.REG_ID";
    public static final String ACTION_MESSAGE = "com.vivo.push.standin.MESSAGE";
    public static final String ACTION_NOTIFICATION_CLICKED = "com.vivo.push.standin.NOTIFICATION_CLICKED";
    public static final String EXTRA_REG_ID = "reg_id";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_REG_ID.equals(action)) {
            onReceiveRegId(context, intent.getStringExtra(EXTRA_REG_ID));
        } else if (ACTION_MESSAGE.equals(action)) {
            onTransmissionMessage(context, new UnvarnishedMessage(intent.getStringExtra("message")));
        } else if (ACTION_NOTIFICATION_CLICKED.equals(action)) {
            onNotificationMessageClicked(context, new UPSNotificationMessage(
                    intent.getStringExtra("title"), intent.getStringExtra("content")));
        }
    }

    public void onReceiveRegId(Context context, String regId) {
    }

    public void onTransmissionMessage(Context context, UnvarnishedMessage message) {
    }

    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
    }
}
