/*
 * Produces a device identifier and caches it in a static field for the life of the process. It
 * tries the telephony device id first, then the Android ID unless that is empty or one fixed
 * rejected value. If both fail, it uses an MD5 hash of build fields plus the Wi-Fi and Bluetooth
 * MAC addresses. Once mUniqueId is non-empty, later calls return it without querying anything.
 */
package com.garnelio.common;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;

public class UniqueidUtils {

    /**
     * Public and mutable; setting it empty makes the next getUniqueId call compute it again.
     */
    public static String mUniqueId;

    static {
        mUniqueId = "";
    }

    /**
     * Any exception from the telephony or settings lookup, such as a missing permission, is logged
     * and falls through to the hash fallback.
     */
    public static String getUniqueId(Context context) {
        if (TextUtils.isEmpty(mUniqueId)) {
            try {
                String imei = ((TelephonyManager) context.getSystemService("phone")).getDeviceId();
                Log.i("imei:" + imei);
                if (TextUtils.isEmpty(imei)) {
                    String androidid = Settings.Secure.getString(context.getContentResolver(), "android_id");
                    Log.i("androidId:" + androidid);
                    // This one Android ID value is rejected and treated as absent, leaving the
                    // fallback to supply the id.
                    if (!TextUtils.isEmpty(androidid) && !"9774d56d682e549c".equals(androidid)) {
                        mUniqueId = androidid;
                    }
                } else {
                    mUniqueId = imei;
                }
            } catch (Exception e) {
                Log.e("getUniqueId Exception: " + e);
            }
            if (TextUtils.isEmpty(mUniqueId)) {
                mUniqueId = getUniqueIdOtherWay(context);
            }
        }
        Log.i("UniqueId:" + mUniqueId);
        return mUniqueId;
    }

    /**
     * Concatenates the short build id, Wi-Fi MAC and Bluetooth MAC, then hashes the result with
     * MD5. The 16-byte digest becomes 32 lowercase hex characters, and characters 8 to 23,
     * uppercased, form a 16-character id. A null MAC is appended as the text "null", so the input
     * is still built and hashed.
     */
    private static String getUniqueIdOtherWay(Context context) {
        String device_ID = getDevIDShort() + getWLANMAC(context) + getBTMAC();
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        byte[] tt = device_ID.getBytes();
        md5.update(tt, 0, device_ID.length());
        byte[] strTemp = md5.digest();
        String digest = new String();
        for (byte b : strTemp) {
            // b & 255 maps the signed byte to 0 to 255; values up to 15 get a leading zero so each
            // byte gives two hex digits, e.g. 10 becomes "0a".
            int i = b & 255;
            if (i <= 15) {
                digest = digest + "0";
            }
            digest = digest + Integer.toHexString(i);
        }
        return digest.substring(8, 24).toUpperCase();
    }

    private static String getWifiMac_14(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService("wifi");
        String WLANMAC = wifiManager.getConnectionInfo().getMacAddress();
        Log.i("WLANMAC:" + WLANMAC);
        return WLANMAC;
    }

    /**
     * On M and newer the MAC comes from the wlan0 network interface; earlier versions ask
     * WifiManager for the connection's address.
     */
    private static String getWLANMAC(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getMacAddress_23();
        }
        return getWifiMac_14(context);
    }

    /**
     * Walks every interface and formats each non-empty hardware address as colon-separated
     * uppercase hex pairs, e.g. bytes 0x02 0x1A become "02:1A". Only the address of the interface
     * named wlan0 is kept. Returns an empty string when there is no wlan0 address or enumeration
     * throws SocketException.
     */
    private static String getMacAddress_23() {
        String strMacAddr = "";
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface netWork = networkInterfaces.nextElement();
                byte[] addr = netWork.getHardwareAddress();
                if (addr != null && addr.length != 0) {
                    StringBuilder mStringBuilder = new StringBuilder();
                    int length = addr.length;
                    for (int i = 0; i < length; i++) {
                        mStringBuilder.append(String.format("%02X:", Byte.valueOf(addr[i])));
                    }
                    if (mStringBuilder.length() > 0) {
                        mStringBuilder.deleteCharAt(mStringBuilder.length() - 1);
                    }
                    String macAddr = mStringBuilder.toString();
                    if (netWork.getName().equals("wlan0")) {
                        Log.d("mac", " interfaceName =" + netWork.getName() + ", mac=" + macAddr);
                        strMacAddr = macAddr;
                    }
                }
            }
        } catch (SocketException e) {
        }
        return strMacAddr;
    }

    /**
     * Returns null when the device has no Bluetooth adapter.
     */
    private static String getBTMAC() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        String BTMAC = adapter == null ? null : adapter.getAddress();
        Log.i("BTMAC:" + BTMAC);
        return BTMAC;
    }

    /**
     * Builds "35" followed by 13 digits, each the length mod 10 of one Build field, giving 15
     * characters. For example, a 6-character BRAND contributes 6 and a 12-character MODEL
     * contributes 2.
     */
    private static String getDevIDShort() {
        String DevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.USER.length() % 10);
        Log.i("DevIDShort:" + DevIDShort);
        return DevIDShort;
    }
}
