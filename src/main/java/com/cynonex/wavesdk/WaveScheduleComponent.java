/*
 * Carries one schedule request through a chain of asynchronous steps: it registers itself on a new
 * ScheduleMeetingModel and starts ScheduleManager initialisation. When time zones are read it
 * requests meeting rooms, and when that result is zero it schedules the meeting. Each outcome
 * reaches the stored listener, with non-zero codes mapped through ErrorCode.parseSDKError.
 */
package com.cynonex.wavesdk;

import android.content.Context;

import com.cynonex.wave.ucm.bean.json.AllConferenceExtensionEntity;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.schedule.model.IScheduleMeetingCallback;
import com.cynonex.wave.ucm.ui.schedule.model.IScheduleMeetingRoomCallback;
import com.cynonex.wave.ucm.ui.schedule.model.ScheduleManager;
import com.cynonex.wave.ucm.ui.schedule.model.ScheduleMeetingModel;
import com.cynonex.wavesdk.listener.WaveScheduleMeetingListener;

public class WaveScheduleComponent implements ScheduleManager.OnReadTimezoneCallback, IScheduleMeetingRoomCallback, IScheduleMeetingCallback {
    public static final String TAG = "WaveScheduleComponent";
    ScheduleMeetingModel mModel;

    WaveScheduleMeetingListener mWaveScheduleMeetingListener;

    public void schedule(Context mContext, WaveScheduleMeetingListener listener) {
        mWaveScheduleMeetingListener = listener;
        mModel = new ScheduleMeetingModel(mContext);
        // mModel is built and wired before init runs, because onReadTimezones calls it.
        mModel.setScheduleMeetingRoomCallback(this);
        mModel.setScheduleMeetingCallback(this);
        ScheduleManager.newInstance().init(mContext, this);
    }


    @Override
    public void onReadTimezones() {
        L.d(TAG, "read parse local timezone successful ");
        mModel.getMeetingRooms(false);

    }

    @Override
    public void onResult(int error, AllConferenceExtensionEntity allConferenceExtensionEntity) {
        L.d(TAG, "get ucm timezone result: %d", error);
        // Zero moves on to mModel.scheduleMeeting(true). Any other code ends the chain and is
        // reported only if a listener is set.
        if (error == 0) {
            mModel.scheduleMeeting(true);
        } else if (mWaveScheduleMeetingListener != null) {
            ErrorCode.SDKErrorBean errorBean = ErrorCode.parseSDKError(error);
            mWaveScheduleMeetingListener.onScheduleMeeting(errorBean.error, errorBean.message);
        }
    }

    @Override
    public void onResult(int error, String result) {
        if (mWaveScheduleMeetingListener != null) {
            if (error == 0) {
                // On success, the result string is passed on with code 0.
                mWaveScheduleMeetingListener.onScheduleMeeting(error, result);
            } else {
                ErrorCode.SDKErrorBean errorBean = ErrorCode.parseSDKError(error);
                mWaveScheduleMeetingListener.onScheduleMeeting(errorBean.error, errorBean.message);
            }
        }

    }

    @Override
    public void onError(String errorMsg) {
        if (mWaveScheduleMeetingListener != null) {
            // Failures that arrive only as a message are reported with the fixed code 1002.
            mWaveScheduleMeetingListener.onScheduleMeeting(1002, errorMsg);
        }
    }
}
