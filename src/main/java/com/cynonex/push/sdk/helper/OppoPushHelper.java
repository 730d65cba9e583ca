/*
 * Registers with the Heytap push service and reports the register id, or an empty one after
 * repeated failures, to PushSDK. init only stores the keys, the debug flag and the context, and
 * clears the counter. startWork requests notification permission, initializes the service and then
 * calls enablePush. Each failed registration callback, whether through an empty id or through
 * onError, goes to enablePushRetry, which schedules enablePush again, so enablePush may run
 * several times against the same counter.
 */
package com.cynonex.push.sdk.helper;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.cynonex.push.sdk.PushSDK;
import com.cynonex.push.sdk.bean.PushData;
import com.cynonex.push.sdk.enums.PushPlatform;
import com.cynonex.push.sdk.tools.L;
import com.cynonex.push.sdk.tools.NetUtil;
import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;

public class OppoPushHelper {

    public static final String TAG = "OppoPushHelper";

    Context mContext;

    boolean mDebug;

    Handler mHandler;

    private static final int mMaxCount = 5;

    /**
     * Counts scheduled retries across callbacks. Only init sets it back to 0, so a success does
     * not clear it and a later failure continues from the current count.
     */
    private int mRetryCount = 0;

    String mAppKey;

    String mAppSecret;

    /**
     * 初始化
     *
     * @param context   Context
     * @param appKey    appKey
     * @param appSecret appSecret
     * @param debug     debug
     */
    public void init(Context context, String appKey, String appSecret, boolean debug) {
        mContext = context;
        mAppKey = appKey;
        mAppSecret = appSecret;
        mDebug = debug;
        mRetryCount = 0;

        L.d(TAG, "start oppo push initialize");
    }


    /**
     * The service is initialized before register is called in enablePush.
     */
    public void startWork() {
        HeytapPushManager.requestNotificationPermission();
        HeytapPushManager.init(mContext, mDebug);
        enablePush();
        L.d(TAG, " start work");
    }


    public void enablePush() {

        boolean isNetworkAvailable = NetUtil.isNetworkAvailable(mContext);
        if (!isNetworkAvailable) {
            L.w(TAG, "network not available !!! ");
            return;
        }
        HeytapPushManager.register(mContext, mAppKey, mAppSecret, new ICallBackResultService() {
            @Override
            public void onRegister(int responseCode, String registerId) {
                // An empty register id counts as a failure and goes to retry, whatever the code
                // responseCode says.
                if (TextUtils.isEmpty(registerId)) {
                    enablePushRetry();
                } else {
                    PushData data = new PushData(PushPlatform.OPPO, registerId);
                    data.setRetCode(responseCode);
                    PushSDK.newInstance().onResponse(data);
                }
            }

            // Only the registration and error callbacks are acted on; the other results are
            // ignored.
            @Override
            public void onUnRegister(int i) {

            }

            @Override
            public void onSetPushTime(int i, String s) {

            }

            @Override
            public void onGetPushStatus(int i, int i1) {

            }

            @Override
            public void onGetNotificationStatus(int i, int i1) {

            }

            @Override
            public void onError(int i, String s) {
                enablePushRetry();
            }
        });

        L.d(TAG, "start oppo push work");
    }

    public void enablePushRetry() {
        L.d(TAG, "enable oppo push service failed and retry");
        boolean isNetworkAvailable = NetUtil.isNetworkAvailable(mContext);
        if (!isNetworkAvailable) {
            L.w(TAG, "network not available !!! ");
            return;
        }
        // new Handler() binds to the Looper of the thread that calls enablePushRetry, so the
        // delayed enablePush runs on that thread.
        if (mHandler == null) {
            mHandler = new Handler();
        }
        // With a limit of 5, retries wait 5, 10, 15, 20 and 25 seconds. The next failure sends
        // empty OPPO data and then an exception, and since the counter stays at 5, any further
        // failure does the same at once.
        if (mRetryCount >= mMaxCount) {
            PushData data = new PushData(PushPlatform.OPPO, "");
            PushSDK.newInstance().onResponse(data);
            PushSDK.newInstance().onException(new Exception("oppo push init failed !!! "));
        } else {
            ++mRetryCount;
            mHandler.postDelayed(() -> {
                enablePush();
                L.d(TAG, "enable oppo push service failed and retry count: %d", mRetryCount);
            }, mRetryCount * 5 * 1000);
        }
    }

    public void pausePush() {
        HeytapPushManager.pausePush();
    }

    public void resumePush() {
        HeytapPushManager.resumePush();
    }

}
