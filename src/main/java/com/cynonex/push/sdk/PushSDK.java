/*
 * Drives device push registration for several vendor push services plus Firebase, as a
 * process-wide singleton. Each start method stores that vendor's keys in mMetaData and starts the
 * matching helper. register, unregister and refresh validate a PushRequest, build a signed JSON
 * body and send it through mVolleyEngine, and onResult passes each reply to the caller's callback.
 * Failed replies feed a retry loop that posts WHAT_RETRY to mHandler, and handleMessage also
 * receives the result of a background reachability probe that decides whether Firebase is bound.
 * The last registered request and callback, kept in mRequest and mCallback, are reused by the
 * retry path and by the connectivity receiver.
 */
package com.cynonex.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushManager;
import com.cynonex.push.sdk.bean.PushConfig;
import com.cynonex.push.sdk.bean.PushData;
import com.cynonex.push.sdk.bean.PushRequest;
import com.cynonex.push.sdk.bean.Result;
import com.cynonex.push.sdk.bean.RetryStrategy;
import com.cynonex.push.sdk.callback.OnResultCallback;
import com.cynonex.push.sdk.enums.PushPlatform;
import com.cynonex.push.sdk.helper.FCMPushHelper;
import com.cynonex.push.sdk.impl.LoggerInterfaceImpl;
import com.cynonex.push.sdk.request.OnResponseCallback;
import com.cynonex.push.sdk.tools.L;
import com.cynonex.push.sdk.tools.NetUtil;
import com.xiaomi.mipush.sdk.Logger;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 推送入口类
 */
public class PushSDK extends BaseSDK implements Handler.Callback {

    /**
     * Message codes read by handleMessage: the two connect codes carry the outcome of the Firebase
     * probe, and WHAT_RETRY triggers a register with the stored request.
     */
    public static final int WHAT_CONNECT_SUCCESS = 1;
    public static final int WHAT_CONNECT_FAILED = -1;
    public static final int WHAT_RETRY = 2;

    private static final String TAG = "PushSDK";
    /**
     * volatile so that the double-checked locking in newInstance never hands another thread a
     * partly constructed instance.
     */
    private static volatile PushSDK sInstance;

    /**
     * Guards init so the receiver and executor are created once per instance, even if init is
     * called again.
     */
    private boolean isReceiverRegistered = false;

    /**
     * Last request whose register call got as far as sending; doRetry, tryRegister and the
     * receiver reuse it, and resetRetry and destroyCallback clear it.
     */
    PushRequest mRequest;

    OnResultCallback mCallback;

    /**
     * 是否自动重试
     */
    boolean isAutoRetry;
    /**
     * 重试策略
     */
    RetryStrategy mStrategy;
    /**
     * 是否暂停推送
     */
    boolean isPausePush = false;
    /**
     * 网络第一次变化
     */
    boolean isNetworkFirstChange = true;
    /**
     * 是否检测推送服务
     */
    boolean isPushServiceCheck = false;
    /**
     * 调试模式
     */
    boolean isDebugMode = false;

    /**
     * 重试次数
     */
    int mRetryNumber = 0;

    private PushSDK() {
        // Handler(this) binds to the looper of the thread that first calls newInstance, so
        // handleMessage and every retry run on that thread, which must have a looper.
        mHandler = new Handler(this);
    }

