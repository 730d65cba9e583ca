/*
 * Starts a meeting right away. When the create request succeeds, the response text becomes the
 * number to dial. The call info is stored in the shared UCMConfig instance, then
 * SDKDialUtils.directDial places the call using the camera choice from WaveMeetingNowParams. The
 * listener receives the dial result or the request's error.
 */
package com.cynonex.wavesdk.listener;

import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wavesdk.bean.WaveMeetingNowParams;
import com.garnelio.common.SDKDialUtils;

public class WaveMeetingNowCallback implements HttpManager.ObjectRequestResult{

    WaveMeetingNowListener mListener;
    WaveMeetingNowParams mNowParams;

    public WaveMeetingNowCallback(WaveMeetingNowListener listener, WaveMeetingNowParams nowParams) {
        this.mListener = listener;
        this.mNowParams = nowParams;
    }

    @Override
    public void onRequestError(String msg) {
        if (mListener != null) {
            ErrorCode.SDKErrorBean errorBean = ErrorCode.parseSDKError(1004);
            mListener.onMeetingNow(errorBean.error, errorBean.message);
        }
    }

    @Override
    public void onRequestSuccess(Object response, int error) {
        // A success with a null response dials nothing and never calls the listener.
        if (error == 0) {
            // success
            if (response != null) {
                // The subject and camera flag are read from the fields, not the getters, so a null
                // subject is passed on as null.
                ErrorCode.SDKErrorBean errorBean = joinMeeting(response.toString(), mNowParams.subject, mNowParams.isOpenCamera);
                // A null bean from directDial counts as code 0; otherwise its error is parsed
                // again to get the matching message.
                errorBean = ErrorCode.parseSDKError(errorBean == null ? 0 : errorBean.error);
                onMessage(errorBean.error, errorBean.message);
            }
        } else {
            ErrorCode.SDKErrorBean errorBean = ErrorCode.parseSDKError(error);
            onMessage(errorBean.error, errorBean.message);
        }
    }

    private void onMessage(int error, String message) {
        if (mListener != null) {
            mListener.onMeetingNow(error, message);
        }
    }

    private ErrorCode.SDKErrorBean joinMeeting(String callNumber, String subject, boolean openCamera) {
        UCMConfig.CallInfo callInfo = new UCMConfig.CallInfo(subject, 1, callNumber, true, false);
        // Stores the call info, carrying the subject and dialed number, in the UCMConfig singleton
        // before directDial runs.
        UCMConfig.instance().setCallInfo(callInfo);
        return SDKDialUtils.directDial(false, UCMConfig.instance().getAppContext(), callNumber, 0, openCamera, true);
    }
}
