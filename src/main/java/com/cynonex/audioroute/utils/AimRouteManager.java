/*
 * Decides which call audio route to aim for. A device set through setAimRoute wins. Until one is
 * set, each query derives a route from whether Bluetooth and a wired headset are present. The
 * derived value is built fresh on every query and never stored, so only setAimRoute changes the
 * cached state.
 */
package com.cynonex.audioroute.utils;

import android.telecom.CallAudioState;

import com.cynonex.audioroute.AudioRouteManager;
import com.cynonex.audioroute.data.AudioDeviceData;
import com.cynonex.audioroute.listener.IAudioRouter;

public class AimRouteManager {
    public static final String TAG = "AimRouteManager";

    /**
     * Target set by setAimRoute. Null means the route is derived on every query, so passing null
     * brings back automatic selection.
     */
    private AudioDeviceData mDeviceData;

    private AimRouteManager() {

    }

    public static AimRouteManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final AimRouteManager INSTANCE = new AimRouteManager();
    }

    public static int getAimRoute() {
        return getInstance().getAimRouteInner().getRoute();
    }

    public static AudioDeviceData getAimDevice() {
        return getInstance().getAimRouteInner();
    }

    /**
     * Example: a Bluetooth device and a wired headset are both present and Bluetooth connected
     * last, which gives ROUTE_BLUETOOTH. With neither present the result is ROUTE_EARPIECE.
     */
    private AudioDeviceData getAimRouteInner() {
        if (mDeviceData != null) {
            return mDeviceData;
        }
        IAudioRouter router = AudioRouteListManager.getActive();
        // A null active router counts as no Bluetooth. It is null when routers are registered but
        // none is active, ringing or dialing.
        boolean hasBt = router != null && router.hasSupportBtDevices();
        boolean hasWired = AudioRouteManager.instance().isWiredHeadsetConnected();

        // route ids: 1 = default, 2 = bluetooth, 4 = wired headset
        int route;
        if (hasBt && hasWired) {
            route = AudioRouteManager.instance().isBluetoothLastConnect()
                    ? CallAudioState.ROUTE_BLUETOOTH : CallAudioState.ROUTE_WIRED_HEADSET;
        } else if (hasWired) {
            route = CallAudioState.ROUTE_WIRED_HEADSET;
        } else if (hasBt) {
            route = CallAudioState.ROUTE_BLUETOOTH;
        } else {
            route = CallAudioState.ROUTE_EARPIECE;
        }
        return AudioDeviceData.newBuilder()
                .route(route)
                .build();
    }

    public static void setAimRoute(AudioDeviceData data) {
        AimRouteManager.getInstance().setAimRouteInner(data);
    }

    private void setAimRouteInner(AudioDeviceData deviceData) {
        mDeviceData = deviceData;
        AudioLog.i(TAG, "setAimRoute: " + deviceData);
    }



}
