/*
 * Turns an internal ICallBack result into WaveJoinMeetingListener.onJoinMeeting, and remaps the
 * error code through ErrorCode when running as the Wave SDK.
 */
package com.cynonex.wave.ucm.listener;

import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wavesdk.listener.WaveJoinMeetingListener;

public class JoinMeetingImpl implements ICallBack {

    private WaveJoinMeetingListener mListener;

    public JoinMeetingImpl(WaveJoinMeetingListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onMessage(int error, String msg) {
        // In SDK mode the original msg is ignored, and the parsed bean supplies both values passed
        // on.
        if (UCMConfig.instance().isWaveSDK()) {
            ErrorCode.SDKErrorBean sdkErrorBean = ErrorCode.parseSDKError(error);
            mListener.onJoinMeeting(sdkErrorBean.error, sdkErrorBean.message);
        } else {
            mListener.onJoinMeeting(error, msg);
        }
    }
}
