package com.cynonex.wavesdk;

import android.content.Context;

import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wavesdk.listener.WaveEndMeetingListener;

/**
 * Meeting operation.
 */
public class WaveEndMeeting {

    /**
     * <b>End current meeting.<b/>
     *
     * @param context Application context.
     * @param cid Call ID for current meeting.
     * @param listener Operation result, {@link WaveEndMeetingListener#onEndMeeting(int, String)}'s first args means error code,
     *                 the definition of error code at the {@link WaveErrorCode}.
     */
    public void endMeeting(final Context context, String cid, final WaveEndMeetingListener listener) {
        // The leading 0 is passed unchanged to the request, and the empty string is the third
        // argument. The callback may run after this method returns, so context and listener are
        // captured as finals.
        HttpManager.instance(context).hangupRoom(0, cid, "", new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestSuccess(Object obj, int status_code) {
                // A null listener is allowed; the request is still sent and its result is dropped.
                if (listener == null) return;
                // Success gets an empty message; any other status code is mapped to a localized
                // message through ErrorCode.
                listener.onEndMeeting(status_code, status_code == WaveErrorCode.ERR_SUCCESS ? "" : ErrorCode.getError(context, status_code));
            }

            @Override
            public void onRequestError(String error) {
                if (listener == null) return;
                // A transport failure carries only a string, so code and message both come from
                // ErrorCode.errorBean rather than from the error text.
                ErrorCode.ErrorBean errorBean = ErrorCode.errorBean(context);
                listener.onEndMeeting(errorBean.errorCode, errorBean.res);
            }
        });
    }

}
