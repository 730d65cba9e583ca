/*
 * Holds the Bluetooth headset and A2DP profile proxies for the given adapter and keeps them in
 * step with the adapter's power state. If the adapter is enabled, the constructor requests both
 * proxies and registers with AudioRouteListener, which later forwards adapter state changes to it.
 * Turning on requests the proxies again; turning off closes them and clears the fields. The
 * getters return null until the system delivers a proxy through the service callback, and again
 * after it disconnects.
 */
package com.cynonex.audioroute.listener;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

import com.cynonex.audioroute.utils.AudioCtxHolder;
import com.cynonex.audioroute.utils.AudioLog;

public class BtProfileListener implements AudioRouteListener.InnerListener {


    public static final String TAG = "BtProfileListener";

    /**
     * A new callback object is created on each start, and stopListen drops it.
     */
    private BluetoothProfile.ServiceListener mProfileListener;

    private BluetoothHeadset mBluetoothHeadset;
    private BluetoothA2dp mBluetoothA2dp;
    private final BluetoothAdapter mBluetoothAdapter;

    public BtProfileListener(BluetoothAdapter adapter) {
        this.mBluetoothAdapter = adapter;
        startListen();
        AudioRouteListener.getInstance().register(this);
    }

    /**
     * May be null, so callers must check before use.
     */
    public BluetoothHeadset getHeadsetProfile() {
        return mBluetoothHeadset;
    }

    public BluetoothA2dp getA2dpProfile() {
        return mBluetoothA2dp;
    }

    private void startListen() {
        // A null or disabled adapter gets no proxies now; a later STATE_ON retries through
        // btAdapterStateChanged.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            // 不支持,不搞
            return;
        }

        mProfileListener = new BluetoothProfile.ServiceListener() {
            @Override // BluetoothProfile.ServiceListener
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                AudioLog.d(TAG, "onServiceConnected: " + profile);
                if (profile == BluetoothProfile.HEADSET) {
                    mBluetoothHeadset = (BluetoothHeadset) proxy;
                } else if (profile == BluetoothProfile.A2DP) {
                    mBluetoothA2dp = (BluetoothA2dp) proxy;
                }
            }

            @Override // BluetoothProfile.ServiceListener
            public void onServiceDisconnected(int profile) {
                AudioLog.d(TAG, "onServiceDisconnected: " + profile);
                if (profile == BluetoothProfile.HEADSET) {
                    mBluetoothHeadset = null;
                } else if (profile == BluetoothProfile.A2DP) {
                    mBluetoothA2dp = null;
                }
            }
        };

        AudioLog.i(TAG, "startListen: ");
        // Establish the connection to the profile proxy objects
        mBluetoothAdapter.getProfileProxy(AudioCtxHolder.getContext(), mProfileListener, BluetoothProfile.HEADSET);
        mBluetoothAdapter.getProfileProxy(AudioCtxHolder.getContext(), mProfileListener, BluetoothProfile.A2DP);
    }

    private void stopListen() {
        AudioLog.i(TAG, "stopListen: ");
        // Each proxy is closed only if it was received, but both fields are cleared either way.
        if (mBluetoothHeadset != null && mBluetoothAdapter != null) {
            mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
        }
        if (mBluetoothA2dp != null && mBluetoothAdapter != null) {
            mBluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, mBluetoothA2dp);
        }
        mBluetoothHeadset = null;
        mBluetoothA2dp = null;
        mProfileListener = null;
    }

    @Override
    public void btAdapterStateChanged(int state) {
        AudioRouteListener.InnerListener.super.btAdapterStateChanged(state);
        switch (state) {
            case BluetoothAdapter.STATE_ON:
                startListen();
                break;
            // Proxies are released while the adapter is turning off rather than after STATE_OFF;
            // all other states are ignored.
            case BluetoothAdapter.STATE_TURNING_OFF:
                stopListen();
                break;
            default:
                break;
        }
    }
}
