/*
 * Registers with Xiaomi push using a stored app id and key, and re-attempts registration after
 * failures with a growing delay on the main looper. init must come first and clears the retry
 * counter. enablePushRetry receives a JSON object describing the failure, and its errorCode is
 * reported once five retries are used up. resumePush and pausePush act on the application context
 * of the one passed in.
 */
package com.cynonex.push.sdk.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cynonex.push.sdk.PushSDK;
import com.cynonex.push.sdk.bean.PushData;
import com.cynonex.push.sdk.enums.PushPlatform;
import com.cynonex.push.sdk.tools.L;
import com.cynonex.push.sdk.tools.NetUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.json.JSONObject;

/**
 * 小米PUSH工具类.
 *
 */
public class MIPushHelper {

    public static final String TAG = "MIPushHelper";

    private Context mContext;

    private String mAppKey;

    private String mAppId;

    private Handler mHandler;

    private static final int mMaxCount = 5;

    private int mRetryCount = 0;

    public void init(Context context, String appId, String appKey) {
        mContext = context;
        mAppId = appId;
        mAppKey = appKey;
        mRetryCount = 0;
    }

    public void startWork() {
        boolean isNetworkAvailable = NetUtil.isNetworkAvailable(mContext);
        if (!isNetworkAvailable) {
            L.w(TAG, "network not available !!! ");
            return;
        }
        MiPushClient.registerPush(mContext, mAppId, mAppKey);
    }

    /**
     * The object is read only when giving up, so the last reported failure decides the code sent
     * to PushSDK.
     */
    public void enablePushRetry(JSONObject object) {
        L.d(TAG, "enable xiaomi push service failed and retry");
        boolean isNetworkAvailable = NetUtil.isNetworkAvailable(mContext);
        if (!isNetworkAvailable) {
            L.w(TAG, "network not available !!! ");
            return;
        }
        if (mHandler == null) {
            Looper.prepare();
            mHandler = new Handler(Looper.getMainLooper());
        }
        if (mRetryCount >= mMaxCount) {
            // A missing errorCode gives 0, and the long is narrowed to int for setRetCode; for
            // example, an object without that key yields retCode 0.
            long errorCode = object.optLong("errorCode", 0L);
            PushData data = new PushData(PushPlatform.XIAOMI, "");
            data.setRetCode((int) errorCode);
            PushSDK.newInstance().onResponse(data);
            PushSDK.newInstance().onException(new Exception("mi push register failed: " + object));
            mRetryCount = 0;
        } else {
            mRetryCount++;
            // Delays grow as count times 5000 ms, so five retries wait 5, 10, 15, 20 and 25
            // seconds before each new registerPush.
            mHandler.postDelayed(() -> {
                L.d(TAG, "enable xiaomi push service failed and retry count: %d", mRetryCount);
                startWork();
            }, mRetryCount * 5 * 1000);
        }
    }

    public void resumePush(Context context) {
        MiPushClient.resumePush(context.getApplicationContext(), null);
    }

    public void pausePush(Context context) {
        MiPushClient.pausePush(context.getApplicationContext(), null);
    }

}
