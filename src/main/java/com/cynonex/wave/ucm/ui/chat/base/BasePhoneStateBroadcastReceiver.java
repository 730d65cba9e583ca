/*
 * Listens for the phone-state broadcast, reads the current call state from a lazily cached
 * TelephonyManager, and passes it to the OnPhoneStateChangeListener given to the constructor.
 * After release clears that listener, matching broadcasts are still handled but nothing is
 * forwarded.
 */
package com.cynonex.wave.ucm.ui.chat.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.cynonex.wave.ucm.ui.chat.util.L;

public class BasePhoneStateBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = "BasePhoneStateBroadcastReceiver";
    OnPhoneStateChangeListener phoneStateChangeListener;
    TelephonyManager mTelephonyManager;

    public BasePhoneStateBroadcastReceiver(OnPhoneStateChangeListener listener) {
        this.phoneStateChangeListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        L.d_debug(TAG, "action: %d", intent.getAction());
        if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            // The state is read from TelephonyManager at delivery time instead of from the
            // intent's extras.
            int callState = getTelephonyManager(context).getCallState();
            L.d_debug(TAG, "call state");

            // The null check covers both a null constructor argument and a listener already
            // cleared by release.
            if (null != phoneStateChangeListener) {
                phoneStateChangeListener.onCallStateChanged(callState);
            }
        }
    }

    private TelephonyManager getTelephonyManager(Context context) {
        // Created on first use from the application context and reused afterwards.
        if (null == mTelephonyManager) {
            mTelephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        }
        return mTelephonyManager;
    }

    public void release() {
        this.phoneStateChangeListener = null;
    }

    public interface OnPhoneStateChangeListener {
        /**
         * @param state the call state reported by TelephonyManager
         */
        void onCallStateChanged(int state);
    }
}
