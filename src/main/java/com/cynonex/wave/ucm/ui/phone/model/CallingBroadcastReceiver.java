/*
 * Handles the accept and reject actions of an incoming-call notification. Accept opens
 * CallActivity for the line with its current state, reject ends the call on that line, and other
 * actions are ignored.
 */
package com.cynonex.wave.ucm.ui.phone.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.phone.CallActivity;
import com.garnelio.common.DialUtils;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;

public class CallingBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_ACCEPT = "action.accept.calling";

    public static final String ACTION_REJECT = "action.reject.calling";

    public static final String KEY_ACCEPT_NOTIFICATION = "fromNotification";

    public static final String TAG = "CallingBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        L.d(TAG, "onReceive: action: %s", intent.getAction());
        // The constant is the receiver of equals, so a null action falls through without an
        // exception.
        if (ACTION_ACCEPT.equals(intent.getAction())) {
            int lineId = intent.getIntExtra("lineId", 0);
            Intent callActivityIntent = new Intent(context, CallActivity.class);
            callActivityIntent.putExtra("line", lineId);
            callActivityIntent.putExtra("state", getLineState(lineId));
            callActivityIntent.putExtra(KEY_ACCEPT_NOTIFICATION, true);
            // Needed because a receiver's context is not an activity.
            callActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(callActivityIntent);
        } else if (ACTION_REJECT.equals(intent.getAction())) {
            int lineId = intent.getIntExtra("lineId", 0);
            DialUtils.endCall(lineId);
        }
    }

    private int getLineState(int lineId) {
        LineObj obj = LineStatusBase.instance().getLineObj(lineId);

        // Lines without a line object report state 0.
        return obj != null ? obj.getState() : 0;
    }
}
