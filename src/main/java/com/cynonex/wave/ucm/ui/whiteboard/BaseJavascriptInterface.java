/*
 * Bridges calls from WebView JavaScript to app code. postMessage receives a string on the
 * WebView's JavaScript thread and posts it to a handler. The handler passes it to the subclass's
 * onPostMessage together with the action fixed at construction. The action constants let a
 * listener tell apart which bridge instance sent the data.
 */
package com.cynonex.wave.ucm.ui.whiteboard;

import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import java.lang.ref.WeakReference;

import org.json.JSONException;

public abstract class BaseJavascriptInterface {
    public MessageHandler handler;
    protected int action;

    public static final int ACTION_LOGIN = 0X01;
    public static final int ACTION_JOIN_MEETING = 0X02;
    public static final int ACTION_WEBNIAR_REGISTER = 0X03;
    public static final int ACTION_BACKED = 0X04;
    public static final int ACTION_UPDATE_CONFIG = 0X05;
    public static final int ACTION_OPEN_BROWSER = 0X06;
    public static final int ACTION_SHARE_MEETING = 0X07;
    public static final int ACTION_SYNC_MEETING_CONFIG = 0X08;
    public static final int ACTION_ACCOUNT_REGISTER = 0X09;
    public static final int ACTION_CANVAS_CHANGED = 0X0A;
    public static final int ACTION_SWITCH_WEB_TAB = 0x0B;
    public static final int ACTION_OPERATE_CHANGED = 0x0C;
    public static final int ACTION_CLOSED_UPLOAD = 0x0D;
    public static final int ACTION_FILE_UPLOAD = 0X0E;
    public static final int ACTION_READY_AUTH = 0X0F;
    public static final int ACTION_WHITEBOARD_ENTERED = 0X10;
    public static final int ACTION_DOWNLOAD_FILE = 0X11;

    public BaseJavascriptInterface(int action) {
        this.action = action;
        // The Handler binds to the Looper of the constructing thread, so instances must be created
        // on a Looper thread, and onPostMessage then runs there.
        handler = new MessageHandler(this);
    }

    @JavascriptInterface
    public final void postMessage(String data) {
        // Message.obtain takes a pooled message aimed at the handler; what is always 0 and the raw
        // string travels in obj.
        Message message = Message.obtain(handler);
        message.what = 0;
        message.obj = data;
        message.sendToTarget();
    }

    /**
     * Receives the action given at construction, not one chosen by the script, and the data string
     * exactly as sent.
     */
    public abstract void onPostMessage(int action, String data) throws JSONException;

    private static class MessageHandler extends Handler {
        /**
         * A weak reference so a queued message does not keep the interface alive; if the interface
         * has been collected, the message is dropped.
         */
        WeakReference<BaseJavascriptInterface> reference;

        MessageHandler(BaseJavascriptInterface javascriptInterface) {
            reference = new WeakReference<>(javascriptInterface);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (reference != null && reference.get() != null) {
                    BaseJavascriptInterface javascriptInterface = reference.get();
                    javascriptInterface.onPostMessage(javascriptInterface.action, msg.obj.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