    public static PushSDK newInstance() {
        if (sInstance == null) {
            synchronized (PushSDK.class) {
                if (sInstance == null) {
                    sInstance = new PushSDK();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void init(Context activity, PushConfig config) {
        super.init(activity, config);

        if (!isReceiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Only the first init call registers the receiver, on the application context, and
            // makes the executor. This method has no matching unregister.
            activity.getApplicationContext().registerReceiver(mReceiver, filter);

            // executorService is assigned only here, so checkFirebaseMessagingService, reached
            // from startFirebaseWork and from the receiver, needs init to have run first.
            executorService = Executors.newSingleThreadExecutor();
            isReceiverRegistered = true;
        }

    }

    /**
     * 设置是否自动重试
     */
    public void setAutoRetry(boolean autoRetry) {
        isAutoRetry = autoRetry;
    }

    /**
     * 设置重试策略
     */
    public void setRetryStrategy(RetryStrategy strategy) {
        mStrategy = strategy;
    }

    public boolean isDebugMode() {
        return isDebugMode;
    }

    public void setDebugMode(boolean debugMode) {
        isDebugMode = debugMode;
    }

    /**
     * 开始推送服务
     */
    public void startWork() {
        L.d(TAG, "start work");
        checkPushService(true);
        bindPushService();
    }

    /**
     * 开始firebase推送
     */
    public void startFirebaseWork() {
        L.d(TAG, "start firebase work");
        checkPushService(true);
        checkFirebaseMessagingService();
    }

    /**
     * 开始华为推送服务
     */
    public void startHmsWork(String appId) {
        L.d(TAG, "start hms work");
        mMetaData.huawei.appId = appId;
        // Vendor start methods store their keys in mMetaData first, then set the service check
        // flag to false and start the helper.
        checkPushService(false);
        getHMSPushHelper().startWork();
    }

    public void startOppoWork(String key, String secret, boolean debug) {
        mMetaData.oppo.appKey = key;
        mMetaData.oppo.appSecret = secret;
        mMetaData.oppo.debug = debug;

        checkPushService(false);
        getOppoPushHelper().startWork();
        L.d(TAG, "start oppo push work");
    }

    /**
     * 米推推送启动
     */
    public void startMiPushWork(String appId, String appKey, boolean debug) {
        mMetaData.mi.appId = appId;
        mMetaData.mi.appKey = appKey;
        mMetaData.mi.debug = debug;

        checkPushService(false);
        getMIPushHelper().startWork();

        // The vendor logger is installed only when debug is true; false leaves any logger set
        // earlier in place.
        if (debug){
            Logger.setLogger(mContext, new LoggerInterfaceImpl());
        }

        L.d(TAG, "start mi push work");
    }

    public void startVPushWork() {
        checkPushService(false);
        L.d(TAG, "start vivo push work");
        getVPushHelper().startWork();
    }

    /**
     * 设置是否检测推送服务
     *
     * @param check 是否检测推送服务
     */
    private void checkPushService(boolean check) {
        isPushServiceCheck = check;
        L.d(TAG, "checkPushService: %b", isPushServiceCheck);
    }

    public boolean isPushServiceCheck() {
        return isPushServiceCheck;
    }

    /**
     * 网络变化广播接收器，用来暂停或恢复推送
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // CONNECTIVITY_ACTION is sticky, so the first delivery comes right at registration and
            // only clears isNetworkFirstChange. Later deliveries, with the network up and a
            // request stored, re-apply the last pause or resume choice to that request's platform;
            // a resume also re-runs the Firebase probe.
            boolean isAvailable = NetUtil.isNetworkAvailable(context);
            L.d(TAG, "receive network changed is first change: %s, is available: %b, pausePush: %b",
                    isNetworkFirstChange, isAvailable, isPausePush);
            if (isAvailable && !isNetworkFirstChange && mRequest != null) {
                int platform = mRequest.getPlatform();
                if (isPausePush) {
                    pausePush(context, platform);
                } else {
                    resumePush(context, platform);
                    checkFirebaseMessagingService();
                }
            }
            isNetworkFirstChange = false;
        }
    };

    private void checkFirebaseMessagingService() {
        // The Thread object is submitted to the single-thread executor as a plain Runnable, so no
        // extra thread starts and probes queue one after another.
        executorService.submit(new Thread(()->{
            // Message.obtain(mHandler) sets the target, so sendToTarget in finally delivers
            // exactly one result to handleMessage, whether the request returned or threw.
            Message message = Message.obtain(mHandler);

            HttpURLConnection con = null;
            try {
                L.d(TAG, "start check FirebaseMessaging Service");
                URL url = new URL("https://www.google.com/");
                con = (HttpURLConnection) url.openConnection();
                con.setConnectTimeout(3000);
                con.setReadTimeout(3000);
                con.setRequestMethod("GET");
                int code = con.getResponseCode();
                L.d(TAG, "response code: " + code);

                // Any HTTP response counts as WHAT_CONNECT_SUCCESS; obj only records whether the
                // code was 200, and handleMessage does not read obj.
                message.obj = (code == 200);

                message.what = WHAT_CONNECT_SUCCESS;
            } catch (Exception e) {
                L.e(TAG, "checkFirebaseMessagingService: %s", e);
                // A timeout after 3000 ms, a DNS failure or any other exception ends up here.
                message.what = WHAT_CONNECT_FAILED;
                message.obj = false;
            } finally {
                if (con != null) {
                    con.disconnect();
                }
                message.sendToTarget();
            }
        }));
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Unreachable probe: the listener gets an FCM PushData with an empty token, and no binding
        // is attempted.
        if (msg.what == WHAT_CONNECT_FAILED) {
            L.d(TAG, "handleMessage");
            onResponse(new PushData(PushPlatform.FCM, ""));
        } else if (msg.what == WHAT_CONNECT_SUCCESS) {
            bindFirebaseMessagingService();
        } else if (msg.what == WHAT_RETRY) {
            doRetry();
        }
        return true;
    }

    private void bindFirebaseMessagingService() {
        L.d(TAG, "start bind firebase messaging service and get token");
        // A new FCMPushHelper is created on every successful probe, and no reference to it is kept
        // here.
        FCMPushHelper helper = new FCMPushHelper();
        helper.init(mContext.getApplicationContext());
    }

    private void bindPushService() {
        try {
            L.d(TAG, "start baidu push service");
            // checkApikey and checkPushProxy can throw; the exception goes to onException and the
            // Baidu helper is not started.
            checkApikey();
            checkPushProxy();

            getBaiduPushHelper().startWork();
        } catch (Exception e) {
            onException(e);
        }
    }

    public void retryStrategy() {
        L.d(TAG, "retryStrategy is auto retry : " + isAutoRetry);
        L.d(TAG, "retry strategy is not null : " + (mStrategy != null));
        // Both auto retry and a strategy are needed; otherwise nothing is posted and the counter
        // stays unchanged.
        if (isAutoRetry && mStrategy != null) {
            // Example with retryCount 3: after three posted retries mRetryNumber is 3, so the next
            // failure resets instead, dropping the stored request and callback.
            if (mRetryNumber >= mStrategy.retryCount) {
                L.d(TAG, "retry register count is reached max value");
                resetRetry();
                return;
            }

            // Strategy 0 posts at once. Strategy 1 waits retryTime ms for the first retry and ten
            // times that for each later one, so retryTime 2000 gives 2000, 20000, 20000. Any other
            // value posts nothing but still counts toward retryCount.
            if (mStrategy.strategy == 0) {
                mHandler.sendEmptyMessage(WHAT_RETRY);
            } else if (mStrategy.strategy == 1) {
                long delayTime = mRetryNumber == 0 ? mStrategy.retryTime : 10L * mStrategy.retryTime;
                mHandler.sendEmptyMessageDelayed(WHAT_RETRY, delayTime);
            }

            mRetryNumber++;
            L.d(TAG, "retry register count: " + mRetryNumber);
        }
    }

    private void doRetry() {
        L.d(TAG, "do real retry register");
        // The resend carries a fresh device timestamp; a failing reply to it comes back through
        // onResult and so into retryStrategy again.
        if (mRequest != null) {
            register(mRequest, mCallback);
        }
    }

    public void resetRetry() {
        L.d(TAG, "cancel retry");
        mRequest = null;
        mCallback = null;
        mRetryNumber = 0;
        if (mHandler != null) {
            // Removing the queued WHAT_RETRY stops a delayed retry from firing after the reset.
            mHandler.removeMessages(WHAT_RETRY);
        }
    }

    public void tryRegister(long timestamp) {
        L.d(TAG, "registerTry");
        if (mRequest != null) {
            // Same as doRetry, but signed with a timestamp supplied by the server.
            register(mRequest, timestamp, mCallback);
        }
    }

    public void resumePush(Context context, int platform) {
        L.d(TAG, "resumePush platform: %d", platform);
        // isPausePush records the choice for the connectivity receiver before the dispatch by
        // platform code: 1 Baidu, 4 HMS, 5 Mi, 6 Oppo, 7 the VPush helper. Any other code only
        // changes the flag.
        isPausePush = false;
        if (1 == platform) {
            getBaiduPushHelper().resumePush(context.getApplicationContext());
        } else if (5 == platform) {
            getMIPushHelper().resumePush(context.getApplicationContext());
        } else if (6 == platform) {
            getOppoPushHelper().resumePush();
        } else if (7 == platform) {
            getVPushHelper().resumePush(context.getApplicationContext());
        } else if (4 == platform) {
            getHMSPushHelper().resumePush(context.getApplicationContext());
        }
    }

    /**
     * 暂停推送
     */
    public void pausePush(Context context, int platform) {
        L.d(TAG, "pausePush platform: %d", platform);
        isPausePush = true;
        // Only Baidu also gets PushManager.stopWork before the helper's own pause.
        if (1 == platform) {
            /** 停止百度推送服务 */
            PushManager.stopWork(context.getApplicationContext());
            /** 停止接收推送消息 */
            getBaiduPushHelper().pausePush(context.getApplicationContext());
        } else if (5 == platform) {
            getMIPushHelper().pausePush(context.getApplicationContext());
        } else if (6 == platform) {
            getOppoPushHelper().pausePush();
        } else if (7 == platform) {
            getVPushHelper().pausePush(context.getApplicationContext());
        } else if (4 == platform) {
            getHMSPushHelper().pausePush(context.getApplicationContext());
        }
    }

    public void register(PushRequest request, OnResultCallback callback) {
        // These overloads sign with the device clock in milliseconds.
        register(request, System.currentTimeMillis(), callback);
    }

    public void unregister(PushRequest request, OnResultCallback callback) {
        unregister(request, System.currentTimeMillis(), callback);
    }

    public void refresh(PushRequest request, OnResultCallback callback) {
        refresh(request, System.currentTimeMillis(), callback);
    }

    public void register(PushRequest request, long ts, OnResultCallback callback) {
        try {
            // Any check may throw; onException then receives it, nothing is sent, and mRequest
            // keeps its previous value.
            checkRequiredParameter(request);
            checkRequiredParameterAlias(request.getAlias());
            checkFireMessagingParameter(request.getToken(), request.getPlatform());
            checkPushChannelParameter(request.getUserId(), request.getChannelId(), request.getPlatform());

            HashMap<String, Object> optional = new HashMap<>();
            // The same map is both signed and sent as the body in execute.
            optional.put("isSupportTransparent", messageType(request.getPlatform()));
            optional.put("clientSign", clientSign(request));
            optional.put("clientUniqueId", getDeviceId(request.getDeviceId()));
            optional.put("terminalType", 0);
            optional.put("alias", request.getAlias());
            optional.put("type", request.getPlatform());
            optional.put("region", request.getRegion());
            optional.put("lang", request.getLang());
            //多终端版本标识，-1时不传
            if (request.getPushMethod() != -1) {
                optional.put("isMultiTerminalVersion", request.getPushMethod());
            }
            //设备数量限制，大于0时才传
            if (request.getDevicesLimit() > 0) {
                optional.put("deviceNumLimit", request.getDevicesLimit());
            }
            //子项目标识
            if (!TextUtils.isEmpty(request.getMac())){
                optional.put("subProjectSign", request.getMac());
            }

            String action = "register";
            execute(action, ts, request, new JSONObject(optional), callback);
            // Stored only after execute returns, so retries and the receiver act on the latest
            // request that passed validation.
            this.mRequest = request;
            this.mCallback = callback;
        } catch (Exception e) {
            onException(e);
        }
    }

    public void unregister(PushRequest request, long ts, OnResultCallback callback) {
        try {
            checkRequiredParameter(request);
            checkRequiredParameterAlias(request.getAlias());
            HashMap<String, Object> optional = new HashMap<>();
            // Logout and refresh send only the device id, the alias and the optional sub-project
            // sign, and neither stores its request for retries.
            optional.put("clientUniqueId", getDeviceId(request.getDeviceId()));
            optional.put("alias", request.getAlias());
            if (!TextUtils.isEmpty(request.getMac())){
                optional.put("subProjectSign", request.getMac());
            }

            String action = "logout";
            execute(action, ts, request, new JSONObject(optional), callback);
        } catch (Exception e) {
            onException(e);
        }
    }

    public void refresh(PushRequest request, long ts, OnResultCallback callback) {
        try {
            checkRequiredParameter(request);
            checkRequiredParameterAlias(request.getAlias());
            HashMap<String, Object> optional = new HashMap<>();
            optional.put("clientUniqueId", getDeviceId(request.getDeviceId()));
            optional.put("alias", request.getAlias());
            if (!TextUtils.isEmpty(request.getMac())){
                optional.put("subProjectSign", request.getMac());
            }

            String action = "refresh";
            execute(action, ts, request, new JSONObject(optional), callback);
        } catch (Exception e) {
            onException(e);
        }
    }

    private void execute(final String action, long ts, final PushRequest request, JSONObject optional, final OnResultCallback callback) {
        // The signature covers ts and the body, so a resend with a server timestamp goes back
        // through execute to be signed again.
        String signature = signature(ts, optional);
        String url = generalUrl(mConfig.server, action, signature, ts);
        mVolleyEngine.execute(url, optional, new OnResponseCallback<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                super.onResponse(result);
                if ( isDebugMode){
                    L.d(TAG, "onResponse: %s", result.toString());
                }
                // The reply reaches onResult together with the action and request captured by this
                // call.
                PushSDK.this.onResult(action, request, result, callback);
            }
        });
    }

    private void onResult(String action, PushRequest request, JSONObject result, OnResultCallback callback) {
        // Without a callback the reply is dropped entirely, including retry and timestamp
        // handling.
        if (callback != null) {
            // A missing retCode reads as 0 and counts as success.
            int retcode = result.optInt("retCode");
            Result pushResult = new Result();
            pushResult.setRetCode(retcode);
            pushResult.setPlatform(request.getPlatform());
            pushResult.setResult(result);
            pushResult.setAction(action);
            // The caller sees every reply, failures included, before any resend is scheduled.
            callback.onResult(pushResult);
            if (retcode != 0) {
                // 82004 leads to a resend with the server's clock instead of the retry strategy;
                // every other non-zero code goes to retryStrategy, whatever the action was.
                if (retcode == 82004) {
                    handleTimestampInvalid(action, request, result, callback);
                } else {
                    retryStrategy();
                }
            }
        }
    }

    private void handleTimestampInvalid(String action, PushRequest request, JSONObject result, OnResultCallback callback) {
        JSONObject data = result.optJSONObject("data");
        // A missing data object or a currentTimestamp of 0 or below means no resend; the callback
        // has already been told.
        if (data != null) {
            long currentTimestamp = data.optLong("currentTimestamp", 0);
            if (currentTimestamp > 0) {
                if ("register".equals(action)) {
                    // register resends the stored mRequest, not the request passed in; if mRequest
                    // has been cleared, nothing is sent.
                    tryRegister(currentTimestamp);
                } else if ("logout".equals(action)) {
                    unregister(request, currentTimestamp, callback);
                } else if ("refresh".equals(action)) {
                    refresh(request, currentTimestamp, callback);
                }
            }
        }
    }

    public void onResponse(PushData data) {
        // Shared by the Firebase failure path and the listener that receives push data.
        if (mPushSDKListener != null) {
            mPushSDKListener.onPush(data);
        }
    }

    public void destroyCallback() {
        // Unlike resetRetry, this keeps mRetryNumber and any queued WHAT_RETRY; a queued retry
        // then finds mRequest null and does nothing.
        mRequest = null;
        mCallback = null;
    }
}
