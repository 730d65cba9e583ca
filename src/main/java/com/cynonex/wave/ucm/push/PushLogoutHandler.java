/*
 * Keeps push unregister requests as one JSON map in shared preferences, each entry keyed by the
 * SHA-256 of the request map's toString, and replays them through the push SDK. handleLogout
 * reloads that map into mRequests and calls logout, which sends one entry. Each success callback
 * removes that entry from memory and storage and calls logout again, so requests go out one at a
 * time. A non-zero result stops the chain and leaves the remaining entries stored for the next
 * handleLogout. The public methods do nothing unless HttpManager reports isUCMFp14.
 */
package com.cynonex.wave.ucm.push;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.cynonex.push.sdk.PushSDK;
import com.cynonex.push.sdk.bean.PushRequest;
import com.cynonex.push.sdk.bean.Result;
import com.cynonex.push.sdk.callback.OnResultCallback;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.chat.ui.widget.combined.CombinedHelper;
import com.cynonex.wave.ucm.ui.chat.util.GsonUtil;
import com.cynonex.wave.ucm.ui.chat.util.L;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manages push unregister (logout) requests.
 *
 * Logout requests are persisted in shared preferences, keyed by the SHA-256 hash of the request,
 * so that they can be retried later. Pending requests are sent one after another; a request is
 * removed from storage once the push server confirms it.
 *
 * Key methods include:
 * handleLogout() - initiates the logout process
 * storeRequest(Map) - stores a logout request
 * removeRequest(Map) - removes a completed request
 */
public class PushLogoutHandler {
    private static final String TAG = "PushLogoutHandler";
    private static final boolean DEBUG = false;

    /**
     * Preference key that holds the JSON of every pending request.
     */
    private static final String KEY_STORE_REQUEST = "storeLogoutRequest";

    /**
     * Pending logout requests (mac, deviceId, alias), keyed by the request hash.
     */
    private final Map<String, Map<String, String>> mRequests = new ConcurrentHashMap<>();

    public PushLogoutHandler() {
    }

    /**
     * Loads the stored logout requests and unregisters them one by one.
     */
    public void handleLogout() {
        if (isDisabled()) {
            L.d(TAG, "handleLogout: disabled.");
            return;
        }
        L.d(TAG, "handleLogout: ");
        // Cleared first so entries already removed from storage are not sent again.
        mRequests.clear();
        mRequests.putAll(findLogoutRequest());
        if (mRequests.isEmpty()) {
            L.d(TAG, "handleLogout: requests is null or empty.");
            return;
        }
        logout();
    }

    /**
     * Store the logout-request as a key-value pair,
     * so that the logout can be retried later.
     *
     * @param requestParams request.
     */
    public void storeRequest(Map<String, String> requestParams) {
        if (isDisabled()) {
            L.d(TAG, "storeRequest: disabled");
            return;
        }
        if (requestParams == null) {
            L.d(TAG, "storeRequest: store is null");
            return;
        }
        // Equal request contents give an equal key, so storing the same request twice overwrites
        // one entry instead of adding a second.
        String key = CombinedHelper.sha256(requestParams.toString());
        TypeToken<Map<String, Map<String, String>>> typeToken = new TypeToken<Map<String, Map<String, String>>>() {
        };
        String data = SharePreferenceUtil.getString(getContext(), KEY_STORE_REQUEST, "");
        // The whole stored map is read, changed and written back as one JSON string.
        Map<String, Map<String, String>> map = GsonUtil.fromJson(data, typeToken.getType());
        // When nothing usable is stored, fromJson yields null and a fresh map is started.
        if (map == null) {
            map = new HashMap<>();
        }
        map.put(key, requestParams);

        String updateData = GsonUtil.toJson(map);
        SharePreferenceUtil.setString(getContext(), KEY_STORE_REQUEST, updateData);
        L.d(TAG, "addStoreRequest: key = %s", key);
    }

