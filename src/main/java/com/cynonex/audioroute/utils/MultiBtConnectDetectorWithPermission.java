/*
 * Marks, for five seconds, that a new Bluetooth device has connected, so that a following SCO
 * disconnect can be recognized as caused by that device. onNewBtConnected sets the flag only when
 * some audio usage is active, no telecom call exists and the Bluetooth connect permission is held,
 * and it schedules a main-looper message that clears the flag. onScoDisconnected consumes the flag
 * and returns true at most once per window. One shared instance is created on first use through
 * the holder class.
 */
package com.cynonex.audioroute.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cynonex.audioroute.AudioRouteManager;

/**
 * @desc : 新连接一个蓝牙设备，且此蓝牙设备在 SCO 连接前已经被连接了
 */
public class MultiBtConnectDetectorWithPermission implements Handler.Callback {
    public static final String TAG = MultiBtConnectDetectorWithPermission.class.getSimpleName();

    /**
     * 新连接一个蓝牙设备，且此蓝牙设备在 SCO 连接前已经被连接了
     */
    private boolean mNewBtConnected = false;
    private final Handler mHandler;

    /**
     * 记录有新蓝牙设备接入，5 秒后自动清除该标记
     */
    public void onNewBtConnected() {
        if (AudioUsageManagerV2.instance().isNoUsage()) {
            return;
        }

        if (AudioRouteManager.instance().hasTelecomCall()) {
            return;
        }

        if (!AudioRouteUtils.hasBtConnectPermission()) {
            return;
        }

        AudioLog.i(TAG, "onNewBtConnected: ");

        mNewBtConnected = true;
        // Earlier pending MSG_CLEAR messages are removed, so the flag clears 5000 ms after the
        // latest call.
        mHandler.removeMessages(MSG_CLEAR);
        mHandler.sendEmptyMessageDelayed(MSG_CLEAR, 5000);
    }

    /**
     * @return true 是一个新设备的断开
     */
    public boolean onScoDisconnected() {
        if (!mNewBtConnected) {
            return false;
        }

        AudioLog.i(TAG, "onScoDisconnected: ");
        // Cleared on use, so a second SCO disconnect inside the same window returns false.
        mNewBtConnected = false;

        return true;
    }

    public void clear() {
        mNewBtConnected = false;
    }

    private MultiBtConnectDetectorWithPermission() {
        // This instance is the callback, so the delayed MSG_CLEAR runs handleMessage on the main
        // thread.
        this.mHandler = new Handler(Looper.getMainLooper(), this);
    }

    private static final int MSG_CLEAR = 1;

    public static MultiBtConnectDetectorWithPermission getInstance() {
        return MultiBtConnectDetectorWithPermission.InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final MultiBtConnectDetectorWithPermission INSTANCE = new MultiBtConnectDetectorWithPermission();
    }

    // 延时消息到达后清除新设备接入标记
    @Override
    public boolean handleMessage(Message msg) {
        AudioLog.i(TAG, "clear: mNewBtConnected");

        clear();

        // Any message clears the flag, since MSG_CLEAR is the only one ever sent; returning true
        // marks it handled.
        return true;
    }
}
