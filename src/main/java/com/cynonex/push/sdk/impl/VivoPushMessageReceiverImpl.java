package com.cynonex.push.sdk.impl;

import android.content.Context;

import com.cynonex.push.sdk.PushSDK;
import com.cynonex.push.sdk.bean.PushData;
import com.cynonex.push.sdk.enums.PushPlatform;
import com.cynonex.push.sdk.tools.L;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.model.UnvarnishedMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

/**
 * Vivo push message receive interface class.
 */
public abstract class VivoPushMessageReceiverImpl extends OpenClientPushMessageReceiver {

    public static final String TAG = "VivoPushMessageReceiverImpl";

    /**
     * Receives the registration id and reports it.
     *
     * @param context Context
     * @param regId the registration id
     */
    @Override
    public void onReceiveRegId(Context context, String regId) {
        super.onReceiveRegId(context, regId);
        L.d(TAG, "regId: %s", regId);
        // Type 7 marks a Vivo registration; no result code is set, so any id delivered here is
        // reported as-is.
        PushData data = new PushData(PushPlatform.VIVO, regId);
        PushSDK.newInstance().onResponse(data);
    }

    /**
     * A transparent transmission message was received.
     *
     * @param context Context
     * @param message the received message
     */
    @Override
    public void onTransmissionMessage(Context context, UnvarnishedMessage message) {
         super.onTransmissionMessage(context, message);
    }

    /**
     * Callback when the user clicks on a notification message.
     *
     * @param context Context
     * @param message the clicked message
     */
    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
        super.onNotificationMessageClicked(context, message);
    }

}
