/*
 * Tracks whether the Bluetooth connect permission has been granted, as a single shared instance
 * that checks once when created and again each time onAppInForeground runs. Only a change from not
 * granted to granted is acted on. The flag is set to true, and then, if there is an active router,
 * listeners get a Bluetooth-devices-changed notice, the device counter rechecks, and the router is
 * told to re-evaluate its route.
 */
package com.cynonex.audioroute.listener;

import com.cynonex.audioroute.utils.AudioBtDeviceCounter;
import com.cynonex.audioroute.utils.AudioLog;
import com.cynonex.audioroute.utils.AudioRouteListManager;
import com.cynonex.audioroute.utils.AudioRouteUtils;

/**
 * 蓝牙权限监听器
 */
public class AudioBtPermissionListener {

    public static final String TAG = "AudioBtPermissionListener";

    /**
     * Once true, nothing here resets it, so a later revoke is not noticed.
     */
    private boolean mHasBtPermission;

    private static class InstanceHolder {
        private static final AudioBtPermissionListener INSTANCE = new AudioBtPermissionListener();
    }

    private AudioBtPermissionListener() {
        mHasBtPermission = AudioRouteUtils.hasBtConnectPermission();
        AudioLog.i(TAG, "init: mHasBtPermission=" + mHasBtPermission);
    }

    public static AudioBtPermissionListener instance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 回到前台时检查蓝牙权限是否已被授予
     */
    public void onAppInForeground() {
        AudioLog.i(TAG, "onAppInForeground: mHasBtPermission: " + mHasBtPermission);
        // 已经有了,不用再检测
        if (mHasBtPermission) {
            return;
        }
        // 没有发生变化,不处理
        boolean hasBtPermission = AudioRouteUtils.hasBtConnectPermission();
        if (hasBtPermission == mHasBtPermission) {
            return;
        }

        handleOnGrantBtPermission();
    }

    public void handleOnGrantBtPermission() {
        // 发生了变化,处理授权,触发,权限只有从无到有才会监听到
        AudioLog.i(TAG, "handleOnGrantBtPermission: ");
        mHasBtPermission = true;

        IAudioRouter audioRouter = AudioRouteListManager.getActive();
        // With no active router the flag is still set, so no later foreground check will replay
        // these notifications.
        if (audioRouter == null) {
            return;
        }

        AudioRouteListener.sendBtDevicesChanged();
        AudioBtDeviceCounter.instance().checkDeviceChanged();

        // 检查路由
        audioRouter.onGrantBtPermission();
    }

}
