/*
 * Parks a call line and watches line state broadcasts to report how the park ended. parkLine
 * records the line id and fires phone event 32. The receiver registered in the constructor then
 * checks only that line on each state change and clears the tracked id once the line reaches an
 * ending state. destroy unregisters the receiver and drops the context, after which broadcasts are
 * ignored.
 */
package com.cynonex.wave.ucm.ui.vpk.mainlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wavesdk.R;
import com.garnelio.common.Utils;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;
import com.garnelio.phone.event.PhoneEventHandler;

public class VpkParkHelper {
    public static final String TAG = "VpkParkHelper";
    private Context mContext;
    /**
     * Id of the line being parked, or -1 when nothing is tracked. With -1 the loop in the receiver
     * never matches and does nothing.
     */
    private int mParkLineId = -1;

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            if (mContext == null) {
                //没有绑定mContext，就不处理
                return;
            }

            if ("com.cynonex.wave.sdk.action.line.state.change".equals(action)) {
                UCMLog.i(TAG, "stateChange: ");
                for (int i = 0; i < LineStatusBase.MAX_LINE_COUNT; i++) {
                    if (i != mParkLineId) {
                        continue;
                    }
                    LineObj lineObj = LineStatusBase.instance().getLineObj(i);
                    int state = lineObj.getState();
                    // States 7, 0 and 4 end tracking silently. Any state other than these and 6
                    // keeps waiting for a later broadcast.
                    if (state == 7
                            || state == 0
                            || state == 4) {
                        mParkLineId = -1;
                        return;
                    }
                    if (state != 6) {
                        return;
                    }
                    // In state 6, an mMsg of 2 shows the failure toast; either way tracking ends.
                    boolean success = lineObj.mMsg != 2;
                    if (!success) {
                        Utils.showToast(mContext, R.string.transfer_failed);
                    }
                    mParkLineId = -1;
                    return;
                }
            }
        }
    };

    public VpkParkHelper(Context context) {
        mContext = context;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cynonex.wave.sdk.action.line.state.change");
        // Registered as not exported, so other apps cannot deliver this action to the receiver.
        ContextCompat.registerReceiver(mContext, mBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public void destroy() {
        mContext.unregisterReceiver(mBroadcastReceiver);
        mContext = null;
    }

    public void parkLine(int lineId, String targetNum) {
        // The id is set before the event fires, so a state broadcast for this line that arrives
        // right away is matched.
        mParkLineId = lineId;
        PhoneEventHandler.handleEvent(32, lineId, targetNum);
    }
}
