/*
 * Handles OPPO push results. A registration result becomes a PushData reported through
 * PushSDK.onResponse, and an error becomes an exception whose message is JSON text of the code and
 * message. The unregister, push-time and status callbacks are only logged.
 */
package com.cynonex.push.sdk.impl;

import com.cynonex.push.sdk.PushSDK;
import com.cynonex.push.sdk.bean.PushData;
import com.cynonex.push.sdk.enums.PushPlatform;
import com.cynonex.push.sdk.tools.L;
import com.heytap.msp.push.callback.ICallBackResultService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Oppo push message callback interface class.
 */
public class OppoCallbackResultServiceImpl implements ICallBackResultService {

    public static final String TAG = "OppoCallbackResultServiceImpl";

    @Override
    public void onRegister(int responseCode, String registerId) {
        L.d(TAG, "onRegister responseCode: %d, registerId: %s", responseCode, registerId);
        // The response code is stored on the data and not checked here, so onResponse is called
        // for every registration result, whatever its code.
        PushData data = new PushData(PushPlatform.OPPO, registerId);
        data.setRetCode(responseCode);
        PushSDK.newInstance().onResponse(data);
    }

    @Override
    public void onUnRegister(int responseCode) {
        L.d(TAG, "onUnRegister responseCode: %d", responseCode);
    }

    @Override
    public void onSetPushTime(int responseCode, String registerId) {
        L.d(TAG, "onSetPushTime responseCode: %d, registerId: %s", responseCode, registerId);
    }

    @Override
    public void onGetPushStatus(int responseCode, int status) {
        L.d(TAG, "onGetPushStatus responseCode: %d, status: %d", responseCode, status);
    }

    @Override
    public void onGetNotificationStatus(int responseCode, int status) {
        L.d(TAG, "onGetNotificationStatus responseCode: %d, status: %d", responseCode, status);
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        L.d(TAG, "onError errorCode: %d, errorMsg: %s", errorCode, errorMsg);
        try {
            // The code and message are packed into JSON, e.g. errorCode 14 and errorMsg "x" give
            // the exception message {"errorCode":14,"errorMsg":"x"}.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("errorCode", errorCode);
            jsonObject.put("errorMsg", errorMsg);
            PushSDK.newInstance().onException(new Exception(jsonObject.toString()));
        } catch (JSONException e) {
            // If building the JSON fails, that JSONException is reported in place of the platform
            // error.
            PushSDK.newInstance().onException(e);
        }
    }

}
