/*
 * Receives the platform's audio device add and remove callbacks and turns them into Bluetooth
 * connect and disconnect calls on the AudioRouteManager singleton. Each callback logs every
 * device, then checks whether any device is Bluetooth SCO, A2DP, BLE headset or BLE speaker. Only
 * one connect or disconnect call is sent per callback, however many such devices arrive together.
 * On removal, if a Telecom call is present and the manager reports no Bluetooth connection left,
 * it also asks the manager to reroute.
 */
package com.cynonex.audioroute;

import android.annotation.TargetApi;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;

@TargetApi(23)
public class AudioDeviceChangedListener extends AudioDeviceCallback {

    public static final String TAG = AudioDeviceChangedListener.class.getSimpleName();

    @Override
    public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
        super.onAudioDevicesAdded(addedDevices);
        boolean bluetoothAdded = false;
        // A flag is used instead of an early return, so every added device is still logged before
        // the single onBluetoothConnect call.
        for (AudioDeviceInfo info : addedDevices) {
            final int type = info.getType();
            AudioLog.i(TAG, "onAudioDevicesAdded: " + "name: " + info.getProductName() + ", type: " + AudioDeviceInfoUtils.typeToString(type));
            if (type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
                    || type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                    || type == AudioDeviceInfo.TYPE_BLE_HEADSET
                    || type == AudioDeviceInfo.TYPE_BLE_SPEAKER
            ) {
                bluetoothAdded = true;
            }
        }
        AudioLog.i(TAG, "onAudioDevicesAdded: hasBluetooth: " + bluetoothAdded);
        if (bluetoothAdded) {
            AudioRouteManager.instance().onBluetoothConnect();
        }
    }

    @Override
    public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
        super.onAudioDevicesRemoved(removedDevices);
        boolean bluetoothRemoved = false;
        for (AudioDeviceInfo info : removedDevices) {
            final int type = info.getType();
            AudioLog.i(TAG, "onAudioDevicesRemoved: " + "name: " + info.getProductName() + ", type: " + AudioDeviceInfoUtils.typeToString(type));
            if (type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
                    || type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                    || type == AudioDeviceInfo.TYPE_BLE_HEADSET
                    || type == AudioDeviceInfo.TYPE_BLE_SPEAKER
            ) {
                bluetoothRemoved = true;
            }
        }
        // onBluetoothDisconnect runs before the checks below. routeWhenBluetoothDisconnect(false)
        // is requested only while hasTelecomCall is true and isBluetoothConnected is false.
        if (bluetoothRemoved) {
            AudioRouteManager.instance().onBluetoothDisconnect();
            if (AudioRouteManager.instance().hasTelecomCall()) {
                if (!AudioRouteManager.instance().isBluetoothConnected()) {
                    AudioRouteManager.instance().routeWhenBluetoothDisconnect(false);
                }
            }
        }
    }
}
