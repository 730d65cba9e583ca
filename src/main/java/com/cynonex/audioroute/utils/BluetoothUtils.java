/*
 * Classifies a Bluetooth device from the class it reports, and names class codes for logs. Both
 * checks test for a null device and a null class first, so either case gives false.
 */
package com.cynonex.audioroute.utils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

/**
 * Kinds of Bluetooth device, read from their class; callers hold the connect permission.
 */
public class BluetoothUtils {

    @SuppressLint("MissingPermission")
    public static boolean isCarKit(BluetoothDevice device) {
        BluetoothClass btClass = device == null ? null : device.getBluetoothClass();
        // This is an exact device-class match. Only the car-audio and hands-free codes count, so a
        // headset or loudspeaker in the same audio/video major class gives false.
        return btClass != null && (btClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO
                || btClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE);
    }

    @SuppressLint("MissingPermission")
    public static boolean isWatch(BluetoothDevice device) {
        BluetoothClass btClass = device == null ? null : device.getBluetoothClass();
        // Only the major class is tested, so any wearable counts here, not just a wrist watch.
        return btClass != null && btClass.getMajorDeviceClass() == BluetoothClass.Device.Major.WEARABLE;
    }

    public static String deviceClassToString(int deviceClass) {
        switch (deviceClass) {
            case BluetoothClass.Device.Major.AUDIO_VIDEO:
                return "AUDIO_VIDEO";
            case BluetoothClass.Device.Major.WEARABLE:
                return "WEARABLE";
            case BluetoothClass.Device.Major.PHONE:
                return "PHONE";
            case BluetoothClass.Device.Major.COMPUTER:
                return "COMPUTER";
            case BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO:
                return "AUDIO_VIDEO_CAR_AUDIO";
            case BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE:
                return "AUDIO_VIDEO_HANDSFREE";
            case BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET:
                return "AUDIO_VIDEO_WEARABLE_HEADSET";
            case BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES:
                return "AUDIO_VIDEO_HEADPHONES";
            case BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER:
                return "AUDIO_VIDEO_LOUDSPEAKER";
            case BluetoothClass.Device.WEARABLE_WRIST_WATCH:
                return "WEARABLE_WRIST_WATCH";
            default:
                // Codes not listed come back in lower-case hex without padding; for example, 7936
                // gives "0x1f00".
                return "0x" + Integer.toHexString(deviceClass);
        }
    }
}