    public void removeRequest(Map<String, String> requestParams) {
        if (isDisabled()) {
            L.d(TAG, "removeRequest: disabled");
            return;
        }
        if (requestParams == null) {
            L.d(TAG, "removeRequest: store is null");
            return;
        }
        // Hashed the same way as storeRequest, so the request must have the same toString to find
        // its stored entry.
        String key = CombinedHelper.sha256(requestParams.toString());
        TypeToken<Map<String, Map<String, String>>> typeToken = new TypeToken<Map<String, Map<String, String>>>() {
        };
        String data = SharePreferenceUtil.getString(getContext(), KEY_STORE_REQUEST, "");
        Map<String, Map<String, String>> map = GsonUtil.fromJson(data, typeToken.getType());
        if (map != null) {
            map.remove(key);
            String updateData = GsonUtil.toJson(map);
            SharePreferenceUtil.setString(getContext(), KEY_STORE_REQUEST, updateData);
        } else {
            L.d(TAG, "removeRequest: map is null");
        }
        L.d(TAG, "removeRequest: key = %s", key);
    }

    private void logout() {
        if (mRequests.isEmpty()) {
            L.d(TAG, "logout: requests is null or empty");
            return;
        }

        // Only the first entry from the map's iteration is taken, so the send order among pending
        // requests is not defined.
        String key = "";
        Map<String, String> store = null;
        for (Map.Entry<String, Map<String, String>> entry : mRequests.entrySet()) {
            key = entry.getKey();
            store = entry.getValue();
            break;
        }
        if (store == null) {
            L.d(TAG, "logout: store is null");
            return;
        }

        PushRequest request = new PushRequest();
        request.setMac(store.get("mac"));
        request.setAlias(store.get("alias"));
        request.setDeviceId(store.get("deviceId"));
        // The callback carries the entry key so the result can be matched back to this request.
        PushSDK.newInstance().unregister(request, new OnLogoutCallback(key));
    }

    private void handleLogoutResult(Result result, String key) {
        L.d(TAG, "handleLogoutResult: retCode = %d, key = %s",
                result.getRetCode(), key);
        if (result.getRetCode() == 0) {
            // The in-memory copy is removed first and then passed to removeRequest, which hashes
            // it again to delete the stored copy.
            Map<String, String> store = mRequests.remove(key);
            removeRequest(store);
            // Sends the next pending request; the chain ends when mRequests is empty.
            logout();
        } else {
            // The failed entry stays in memory and in storage and is retried on the next
            // handleLogout.
            L.d(TAG, "handleLogoutResult: logout failed errorCode = %d", result.getRetCode());
        }
    }

    private Map<String, Map<String, String>> findLogoutRequest() {
        TypeToken<Map<String, Map<String, String>>> typeToken = new TypeToken<Map<String, Map<String, String>>>() {
        };
        String data = SharePreferenceUtil.getString(getContext(), KEY_STORE_REQUEST, "");
        // No stored data yields an empty map, so handleLogout stops without sending anything.
        if (TextUtils.isEmpty(data)) {
            L.d(TAG, "findLogoutRequest: data is null");
            return new HashMap<>();
        }
        return GsonUtil.fromJson(data, typeToken.getType());
    }

    private Context getContext() {
        return UCMConfig.instance().getAppContext();
    }

    /**
     * The feature is on only when HttpManager reports isUCMFp14; otherwise every public entry
     * point returns early.
     */
    private boolean isDisabled() {
        return !HttpManager.instance(getContext()).isUCMFp14();
    }

    /**
     * Holds the key of the request being unregistered and hands it with the result to
     * handleLogoutResult.
     */
    private class OnLogoutCallback implements OnResultCallback {
        String key;

        public OnLogoutCallback(String key) {
            this.key = key;
        }

        @Override
        public void onResult(Result result) {
            handleLogoutResult(result, key);
        }
    }
}
