/*
 * Listens for system broadcasts about wired headset plugging, Bluetooth ACL links, adapter state,
 * headset audio state and SCO audio state, and passes each on to the audio-route layer. register
 * creates one receiver, keeps it in a static field and registers it for these seven actions.
 * unregister removes it and clears the field so that register can run again. Every received intent
 * first goes to AudioRouteListener.sendAudioReceive and is then dispatched by action to
 * AudioRouteManager, AudioBtDeviceCounter or AudioRouteListener.
 */
package com.cynonex.audioroute.receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;

import com.cynonex.audioroute.AudioRouteManager;
import com.cynonex.audioroute.listener.AudioRouteListener;
import com.cynonex.audioroute.utils.AudioBtDeviceCounter;
import com.cynonex.audioroute.utils.AudioLog;
import com.cynonex.audioroute.utils.AudioRouteUtils;
import com.cynonex.audioroute.utils.BluetoothUtils;

public class AudioRouteReceiver extends BroadcastReceiver {

    private static final String TAG = AudioRouteReceiver.class.getSimpleName();

    /**
     * Non-null exactly between register and unregister, and used as the guard that keeps both
     * calls idempotent.
     */
    private static AudioRouteReceiver sReceiver;

    /**
     * Set only by the register call that creates the receiver; unregister uses the context passed
     * to it instead.
     */
    private static Context mContext;

    /**
     * The no-argument Handler binds to the looper of the thread constructing the receiver (the
     * thread calling register), so that thread must have a looper and delayed checks run on it.
     */
    private final Handler mHandler = new Handler();

    private AudioRouteReceiver() {
        // singleton
    }

    public static void register(Context context) {
        // A second register call does nothing, even with a different context.
        if (sReceiver != null) {
            return;
        }
        mContext = context;

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);

        sReceiver = new AudioRouteReceiver();
        context.registerReceiver(sReceiver, filter);

        AudioLog.i(TAG, "registerReceiver");

    }

    public static boolean isResisted() {
        return sReceiver != null;
    }

    public static void unregister(Context context) {
        if (sReceiver == null) {
            return;
        }

        // Android requires the same Context that registered the receiver; another one makes
        // unregisterReceiver throw IllegalArgumentException.
        context.unregisterReceiver(sReceiver);
        sReceiver = null;
    }

    /**
     * This action and its extras are not in the filter built by register, so this registration
     * does not deliver it here.
     */
    public static final String ACTION_REQUEST_ROUTE_AUDIO = "com.cynonex.wave.library.request.route.audio";

    public static final String EXTRA_ROUTE = "route";

    public static final String EXTRA_LING_ID = "line_id";

    @Override
    public void onReceive(Context context, Intent intent) {

        AudioLog.i(TAG, "onReceive: action=" + intent.getAction());

        final String action = intent.getAction();

        // Forwarded before any checks, so listeners also see intents whose extras are missing or
        // whose state is not handled below.
        AudioRouteListener.sendAudioReceive(intent);

        if (Intent.ACTION_HEADSET_PLUG.equals(action)) {

            // Without a "state" extra the intent is ignored; values other than 0 (unplugged) and 1
            // (plugged) fall through with no call.
            if (intent.hasExtra("state")) {
                int state = intent.getIntExtra("state", 0);
                AudioLog.d(TAG, "Intent.ACTION_HEADSET_PLUG state: " + state);
                if (state == 0) {
                    AudioRouteManager.instance().onWiredHeadsetDisconnect();
                }
                else if (state == 1) {
                    AudioRouteManager.instance().onWiredHeadsetConnected();
                }
            }
        }
        else if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(action)) {
            // receive sco audio connect state change
            int scoRet = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
            AudioLog.i(TAG, "AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED: state=" + AudioRouteUtils.scoAudioStateToString(scoRet));
            // Runs for every SCO update before the state-specific call; a state outside the three
            // below, such as SCO_AUDIO_STATE_ERROR, gets only this call. A missing extra defaults
            // to disconnected and so also triggers onScoDisconnected.
            AudioRouteManager.instance().onReceivedScoConnectedOrDisconnected();
            if (scoRet == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                AudioRouteManager.instance().onScoConnected();
            }
            else if (scoRet == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                AudioRouteManager.instance().onScoDisconnected();
            }
            else if (scoRet == AudioManager.SCO_AUDIO_STATE_CONNECTING) {
                AudioRouteManager.instance().onScoConnecting();
            }
        }
        else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            // a remote device disconnected
            AudioBtDeviceCounter.instance().checkDeviceChanged();
        }
        else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
            AudioBtDeviceCounter.instance().checkDeviceChanged();
            // The device check runs now and again 1000 ms later. Each ACL_CONNECTED event posts
            // its own delayed run, none are removed, and unregister does not cancel them.
            mHandler.postDelayed(() -> {
                AudioBtDeviceCounter.instance().checkDeviceChanged();
            }, 1000);

            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            // device may be null here; logDeviceClass returns early in that case.
            if (AudioRouteUtils.hasBtConnectPermission()) {
                logDeviceClass("ACTION_ACL_CONNECTED", device);
            }

        }
        else if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            // receive device connect or disconnect to device
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, 0);
            // A missing extra defaults to 0, which is BluetoothProfile.STATE_DISCONNECTED, so no
            // device class is logged for it.
            AudioLog.i(TAG, "BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED: state=" + AudioRouteUtils.bluetoothProfileConnectionStateToString(state));
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            AudioBtDeviceCounter.instance().checkDeviceChanged();

            if (AudioRouteUtils.hasBtConnectPermission()) {
                if (state == BluetoothProfile.STATE_CONNECTED) {
                    logDeviceClass("ACTION_CONNECTION_STATE_CHANGED", device);
                }
            }

        }
        else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // receive bluetooth adapter enable or disable
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
            AudioLog.i(TAG, "BluetoothAdapter.ACTION_STATE_CHANGED: state=" + AudioRouteUtils.bluetoothAdapterStateToString(state));
            // The raw state is forwarded unchanged; a missing extra sends 0, which matches no
            // adapter state constant.
            AudioRouteListener.sendBtAdapterStateChanged(state);

            AudioBtDeviceCounter.instance().checkDeviceChanged();
        }
        else if (BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED.equals(action)) {
            // receive headset audio state
            int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, 0);
            AudioLog.i(TAG, "BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED: " + AudioRouteUtils.audioStateToString(state));
            // A missing extra defaults to 0, not STATE_AUDIO_DISCONNECTED (10), so such an intent
            // still triggers a route update.
            if (state != BluetoothHeadset.STATE_AUDIO_DISCONNECTED) {
                AudioRouteListener.sendAudioRouteUpdate();
            }
        }
    }

    /**
     * Logs nothing when the device or its Bluetooth class is null; otherwise both the full and the
     * major class go through the same formatter.
     */
    public static void logDeviceClass(String tag, BluetoothDevice device) {
        if (device == null) {
            return;
        }

        BluetoothClass btClass = device.getBluetoothClass();
        if (btClass == null) {
            return;
        }

        int deviceClass = btClass.getDeviceClass();
        int majorClass = btClass.getMajorDeviceClass();

        AudioLog.i(TAG, tag + ": class: " + BluetoothUtils.deviceClassToString(deviceClass) + ", majorClass: " + BluetoothUtils.deviceClassToString(majorClass));
    }
}
