/*
 * Extends the common base activity so it closes itself shortly after its phone line reaches state
 * 0. onCreate registers a receiver for the line-state-change broadcast. Each broadcast reads the
 * line's state from LineStatusBase, and state 0 posts a message that finishes the activity 500 ms
 * later. onDestroy unregisters the receiver only if it was registered and removes pending finish
 * messages.
 */
package com.cynonex.wave.ucm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cynonex.wave.ucm.common.UCMLog;
import com.garnelio.phone.base.LineStatusBase;

public class BaseDelayActivity extends BaseActivity {
    private static final int MSG_DELAY_FINISH = 0;
    private int mLineId;
    private boolean mReceiverRegistered;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerBroadCast();
    }

    public void setLineId(int lineId) {
        mLineId = lineId;
    }

    private void registerBroadCast() {
        // Registration is tried only here, during onCreate, so setLineId must run before
        // super.onCreate to affect it. mLineId starts at 0, and a negative id skips registration
        // for the life of the activity.
        if (mLineId<0){
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cynonex.ucm.action.line.state.change");
        registerReceiver(mBroadcastReceiver, filter);
        mReceiverRegistered = true;
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.cynonex.ucm.action.line.state.change".equals(action)){
                if (mLineId<0){
                    return;
                }
                int status = LineStatusBase.instance().getLineObj(mLineId).mState;
                if (status == 0){
                    mHandler.sendEmptyMessageDelayed(MSG_DELAY_FINISH,500);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mReceiverRegistered) {
            unregisterReceiver(mBroadcastReceiver);
        }
        // Each matching broadcast posts another delayed message, so all pending ones are removed
        // here.
        mHandler.removeMessages(MSG_DELAY_FINISH);
    }

    private Handler mHandler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if(msg.what == MSG_DELAY_FINISH){
                UCMLog.d("ssssssssssssssssssssssssss");
                BaseDelayActivity.this.finish();
            }
        }
    };
}
