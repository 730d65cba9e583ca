/*
 * Drives the push SDK from the app's saved settings. init builds the SDK once from the stored
 * server, project code and secret, and listens for the platform token, which it saves for later
 * requests. register, logout and updateDND each describe this device with buildRequest, and they
 * do nothing useful until init has succeeded and someone is logged in. register calls init itself,
 * adds the saved token, platform and language, and reports the server's answer through Callback.
 * logout hands the device's identity to a PushLogoutHandler, and the remaining helpers cancel the
 * incoming-call notifications by their fixed ids.
 */
package com.cynonex.wave.ucm.push;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import com.cynonex.im.sdk.IMSDK;
import com.cynonex.push.sdk.PushSDK;
import com.cynonex.push.sdk.bean.PushConfig;
import com.cynonex.push.sdk.bean.PushRequest;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.common.permission.rom.RomUtils;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.phone.model.RingNotificationManage;
import com.garnelio.common.UniqueidUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers this device for offline pushes with the push server and takes it off again at logout.
 * The push server's address and the project's code and secret come from settings
 * (KEY_PUSH_SERVER, KEY_PUSH_PROJECT_CODE, KEY_PUSH_PROJECT_SECRET); without a server, push stays
 * off and registration reports failure.
 */
public class UCMPushManager {

    private static final String TAG = "UCMPushManager";

    public static final String KEY_PUSH_SERVER = "push_server";
    public static final String KEY_PUSH_PROJECT_CODE = "push_project_code";
    public static final String KEY_PUSH_PROJECT_SECRET = "push_project_secret";

    /**
     * Ids of the incoming-call notifications a push posts while the app is in the background.
     */
    public static final int RING_NOTIFY_ID = 0x7F000101;
    public static final int OPPO_CALL_NOTIFY_ID = 0x7F000102;

    /**
     * A single shared instance, so every logout goes to the same handler.
     */
    private static final PushLogoutHandler sLogoutHandler = new PushLogoutHandler();
    /**
     * Set only at the end of a successful init; it is volatile so that the unsynchronized
     * register, logout and updateDND see it once another thread sets it.
     */
    private static volatile boolean sInitialized;

    public interface Callback {
        void call(boolean success);
    }

    public static synchronized void init(Context context) {
        if (sInitialized) {
            return;
        }
        String server = SharePreferenceUtil.getString(context, KEY_PUSH_SERVER, "");
        // sInitialized stays false here, so a later call reads the settings again and can start
        // push once a server has been saved.
        if (TextUtils.isEmpty(server)) {
            UCMLog.i(TAG, "init: no push server set, push stays off");
            return;
        }
        PushConfig config = new PushConfig();
        config.server = server;
        config.projectCode = SharePreferenceUtil.getString(context, KEY_PUSH_PROJECT_CODE, "");
        config.projectSecret = SharePreferenceUtil.getString(context, KEY_PUSH_PROJECT_SECRET, "");
        PushSDK pushSDK = PushSDK.newInstance();
        pushSDK.init(context.getApplicationContext(), config);
        // The platform's token is what registerAccount and register hand on to the servers.
        Context appContext = context.getApplicationContext();
        // Only a non-empty token is kept, together with its platform for the ring notifications
        // and the IM SDK; an empty token changes nothing.
        pushSDK.setPushSDKListener(data -> {
            UCMLog.d(TAG, "onPush: " + data);
            if (!TextUtils.isEmpty(data.getToken())) {
                SharePreferenceUtil.setPushToken(appContext, data.getToken());
                RingNotificationManage.instance().updatePlateForm(appContext, data.getPlatform());
                IMSDK.instance(appContext).setPushType(data.getPlatform());
            }
        });
        pushSDK.setAutoRetry(true);
        pushSDK.startFirebaseWork();
        sInitialized = true;
    }

    public static void register(Context context) {
        register(context, false, null);
    }

    public static void register(Context context, boolean isTrunk) {
        register(context, isTrunk, null);
    }

    public static void register(Context context, Callback callback) {
        register(context, false, callback);
    }

    private static void register(Context context, boolean isTrunk, Callback callback) {
        init(context);
        PushRequest request = buildRequest(context);
        // init has just run, so false here means no server is set, and a null request means there
        // is no account or no session cookie; in either case the callback hears false and nothing
        // is sent.
        if (!sInitialized || request == null) {
            UCMLog.i(TAG, "register: push off or not logged in");
            if (callback != null) {
                callback.call(false);
            }
            return;
        }
        // The token is read from settings, so it is whatever the listener in init last saved
        // there.
        request.setToken(SharePreferenceUtil.getPushToken(context))
                .setPlatform(SharePreferenceUtil.getPushPlatform(context))
                .setLang(SharePreferenceUtil.getPushLanguage(context))
                .setPushMethod(HttpManager.instance(context).isUCMFp14() ? 1 : -1);
        UCMLog.d(TAG, "register isTrunk: " + isTrunk + ", request: " + request);
        PushSDK.newInstance().register(request, result -> {
            // Success means a non-null result with retCode 0; any other code, or a null result,
            // reports false.
            boolean success = result != null && result.getRetCode() == 0;
            UCMLog.d(TAG, "register result: " + result);
            if (callback != null) {
                callback.call(success);
            }
        });
    }

    /**
     * Queues the unregister of this device and sends it; PushLogoutHandler keeps it until the
     * server confirms.
     */
    public static void logout(Context context) {
        PushRequest request = buildRequest(context);
        // logout never calls init, so if push never started in this process, nothing is queued.
        if (!sInitialized || request == null) {
            return;
        }
        // Only these three identity fields are queued, taken from the request built for the
        // current account.
        Map<String, String> store = new HashMap<>();
        store.put("mac", request.getMac());
        store.put("alias", request.getAlias());
        store.put("deviceId", request.getDeviceId());
        sLogoutHandler.storeRequest(store);
        sLogoutHandler.handleLogout();
    }

    /**
     * Stores the do-not-disturb state and tells the push server on the next refresh.
     */
    public static void updateDND(Context context, boolean dnd) {
        // Saved before the checks, so the setting is kept even while push is off or no one is
        // logged in.
        SharePreferenceUtil.setPushDND(context, dnd);
        PushRequest request = buildRequest(context);
        if (sInitialized && request != null) {
            PushSDK.newInstance().refresh(request, result -> UCMLog.d(TAG, "updateDND result: " + result));
        }
    }

    public static void cleanRingNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(RING_NOTIFY_ID);
        }
    }

    public static void clearOppoCallNotification(Context context) {
        // Returns at once unless RomUtils' ROM check passes.
        if (!RomUtils.checkIsOppoRom()) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(OPPO_CALL_NOTIFY_ID);
        }
    }

    /**
     * This device under the logged-in account, or null when no one is logged in.
     */
    private static PushRequest buildRequest(Context context) {
        String account = SharePreferenceUtil.getUCMAccount(context);
        String mac = SharePreferenceUtil.getUCMMac(context);
        // The account and the session cookie must both be set, but the MAC may be empty: account
        // "1001" with MAC "AA" gives the alias "1001@AA", and an empty MAC gives "1001@".
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(SharePreferenceUtil.getUCMCookie(context))) {
            return null;
        }
        return new PushRequest()
                .setAlias(account + "@" + mac)
                .setMac(mac)
                .setDeviceId(UniqueidUtils.getUniqueId(context));
    }
}
