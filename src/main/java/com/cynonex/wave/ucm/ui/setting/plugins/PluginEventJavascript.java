/*
 * Bridges JavaScript in a WebView to Java. The page calls postMessage with a JSON string, which is
 * handed to a Handler, so parsing and the PluginEventCallback run on the thread that created this
 * object. Each message is split into an action, the data object as text, and a requestId read from
 * inside that data.
 */
package com.cynonex.wave.ucm.ui.setting.plugins;

import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.cynonex.wave.ucm.ui.chat.util.L;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginEventJavascript implements Handler.Callback{
    public static final String TAG = "PluginEventJavascript";
    Handler mHandler;

    PluginEventCallback eventCallback;

    public PluginEventJavascript(PluginEventCallback callback) {
        this.eventCallback = callback;

        mHandler = new Handler(this);
    }

    /**
     * WebView invokes JavaScript-interface methods on a background thread, so this method only
     * queues the raw string. what is fixed at 0 because there is only one kind of message.
     */
    @JavascriptInterface
    public void postMessage(String data) {
        Message msg = Message.obtain(mHandler);
        msg.what = 0;
        msg.obj = data;
        msg.sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        String data = msg.obj.toString();
        L.d_debug(TAG, "postMessage: %s", data);
        handleEvent(data);
        return true;
    }

    /**
     * Expects {"action":..., "data":{...}}. A missing action gives "", and missing data gives ""
     * for both data and requestId. Example: {"action":"pluginGetMe","data":{"requestId":"7"}}
     * yields onEvent("pluginGetMe", "{\"requestId\":\"7\"}", "7"). Text that is not a JSON object
     * is dropped after its stack trace is printed.
     */
    private void handleEvent(String data) {
        try {
            JSONObject event = new JSONObject(data);
            JSONObject jsonData = event.optJSONObject("data");
            String action = event.optString("action");

            String eventData = "";
            if(null != jsonData) {
                eventData = jsonData.toString();
            }

            String requestId = "";
            if(null != jsonData) {
                requestId = jsonData.optString("requestId", "");
            }

            L.d_debug(TAG, "handleEvent: action: %s, data: %s", action, eventData);

            if (null != eventCallback) {
                eventCallback.onEvent(action, eventData, requestId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
