/*
 * Fetches the Huawei push token on a background thread and passes it to PushSDK as HMS push data.
 * init must be called first, since startWork and the retry path read the stored context and app
 * id. An empty token or an ApiException leads to enablePushRetry, which re-runs startWork from the
 * main looper with a growing delay and, once five retries are used, reports an empty token and the
 * exception instead. pausePush and resumePush switch HMS push off and on and only log the outcome.
 */
package com.cynonex.push.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cynonex.push.sdk.PushSDK;
import com.cynonex.push.sdk.bean.PushData;
import com.cynonex.push.sdk.enums.PushPlatform;
import com.cynonex.push.sdk.tools.L;
import com.cynonex.push.sdk.tools.NetUtil;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessaging;

public class HMSPushHelper {
    public static final String TAG = "HMSPushHelper";
    Context mContext;
    private String mAppId;
    private int mRetryCount = 0;
    private static final int mMaxCount = 5;
    Handler mHandler;

    /**
     * Static and public: when set, one empty token is taken as expected and only clears the flag
     * instead of starting a retry.
     */
    public static boolean mCheckOnNewToken = false;

    public HMSPushHelper() {

    }

    public void init(Context context, String appId) {
        mContext = context;
        mAppId = appId;
    }

    /**
     * Returns without scheduling anything when offline; the token request runs on its own named
     * thread because getToken blocks.
     */
    public void startWork() {

        boolean netAvailable = NetUtil.isNetworkAvailable(mContext);
        if (!netAvailable) {
            L.w(TAG, "network not available !!! ");
            return;
        }

        Thread thread = new Thread(() -> {
            try {
                String token = HmsInstanceId.getInstance(mContext)
                        .getToken(mAppId, "HCM");
                L.d(TAG, "get hms messaging token: %s", token);
                if(TextUtils.isEmpty(token)){
                    if(mCheckOnNewToken){
                        L.d(TAG, "get hms at onNewToken");
                        mCheckOnNewToken = false;
                    }else{
                        Exception exception = new Exception("hms push init failed");
                        enablePushRetry(exception);
                    }
                }else{
                    // 4: Huawei platform
                    PushData messageData = new PushData(PushPlatform.HMS, token);
                    PushSDK.newInstance().onResponse(messageData);
                }
            } catch (ApiException e) {
                enablePushRetry(e);
            }
        });
        thread.setName("Hms get token");
        thread.start();
    }

    public void enablePushRetry(Exception e) {
        L.d(TAG, "enable hms push service failed and retry");
        boolean netAvailable = NetUtil.isNetworkAvailable(mContext);
        if (!netAvailable) {
            L.w(TAG, "network not available !!! ");
            return;
        }

        // Made once on the first retry; it posts to the main looper, so each retried startWork
        // call begins on the main thread.
        if (mHandler == null) {
            Looper.prepare();
            mHandler = new Handler(Looper.getMainLooper());
        }

        // The delay grows with the count: the first retry waits 5000 ms and the fifth 25000 ms;
        // after five retries the next failure reports an empty HMS token and the exception to
        // PushSDK.
        if(mRetryCount >= mMaxCount){
            PushData messageData = new PushData(PushPlatform.HMS, "");
            PushSDK.newInstance().onResponse(messageData);
            PushSDK.newInstance().onException(e);
        }else{
            mRetryCount++;
            mHandler.postDelayed(() -> {
                startWork();
                L.d(TAG, "enable hms push service failed and retry count: %d", mRetryCount);
            }, mRetryCount * 5 * 1000L);
        }
    }

    /**
     * The completion listener only logs the task result, or an empty value when the task is null.
     */
    public void pausePush(Context context) {
        HmsMessaging.getInstance(context).turnOffPush().addOnCompleteListener(task ->
                L.d(TAG, "pausePush onComplete: "
                        + ((task == null)
                        ? "" : task.isSuccessful())));
    }

    /**
     * Mirrors pausePush but turns push back on, through the application context.
     */
    public void resumePush(Context context) {
        HmsMessaging.getInstance(context.getApplicationContext()).turnOnPush()
                .addOnCompleteListener(task ->
                        L.d(TAG, "resumePush onComplete: "
                                + ((task == null)
                                ? "" : task.isSuccessful())));
    }
}
