/*
 * Callbacks a push receiver reports through: vendor registration ids or tokens, bind, register and
 * unregister results with platform and code, log text and exceptions.
 */
package com.cynonex.push.sdk;

public interface OnPushSDKMessageReceiverListener {
    void onMiPushRegisterId(int platform, String registerId);

    void onVPushRegisterId(String regId);

    void onBindPushService(String responseString, String exception);

    void onHmsMessagingToken(String token);

    void onFirebaseMessagingToken(String token);

    void onOppoPushRegisterId(int platform, String registerId);

    void printLog(CharSequence charSequence);

    void onException(Exception exception);

    void onRegisterResult(int platform, String result, int code);

    void onUnregisterResult(int platform, String result, int code);
}
