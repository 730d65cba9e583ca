/*
 * Stand-in for the OPPO (HeyTap) push SDK's result callback, which no registry here serves:
 * HeytapPushManager reports registration and status results through it (code 0 is success).
 */
package com.heytap.msp.push.callback;

public interface ICallBackResultService {

    void onRegister(int responseCode, String registerId);

    void onUnRegister(int responseCode);

    void onSetPushTime(int responseCode, String pushTime);

    void onGetPushStatus(int responseCode, int status);

    void onGetNotificationStatus(int responseCode, int status);

    void onError(int errorCode, String message);
}
