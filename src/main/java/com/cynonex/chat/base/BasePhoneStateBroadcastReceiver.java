/*
 * Listens for phone-state broadcasts and, on ACTION_PHONE_STATE_CHANGED, reads the current call
 * state from the system TelephonyManager and hands it to the listener given at construction. Any
 * other action only reaches the debug log.
 */
package com.cynonex.chat.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.cynonex.chat.util.L;

public class BasePhoneStateBroadcastReceiver extends BroadcastReceiver {

    public static final String TAG = "BasePhoneStateBroadcastReceiver";
    /**
     * Fetched lazily from the first Context seen in onReceive and then reused for later
     * broadcasts.
     */
    TelephonyManager mTelephonyManager;
    OnPhoneStateChangeListener phoneStateChangeListener;

    public BasePhoneStateBroadcastReceiver(OnPhoneStateChangeListener phoneStateChangeListener) {
        this.phoneStateChangeListener = phoneStateChangeListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        L.d_debug(TAG, "action: %d", intent.getAction());
        if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            // Reads the state from TelephonyManager rather than from the intent extras. The int is
            // one of TelephonyManager's CALL_STATE_ constants.
            int callState = getTelephonyManager(context).getCallState();
            L.d_debug(TAG, "call state");
            // A null listener is allowed; the state is then read but not delivered.
            if (phoneStateChangeListener != null) {
                phoneStateChangeListener.onCallStateChanged(callState);
            }
        }
    }


    private TelephonyManager getTelephonyManager(Context context) {
        if (mTelephonyManager == null) {
            mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        return mTelephonyManager;
    }

    public interface OnPhoneStateChangeListener {
        void onCallStateChanged(int callState);
    }
}
