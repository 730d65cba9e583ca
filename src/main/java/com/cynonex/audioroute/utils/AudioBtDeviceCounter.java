/*
 * Tracks Bluetooth audio devices for routing through three pieces of state. A name map and an
 * address list are fed by the AudioDeviceInfo arrays passed to the connect and disconnect
 * handlers. A count snapshot of the active router's supported Bluetooth devices is taken by
 * initBtDevicesNum and compared in checkDeviceChanged. A car-kit flag is refreshed from the
 * connected HFP and then A2DP devices. initBtDevicesNum must succeed before checkDeviceChanged
 * compares counts, and onCallOff clears that state so the next call re-snapshots. A changed count
 * triggers a broadcast and then connect or disconnect handling, which depends on whether a telecom
 * call exists.
 */
package com.cynonex.audioroute.utils;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.media.AudioDeviceInfo;
import android.os.Build;
import android.text.TextUtils;

import com.cynonex.audioroute.AudioRouteManager;
import com.cynonex.audioroute.listener.AudioRouteListener;
import com.cynonex.audioroute.listener.BtProfileListener;
import com.cynonex.audioroute.listener.IAudioRouter;
import com.cynonex.audioroute.telecom.TelecomBtConnectDetector;
import com.cynonex.audioroute.telecom.TelecomBtDisconnectDetector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioBtDeviceCounter {
    public static final String TAG = "AudioBtDeviceCounter";

    public static final String ZERO_ADDR = "00:00:00:00:00:00";

    /**
     * Product names keyed by address, filled only while AudioRouteUtils.useDeviceInfoName() holds.
     */
    private final Map<String, String> mAddrNameMap = new HashMap<>();

    /**
     * Addresses of connected SCO devices in connect order, with no duplicates.
     */
    private final List<String> mAddrList = new ArrayList<>();

    /**
     * Count snapshot of the active router's supported Bluetooth devices, meaningful only while
     * mInitDevicesCount is true.
     */
    private int mBtDevicesCount = 0;
    private boolean mInitDevicesCount = false;

    private boolean mHasCarKit = false;

    private AudioBtDeviceCounter() {

    }

    public static AudioBtDeviceCounter instance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final AudioBtDeviceCounter INSTANCE = new AudioBtDeviceCounter();
    }

    /**
     * Returns null for an empty address or for one with no stored name.
     */
    public String getName(String address) {
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        return mAddrNameMap.get(address);
    }

    /**
     * Takes the snapshot once per call; later calls do nothing until onCallOff clears the flag.
     * With no active router the flag stays false, so a later call can still take the snapshot.
     */
    public void initBtDevicesNum() {
        if (mInitDevicesCount) {
            return;
        }
        IAudioRouter router = AudioRouteListManager.getActive();
        if (router == null) {
            return;
        }
        mInitDevicesCount = true;
        mHasCarKit = false;
        mBtDevicesCount = router
                .getSupportBtDevices().size();
        AudioLog.i(TAG, "bt num: " + mBtDevicesCount);
    }

    /**
     * Only clears flags. The address list, name map and stored count are kept, and the next
     * initBtDevicesNum overwrites the count.
     */
    public void onCallOff() {
        mInitDevicesCount = false;
        mHasCarKit = false;
        AudioLog.i(TAG, "call off");
    }

    public boolean hasCarKit() {
        return mHasCarKit;
    }

    public void onDeviceConnected(AudioDeviceInfo[] infos) {
        if (infos == null) {
            return;
        }
        // AudioDeviceInfo.getAddress exists only from API level 28, so older versions skip
        // tracking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        for (AudioDeviceInfo info : infos) {
            String addr = info.getAddress();
            if (isBtAddr(addr)) {
                if (AudioRouteUtils.useDeviceInfoName() && !TextUtils.isEmpty(info.getProductName())) {
                    CharSequence name = info.getProductName();
                    String deviceName = name.toString();
                    AudioLog.i(TAG, "add addr: " + addr + ", name: " + deviceName);
                    mAddrNameMap.put(addr, deviceName);
                }

                // Only SCO devices enter the list, while a name is stored for any
                // Bluetooth-looking address.
                if (!mAddrList.contains(addr) && AudioDeviceInfoUtils.isAvailableBtDevice(info)) {
                    mAddrList.add(addr);
                    AudioLog.i(TAG, "list add addr: " + addr);
                }
            }
        }
    }

    /**
     * Accepts any 17-character string containing a colon, the length of a colon-separated six-byte
     * address such as AA:BB:CC:DD:EE:FF. Hex digits are not checked.
     */
    private static boolean isBtAddr(String addr) {
        if (TextUtils.isEmpty(addr)) {
            return false;
        }
        if (addr.length() != 17) {
            return false;
        }
        return addr.contains(":");
    }

    /**
     * Returns the internal list itself, so changes made by a caller alter the tracked addresses.
     */
    public List<String> getSupportAddrList() {
        return mAddrList;
    }

    /**
     * Car-kit state is refreshed on every call, even before initBtDevicesNum has run; only the
     * count comparison needs the snapshot.
     */
    public void checkDeviceChanged() {
        checkCarKitDeviceChanged();
        if (!mInitDevicesCount) {
            return;
        }
        IAudioRouter router = AudioRouteListManager.getActive();
        if (router == null) {
            return;
        }
        int newNum = router.getSupportBtDevices().size();
        int oldNum = mBtDevicesCount;
        boolean drop = newNum < oldNum;
        boolean increase = newNum > oldNum;
        boolean changed = drop || increase;
        // The snapshot is updated before the early return, so each change is acted on once.
        mBtDevicesCount = newNum;
        AudioLog.i(TAG, "bt num changed: old count: " + oldNum + ", new count: " + newNum
                + ", deviceAdded: " + increase + ", deviceRemoved: " + drop);
        if (!changed) {
            return;
        }

        AudioRouteListener.sendBtDevicesChanged();

        // Example: going from 2 to 0 calls onAllBluetoothDisconnect and, during a telecom call,
        // the disconnect detector. Going from 0 to 1 with no telecom call calls
        // onFirstBluetoothConnect and onNewBtConnected but skips the multi-device detector, which
        // needs oldNum above 0, as when going from 1 to 2.
        if (drop) {
            if (newNum == 0) {
                AudioRouteManager.instance().onAllBluetoothDisconnect();
            }
            if (AudioRouteManager.instance().hasTelecomCall()) {
                TelecomBtDisconnectDetector.getInstance().onDetectBtDisconnect();
            }
        } else {
            if (oldNum <= 0) {
                AudioRouteManager.instance().onFirstBluetoothConnect();
            }
            if (AudioRouteManager.instance().hasTelecomCall()) {
                TelecomBtConnectDetector.getInstance().onDetectBtConnected();
            } else {
                AudioRouteManager.instance().onNewBtConnected();
                if (oldNum > 0) {
                    MultiBtConnectDetectorWithPermission.getInstance().onNewBtConnected();
                }
            }
        }
    }

    /**
     * Updates whether a car kit is among the connected HFP or A2DP devices.
     */
    private void checkCarKitDeviceChanged() {
        BtProfileListener profileListener = AudioRouteManager.instance().getProfileListener();
        boolean isCarKit = false;
        // Without the connect permission or a profile listener the flag is cleared, with a log
        // only when it was set.
        if (!AudioRouteUtils.hasBtConnectPermission() || profileListener == null) {
            if (mHasCarKit) {
                AudioLog.i(TAG, "car kit changed: haveCarKit: false");
            }
            mHasCarKit = false;
            return;
        }
        BluetoothHeadset headset = profileListener.getHeadsetProfile();
        List<BluetoothDevice> hfList;
        if (headset != null) {
            hfList = headset.getConnectedDevices();
            for (BluetoothDevice device : hfList) {
                if (BluetoothUtils.isCarKit(device)) {
                    isCarKit = true;
                    break;
                }
            }
        }
        // A car kit on the headset profile settles the flag, so the A2DP list is not queried.
        if (isCarKit) {
            if (!mHasCarKit) {
                AudioLog.i(TAG, "car kit changed: haveCarKit: true");
            }
            mHasCarKit = true;

            return;
        }
        BluetoothA2dp a2dpProfile = profileListener.getA2dpProfile();
        boolean hasCarKit = false;
        if (a2dpProfile != null) {
            hfList = a2dpProfile.getConnectedDevices();
            for (BluetoothDevice device : hfList) {
                if (BluetoothUtils.isCarKit(device)) {
                    hasCarKit = true;
                    break;
                }
            }
        }

        // Logs only on a transition; the flag then mirrors the A2DP result.
        if (mHasCarKit != hasCarKit) {
            AudioLog.i(TAG, "car kit changed: haveCarKit: " + hasCarKit);
        }
        mHasCarKit = hasCarKit;
    }

    public void onDeviceDisconnected(AudioDeviceInfo[] infos) {
        if (infos == null) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }

        for (AudioDeviceInfo info : infos) {
            String addr = info.getAddress();
            if (isBtAddr(addr)) {
                // The name is dropped for any Bluetooth-looking address, but the address leaves
                // the list only for an SCO device, which matches how it was added.
                if (AudioRouteUtils.useDeviceInfoName()) {
                    String name = mAddrNameMap.remove(addr);
                    AudioLog.i(TAG, "remove addr: " + addr + ", name: " + name);
                }
                if (AudioDeviceInfoUtils.isAvailableBtDevice(info)) {
                    if (mAddrList.remove(addr)) {
                        AudioLog.i(TAG, "list remove addr: " + addr);
                    }
                }
            }
        }
    }


}
