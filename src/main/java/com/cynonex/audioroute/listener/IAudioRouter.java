/*
 * Contract for a per-line audio router in which only getCurrRoute must be implemented; every other
 * method has a default. The route helpers all lead into routeAudioTo(int), which does nothing by
 * default, so overriding just that enables speaker, earpiece, headset and Bluetooth switching. The
 * Bluetooth queries build on getAllBtDevices, filtered to call-capable devices. They compare the
 * result with the last used device from AimRouteManager to tell whether that Bluetooth device has
 * gone.
 */
package com.cynonex.audioroute.listener;

import android.telecom.CallAudioState;
import android.text.TextUtils;

import com.cynonex.audioroute.data.AudioDeviceData;
import com.cynonex.audioroute.enumclass.CallAudioRoute;
import com.cynonex.audioroute.utils.AimRouteManager;
import com.cynonex.audioroute.utils.AudioLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 线程音频路由回调
 */
public interface IAudioRouter {

    /**
     * The constant is initialised through a private static interface method, a language feature
     * that needs Java 9 or later.
     */
    String TAG = createTag();

    private static String createTag() {
        return "IAudioRouter";
    }

    int getCurrRoute();

    /**
     * Returns -1 when an implementation does not track line state.
     */
    default int getLineState() {
        return -1;
    }

    default void routeAudioTo(@CallAudioRoute int route) {
    }

    /**
     * 未计算路由,直接把路由切换到耳机. 只在userChange的时候使用,且使用后要置后 userChange为false
     */
    default void setForceRouteToHeadset() {
    }

    default void routeAudioToWhenBtDisconnect(@CallAudioRoute int route) {
        // 解耦
        routeAudioTo(route);
    }


    default void routeAudioTo(AudioDeviceData device) {
        routeAudioTo(device.getRoute());
    }

    default AudioDeviceData getCurrAudioDevice() {
        return AudioDeviceData.newBuilder().route(getCurrRoute()).build();
    }

    /**
     * 拿到最后一次使用的音频设备
     *
     * @return 上次使用的音频设备
     */
    default AudioDeviceData getLastAudioDevice() {
        return AimRouteManager.getAimDevice();
    }

    default boolean hasSupportBtDevices() {
        return !getSupportBtDevices().isEmpty();
    }

    /**
     * Builds a new list on each call holding only devices whose isSupportCall is true, so the
     * empty default device list gives an empty result.
     */
    default List<AudioDeviceData> getSupportBtDevices() {
        List<AudioDeviceData> btDevices = getAllBtDevices();
        List<AudioDeviceData> list = new ArrayList<>();
        for (AudioDeviceData btDevice : btDevices) {
            if (btDevice.isSupportCall()) {
                list.add(btDevice);
            }
        }
        return list;
    }

    default List<AudioDeviceData> getAllBtDevices() {
        return Collections.emptyList();
    }

    default List<AudioDeviceData> getBtDevicesForShow() {
        return Collections.emptyList();
    }

    /**
     * Decision order: no last device, or a last device that is not Bluetooth, gives false. No
     * call-capable Bluetooth devices gives true. A last device without an address gives false,
     * since the list is already known to be non-empty. Otherwise the result is true only when no
     * device shares the last address.
     */
    default boolean isCurrBtDeviceDisconnect() {
        AudioDeviceData lastBtDevice = getLastAudioDevice();
        if (lastBtDevice == null) {
            AudioLog.i(TAG, "isCurrBtDeviceDisconnect: device is null");
            return false;
        }
        // last 不为蓝牙,则不理他;
        if (lastBtDevice.getRoute() != CallAudioState.ROUTE_BLUETOOTH) {
            AudioLog.i(TAG, "isCurrBtDeviceDisconnect: last is not bluetooth: " + CallAudioState.audioRouteToString(lastBtDevice.getRoute()));
            return false;
        }
        List<AudioDeviceData> supportBtDevices = getSupportBtDevices();
        // last 无设备,判定为不存在蓝牙
        if (supportBtDevices.isEmpty()) {
            AudioLog.i(TAG, "isCurrBtDeviceDisconnect: no bt devices");
            return true;
        }

        // 上次用过蓝牙,但未记录地址
        if (TextUtils.isEmpty(lastBtDevice.getBtAddress())) {
            // 当前有,则当作使用了,无则判定为断开
            AudioLog.i(TAG, "isCurrBtDeviceDisconnect: empty devices");
            return supportBtDevices.isEmpty();
        }

        // 上次用过蓝牙,且有地址,判断同地址设备是否存在
        for (AudioDeviceData device : supportBtDevices) {
            if (TextUtils.equals(device.getBtAddress(), lastBtDevice.getBtAddress())) {
                AudioLog.i(TAG, "isCurrBtDeviceDisconnect: addr: " + lastBtDevice.getBtAddress());
                return false;
            }
        }

        AudioLog.i(TAG, "isCurrBtDeviceDisconnect: not find last bt device");
        return true;
    }

    default void routeToHeadset() {
        routeAudioTo(CallAudioState.ROUTE_WIRED_HEADSET);
    }

    default void routeToBluetooth() {
        routeAudioTo(CallAudioState.ROUTE_BLUETOOTH);
    }

    default void routeToSpeaker() {
        routeToSpeaker(true);
    }

    default void routeToEarpiece() {
        routeToSpeaker(false);
    }

    /**
     * By default this skips the earpiece and goes straight to Bluetooth.
     */
    default void routeToEarpieceThenBluetooth() {
        routeToBluetooth();
    }

    /**
     * Speaker and earpiece share this switch: false routes to the earpiece.
     */
    default void routeToSpeaker(boolean useSpeaker) {
        if (useSpeaker) {
            routeAudioTo(CallAudioState.ROUTE_SPEAKER);
        } else {
            routeAudioTo(CallAudioState.ROUTE_EARPIECE);
        }
    }

    default void onGrantBtPermission() {

    }

    default void destroy() {
        // do nothing
    }
}
