/*
 * Builds javascript: URLs that deliver app messages to a plugin page by calling its postMsgForApp
 * function. Each public method puts one message's fields into a map and hands it, with an action
 * name, to builderJs. builderJs wraps action, data and requestId into one JSON envelope. Replies
 * to a plugin request carry that request's requestId, and pushes started by the app carry an empty
 * one.
 */
package com.cynonex.wave.ucm.ui.setting.plugins;

import android.content.Context;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.common.JSON;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.ui.chat.util.GsonUtil;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.setting.plugins.bean.Plugin;
import com.cynonex.wave.ucm.ui.vote.VoteUtils;

import java.util.HashMap;
import java.util.Map;

public class PluginJsHelper {
    public static final String TAG = "PluginJsHelper";
    /**
     * builderJs fills %s with the converted JSON inside single quotes, so the page function
     * receives a single string argument.
     */
    public static final String INVOKE_JAVASCRIPT_METHOD = "javascript:postMsgForApp('%s')";
    public static final String ORIGIN_MODULE_APPLICATION = "application";

    /**
     * Used for pushes the app starts itself, which answer no plugin request and so send an empty
     * requestId.
     */
    private static String builderJs(String action, Object data) {
        return builderJs(action, data, "");
    }

    /**
     * Example: builderJs("getUserConfig", "{}", "r1") puts data "{}", action "getUserConfig" and
     * requestId "r1" into a HashMap, so the key order in the JSON is not fixed. The JSON then
     * passes through VoteUtils.convertToJs before it is placed in the postMsgForApp call.
     */
    private static String builderJs(String action, Object data, String requestId) {
        Map<String, Object> params = new HashMap<>();
        params.put("data", data);
        params.put("action", action);
        params.put("requestId", requestId);

        String jsonParams = GsonUtil.toJson(params);
        L.d(TAG, "builderJs params: %s", jsonParams);
        return String.format(INVOKE_JAVASCRIPT_METHOD, VoteUtils.convertToJs(jsonParams));
    }

    public static String jsInitWindow(Context context, Plugin plugin) {
        String userConfig = SharePreferenceUtil.getString(context, "userConfig", "");
        L.d_debug(TAG, "jsInitWindow userConfig: %s", userConfig);
        Map<String, Object> params = new HashMap<>();
        params.put("pluginPath", PluginHelper.pluginPath(context, plugin));
        params.put("originModule", ORIGIN_MODULE_APPLICATION);
        // The stored config is parsed and serialized again, so it arrives as a JSON string nested
        // inside data, not as a nested object.
        params.put("userConfig", JSON.toJSONObject(userConfig).toString());

        return builderJs("initPluginWindow", params);
    }

    public static String jsInitPluginInfo(Context context, Plugin plugin) {
        Map<String, Object> params = new HashMap<>();
        params.put("pluginId", plugin.getId());
        params.put("pluginPath", PluginHelper.pluginPath(context, plugin));
        params.put("originModule", ORIGIN_MODULE_APPLICATION);

        return builderJs("initPluginInfo", params);
    }

    /**
     * callContactInfo is always sent as an empty string. The incoming-call message below has the
     * same fields and differs only in its action.
     */
    public static String jsInitP2PCall(String callNumber, String callType) {
        Map<String, Object> params = new HashMap<>();
        params.put("callType", callType);
        params.put("callNumber", callNumber);
        params.put("callContactInfo", "");

        return builderJs("initP2PCall", params);
    }

    public static String jsReceiveP2PIncomingCall(String callNumber, String callType) {
        Map<String, Object> params = new HashMap<>();
        params.put("callType", callType);
        params.put("callNumber", callNumber);
        params.put("callContactInfo", "");

        return builderJs("recvP2PIncomingCall", params);
    }

    /**
     * Unlike jsInitWindow, the stored string is sent as data without parsing, and is "" when
     * nothing is stored.
     */
    public static String jsSubmitUserConfig(Context context, String requestId) {
        String data = SharePreferenceUtil.getString(context, "userConfig", "");
        return builderJs("getUserConfig", data, requestId);
    }

    public static String jsPluginGetMe(String requestId) {
        // Expects getMeAccount to return an account, since five of its fields are read from it
        // straight away to build the reply.
        UCMContactAccount account = ContactCache.newCache().getMeAccount();

        Map<String, Object> params = new HashMap<>();
        params.put("userName", account.getUserName());
        params.put("userId", account.getUserId());
        params.put("lastName", account.getLastName());
        params.put("firstName", account.getFirstName());
        params.put("email", account.getEmail());

        return builderJs("pluginGetMe", params, requestId);
    }
}
