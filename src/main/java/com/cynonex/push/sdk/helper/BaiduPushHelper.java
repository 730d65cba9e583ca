/*
 * Starts Baidu push registration with a stored API key and, when asked, re-attempts it on the main
 * looper with a growing delay. init must run before startWork or enablePushRetry, because both
 * read the context it stores. The retry counter is shared between attempts and is cleared by init
 * or on giving up. When enablePushRetry is called for the fourth time, the failure is reported to
 * PushSDK as empty data followed by an exception.
 */
package com.cynonex.push.sdk.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.android.pushservice.PushManager;
import com.cynonex.push.sdk.PushSDK;
import com.cynonex.push.sdk.bean.PushData;
import com.cynonex.push.sdk.enums.PushPlatform;
import com.cynonex.push.sdk.tools.L;
import com.cynonex.push.sdk.tools.NetUtil;

/**
 * 百度PUSH工具类.
 *
 */
public class BaiduPushHelper {

    public final String TAG = "BaiduPushHelper";

    private Context mContext;

    private String mPushApiKey;

    private Handler mHandler;

    private final int mMaxCount = 3;

    /**
     * Retries scheduled so far. With a limit of 3, the delays are 5, 10 and 15 seconds, since each
     * delay is the incremented count times 5000 ms.
     */
    private int mRetryCount = 0;

    public void init(Context context, String pushApiKey) {
        mContext = context;
        mPushApiKey = pushApiKey;
        mRetryCount = 0;
    }

    public void startWork() {
        boolean isNetworkAvailable = NetUtil.isNetworkAvailable(mContext);
        if (!isNetworkAvailable) {
            L.w(TAG, "network not available !!! ");
            return;
        }
        PushManager.startWork(mContext, 0, mPushApiKey);
    }

    public void enablePushRetry() {
        L.d(TAG, "enable baidu push service failed and retry");
        boolean isNetworkAvailable = NetUtil.isNetworkAvailable(mContext);
        // Without a network nothing is scheduled and the counter is left unchanged, so the retry
        // chain stops here.
        if (!isNetworkAvailable) {
            L.w(TAG, "network not available !!! ");
            return;
        }
        if (mHandler == null) {
            Looper.prepare();
            mHandler = new Handler(Looper.getMainLooper());
        }
        // Giving up resets the counter to 0, so a later failure starts a fresh series of three
        // retries.
        if (mRetryCount >= mMaxCount) {
            PushData data = new PushData(PushPlatform.BAIDU, "", "");
            PushSDK.newInstance().onResponse(data);
            PushSDK.newInstance().onException(new Exception("baidu push init failed !!! "));
            mRetryCount = 0;
        } else {
            mRetryCount++;
            mHandler.postDelayed(() -> {
                startWork();
                L.d(TAG, "enable baidu push service failed and retry count: %d", mRetryCount);
            }, mRetryCount * 5 * 1000);
        }
    }

    public void pausePush(Context context) {
        PushManager.stopWork(context);
    }

    public void resumePush(Context context) {
        PushManager.resumeWork(context);
    }

}
