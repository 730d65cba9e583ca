/*
 * Turns an internal ICallBack result into a WaveDialListener.onDial call, and remaps the error
 * code through ErrorCode when running as the Wave SDK.
 */
package com.cynonex.wave.ucm.listener;

import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wavesdk.listener.WaveDialListener;

public class DialImpl implements ICallBack {

    private WaveDialListener mListener;

    public DialImpl(WaveDialListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onMessage(int error, String msg) {
        // In SDK mode msg is ignored, and the message comes from the parsed bean instead.
        if (UCMConfig.instance().isWaveSDK()) {
            ErrorCode.SDKErrorBean sdkErrorBean = ErrorCode.parseSDKError(error);
            mListener.onDial(sdkErrorBean.error, sdkErrorBean.message);
        } else {
            mListener.onDial(error, msg);
        }
    }
}
