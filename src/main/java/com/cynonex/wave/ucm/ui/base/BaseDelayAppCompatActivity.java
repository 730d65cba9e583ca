/*
 * Gives an activity the same delayed auto-finish as BaseDelayActivity, but it listens for the
 * line-state broadcast directly instead of through MessageBus. When the tracked line is idle, the
 * receiver queues a delayed message on mHandler, and dispatchMessage then calls finish. onDestroy
 * unregisters the receiver and drops any queued message.
 */
package com.cynonex.wave.ucm.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cynonex.wave.ucm.common.UCMLog;
import com.garnelio.phone.base.LineStatusBase;

public class BaseDelayAppCompatActivity extends BasicAppCompatActivity {
    private static final int MSG_DELAY_FINISH = 0;
    private int mLineId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerBroadCast();
    }

    public void setLineId(int lineId) {
        this.mLineId = lineId;
    }

    private void registerBroadCast() {
        // Reads mLineId as it stands during onCreate; a subclass must call setLineId before
        // super.onCreate for a negative id to skip registration.
        if(mLineId < 0) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cynonex.wave.sdk.action.line.state.change");
        registerReceiver(mBroadcastReceiver,filter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.cynonex.wave.sdk.action.line.state.change".equals(intent.getAction())) {
                // Checked again on each broadcast, because setLineId may change the id after
                // registration.
                if(mLineId < 0) {
                    return;
                }
                if(LineStatusBase.instance().getLineObj(mLineId).mState == LineStatusBase.STATUS_IDLE) {
                    // Delays finish by 500 ms; several idle broadcasts in that window queue
                    // several messages.
                    mHandler.sendEmptyMessageDelayed(MSG_DELAY_FINISH, 500);
                }
            }
        }
    };



    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if(msg.what == MSG_DELAY_FINISH) {
                UCMLog.d("ssssssssssssssssssssssssss");
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
        // Removes any finish message still queued, so finish is not called on an activity that is
        // already destroyed.
        mHandler.removeMessages(MSG_DELAY_FINISH);
    }
}
