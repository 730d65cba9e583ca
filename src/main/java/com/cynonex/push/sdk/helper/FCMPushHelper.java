/*
 * Fetches the Firebase Messaging token and hands it to PushSDK as FCM push data, retrying failed
 * fetches after a growing delay. init stores the context and immediately calls enablePush. A
 * failed task calls enablePushRetry, which schedules enablePush again, so the two methods loop
 * until a token arrives, the network is gone or the retry limit is reached.
 */
package com.cynonex.push.sdk.helper;

import android.content.Context;
import android.os.Handler;

import com.google.firebase.messaging.FirebaseMessaging;
import com.cynonex.push.sdk.PushSDK;
import com.cynonex.push.sdk.bean.PushData;
import com.cynonex.push.sdk.enums.PushPlatform;
import com.cynonex.push.sdk.tools.L;
import com.cynonex.push.sdk.tools.NetUtil;

/**
 * FCM推送工具类.
 *
 */
public class FCMPushHelper {

    public static final String TAG = "FCMPushHelper";
    private static final int mMaxCount = 3;

    Context mContext;

    Handler mHandler;

    private int mRetryCount = 0;


    public void init(Context context) {
        mContext = context;
        enablePush();
    }

    public void enablePush() {
        boolean isNetworkAvailable = NetUtil.isNetworkAvailable(mContext);
        if (!isNetworkAvailable) {
            L.w(TAG, "network not available !!! ");
            return;
        }
        // The listener runs once the token task ends. On success the token becomes the
        // registration id; otherwise the task's exception is passed on for the retry decision.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            L.d(TAG, "firebase messaging get token task: %b", task.isSuccessful());
            if (task.isSuccessful()) {
                L.d(TAG, "firebase messaging get token complete success");
                PushData data = new PushData(PushPlatform.FCM, task.getResult());
                PushSDK.newInstance().onResponse(data);
            } else {
                L.d(TAG, "firebase messaging get token complete failed");
                enablePushRetry(task.getException());
            }
        });
    }

    public void enablePushRetry(Exception e) {
        L.d(TAG, "enable FCM push service failed and retry");
        boolean isNetworkAvailable = NetUtil.isNetworkAvailable(mContext);
        if (!isNetworkAvailable) {
            L.w(TAG, "network not available !!! ");
            return;
        }
        // new Handler() binds to the Looper of the calling thread, so delayed retries run on that
        // thread.
        if (mHandler == null) {
            mHandler = new Handler();
        }
        // mRetryCount is not set back to 0 in this class, so after three retries (5, 10 and 15
        // seconds) every later failure reports the exception and then empty data at once.
        if (mRetryCount >= mMaxCount) {
            PushSDK.newInstance().onException(e);
            PushData data = new PushData(PushPlatform.FCM, "");
            PushSDK.newInstance().onResponse(data);
        } else {
            ++mRetryCount;
            mHandler.postDelayed(() -> {
                enablePush();
                L.d(TAG, "enable FCM push service failed and retry count: %d", mRetryCount);
            }, mRetryCount * 5 * 1000);
        }
    }

}
