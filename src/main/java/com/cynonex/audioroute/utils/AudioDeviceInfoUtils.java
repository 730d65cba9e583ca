/*
 * Static helpers over android.media.AudioDeviceInfo. One test decides which Bluetooth devices
 * count as usable call devices, and the rest build readable descriptions for logging. toString
 * joins several device properties, using typeToString for the type and intArrayToString for each
 * array.
 */
package com.cynonex.audioroute.utils;

import android.annotation.SuppressLint;
import android.media.AudioDeviceInfo;

public class AudioDeviceInfoUtils {

    /**
     * Only Bluetooth SCO counts; A2DP and BLE types return false, so AudioBtDeviceCounter keeps
     * them out of its address list.
     */
    public static boolean isAvailableBtDevice(AudioDeviceInfo info) {
        return info.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO;
    }

    /**
     * Produces one property per line in the form "Label: value", with array properties written as
     * space-separated numbers.
     */
    public static String toString(AudioDeviceInfo info) {
        return "Id: " + info.getId() +
                "\nProduct name: " + info.getProductName() +
                "\nType: " + typeToString(info.getType()) +
                "\nIs source: " + (info.isSource() ? "Yes" : "No") +
                "\nIs sink: " + (info.isSink() ? "Yes" : "No") +
                "\nChannel counts: " + intArrayToString(info.getChannelCounts()) +
                "\nChannel masks: " + intArrayToString(info.getChannelMasks()) +
                "\nChannel index masks: " + intArrayToString(info.getChannelIndexMasks()) +
                "\nEncodings: " + intArrayToString(info.getEncodings()) +
                "\nSample Rates: " + intArrayToString(info.getSampleRates());
    }

    /**
     * Example: {8000, 16000} gives "8000 16000", and an empty array gives an empty string. No
     * separator follows the last element.
     */
    private static String intArrayToString(int[] array) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < array.length; i++) {
            sb.append(array[i]);
            if (i != array.length - 1) {
                sb.append(" ");
            }
        }

        return sb.toString();
    }

    /**
     * The lint suppression allows type constants from API levels newer than the minimum. Such
     * constants are compile-time ints, so on older devices those cases simply never match.
     */
    @SuppressLint("InlinedApi")
    public static String typeToString(int type) {
        switch (type) {
            case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE:
                return "built-in earpiece";
            case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER:
                return "built-in speaker";
            case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                return "wired headset";
            case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                return "wired headphones";
            case AudioDeviceInfo.TYPE_LINE_ANALOG:
                return "line analog";
            case AudioDeviceInfo.TYPE_LINE_DIGITAL:
                return "line digital";
            case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                return "Bluetooth device sco";
            case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
                return "Bluetooth device A2DP";
            case AudioDeviceInfo.TYPE_HDMI:
                return "HDMI";
            case AudioDeviceInfo.TYPE_HDMI_ARC:
                return "HDMI audio return channel";
            case AudioDeviceInfo.TYPE_USB_DEVICE:
                return "USB device";
            case AudioDeviceInfo.TYPE_USB_ACCESSORY:
                return "USB accessory";
            case AudioDeviceInfo.TYPE_DOCK:
                return "DOCK";
            case AudioDeviceInfo.TYPE_FM:
                return "FM";
            case AudioDeviceInfo.TYPE_BUILTIN_MIC:
                return "built-in microphone";
            case AudioDeviceInfo.TYPE_FM_TUNER:
                return "FM tuner";
            case AudioDeviceInfo.TYPE_TV_TUNER:
                return "TV tuner";
            case AudioDeviceInfo.TYPE_TELEPHONY:
                return "telephony";
            case AudioDeviceInfo.TYPE_AUX_LINE:
                return "auxiliary line-level connectors";
            case AudioDeviceInfo.TYPE_IP:
                return "IP";
            case AudioDeviceInfo.TYPE_BUS:
                return "BUS";
            case AudioDeviceInfo.TYPE_USB_HEADSET:
                return "usb headset";
            case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER_SAFE:
                return "built-in speaker safe";
            case AudioDeviceInfo.TYPE_REMOTE_SUBMIX:
                return "remote submix";
            case AudioDeviceInfo.TYPE_BLE_HEADSET:
                return "ble headset";
            case AudioDeviceInfo.TYPE_BLE_SPEAKER:
                return "ble speaker";
            // Any unlisted type keeps its number, so 999 gives "unknown(999)".
            default:
                return "unknown(" + type + ")";
        }
    }

}
