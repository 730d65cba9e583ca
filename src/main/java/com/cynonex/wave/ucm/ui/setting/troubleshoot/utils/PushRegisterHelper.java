/*
 * Starts push registration through the holder's manager and waits for the on_push_register bus
 * event, reporting once to a listener. A 10 s timeout and a 1 s minimum-wait message are queued on
 * a main-looper Handler. The listener is called when a response has arrived and the 1 s minimum
 * has passed, or when the timeout fires. Each report ends in destroy, which drops the listener and
 * unregisters from the bus.
 */
package com.cynonex.wave.ucm.ui.setting.troubleshoot.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.cynonex.bus.MessageBus;
import com.cynonex.bus.annotation.Subscribe;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.setting.troubleshoot.listener.ITroubleshootPushManager;

public class PushRegisterHelper implements Handler.Callback {

    public static final String TAG = PushRegisterHelper.class.getSimpleName();

    private static final int MSG_TIMEOUT = 0x64;

    private static final int MSG_ALLOW_RESP = 0x65;

    private final Handler mHandler = new Handler(Looper.getMainLooper(), this);

    private boolean mAllowResp = false;

    /**
     * Set by the bus event or, when no push manager exists, at once by startRegister.
     */
    private boolean mHasResp = false;

    private boolean mTimeout = false;

    private InnerListener mListener;

    /**
     * Registers at construction so onPushRegister can receive events; destroy must run to
     * unregister.
     */
    public PushRegisterHelper() {
        MessageBus.getDefault().register(this);
    }

    public void destroy() {
        mListener = null;
        MessageBus.getDefault().unregister(this);
    }


    public void setListener(InnerListener l) {
        mListener = l;
    }

    /**
     * With no manager set, mHasResp becomes true right away, but the listener is still held until
     * the 1000 ms message sets mAllowResp. The listener cannot tell this case from a real
     * registration.
     */
    public void startRegister() {
        mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, 10000);
        mHandler.sendEmptyMessageDelayed(MSG_ALLOW_RESP, 1000);
        ITroubleshootPushManager iPushManager = PushManagerHolder.getInstance().getIPushManager();
        if (iPushManager == null) {
            UCMLog.e(TAG, "startRegister: null");
            mHasResp = true;
            onResult();
        } else {
            iPushManager.startRegister();
        }
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        if (msg.what == MSG_TIMEOUT) {
            mTimeout = true;
            onResult();
        } else if (msg.what == MSG_ALLOW_RESP) {
            mAllowResp = true;
            onResult();
        }
        return true;
    }

    /**
     * A timeout skips both checks, so the listener is notified after 10000 ms even with no
     * response.
     */
    private void onResult() {
        if (!mTimeout) {
            if (!mHasResp) {
                return;
            }
            if (!mAllowResp) {
                return;
            }
        }
        InnerListener innerListener = mListener;
        if (null != innerListener) {
            innerListener.onPushRegisterResult();
        }
        // Called after notifying so the listener is cleared and the bus subscription is released.
        destroy();
    }

    /**
     * Runs for each MessageBus post with this action string while the helper is registered.
     */
    @Subscribe(action = "on_push_register")
    public void onPushRegister() {
        UCMLog.i(TAG, "onEvent: push register");
        mHasResp = true;
        onResult();
    }

    public interface InnerListener {
        void onPushRegisterResult();
    }
}
