/*
 * Holds the shared state and checks behind the push SDK: configuration, listeners, a request
 * engine and one lazily made helper per vendor push service. init must run first, since
 * checkRequire rejects missing settings and the stored config and context are read by the signing,
 * helper and check methods. Requests are signed by signature, which mixes project code, secret,
 * timestamp and the JSON body, and their URL is built by generalUrl from the same kind of values.
 * The check methods throw plain exceptions for missing request data, and onLog and onException
 * forward to optional listeners.
 */
package com.cynonex.push.sdk;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushManager;
import com.cynonex.push.helper.HMSPushHelper;
import com.cynonex.push.sdk.bean.MessageConfig;
import com.cynonex.push.sdk.bean.MetaData;
import com.cynonex.push.sdk.bean.PushConfig;
import com.cynonex.push.sdk.bean.PushProxy;
import com.cynonex.push.sdk.bean.PushRequest;
import com.cynonex.push.sdk.callback.OnExceptionListener;
import com.cynonex.push.sdk.callback.OnLoggingInterface;
import com.cynonex.push.sdk.callback.OnPushSDKListener;
import com.cynonex.push.sdk.enums.PushPlatform;
import com.cynonex.push.sdk.helper.BaiduPushHelper;
import com.cynonex.push.sdk.helper.MIPushHelper;
import com.cynonex.push.sdk.helper.OppoPushHelper;
import com.cynonex.push.sdk.helper.VPushHelper;
import com.cynonex.push.sdk.request.VolleyEngine;
import com.cynonex.push.sdk.tools.DeviceUtil;
import com.cynonex.push.sdk.tools.RomUtil;
import com.heytap.msp.push.HeytapPushManager;
import com.huawei.hms.utils.HMSPackageManager;
import com.huawei.hms.utils.PackageManagerHelper;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class BaseSDK {
    Context mContext;
    Handler mHandler;
    PushConfig mConfig;
    /**
     * Starts empty; the helper getters read vendor app ids and keys from it, so it must be filled
     * before a helper is first requested.
     */
    MetaData mMetaData = new MetaData();
    MIPushHelper mMIPushHelper;
    OppoPushHelper mOppoPushHelper;
    HMSPushHelper mHMSPushHelper;
    VPushHelper mVPushHelper;
    BaiduPushHelper mBaiduPushHelper;
    VolleyEngine mVolleyEngine;
    OnPushSDKListener mPushSDKListener;
    OnLoggingInterface mLoggingInterface;
    OnExceptionListener mExceptionListener;
    ExecutorService executorService;

    /**
     * Validation runs before any field is set, so a rejected config leaves the object unchanged;
     * the application context is kept rather than the caller's.
     */
    public void init(Context context, PushConfig config) {

        checkRequire(context, config);
        mConfig = config;
        mContext = context.getApplicationContext();
        mVolleyEngine = new VolleyEngine(context.getApplicationContext());
    }

    /**
     * Each missing value raises IllegalArgumentException naming it, and TextUtils.isEmpty rejects
     * both null and empty strings.
     */
    private void checkRequire(Context context, PushConfig config) {
        if (context == null) {
            throw new IllegalArgumentException("Context is null");
        }

        if (config == null) {
            throw new IllegalArgumentException("PushConfig is null");
        }

        if (TextUtils.isEmpty(config.projectCode)) {
            throw new IllegalArgumentException("projectCode is null");
        }

        if (TextUtils.isEmpty(config.projectSecret)) {
            throw new IllegalArgumentException("projectSecret is null");
        }

        if (TextUtils.isEmpty(config.server)) {
            throw new IllegalArgumentException("server is null");
        }
    }

    public void setLoggingInterface(OnLoggingInterface loggingInterface) {
        mLoggingInterface = loggingInterface;
    }

    public void setExceptionListener(OnExceptionListener exceptionListener) {
        mExceptionListener = exceptionListener;
    }

    public void setPushSDKListener(OnPushSDKListener PushSDKListener) {
        mPushSDKListener = PushSDKListener;
    }

    /**
     * Builds server, then url, then the query, e.g. server S and path /p give
     * S/p?projectCode=C&signature=X&timestamp=T; the result is also sent to the logging listener.
     */
    protected String generalUrl(String server, String url, String signature, long timestamp) {
        StringBuilder builder = new StringBuilder(server);
        builder.append(url)
                .append("?projectCode=")
                .append(projectCode())
                .append("&signature=")
                .append(signature)
                .append("&timestamp=")
                .append(timestamp);
        String generalUrl = builder.toString();
        onLog(generalUrl);
        return generalUrl;
    }

    /**
     * Two-stage SHA-256: hash the JSON body to hex, then hash
     * "&projectCode=C&projectSecret=S&timestamp=T&<bodyhex>&" and return its hex.
     */
    protected String signature(long timestamp, JSONObject jsonObject) {

        try {
            String body = jsonObject.toString();
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            byte[] bodyBytes = body.getBytes(StandardCharsets.UTF_8);
            messageDigest.update(bodyBytes);
            // digest() also resets the MessageDigest, so the same instance hashes the second stage
            // from a clean state.
            bodyBytes = messageDigest.digest();
            String bodySign = byte2Hex(bodyBytes);
            StringBuilder signS = new StringBuilder();

            signS.append("&projectCode=").append(mConfig.projectCode)
                    .append("&projectSecret=").append(mConfig.projectSecret)
                    .append("&timestamp=").append(timestamp);

            // A SHA-256 digest is 32 bytes, so bodySign is 64 hex characters here and this branch
            // always appends it.
            if (!TextUtils.isEmpty(bodySign)) {
                signS.append("&").append(bodySign);
            }
            signS.append("&");

            messageDigest.update(signS.toString().getBytes(StandardCharsets.UTF_8));
            byte[] messageDigestBytes = messageDigest.digest();
            return byte2Hex(messageDigestBytes);
        } catch (NoSuchAlgorithmException ex) {
            onException(ex);
            return "";
        }
    }

    /**
     * Lower-case hex, two characters per byte: masking with 0xFF turns byte -1 into 255, giving
     * "ff", and a one-digit result such as "a" for 10 gets a leading zero, giving "0a".
     */
    private String byte2Hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        String tempStr;
        for (byte aByte : bytes) {
            tempStr = Integer.toHexString(aByte & 0xFF);
            if (tempStr.length() == 1) {
                builder.append("0");
            }
            builder.append(tempStr);
        }
        return builder.toString();
    }

    private String projectCode() {
        return mConfig.projectCode;
    }

    /**
     * The caller's id wins when given; a null or empty id falls back to the one DeviceUtil derives
     * for this device.
     */
    protected String getDeviceId(String deviceId) {
        return TextUtils.isEmpty(deviceId) ? DeviceUtil.getDeviceId(mContext) : deviceId;
    }

    // platforms: 0 FCM, 1 Baidu, 4 Huawei, 5 Xiaomi, 6 Oppo, 7 Vivo
    protected int messageType(int type) {
        // Without a messageConfig every platform gets type 0; a platform not listed falls to the
        // other-type value.
        MessageConfig config = mConfig.messageConfig;
        if (config == null) {
            return 0;
        }
        if (type == PushPlatform.FCM) {
            return config.getFcmMessageType();
        } else if (type == PushPlatform.BAIDU) {
            return config.getBaiduMessageType();
        } else if (type == PushPlatform.HMS) {
            return config.getHuaweiMessageType();
        } else if (type == PushPlatform.XIAOMI) {
            return config.getXiaomiMessageType();
        } else if (type == PushPlatform.VIVO) {
            return config.getVivoMessageType();
        } else if (type == PushPlatform.OPPO) {
            return config.getOppoMessageType();
        } else {
            return config.getOtherMessageType();
        }
    }

    /**
     * Returns a JSON string identifying the registration: Baidu uses UserId and ChannelId keys,
     * the other listed platforms a single token key, and an unlisted platform gives {}.
     */
    protected String clientSign(PushRequest pushRequest) {
        Map<String, Object> map = new HashMap<>();
        int platform = pushRequest.getPlatform();
        String token = pushRequest.getToken();
        String userId = pushRequest.getUserId();
        String channelId = pushRequest.getChannelId();
        if (platform == PushPlatform.BAIDU) {
            map.put("UserId", userId);
            map.put("ChannelId", channelId);
        } else if (platform == PushPlatform.FCM) {
            map.put("token", token);
        } else if (platform == PushPlatform.HMS) {
            map.put("token", token);
        } else if (platform == PushPlatform.XIAOMI) {
            map.put("token", token);
        } else if (platform == PushPlatform.OPPO) {
            map.put("token", token);
        } else if (platform == PushPlatform.VIVO) {
            map.put("token", token);
        }
        JSONObject jsonObject = new JSONObject(map);
        return jsonObject.toString();
    }


    protected void checkPushProxy() throws Exception {
        // All four Baidu vendor proxies are switched off first, so a proxy dropped from the config
        // is disabled again; with no pushProxy they all stay off.
        PushManager.enableHuaweiProxy(mContext, false);
        PushManager.enableXiaomiProxy(mContext, false, "", "");
        PushManager.enableOppoProxy(mContext, false, "", "");
        PushManager.enableVivoProxy(mContext, false);

        PushProxy pushProxy = mConfig.pushProxy;
        if (pushProxy == null) {
            return;
        }

        if (pushProxy.isEnableHwProxy) {
            PushManager.enableHuaweiProxy(mContext, true);
        }

        if (pushProxy.isEnableVIVOProxy) {
            PushManager.enableVivoProxy(mContext, true);
        }

        // Huawei and Vivo are enabled before these key checks, so a missing Oppo or Xiaomi key
        // throws after those two are already on.
        if (pushProxy.isEnableOPPOProxy) {
            PushProxy.OppoKey oppoKey = pushProxy.oppoKey;
            if (oppoKey == null || TextUtils.isEmpty(oppoKey.oppoAppKey)
                    || TextUtils.isEmpty(oppoKey.oppoAppSecret)) {
                throw new Exception("push service enable oppo proxy missing required parameter ");
            }
            PushManager.enableOppoProxy(mContext,
                    true, oppoKey.oppoAppKey, oppoKey.oppoAppSecret);
        }

        if (pushProxy.isEnableXmProxy) {

            PushProxy.XmKey xmKey = pushProxy.xmKey;
            if (xmKey == null || TextUtils.isEmpty(xmKey.xmAppId)
                    || TextUtils.isEmpty(xmKey.xmAppKey)) {
                throw new Exception("push service enable xm proxy missing required parameter ");
            }

            PushManager.enableXiaomiProxy(mContext,
                    true, xmKey.xmAppId, xmKey.xmAppKey);
        }

    }

    /**
     * Only type 1, Baidu, needs both userId and channelId; other types pass without checks here.
     */
    protected void checkPushChannelParameter(String userId, String channelId, int type) throws Exception {
        if (1 == type) {
            if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(channelId)) {
                throw new Exception("request missing required parameter userId or channelId");
            }
        }
    }

    /**
     * Throws only when the token is empty and the type is FCM, Huawei, Xiaomi, Oppo or Vivo,
     * naming that platform's token; Baidu and other types pass.
     */
    protected void checkFireMessagingParameter(String token, int type) throws Exception {
        if (TextUtils.isEmpty(token)) {
            if (type == 0) {
                throw new Exception("request missing required parameter firebase messaging token");
            } else if (type == 5) {
                throw new Exception("request missing required parameter mi push regId");
            } else if (type == 6) {
                throw new Exception("request missing required parameter OPush regId");
            } else if (type == 7) {
                throw new Exception("request missing required parameter VPush regId");
            } else if (type == 4) {
                throw new Exception("request missing required parameter hms token");
            }
        }
    }

    protected void checkRequiredParameterAlias(String alias) throws Exception {
        if (TextUtils.isEmpty(alias)) {
            throw new Exception("request missing required parameter alias");
        }
    }

    protected void checkRequiredParameter(PushRequest pushRequest) throws Exception {
        if (pushRequest == null) {
            throw new Exception("request is null");
        }
    }

    /**
     * Rejects a null or empty pushApiKey, the key getBaiduPushHelper hands to the Baidu helper.
     */
    protected void checkApikey() throws Exception {
        if (TextUtils.isEmpty(mConfig.pushApiKey)) {
            throw new Exception("pushApiKey is null");
        }
    }

    /**
     * Each vendor helper is built and initialized once, on first request, from mMetaData (or the
     * config for Baidu); later changes to those values do not reach an existing helper.
     */
    protected MIPushHelper getMIPushHelper() {
        if (mMIPushHelper == null) {
            mMIPushHelper = new MIPushHelper();
            mMIPushHelper.init(mContext, mMetaData.mi.appId, mMetaData.mi.appKey);
        }
        return mMIPushHelper;
    }

    protected OppoPushHelper getOppoPushHelper() {
        if (mOppoPushHelper == null) {
            mOppoPushHelper = new OppoPushHelper();
            mOppoPushHelper.init(mContext, mMetaData.oppo.appKey, mMetaData.oppo.appSecret,
                    mMetaData.oppo.debug);
        }
        return mOppoPushHelper;
    }

    protected HMSPushHelper getHMSPushHelper() {
        if (mHMSPushHelper == null) {
            mHMSPushHelper = new HMSPushHelper();
            mHMSPushHelper.init(mContext, mMetaData.huawei.appId);
        }
        return mHMSPushHelper;
    }

    protected VPushHelper getVPushHelper() {
        if (mVPushHelper == null) {
            mVPushHelper = new VPushHelper();
            mVPushHelper.init(mContext.getApplicationContext());
        }
        return mVPushHelper;
    }

    protected BaiduPushHelper getBaiduPushHelper() {
        if (mBaiduPushHelper == null) {
            mBaiduPushHelper = new BaiduPushHelper();
            mBaiduPushHelper.init(mContext.getApplicationContext(), mConfig.pushApiKey);
        }
        return mBaiduPushHelper;
    }

    /**
     * Logging and exception reporting are optional: with no listener set both calls do nothing.
     */
    public void onLog(String info) {
        if (null != mLoggingInterface) {
            mLoggingInterface.log(info);
        }
    }

    public void onException(Exception e) {
        if (null != mExceptionListener) {
            mExceptionListener.onException(e);
        }
    }

    /**
     * Both retries create their helper first if needed, so they share the same lazily made
     * instance as the getters.
     */
    public void baiduPushRetry() {
        getBaiduPushHelper().enablePushRetry();
    }

    public void MIPushRetry(JSONObject info) {
        getMIPushHelper().enablePushRetry(info);
    }

    /**
     * Static checks that need no init; HMS counts as available only when its package state is
     * ENABLED.
     */
    public static boolean isHMSEnabled(Context context) {
        PackageManagerHelper.PackageStates hmsPackageStates = HMSPackageManager.getInstance(context).getHMSPackageStates();
        return PackageManagerHelper.PackageStates.ENABLED == hmsPackageStates;
    }

    public static boolean isOppoEnabled(Context context) {
        // Heytap support is asked only on an OPPO ROM as RomUtil reports it; elsewhere the answer
        // is false.
        if (RomUtil.isOPPO()) {
            return HeytapPushManager.isSupportPush(context);
        }
        return false;
    }


    public static boolean isMiPushEnabled(Context context) {
        return MiPushClient.shouldUseMIUIPush(context);
    }

    public static boolean isVPushEnabled(Context context) {
        return PushClient.getInstance(context).isSupport();
    }

}
