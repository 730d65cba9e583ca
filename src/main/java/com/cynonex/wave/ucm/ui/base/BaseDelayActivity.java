/*
 * Makes an activity close itself shortly after its call line becomes idle. It registers with
 * MessageBus in onCreate and unregisters in onDestroy. While registered, it receives the
 * "line_state_changed" action that SystemReceiver posts.
 */
package com.cynonex.wave.ucm.ui.base;

import android.os.Bundle;
import android.os.Handler;

import com.cynonex.bus.MessageBus;
import com.cynonex.bus.annotation.Subscribe;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.garnelio.phone.base.LineStatusBase;

public class BaseDelayActivity extends BaseActivity {
    public static final String TAG = "BaseDelayActivity";
    /**
     * Defaults to 0 until setLineId is called; a negative value turns off the auto-finish.
     */
    private int mLineId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MessageBus.getDefault().register(this);
    }

    public void setLineId(int lineId) {
        this.mLineId = lineId;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        MessageBus.getDefault().unregister(this);
    }

    @Subscribe(action = "line_state_changed")
    public void onReceiveLineStateChanged() {
        L.d(TAG, "onReceiveLineStateChanged lineId: %d", mLineId);
        if(mLineId < 0) {
            return;
        }
        // Only idle is checked, so any other state leaves the activity open until the next
        // line-state event.
        if(LineStatusBase.instance().getLineObj(mLineId).mState == LineStatusBase.STATUS_IDLE) {
            // finish runs 500 ms later rather than at once.
            new Handler().postDelayed(() -> {
                L.d(TAG, "onReceiveLineStateChanged: finish ");
                finish();
            }, 500);
        }
    }
}
