/*
 * Value that identifies one call audio route, plus the Bluetooth address and device when the route
 * is Bluetooth. Equality uses the route and, for Bluetooth only, the address, so other routes
 * match by route alone. getName gives a display label for Bluetooth routes, and isSupportCall and
 * isCarKit classify the device through BluetoothUtils only when connect permission is granted.
 */
package com.cynonex.audioroute.data;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.telecom.CallAudioState;
import android.text.TextUtils;

import com.cynonex.audioroute.utils.AudioBtDeviceCounter;
import com.cynonex.audioroute.utils.AudioRouteUtils;
import com.cynonex.audioroute.utils.BluetoothUtils;
import com.cynonex.wave.library.R;

import java.util.Objects;

public class AudioDeviceData {

    private int mRoute;
    private String mBtAddress;
    private BluetoothDevice mBtDevice;

    private AudioDeviceData(Builder builder) {
        setRoute(builder.mRoute);
        setBtAddress(builder.mBtAddress);
        setBtDevice(builder.mBtDevice);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getRoute() {
        return mRoute;
    }

    public void setRoute(int route) {
        mRoute = route;
    }

    public String getBtAddress() {
        return mBtAddress;
    }

    public void setBtAddress(String btAddress) {
        mBtAddress = btAddress;
    }

    public BluetoothDevice getBtDevice() {
        return mBtDevice;
    }

    public void setBtDevice(BluetoothDevice btDevice) {
        mBtDevice = btDevice;
    }

    /**
     * Returns null for non-Bluetooth routes or a null context. With device-info names on API 28
     * and later, the name is looked up by address. Otherwise, with permission, it uses the alias
     * on API 30 and later, falling back to getName. For example, resource text T and a device name
     * "Buds" give "T (Buds)"; an empty name leaves just T.
     */
    public String getName(Context context) {
        switch (mRoute) {
            case CallAudioState.ROUTE_BLUETOOTH: {
                if (context == null) {
                    return null;
                }
                String btName = context.getResources().getString(R.string.bluetooth);
                String name = null;
                if (AudioRouteUtils.useDeviceInfoName() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    name = AudioBtDeviceCounter.instance().getName(mBtAddress);
                } else if (mBtDevice != null) {
                    if (AudioRouteUtils.hasBtConnectPermission()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            name = mBtDevice.getAlias();
                        }
                        if (TextUtils.isEmpty(name)) {
                            name = mBtDevice.getName();
                        }
                    }
                    mBtDevice.getAddress();
                }
                if (!TextUtils.isEmpty(name)) {
                    btName += " (" + name + ")";
                }
                return btName;
            }
        }
        return null;
    }

    /**
     * A missing device, or no permission to inspect it, counts as call-capable; only a device
     * BluetoothUtils reports as a watch returns false.
     */
    public boolean isSupportCall() {
        if (mBtDevice == null) {
            return true;
        }
        return !AudioRouteUtils.hasBtConnectPermission() || !BluetoothUtils.isWatch(mBtDevice);
    }

    /**
     * False unless a device is present and connect permission allows BluetoothUtils to inspect it.
     */
    public boolean isCarKit() {
        if (mBtDevice == null) {
            return false;
        }
        if (AudioRouteUtils.hasBtConnectPermission()) {
            return BluetoothUtils.isCarKit(mBtDevice);
        } else {
            return false;
        }
    }

    /**
     * dev must be non-null because its address is read here; the route is always Bluetooth.
     */
    public static AudioDeviceData create(BluetoothDevice dev) {
        return newBuilder()
                .route(CallAudioState.ROUTE_BLUETOOTH)
                .btAddress(dev.getAddress())
                .btDevice(dev)
                .build();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AudioDeviceData that = (AudioDeviceData) o;
        // Different routes are never equal. For Bluetooth, two entries with the same address are
        // equal even if their device objects differ; for any other route, only the route is
        // compared.
        if (mRoute != that.mRoute) {
            return false;
        }
        switch (mRoute) {
            case CallAudioState.ROUTE_BLUETOOTH: {
                return Objects.equals(mBtAddress, that.mBtAddress);
            }
            default:
                return true;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(mRoute, mBtAddress);
    }

    @Override
    public String toString() {
        return "AudioDeviceData{" +
                "mRoute=" + CallAudioState.audioRouteToString(mRoute) +
                ", mBtAddress='" + mBtAddress + '\'' +
                ", mBtDevice=" + mBtDevice +
                '}';
    }

    /**
     * Copies all three fields into a fresh Builder, so a changed copy can be built while this
     * value stays as it is.
     */
    public Builder builder() {
        Builder builder = new Builder();
        builder.mRoute = this.getRoute();
        builder.mBtAddress = this.getBtAddress();
        builder.mBtDevice = this.getBtDevice();
        return builder;
    }

    public static final class Builder {
        private int mRoute;
        private String mBtAddress;
        private BluetoothDevice mBtDevice;

        private Builder() {
        }

        public Builder route(int val) {
            mRoute = val;
            return this;
        }

        public Builder btAddress(String val) {
            mBtAddress = val;
            return this;
        }

        public Builder btDevice(BluetoothDevice val) {
            mBtDevice = val;
            return this;
        }

        public AudioDeviceData build() {
            return new AudioDeviceData(this);
        }
    }
}
