package com.cynonex.wave.ucm.listener;

import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wavesdk.listener.WaveLoginListener;

/**
 * Adapts ICallBack to the login listener, translating codes only in SDK mode.
 */
public class LoginImpl implements ICallBack {

    private WaveLoginListener mListener;

    public LoginImpl(WaveLoginListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onMessage(int error, String msg) {
        if (UCMConfig.instance().isWaveSDK()) {
            // The mapped message replaces the incoming msg.
            ErrorCode.SDKErrorBean sdkErrorBean = ErrorCode.parseSDKError(error);
            mListener.onLogin(sdkErrorBean.error, sdkErrorBean.message);
        } else {
            mListener.onLogin(error, msg);
        }
    }
}
