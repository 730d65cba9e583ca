/*
 * Turns an internal ICallBack result into WaveJoinMeetingByLinkListener.onJoinMeetingByLink, and
 * remaps the error code through ErrorCode when running as the Wave SDK.
 */
package com.cynonex.wave.ucm.listener;

import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wavesdk.listener.WaveJoinMeetingByLinkListener;

public class JoinMeetingByLinkImpl implements ICallBack {

    private WaveJoinMeetingByLinkListener mListener;

    public JoinMeetingByLinkImpl(WaveJoinMeetingByLinkListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onMessage(int error, String msg) {
        // In SDK mode msg is dropped, and both the code and the message come from the SDKErrorBean
        // returned by parseSDKError.
        if (UCMConfig.instance().isWaveSDK()) {
            ErrorCode.SDKErrorBean sdkErrorBean = ErrorCode.parseSDKError(error);
            mListener.onJoinMeetingByLink(sdkErrorBean.error, sdkErrorBean.message);
        } else {
            mListener.onJoinMeetingByLink(error, msg);
        }
    }
}
