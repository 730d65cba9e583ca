package com.cynonex.audioroute.utils;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;

/**
 * Version and permission checks for audio routing, and readable names for the Bluetooth and SCO
 * states that the route logs print.
 */
public class AudioRouteUtils {

    /**
     * Android 12 needs the BLUETOOTH_CONNECT runtime permission to read or route to a Bluetooth
     * device; earlier versions grant it at install time.
     */
    public static boolean hasBtConnectPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return true;
        }
        Context context = AudioCtxHolder.getContext();
        return context != null
                && context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean canGetBtDeviceName() {
        return hasBtConnectPermission();
    }

    /**
     * Android 12 routes calls with setCommunicationDevice instead of the speakerphone and SCO
     * switches.
     */
    public static boolean useNewRouteApi() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    /**
     * Without the connect permission a Bluetooth device's name can't be read, so the product name
     * of its audio device stands in for it.
     */
    public static boolean useDeviceInfoName() {
        return !hasBtConnectPermission();
    }

    public static String scoAudioStateToString(int state) {
        switch (state) {
            case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
                return "DISCONNECTED";
            case AudioManager.SCO_AUDIO_STATE_CONNECTED:
                return "CONNECTED";
            case AudioManager.SCO_AUDIO_STATE_CONNECTING:
                return "CONNECTING";
            case AudioManager.SCO_AUDIO_STATE_ERROR:
                return "ERROR";
            default:
                return "UNKNOWN(" + state + ")";
        }
    }

    public static String bluetoothProfileConnectionStateToString(int state) {
        switch (state) {
            case BluetoothProfile.STATE_DISCONNECTED:
                return "DISCONNECTED";
            case BluetoothProfile.STATE_CONNECTING:
                return "CONNECTING";
            case BluetoothProfile.STATE_CONNECTED:
                return "CONNECTED";
            case BluetoothProfile.STATE_DISCONNECTING:
                return "DISCONNECTING";
            default:
                return "UNKNOWN(" + state + ")";
        }
    }

    public static String bluetoothAdapterStateToString(int state) {
        switch (state) {
            case BluetoothAdapter.STATE_OFF:
                return "OFF";
            case BluetoothAdapter.STATE_TURNING_ON:
                return "TURNING_ON";
            case BluetoothAdapter.STATE_ON:
                return "ON";
            case BluetoothAdapter.STATE_TURNING_OFF:
                return "TURNING_OFF";
            default:
                return "UNKNOWN(" + state + ")";
        }
    }

    public static String audioStateToString(int state) {
        switch (state) {
            case BluetoothHeadset.STATE_AUDIO_DISCONNECTED:
                return "AUDIO_DISCONNECTED";
            case BluetoothHeadset.STATE_AUDIO_CONNECTING:
                return "AUDIO_CONNECTING";
            case BluetoothHeadset.STATE_AUDIO_CONNECTED:
                return "AUDIO_CONNECTED";
            default:
                return "UNKNOWN(" + state + ")";
        }
    }
}
