/*
 * Turns the end of the logout HTTP request into a WaveLogoutListener call. Both the error path and
 * the success path parse code 0 and ignore their message, response and error arguments. The
 * listener therefore receives the same code and message however the request ended.
 */
package com.cynonex.wavesdk.listener;

import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.network.HttpManager;

import org.json.JSONObject;

public class WaveLogoutCallback implements HttpManager.IRequestResult {

    WaveLogoutListener mListener;

    public WaveLogoutCallback(WaveLogoutListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void onRequestError(String msg) {
        ErrorCode.SDKErrorBean errorBean = ErrorCode.parseSDKError(0);
        onResult(errorBean.error,errorBean.message);
    }

    @Override
    public void onRequestSuccess(JSONObject response, int error) {
        ErrorCode.SDKErrorBean errorBean = ErrorCode.parseSDKError(0);
        onResult(errorBean.error,errorBean.message);
    }

    public void onResult(int error, String message) {
        if (mListener != null) {
            mListener.onLogout(error, message);
        }
    }
}
