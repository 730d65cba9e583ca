/*
 * Adapts an HTTP object-request result into a WaveCancelMeetingListener call. A transport error
 * reports the bean parsed from the fixed code 1004. A completed request passes its own error code
 * through ErrorCode.parseSDKError and ignores the response object. With a null listener, both
 * paths do nothing.
 */
package com.cynonex.wavesdk.listener;

import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.network.HttpManager;

public class WaveCancelMeetingCallback implements HttpManager.ObjectRequestResult {

    WaveCancelMeetingListener mListener;

    public WaveCancelMeetingCallback(WaveCancelMeetingListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onRequestError(String msg) {
        if (mListener != null) {
            ErrorCode.SDKErrorBean errorBean = ErrorCode.parseSDKError(1004);
            mListener.onCancelMeeting(errorBean.error, errorBean.message);
        }
    }

    @Override
    public void onRequestSuccess(Object response, int error) {
        if (mListener != null) {
            ErrorCode.SDKErrorBean errorBean = ErrorCode.parseSDKError(error);
            mListener.onCancelMeeting(errorBean.error, errorBean.message);
        }
    }
}
