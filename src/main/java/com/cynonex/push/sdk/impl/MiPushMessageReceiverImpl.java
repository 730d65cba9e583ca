package com.cynonex.push.sdk.impl;

import android.content.Context;

import com.baidu.android.pushservice.PushPatchMessageReceiver;
import com.cynonex.push.sdk.PushSDK;
import com.cynonex.push.sdk.bean.PushData;
import com.cynonex.push.sdk.enums.PushPlatform;
import com.cynonex.push.sdk.tools.L;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Xiaomi push message receiver.
 */
abstract public class MiPushMessageReceiverImpl extends PushPatchMessageReceiver {

    public static final String TAG = "MiPushMessageReceiverImpl";

    /**
     * Received a pass-through message.
     * @param context Context
     * @param message the pass-through message
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        super.onReceivePassThroughMessage(context, message);
        L.d(TAG, "MiPush onReceivePassThroughMessage: %s", message);
    }

    /**
     * The user clicked a notification message.
     * @param context Context
     * @param message the clicked message
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        super.onNotificationMessageClicked(context, message);
        L.d(TAG, "MiPush onNotificationMessageClicked: %s", message);
    }

    /**
     * A notification message arrived.
     * @param context Context
     * @param message the arrived message
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        super.onNotificationMessageArrived(context, message);
        L.d(TAG, "MiPush onNotificationMessageArrived: %s", message);
    }

    /**
     * Result of registration. On success the registration id is reported; on failure the error code and
     * reason are handed to the retry logic.
     * @param context Context
     * @param message the command result
     */
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        super.onReceiveRegisterResult(context, message);
        L.d(TAG, "MiPush onReceiveRegisterResult: %s", message);
        String command = message.getCommand();
        String msg = message.getReason();
        List<String> params = message.getCommandArguments();
        // An absent or empty argument list yields an empty id rather than null, so PushData always
        // gets a string.
        String regId = (params != null && !params.isEmpty()) ? params.get(0) : "";
        // The result code is a long; the cast assumes it fits in an int for the zero check and the
        // retry payload.
        int code = (int) message.getResultCode();
        // Other commands reaching this callback are only logged.
        if ("register".equals(command)) {
            if (code == 0) {
                // Type 5 marks a Xiaomi registration; the success code is copied so the consumer
                // sees the same 0.
                PushData data = new PushData(PushPlatform.XIAOMI, regId);
                data.setRetCode(code);
                PushSDK.newInstance().onResponse(data);
            } else {
                try {
                    // Failure details travel as JSON with errorCode and reason, the keys the retry
                    // path receives.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("errorCode", code);
                    jsonObject.put("reason", msg);
                    PushSDK.newInstance().MIPushRetry(jsonObject);
                } catch (JSONException e) {
                    // A JSON failure means no retry is requested for this registration.
                    PushSDK.newInstance().onException(e);
                }
            }
        }
    }

    /**
     * Result callback for commands.
     * @param context Context
     * @param message the command result
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        super.onCommandResult(context, message);
        L.d(TAG, "MiPush onCommandResult: %s", message);
    }

    /**
     * Callback for required permissions.
     * @param context Context
     * @param permissions the required permissions
     */
    @Override
    public void onRequirePermissions(Context context, String[] permissions) {
        super.onRequirePermissions(context, permissions);
        L.d(TAG, "MiPush onRequirePermissions: %s", Arrays.asList(permissions));
    }
}
