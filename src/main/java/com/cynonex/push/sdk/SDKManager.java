/*
 * Chooses and starts a push channel for the app, then registers or unregisters the device with the
 * backend. bindService keeps a weak reference to the Context and probes Google's home page on a
 * worker thread. The probe result goes to a main-thread Handler, which fetches a Firebase token
 * when the page is reachable and otherwise starts Baidu push; a failed or empty Firebase token
 * also falls back to Baidu. register and logout build a parameter map, sign it with a timestamp
 * and pass it to VolleyEngine. The token is kept in a private SharedPreferences file.
 */
package com.cynonex.push.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.BasicPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushSettings;
import com.google.firebase.messaging.FirebaseMessaging;
import com.cynonex.push.sdk.request.VolleyEngine;
import com.cynonex.push.sdk.util.DeviceUtil;
import com.cynonex.push.sdk.util.SignUtil;
import com.huawei.hms.push.HmsMessaging;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SDKManager {

    private static final String TAG = "[PUSH]";

    /**
     * sdk 保存信息sp 名称
     */
    public static final String SP_NAME = "SDK_SP";

    /**
     * sdk 保存 token
     */
    public static final String SP_TOKEN_KEY = "SDK_TOKEN";

    /**
     * Held weakly so the manager does not keep the Context alive. getContext returns null before
     * bindService runs or after the Context is collected.
     */
    private WeakReference<Context> mReference;

    /**
     * Double-checked locking; volatile makes the fully built instance visible to other threads.
     */
    private static volatile SDKManager instance;
    private SDKManager(){}

    public static SDKManager newInstance(){
        if (instance == null){
            synchronized (SDKManager.class){
                if (instance == null){
                   instance = new SDKManager();
                }
            }
        }
        return instance;
    }

    /**
     * Static, and set only after startWork has been requested. Together with non-empty channel and
     * user ids, it blocks a second start.
     */
    private static boolean isInitPush;

    private final Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj is the Boolean that isConnectGoogle sets in its finally block.
            boolean isConnectGoogle = (boolean) msg.obj;
            Log.d(TAG, "isConnectGoogle: " + isConnectGoogle);
            if(isConnectGoogle){
                bindGooglePushService();
            } else {
                bindBaiDuPushService(getContext());
            }
        }
    };

    /**
     * 推送平台申请的 项目小米 app id / app key
     */
    private static final  String XIAOMI_APP_ID = "YOUR_XIAOMI_APP_ID";
    private static final String XIAOMI_APP_KEY = "YOUR_XIAOMI_APP_KEY";

    /**
     * 推送平台申请的 项目OPPO app key
     */
    private static final String OPPO_APP_KEY = "YOUR_OPPO_APP_KEY";
    private static final String OPPO_APP_SECRET = "YOUR_OPPO_APP_SECRET";

    public void bindService(Context context){
        mReference = new WeakReference<>(context);
        // Channel selection is asynchronous, so this returns before any push service is bound.
        isConnectGoogle();
    }

    private static String mToken;

    /**
     * bind google push service
     */
    private void bindGooglePushService() {
        Log.d(TAG, "bindGooglePushService ");
        // The complete listener runs for both success and failure, so the Baidu fallback below
        // also covers a failed task. The failure listener only logs.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener((task) -> {
                    Log.d(TAG, "getToken : " + task.isSuccessful());
                    if (task.isSuccessful()) {
                        String token = task.getResult();
                        if(!TextUtils.isEmpty(token)){
                            mToken = token;
                            // The final 0 is the type value that register treats as token-based.
                            SDK.newInstance().onToken(mToken, "", "", 0);
                        } else {
                            bindBaiDuPushService(getContext());
                        }
                    } else {
                        bindBaiDuPushService(getContext());
                    }
                })
                .addOnFailureListener(e -> Log.e(TAG, "getToken onFailure: ",e));
    }

    public void bindBaiDuPushService(Context context) {

        String channelId = SDK.newInstance().getChannelId();
        String userId = SDK.newInstance().getUserId();

        SDKConfig config = SDK.newInstance().getSDKConfig();

        // Skips only when startWork already ran and both ids are known. If either id is still
        // empty, startWork is called again.
        if (isInitPush && !TextUtils.isEmpty(channelId) && !TextUtils.isEmpty(userId)) {
            Log.w(TAG, "bindBaiDuPushService is already start");
            return;
        }

        if(context == null){
            Log.e(TAG, "bindBaiDuPushService context is not null ");
            return;
        }

        if (config == null) {
            Log.e(TAG, "bindBaiDuPushService sdkConfig is not null ");
            return;
        }

        if(config.isEnableHwProxy()){
            boolean isProxy = true;
            Log.d(TAG, "bindBaiDuPushService hmsMessaging auto init enabled ");
            HmsMessaging.getInstance(context).setAutoInitEnabled(true);
            PushManager.enableHuaweiProxy(context, isProxy);
        }

        if(config.isEnableXmProxy()){
            boolean isProxy = true;
            PushManager.enableXiaomiProxy(context, isProxy, XIAOMI_APP_ID, XIAOMI_APP_KEY);
        }
        if(config.isEnableVIVOProxy()){
            boolean isProxy = true;
            PushManager.enableVivoProxy(context, isProxy);
        }
        if(config.isEnableOPPOProxy()){
            PushManager.enableOppoProxy(context, true, OPPO_APP_KEY, OPPO_APP_SECRET);
        }

        Log.d(TAG, "bindBaiDuPushService start work ");
        PushSettings.enableDebugMode(config.isDebugMode());
        PushManager.startWork(context, 0, config.getPushApiKey());

        // The guard at the top of this method reads this flag together with the ids from SDK.
        isInitPush = true;
    }

    public void setDefaultBuilder(Context context, BasicPushNotificationBuilder builder){
        PushManager.setDefaultNotificationBuilder(context,builder);
    }

    public void isConnectGoogle() {
        new Thread(() -> {
            // Obtained before the try, so the finally block can always send a result whatever the
            // probe does.
            Message message = handler.obtainMessage(0);
            boolean closed = false;
            HttpURLConnection connection = null;
            try {
                Log.d(TAG, "start check current network connected ");
                connection = (HttpURLConnection) new URL("https://www.google.com/").openConnection();
                // Connect and read are each capped at 3000 ms, so an unreachable network falls
                // back after at most about six seconds.
                connection.setConnectTimeout(3000);
                connection.setReadTimeout(3000);
                connection.setRequestMethod("GET");
                int code = connection.getResponseCode();
                Log.d(TAG, "response code: " + code);
                // Only HTTP 200 counts as reachable. A redirect or any other code leads to Baidu,
                // as an exception does.
                closed = code == 200;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "isConnectGoogle: ",e );
                closed = false;
            } finally {
                if (connection != null){
                    connection.disconnect();
                }
                message.obj = closed;
                message.sendToTarget();
            }
        }).start();
    }

    private static final String FORMAT = "[alias: %s, ucmMac: %s, token: %s, userId: %s, channelId: %s, platform: %d]";

    /**
     * alias must be non-empty for every type. Type 0 needs a token, and type 1 needs both
     * channelId and userId. Other types skip both checks and send UserId and ChannelId in
     * clientSign.
     */
    public void register(String token, String userId, String channelId,String alias,String subProjectSign,int type) {
        JSONObject jsonObject = new JSONObject();

        SDKConfig sdkConfig = SDK.newInstance().getSDKConfig();
        Context context = getContext();

        Log.d(TAG, "register " + String.format(FORMAT,alias,subProjectSign,token,userId,channelId, type));
        if(context == null){
            Log.e(TAG, "register context is not null");
            return;
        }

        if(sdkConfig == null){
            Log.d(TAG, "register config is not null ");
            return;
        }

        if(TextUtils.isEmpty(alias) ){
            Log.w(TAG, "register alias and ucm is not empty !!! ");
            return;
        }

        if(type == 0 && TextUtils.isEmpty(token)){
            Log.w(TAG, "register token is not empty !!! ");
            return;
        }

        if(type == 1 && (TextUtils.isEmpty(channelId) || TextUtils.isEmpty(userId))){
            Log.w(TAG, "register channelId and userId is not empty !!! ");
            return;
        }
        try {
            if(type == 0){
                jsonObject.put("token",token);
            } else {
                jsonObject.put("UserId", userId);
                jsonObject.put("ChannelId", channelId);
            }
            // Millisecond timestamp. The same string is signed and passed to VolleyEngine, so the
            // two must stay in step.
            String timestamp = String.valueOf(System.currentTimeMillis());

            Map<String, Object> params = new HashMap<>();
            params.put("alias", alias); // 推送的账户信息
            params.put("clientUniqueId", DeviceUtil.getDeviceId(context));
            params.put("type", type);
            params.put("clientSign", jsonObject.toString());
            params.put("terminalType", sdkConfig.getTerminalType());
            // Omitted when the limit is 0 or negative.
            if(sdkConfig.getDevicesNumLimit() > 0){
                params.put("deviceNumLimit", sdkConfig.getDevicesNumLimit()); // token 限制多少个设备数
            }
            if(!TextUtils.isEmpty(subProjectSign)){
                params.put("subProjectSign", subProjectSign);
            }

            // The signature covers the JSON form of the whole params map, so any parameter added
            // after this line would not be signed.
            String sign = SignUtil.sign(timestamp, new JSONObject(params).toString());
            VolleyEngine.newInstance(context).register(sign, timestamp, params, type);
        } catch (Exception e) {
            // A JSONException from put, or any signing or request error, is only printed; the
            // caller is not told.
            e.printStackTrace();
        }
    }

    private Context getContext(){
        if(mReference != null){
            return mReference.get();
        }
        return null;
    }

    /**
     * Unlike register, this checks neither alias nor type and sends no clientSign; it signs the
     * request the same way.
     */
    public void logout(String alias,String subProjectSign,int type ){
        Context context = getContext();
        if(context == null){
            Log.e(TAG, "logout context is not null");
            return;
        }
        try {
            String timestamp = String.valueOf(System.currentTimeMillis());
            Map<String, Object> params = new HashMap<>();
            params.put("alias", alias); // 推送的账户信息
            params.put("clientUniqueId", DeviceUtil.getDeviceId(context));
            params.put("type", type);
            if(!TextUtils.isEmpty(subProjectSign)){
                params.put("subProjectSign", subProjectSign);
            }
            String sign = SignUtil.sign(timestamp, new JSONObject(params).toString());
            VolleyEngine.newInstance(context).pushLogout(sign, timestamp, params, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateToken(String token){
        Context context = getContext();
        if(context != null){
            // apply writes asynchronously. Without a Context, the token is not stored.
            context.getSharedPreferences(SP_NAME,Context.MODE_PRIVATE).edit().putString(SP_TOKEN_KEY,token).apply();
        }
    }

    public String getSDKToken(){
        Context context = getContext();
        if(context != null){
            SharedPreferences sp = context.getSharedPreferences(SP_NAME,Context.MODE_PRIVATE);
            // Returns "" when nothing is stored or no Context is available.
            return sp.getString(SP_TOKEN_KEY,"");
        } else {
            return "";
        }
    }

    public void clearCache() {
        Context context = getContext();
        if(context != null){
            // Clears the whole SDK_SP file, including the stored token.
            context.getSharedPreferences(SP_NAME,Context.MODE_PRIVATE).edit().clear().apply();
        }
    }

}
