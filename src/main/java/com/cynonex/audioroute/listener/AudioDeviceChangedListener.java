/*
 * Receives system callbacks for added and removed audio devices, feeds them to the Bluetooth
 * device counter, and decides whether to send a Bluetooth-devices-changed notice itself. Both
 * callbacks take the same path: log each device, update the counts, recheck, then notify
 * listeners. The notice goes out only when an available Bluetooth device was involved, the app
 * lacks the Bluetooth connect permission and no telecom call is active. A removal also starts a
 * main-thread handler loop that reruns the counter check every two seconds.
 */
package com.cynonex.audioroute.listener;

import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cynonex.audioroute.AudioRouteManager;
import com.cynonex.audioroute.utils.AudioBtDeviceCounter;
import com.cynonex.audioroute.utils.AudioDeviceInfoUtils;
import com.cynonex.audioroute.utils.AudioLog;
import com.cynonex.audioroute.utils.AudioRouteUtils;

public class AudioDeviceChangedListener extends AudioDeviceCallback implements Handler.Callback {

    public static final String TAG = "AudioDeviceChangedListener";

    /**
     * Bound to the main looper, so the delayed rechecks run on the main thread whichever thread
     * delivered the device callback.
     */
    private final Handler mHandler;

    public AudioDeviceChangedListener() {
        this.mHandler = new Handler(Looper.getMainLooper(), this);
    }

    @Override
    public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
        super.onAudioDevicesAdded(addedDevices);
        boolean btDevicesChanged = false;
        for (AudioDeviceInfo addedDevice : addedDevices) {
            logDeviceChanged("added", addedDevice);

            if (AudioDeviceInfoUtils.isAvailableBtDevice(addedDevice)) {
                btDevicesChanged = true;
            }
        }

        // Counts are updated before checking, so checkDeviceChanged sees the new totals.
        AudioBtDeviceCounter.instance().onDeviceConnected(addedDevices);
        AudioBtDeviceCounter.instance().checkDeviceChanged();

        // 有权限的情况下,只在路由改变的时候发送状态改变
        if (!btDevicesChanged) {
            return;
        }

        // 有权限,不在这里发送,蓝牙设备重连的时候会触发路由改变
        if (AudioRouteUtils.hasBtConnectPermission()) {
            return;
        }

        // telecom 电话运行中,telecom会触发回调,否则在路由改变之前发送蓝牙设备列表改变事件通知
        if (AudioRouteManager.instance().hasTelecomCall()) {
            return;
        }

        // 发送通知
        AudioRouteListener.sendBtDevicesChanged();
    }

    @Override
    public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
        super.onAudioDevicesRemoved(removedDevices);
        boolean btDevicesChanged = false;
        for (AudioDeviceInfo removedDevice : removedDevices) {
            logDeviceChanged("removed", removedDevice);

            if (AudioDeviceInfoUtils.isAvailableBtDevice(removedDevice)) {
                btDevicesChanged = true;
            }
        }

        // 先计数再检查
        AudioBtDeviceCounter.instance().onDeviceDisconnected(removedDevices);
        AudioBtDeviceCounter.instance().checkDeviceChanged();
        // 有可能不是主线程,在主线程重新发送
        sendCheckDeviceChangedMsg(0);

        // 有权限的情况下,只在路由改变的时候发送状态改变.
        // 注意:routingChanged 中需要调用 checkDeviceChanged
        if (!btDevicesChanged) {
            return;
        }

        // 有权限,不在这里发送,蓝牙设备重连的时候会触发路由改变
        if (AudioRouteUtils.hasBtConnectPermission()) {
            return;
        }

        // telecom 电话运行中,telecom会触发回调,否则在路由改变之前发送蓝牙设备列表改变事件通知
        if (AudioRouteManager.instance().hasTelecomCall()) {
            return;
        }

        // 发送通知
        AudioRouteListener.sendBtDevicesChanged();

    }

    private static void logDeviceChanged(String action, AudioDeviceInfo device) {
        final int type = device.getType();
        String address = "not support";
        // The device address can only be read from API 28 (P) upward; below that the placeholder
        // text is logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            address = device.getAddress();
        }
        AudioLog.i(TAG, action + ": name: " + device.getProductName()
                + ", type: " + AudioDeviceInfoUtils.typeToString(type)
                + ", output: " + device.isSink()
                + ", input: " + device.isSource()
                + ", addr: " + address);
    }

    /**
     * Removing any pending message of the same kind first means repeated removals restart the
     * timer instead of stacking several chains.
     */
    private void sendCheckDeviceChangedMsg(int msgCount) {
        Message message = mHandler.obtainMessage(1);
        message.arg1 = msgCount;
        mHandler.removeMessages(message.what);
        mHandler.sendMessageDelayed(message, 2000);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            AudioBtDeviceCounter.instance().checkDeviceChanged();

            int msgCount = msg.arg1;
            // msgCount starts at 0 and is resent up to and including 3. So one removal gives five
            // rechecks, at 2, 4, 6, 8 and 10 seconds.
            if (msgCount <= 3) {
                sendCheckDeviceChangedMsg(msgCount + 1);
            }
        }
        // Returning true marks every message as handled, including ones with other what values.
        return true;
    }
}
