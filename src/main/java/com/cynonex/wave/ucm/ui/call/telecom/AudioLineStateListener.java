/*
 * Tracks phone line states and forwards each real change to TelecomMuteHelper and the audio
 * router. Once register has run, changes arrive two ways: hold callbacks from the phone listener
 * for a single line, and a line-state broadcast that rescans every line. Both paths meet in
 * onLineStateChanged, which compares against the per-line cache so repeated reports of the same
 * state are dropped.
 */
package com.cynonex.wave.ucm.ui.call.telecom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.cynonex.audioroute.AudioRouteManager;
import com.cynonex.wave.ucm.common.UCMLog;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;
import com.garnelio.phone.impl.PhoneListenerImpl;
import com.garnelio.phone.manager.PhoneListenerManager;
import com.garnelio.phone.manager.audioroute.LineObjLineInfoImpl;

import java.util.ArrayList;
import java.util.List;

public class AudioLineStateListener {

    public static final String TAG = "AudioLineStateListener";
    private static AudioLineStateListener sInstance;

    /**
     * 线路状态
     */
    private final int[] mLinesState = new int[LineStatusBase.MAX_LINE_COUNT];

    private AudioLineStateListener() {

    }

    /**
     * Creates the instance lazily on first call; creation is not synchronized.
     */
    public static AudioLineStateListener instance() {
        if (sInstance == null) {
            sInstance = new AudioLineStateListener();
        }
        return sInstance;
    }

    private final PhoneListenerImpl mICEListener = new PhoneListenerImpl() {
        @Override
        public void handleHold(int lineIndex, boolean isHold) {
            super.handleHold(lineIndex, isHold);
            LineObj lineObj = LineStatusBase.instance().getLineObj(lineIndex);
            if (lineObj == null) {
                return;
            }
            onLineStateChanged(lineObj);
        }
    };

    /**
     * Forwards only when the state differs from the cached one. The hold flag is true only for
     * STATUS_ONHOLD, so leaving hold is reported as false.
     */
    private void onLineStateChanged(LineObj lineObj) {
        int lineId = lineObj.getLineId();
        if (mLinesState[lineId] == lineObj.getState()) {
            return;
        }
        mLinesState[lineId] = lineObj.getState();
        UCMLog.i(TAG, "onLineStateChanged: " + lineObj.getState());
        boolean islocalHold = lineObj.getState() == LineStatusBase.STATUS_ONHOLD;
        TelecomMuteHelper.getInstance().onLineStateChanged(lineId);
        AudioRouteManager.instance().onLineHoldChanged(lineId, islocalHold);
    }

    public void markRingState() {
        // 标记其他电话铃声状态
        List<LineObj> lines = new ArrayList<>();
        boolean hasOtherCall = false;
        for (LineObj lineObj : LineStatusBase.instance().getAllLine()) {
            if (lineObj.mState == LineStatusBase.STATUS_IDLE || lineObj.mState == LineStatusBase.STATUS_ENDING) {
                continue;
            }
            if (lineObj.mState == LineStatusBase.STATUS_RINGING || lineObj.mState == LineStatusBase.STATUS_PREVIEW) {
                lines.add(lineObj);
                continue;
            }
            hasOtherCall = true;
        }
        if (!hasOtherCall) {
            return;
        }
        for (LineObj lineObj : lines) {
            AudioRouteManager.instance().markRingingState(new LineObjLineInfoImpl(lineObj));
        }
    }

    public void register(Context context) {
        PhoneListenerManager.instance().addPhoneListener(mICEListener);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cynonex.wave.sdk.action.line.state.change");
        // Registered as not exported, so only broadcasts from this app reach the receiver.
        ContextCompat.registerReceiver(context, mBroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    /**
     * 监听线路状态变化
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case "com.cynonex.wave.sdk.action.line.state.change":
                    UCMLog.i(TAG, "stateChange: ");
                    // Ringing marks are refreshed before the per-line pass. Each state is read
                    // before onLineStateChanged updates the cache, and lines now idle or ending
                    // release their reserved Telecom call id.
                    markRingState();
                    for (int i = 0; i < LineStatusBase.MAX_LINE_COUNT; i++) {
                        LineObj lineObj = LineStatusBase.instance().getLineObj(i);
                        int state = lineObj.getState();
                        onLineStateChanged(lineObj);
                        if (state == LineStatusBase.STATUS_IDLE ||
                                state == LineStatusBase.STATUS_ENDING) {
                            TelecomUtils.removeActiveCallId(i);
                        }
                    }
                    break;
            }
        }
    };
}
