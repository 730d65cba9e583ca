/*
 * Initializes vivo push, turns it on and reports the resulting registration id to PushSDK, logging
 * through PushSDK.onLog at each step. startWork runs initialize and checkManifest before
 * enablePush, and a VivoPushException from either ends the attempt with empty VIVO data followed
 * by the exception. A non-zero state from turnOnPush goes to enablePushRetry, which schedules
 * enablePush again after a growing delay.
 */
package com.cynonex.push.sdk.helper;

import android.content.Context;
import android.os.Handler;

import com.cynonex.push.sdk.PushSDK;
import com.cynonex.push.sdk.bean.PushData;
import com.cynonex.push.sdk.enums.PushPlatform;
import com.cynonex.push.sdk.tools.NetUtil;
import com.vivo.push.PushClient;
import com.vivo.push.util.VivoPushException;

public class VPushHelper {

    public static final String TAG = "VPushHelper";

    Context mContext;

    Handler mHandler;

    private static final int mMaxCount = 5;

    /**
     * Cleared by init and by a successful turnOnPush, but not after giving up, so once it reaches
     * 5 each further failure reports at once.
     */
    private int mRetryCount = 0;

    /**
     * 初始化
     *
     * @param context Context
     */
    public void init(Context context) {
        mContext = context;
        mRetryCount = 0;
    }

    public void startWork() {
        try {
            PushSDK.newInstance().onLog("start vivo push initialize");
            PushClient.getInstance(mContext).initialize();
            PushClient.getInstance(mContext).checkManifest();

            enablePush();
        } catch (VivoPushException e) {
            PushSDK.newInstance().onLog("vivo push service initialize failed");
            PushData data = new PushData(PushPlatform.VIVO, "");
            PushSDK.newInstance().onResponse(data);
            PushSDK.newInstance().onException(e);
        }
    }


    public void enablePush() {
        PushSDK.newInstance().onLog("start enable vivo push service");
        boolean isNetworkAvailable = NetUtil.isNetworkAvailable(mContext);
        if (!isNetworkAvailable) {
            PushSDK.newInstance().onLog("network not available !!! ");
            return;
        }


        // State 0 counts as success, and only then is the registration id read from PushClient and
        // sent. Any other state is a failure and goes to retry.
        PushClient.getInstance(mContext).turnOnPush(state -> {
            PushSDK.newInstance().onLog("vivo push service state" + state);
            if (state == 0) {
                mRetryCount = 0;
                String regId = PushClient.getInstance(mContext).getRegId();
                PushData data = new PushData(PushPlatform.VIVO, regId);
                PushSDK.newInstance().onResponse(data);
                PushSDK.newInstance().onLog("vivo push init successful !!!");
            } else {
                PushSDK.newInstance().onLog("vivo push init failed !!!");
                enablePushRetry();
            }
        });

    }

    public void enablePushRetry() {
        PushSDK.newInstance().onLog("enable vivo push service failed and retry");
        boolean isNetworkAvailable = NetUtil.isNetworkAvailable(mContext);
        if (!isNetworkAvailable) {
            PushSDK.newInstance().onLog("network not available !!! ");
            return;
        }

        // new Handler() binds to the Looper of the calling thread, so the delayed enablePush runs
        // there.
        if (mHandler == null) {
            mHandler = new Handler();
        }

        // Five retries wait 5, 10, 15, 20 and 25 seconds (count times 5000 ms). The next failure
        // sends empty data, then an exception.
        if (mRetryCount >= mMaxCount) {
            PushData data = new PushData(PushPlatform.VIVO, "");
            PushSDK.newInstance().onResponse(data);
            PushSDK.newInstance().onException(new Exception("vivo push init failed !!! "));
        } else {
            ++mRetryCount;
            mHandler.postDelayed(() -> {
                enablePush();
                PushSDK.newInstance().onLog("enable vivo push service failed and retry count: " + mRetryCount);
            }, mRetryCount * 5 * 1000);
        }
    }

    /**
     * Turning push on or off here only logs the resulting state; it does not touch the retry
     * counter or report data.
     */
    public void resumePush(Context context) {
        PushClient.getInstance(context).turnOnPush(state ->
                PushSDK.newInstance().onLog("resumePush onStateChanged: " + state));
    }

    public void pausePush(Context context) {
        PushClient.getInstance(context).turnOffPush(state ->
                PushSDK.newInstance().onLog("pausePush onStateChanged: " + state));
    }

}
