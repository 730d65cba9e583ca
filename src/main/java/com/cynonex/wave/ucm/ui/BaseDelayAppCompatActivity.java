/*
 * Same delayed-close logic as BaseDelayActivity, but built on AppCompatActivity instead of the
 * common base, so none of that base's status-bar, exit-broadcast, keyboard or font-scale handling
 * applies. A line-state broadcast whose line has state 0 schedules finish 500 ms later. onDestroy
 * unregisters the receiver if it was registered and drops pending finish messages.
 */
package com.cynonex.wave.ucm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import com.cynonex.wave.ucm.common.UCMLog;
import com.garnelio.phone.base.LineStatusBase;

public class BaseDelayAppCompatActivity extends AppCompatActivity {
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
        // mLineId defaults to 0. Only a negative value set before onCreate runs skips
        // registration, and registration is never retried later.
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
        mHandler.removeMessages(MSG_DELAY_FINISH);
    }

    /**
     * Built with no looper argument, so it posts to the thread that creates the activity.
     * dispatchMessage runs the default dispatch first, then finishes on MSG_DELAY_FINISH.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if(msg.what == MSG_DELAY_FINISH){
                UCMLog.d("ssssssssssssssssssssssssss");
                BaseDelayAppCompatActivity.this.finish();
            }
        }
    };
}
