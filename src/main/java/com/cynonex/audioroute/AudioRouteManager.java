/*
 * Decides where call, ringtone and voice-message audio plays (speaker, earpiece, wired headset or
 * Bluetooth SCO) and drives AudioManager to get it there, as a lazily created singleton that hooks
 * into accessibility, route-request and audio-device callbacks when first built. Call lifecycle
 * entry points record a usage in AudioUsageManagerV2, then pick a route through the line's
 * IAudioRouter using canNotRouteToHeadsetFirst; device events update connection flags and reroute
 * from the aim route kept in AimRouteManager. Each routing path records the aim route before
 * touching hardware, and hardware switching waits until the first SCO broadcast arrives, at which
 * point checkIsReceivedAllFirstBroadcast replays the stored aim route once. A main-looper Handler
 * retries Bluetooth routing every 200 ms and delays giving up audio focus by 1500 ms.
 */
package com.cynonex.audioroute;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telecom.CallAudioState;
import android.text.TextUtils;

import com.cynonex.audioroute.data.AudioDeviceData;
import com.cynonex.audioroute.data.AudioUsageInfo;
import com.cynonex.audioroute.enumclass.AudioUsage;
import com.cynonex.audioroute.enumclass.BuiltInRoutePriority;
import com.cynonex.audioroute.listener.AudioDeviceChangedListener;
import com.cynonex.audioroute.listener.AudioRouteListener;
import com.cynonex.audioroute.listener.BtProfileListener;
import com.cynonex.audioroute.listener.IAudioPlayer;
import com.cynonex.audioroute.listener.IAudioRouter;
import com.cynonex.audioroute.listener.ILineInfo;
import com.cynonex.audioroute.telecom.TelecomAudioRouter;
import com.cynonex.audioroute.utils.AimRouteManager;
import com.cynonex.audioroute.utils.AudioBtDeviceCounter;
import com.cynonex.audioroute.utils.AudioCtxHolder;
import com.cynonex.audioroute.utils.AudioDeviceInfoUtils;
import com.cynonex.audioroute.utils.AudioLog;
import com.cynonex.audioroute.utils.AudioMainPrefs;
import com.cynonex.audioroute.utils.AudioRouteListManager;
import com.cynonex.audioroute.utils.AudioRouteUtils;
import com.cynonex.audioroute.utils.AudioUsageManagerV2;
import com.cynonex.audioroute.utils.MultiBtConnectDetectorWithPermission;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as the IAudioRouter used for non-telecom lines and as the Handler callback for its own
 * delayed messages, so every retry and focus release runs on the main thread.
 */
public class AudioRouteManager implements Handler.Callback, IAudioRouter, AccessibilityManage.IAccessibilityCallBack, AudioRouteListener.InnerListener {

    public static final String TAG = "AudioRouteManager";

    /**
     * Posted while the headset profile is still settling; handled by calling doRouteToBluetooth
     * again.
     */
    private static final int MSG_ROUTE_TO_BLUETOOTH = 10;
    /**
     * Posted with a delay by wantAbandonAudioFocus and cancelled by wantAudioFocus, so a new usage
     * that starts within the delay keeps focus.
     */
    private static final int MSG_ABANDON_AUDIO_FOCUS = 11;

    /**
     * Created on the first instance() call and never cleared afterwards.
     */
    private static AudioRouteManager mInstance;

    private AudioManager mAudioManager = null;
    private BluetoothAdapter mBluetoothAdapter;
    private BtProfileListener mProfileListener;
    /**
     * Seeded from AudioManager at setup, then changed only by onWiredHeadsetConnected and
     * onWiredHeadsetDisconnect, which both ignore repeated events.
     */
    private boolean mIsHeadsetConnected;
    /**
     * Until this is true, the routing helpers only record the aim route and do not touch speaker
     * or SCO state.
     */
    private boolean mReceivedFirstBluetoothScoBroadcast;
    /**
     * Makes checkIsReceivedAllFirstBroadcast replay the aim route only once, even if more SCO
     * broadcasts arrive later.
     */
    private boolean mInitReceivedFirstBroadcast;
    /**
     * Uses the main looper with this object as callback, so messages sent from any thread are
     * handled on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper(), this);
    /**
     * Written under the object lock in setHasTelecomCall and read by the synchronized
     * switchModeThread, which skips mode changes while this is true.
     */
    private boolean mHasTelecomCall = false;
    /**
     * NO_DEFINE makes getRouteByBuiltInPriority fall back to the active usage's default;
     * routeWhenCallOff resets it once the last call has ended.
     */
    private BuiltInRoutePriority mBuiltInRoutePriority = BuiltInRoutePriority.NO_DEFINE;

    private int mMusicVolume = 0;

    private boolean mHasBuiltinEarpiece;
    /**
     * Last isNoActive result that onLineHoldChanged saw, so it reacts only when that result flips.
     */
    private boolean mNoActiveLine;
    /**
     * Snapshot taken by stopRouteWhenNoActive and compared in routeWhenNoActiveEnd to spot a
     * headset plugged in during the gap.
     */
    private boolean mWiredHeadsetConnectedBeforeSystemCallStart;
    /**
     * Also a snapshot from stopRouteWhenNoActive, but it holds whether the last router had
     * supported Bluetooth devices, not the SCO state.
     */
    private boolean mBluetoothScoOnBeforeSystemCallStart;
    private boolean mIsBluetoothScoConnected;
    /**
     * Counts passes through the connected branch of doRouteToBluetooth since the last reset; a
     * pass that finds it at 5 gives up and falls back to a built-in route.
     */
    private int mTryRouteBluetoothTime;
    private boolean mIsBluetoothConnected;
    /**
     * Breaks the tie when a wired headset and Bluetooth are both present: true picks Bluetooth,
     * false picks the headset.
     */
    private boolean mIsBluetoothLastConnect;

    private AudioRouteManager() {
    }

    public static AudioRouteManager instance() {
        if (mInstance == null) {
            // Set before the device callbacks are registered, since they call back into instance().
            mInstance = new AudioRouteManager();
            // setContext also registers this object with several listeners, so it runs only once,
            // on the first call.
            mInstance.setContext(AudioCtxHolder.getContext());
        }

        return mInstance;
    }

    private void setContext(Context context) {
        // The AudioManager has to be fetched first, because the headset probe and
        // hasBuiltinEarpieceInner below both read it.
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mProfileListener = new BtProfileListener(mBluetoothAdapter);

        mIsHeadsetConnected = mAudioManager != null && mAudioManager.isWiredHeadsetOn();
        // The earpiece probe runs once; hasBuiltinEarpiece returns this cached value from then on.
        mHasBuiltinEarpiece = hasBuiltinEarpieceInner();

        // mIsBluetoothConnected and mIsBluetoothLastConnect still hold their default false here,
        // since nothing has set them yet.
        AudioLog.i(TAG, "init: mIsBluetoothConnected=" + mIsBluetoothConnected
                + ", mIsHeadsetConnected=" + mIsHeadsetConnected
                + ", mIsBluetoothLastConnect=" + mIsBluetoothLastConnect
                + ", mHasBuiltinEarpiece=" + mHasBuiltinEarpiece);

        AccessibilityManage.instance().addAccessibilityChangeListener(this);

        AudioRouteListener.getInstance().register(this);

        // With a null handler, AudioManager delivers the device callbacks on the main looper.
        mAudioManager.registerAudioDeviceCallback(new AudioDeviceChangedListener(), null);
    }

    public AudioManager getAudioManager() {
        return mAudioManager;
    }

    public void setHasTelecomCall(boolean hasTelecomCall) {
        // The lock pairs with the synchronized switchModeThread, so a mode switch already running
        // finishes before the flag changes.
        synchronized (this) {
            mHasTelecomCall = hasTelecomCall;
        }
        // Listeners are notified outside the lock, so their callbacks cannot block on this
        // object's monitor.
        AudioRouteListener.onHasTelecomCallChanged(hasTelecomCall);
    }

    public void onAddTelecomCall() {
        // Ignores repeats. The first telecom call resets the mode to normal because
        // switchModeThread stops managing the mode once the flag is set.
        if (mHasTelecomCall) {
            return;
        }
        setHasTelecomCall(true);
        switchToNormalMode();
    }

    public boolean hasTelecomCall() {
        return mHasTelecomCall;
    }

    public boolean isSpeakerOn() {
        return mAudioManager != null && mAudioManager.isSpeakerphoneOn();
    }

    public boolean isWiredHeadsetConnected() {
        return mIsHeadsetConnected;
    }

    public boolean isBluetoothLastConnect() {
        return mIsBluetoothLastConnect;
    }

    public void setBluetoothLastConnect(boolean bluetoothLastConnect) {
        // The order flag changes only while some usage exists, so device events between calls do
        // not change which device counts as most recent.
        if (AudioUsageManagerV2.instance().isNoUsage()) {
            return;
        }

        mIsBluetoothLastConnect = bluetoothLastConnect;
    }

    public void initBluetoothConnectOrder() {
        // Called when ringing or calling starts, before that usage is added, so each first call
        // starts by preferring the wired headset over Bluetooth.
        if (AudioUsageManagerV2.instance().hasAnyUsage()) {
            return;
        }
        mIsBluetoothLastConnect = false;
    }

    public boolean isBluetoothConnected() {
        // On API 34 and newer, any available Bluetooth communication device counts. Older releases
        // need an enabled adapter, off-call SCO support and a HEADSET profile state of connected
        // or connecting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            List<AudioDeviceInfo> deviceInfoList = mAudioManager.getAvailableCommunicationDevices();
            for (AudioDeviceInfo deviceInfo : deviceInfoList) {
                if (AudioDeviceInfoUtils.isAvailableBtDevice(deviceInfo)) {
                    return true;
                }
            }
            return false;
        }

        try {
            if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()
                    || mAudioManager == null || !mAudioManager.isBluetoothScoAvailableOffCall()) {
                return false;
            }

            // Get values of open handsfree profile link connect state
            int state = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);

            return state == BluetoothProfile.STATE_CONNECTED || state == BluetoothProfile.STATE_CONNECTING;
        } catch (Exception e) {
            return false;
        }
    }

    public int getBluetoothConnectionStatus() {
        // Returns the raw HEADSET profile state so doRouteToBluetooth can tell connecting from
        // connected; any guard failure or exception leaves it at STATE_DISCONNECTED.
        int state = BluetoothProfile.STATE_DISCONNECTED;
        try {
            if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()
                    || mAudioManager == null || !mAudioManager.isBluetoothScoAvailableOffCall()) {
                return state;
            }

            state = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);

            AudioLog.i(TAG, "getBluetoothConnectionStatus: state=" + state);
        } catch (Exception e) {
            // do nothing
        }
        return state;
    }

    public boolean isBluetoothScoOn() {
        // A set SCO flag with no supported Bluetooth device reads as false, so getCurrRoute does
        // not report Bluetooth for a device that cannot be used.
        if (!hasSupportBtDevices()) {
            return false;
        }

        return mAudioManager.isBluetoothScoOn();
    }

    private boolean isReceivedFirstBroadcast() {
        return mReceivedFirstBluetoothScoBroadcast;
    }

    private boolean hasBuiltinEarpieceInner() {
        // Without an AudioManager the device is assumed to have an earpiece; otherwise the output
        // device list is scanned for one.
        if (mAudioManager == null) {
            return true;
        }

        AudioDeviceInfo[] deviceInfos = mAudioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        for (AudioDeviceInfo deviceInfo : deviceInfos) {
            if (deviceInfo.getType() == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE) {
                return true;
            }
        }
        return false;
    }

    public boolean hasBuiltinEarpiece() {
        return mHasBuiltinEarpiece;
    }

    private String audioUsageListToString() {
        return AudioUsageManagerV2.instance().asString();
    }

    private void setSpeakerphoneOn(boolean on) {
        AudioLog.d(TAG, "setSpeakerphoneOn: " + on);

        if (mAudioManager == null) {
            return;
        }
        mAudioManager.setSpeakerphoneOn(on);
    }

    // actually route audio to speaker or headset
    private void doRouteToSpeakerHelper(boolean useSpeaker) {
        // Picks speaker, wired headset or earpiece. With a speaker request it is always speaker;
        // otherwise headset if one is plugged in, else earpiece. Speaker is forced when there is
        // neither earpiece nor headset, or when accessibility is on and no headset is plugged in.
        AudioLog.i(TAG, "doRouteAudioToSpeakerHelper: speakerOn=" + useSpeaker);

        if (AudioUsageManagerV2.instance().isNoActive()) {
            return;
        }

        boolean hasBuiltinEarpiece = hasBuiltinEarpiece();
        boolean wiredHeadsetOn = isWiredHeadsetConnected();
        boolean accessibilityEnable = AccessibilityManage.instance().isAccessibilityEnable();

        AudioLog.i(TAG, "doRouteAudioToSpeakerHelper: hasBuiltinEarpiece=" + hasBuiltinEarpiece
                + ", wiredHeadsetOn=" + wiredHeadsetOn
                + ", accessibilityEnable=" + accessibilityEnable);

        // Example: a tablet with no earpiece and no headset that asks for useSpeaker=false ends up
        // on ROUTE_SPEAKER, and that is the aim route stored below.
        if ((!hasBuiltinEarpiece && !wiredHeadsetOn)
                || (!wiredHeadsetOn && accessibilityEnable)) {
            useSpeaker = true;
        }

        int aimRoute = CallAudioState.ROUTE_EARPIECE;

        if (useSpeaker) {
            aimRoute = CallAudioState.ROUTE_SPEAKER;
        } else if (wiredHeadsetOn) {
            aimRoute = CallAudioState.ROUTE_WIRED_HEADSET;
        }

        AudioDeviceData data = AudioDeviceData.newBuilder()
                .route(aimRoute)
                .build();
        // The aim route is stored even if hardware switching is deferred below, so the
        // first-broadcast replay and later fallbacks use this decision.
        AimRouteManager.setAimRoute(data);

        // Drops any pending Bluetooth retry, so a late retry cannot pull audio back to Bluetooth
        // after a built-in route was chosen.
        mHandler.removeMessages(MSG_ROUTE_TO_BLUETOOTH);

        if (!isReceivedFirstBroadcast()) {
            return;
        }

        // Listeners are told before the speakerphone changes, and onAudioRouteChanged then updates
        // the mode and stream solo and sends the update notification.
        AudioRouteListener.sendBeforeAudioRouteUpdate(aimRoute);
        setSpeakerphoneOn(useSpeaker);
        onAudioRouteChanged(aimRoute);
    }

    private void routeToSpeakerHelper(boolean useSpeaker, int route) {
        // The caller's route is stored first, but doRouteToSpeakerHelper may overwrite it.
        // Example: ROUTE_WIRED_HEADSET with no headset and an earpiece present becomes
        // ROUTE_EARPIECE.
        AudioLog.i(TAG, "routeAudioToSpeakerHelper: speakerOn=" + useSpeaker);

        if (AudioUsageManagerV2.instance().isNoActive()) {
            return;
        }

        AudioDeviceData data = AudioDeviceData.newBuilder()
                .route(route)
                .build();
        AimRouteManager.setAimRoute(data);

        mHandler.removeMessages(MSG_ROUTE_TO_BLUETOOTH);

        if (!isReceivedFirstBroadcast()) {
            return;
        }

        // SCO is stopped before the speakerphone state is set, so an open SCO link does not keep
        // the audio on the Bluetooth device.
        stopBluetoothSco();

        doRouteToSpeakerHelper(useSpeaker);
    }

    @Override
    public void routeAudioTo(int aimRoute) {
        AudioLog.i(TAG, "routeAudioTo: " + CallAudioState.audioRouteToString(aimRoute));

        // With accessibility enabled the earpiece is never the target; the request becomes a
        // speaker request before it is stored.
        if (aimRoute == CallAudioState.ROUTE_EARPIECE && AccessibilityManage.instance().isAccessibilityEnable()) {
            aimRoute = CallAudioState.ROUTE_SPEAKER;
        }

        AudioDeviceData data = AudioDeviceData.newBuilder()
                .route(aimRoute)
                .build();
        AimRouteManager.setAimRoute(data);

        switch (aimRoute) {
            case CallAudioState.ROUTE_SPEAKER: {
                routeToSpeakerHelper(true, aimRoute);
            }
            break;
            case CallAudioState.ROUTE_BLUETOOTH: {
                // A fresh Bluetooth request starts the retry count at zero, so it gets the full
                // five connected-state attempts in doRouteToBluetooth.
                mTryRouteBluetoothTime = 0;
                doRouteToBluetooth();
            }
            break;
            default: {
                routeToSpeakerHelper(false, aimRoute);
            }
            break;
        }
    }

    public BtProfileListener getProfileListener() {
        return mProfileListener;
    }

    @Override
    public AudioDeviceData getCurrAudioDevice() {
        // Only a Bluetooth route has a specific device; every other route, or Bluetooth with no
        // audio-connected device found, uses the interface default.
        if (getCurrRoute() != CallAudioState.ROUTE_BLUETOOTH) {
            return IAudioRouter.super.getCurrAudioDevice();
        }

        AudioDeviceData data = getCurrBtDevice();
        if (data == null) {
            return IAudioRouter.super.getCurrAudioDevice();
        }

        return data;
    }

    public AudioDeviceData getCurrBtDevice() {
        // Returns the first connected headset whose audio link is active, or null when there is no
        // profile proxy, no connect permission or no such device.
        BluetoothHeadset headset = mProfileListener.getHeadsetProfile();
        if (headset == null) {
            return null;
        }

        if (!AudioRouteUtils.hasBtConnectPermission()) {
            return null;
        }

        List<BluetoothDevice> devices = headset.getConnectedDevices();
        for (BluetoothDevice device : devices) {
            if (headset.isAudioConnected(device)) {
                return AudioDeviceData.create(device);
            }
        }

        return null;
    }

    @Override
    public List<AudioDeviceData> getSupportBtDevices() {
        // Without the connect permission, entries are built only from addresses
        // AudioBtDeviceCounter has seen, so they carry an address and route but no
        // BluetoothDevice.
        if (!isBluetoothConnected()) {
            return Collections.emptyList();
        }

        if (AudioRouteUtils.hasBtConnectPermission()) {
            return IAudioRouter.super.getSupportBtDevices();
        }

        List<String> addrList = AudioBtDeviceCounter.instance().getSupportAddrList();

        List<AudioDeviceData> dataList = new ArrayList<>();
        for (String addr : addrList) {
            dataList.add(AudioDeviceData.newBuilder()
                    .btAddress(addr)
                    .route(CallAudioState.ROUTE_BLUETOOTH)
                    .build());
        }

        return dataList;
    }

    @Override
    public List<AudioDeviceData> getAllBtDevices() {
        // The new route API path lists available Bluetooth communication devices, and the legacy
        // path lists devices connected on the HEADSET profile.
        if (AudioRouteUtils.useNewRouteApi() && mAudioManager != null) {
            List<AudioDeviceData> dataList = new ArrayList<>();

            List<AudioDeviceInfo> deviceInfoList = mAudioManager.getAvailableCommunicationDevices();
            for (AudioDeviceInfo deviceInfo : deviceInfoList) {
                if (!AudioDeviceInfoUtils.isAvailableBtDevice(deviceInfo)) {
                    continue;
                }

                AudioLog.i(TAG, "bt device: " + deviceInfo.getProductName() + "[" + deviceInfo.getAddress() + "]");

                String btAddr = deviceInfo.getAddress();
                BluetoothDevice btDevice = null;
                // A BluetoothDevice is looked up only when the reported address passes both
                // checks; otherwise the entry keeps a null device and only the address.
                if (!TextUtils.isEmpty(btAddr) && !"00:00:00:00:00:00".equals(btAddr)) {
                    if (mBluetoothAdapter != null) {
                        btDevice = mBluetoothAdapter.getRemoteDevice(btAddr);
                    }
                }

                dataList.add(AudioDeviceData.newBuilder()
                        .route(CallAudioState.ROUTE_BLUETOOTH)
                        .btAddress(btAddr)
                        .btDevice(btDevice)
                        .build());
            }

            AudioLog.i(TAG, "data count: " + dataList.size());

            return dataList;
        }

        // Without a headset proxy or the connect permission, the legacy path falls back to the
        // interface default.
        BluetoothHeadset headset = mProfileListener.getHeadsetProfile();
        if (headset == null) {
            return IAudioRouter.super.getAllBtDevices();
        }

        if (!AudioRouteUtils.hasBtConnectPermission()) {
            return IAudioRouter.super.getAllBtDevices();
        }

        List<AudioDeviceData> dataList = new ArrayList<>();

        List<BluetoothDevice> deviceList = headset.getConnectedDevices();
        for (BluetoothDevice device : deviceList) {
            dataList.add(AudioDeviceData.create(device));
        }

        return dataList;
    }

    @Override
    public void onGrantBtPermission() {
        IAudioRouter.super.onGrantBtPermission();

        if (AudioUsageManagerV2.instance().isNoActive()) {
            return;
        }

        if (mProfileListener.getHeadsetProfile() == null) {
            return;
        }

        if (hasSupportBtDevices()) {
            return;
        }

        List<AudioDeviceData> dataList = getAllBtDevices();
        if (dataList.size() <= 0) {
            return;
        }

        int aimRoute = AimRouteManager.getAimRoute();
        if (aimRoute != CallAudioState.ROUTE_BLUETOOTH) {
            return;
        }

        routeWhenBluetoothDisconnect();
    }

    @Override
    public int getCurrRoute() {
        // Precedence is SCO, then speaker, then wired headset, then earpiece. Example: SCO on and
        // speakerphone on reports ROUTE_BLUETOOTH.
        boolean isSpeakerOn = AudioRouteManager.instance().isSpeakerOn();
        boolean isBtOn = AudioRouteManager.instance().isBluetoothScoOn();
        boolean isWiredHeadsetOn = AudioRouteManager.instance().isWiredHeadsetConnected();


        // Analyze the current audio connection route according to the value
        if (isBtOn) {
            return CallAudioState.ROUTE_BLUETOOTH;
        } else if (isSpeakerOn) {
            return CallAudioState.ROUTE_SPEAKER;
        } else if (isWiredHeadsetOn) {
            return CallAudioState.ROUTE_WIRED_HEADSET;
        } else {
            return CallAudioState.ROUTE_EARPIECE;
        }
    }

    /**
     * Here, route the audio to bluetooth
     */
    private void doRouteToBluetooth() {
        // Records Bluetooth as the aim route, then either hands the switch to a telecom router or
        // drives SCO itself, polling the HEADSET profile every 200 ms while it settles.
        AudioLog.i(TAG, "doRouteToBluetooth: start: " + audioUsageListToString());

        if (AudioUsageManagerV2.instance().isNoActive()) {
            return;
        }

        AudioDeviceData data = AudioDeviceData.newBuilder()
                .route(CallAudioState.ROUTE_BLUETOOTH)
                .build();
        AimRouteManager.setAimRoute(data);

        if (!isReceivedFirstBroadcast()) {
            return;
        }

        // A telecom router does the actual switch; only a route update is sent from here.
        if (AudioRouteListManager.hasTelecomRouter()) {
            AudioRouteListener.sendAudioRouteUpdate();
            return;
        }

        // A retry is already queued, so a second one is not stacked on it.
        if (mHandler.hasMessages(MSG_ROUTE_TO_BLUETOOTH)) {
            return;
        }

        int connectionStatus = getBluetoothConnectionStatus();
        // When a Bluetooth connect was seen but the profile is not yet connected, this retries
        // every 200 ms without counting, for as long as both conditions hold.
        if (mIsBluetoothConnected && connectionStatus != BluetoothProfile.STATE_CONNECTED) {
            mHandler.sendEmptyMessageDelayed(MSG_ROUTE_TO_BLUETOOTH, 200);
            return;
        }

        // is in handsfree state connecting bluetooth
        if (connectionStatus == BluetoothProfile.STATE_CONNECTING) {
            mHandler.sendEmptyMessageDelayed(MSG_ROUTE_TO_BLUETOOTH, 200);
            return;
        }

        if (connectionStatus != BluetoothProfile.STATE_CONNECTED) {
            // headset profile not connected, fall back to the built-in route
            mTryRouteBluetoothTime = 0;
            rerouteWhenCannotConnectBluetooth();
        } else {
            // Example: after routeAudioTo resets the count to 0, five passes through this branch
            // raise it to 5, and the sixth pass falls back to the built-in route.
            if (mTryRouteBluetoothTime >= 5) {
                rerouteWhenCannotConnectBluetooth();
                return;
            }
            mTryRouteBluetoothTime++;

            if (mAudioManager == null) {
                return;
            }

            // SCO is already up, so it is only reasserted; the before-route notification and
            // onAudioRouteChanged are skipped.
            if (mIsBluetoothScoConnected) {
                mAudioManager.startBluetoothSco();
                mAudioManager.setBluetoothScoOn(true);
                return;
            }

            if (!mAudioManager.isBluetoothScoAvailableOffCall()) {
                AudioLog.w(TAG, "doRouteAudioToBluetooth: platform not support sco");
                return;
            }

            AudioLog.i(TAG, "doRouteAudioToBluetooth: start sco");
            // Listeners are notified before the communication device or SCO changes.
            AudioRouteListener.sendBeforeAudioRouteUpdate(CallAudioState.ROUTE_BLUETOOTH);

            if (AudioRouteUtils.useNewRouteApi()) {
                // Only the first available Bluetooth device in the list is chosen.
                List<AudioDeviceInfo> deviceInfoList = mAudioManager.getAvailableCommunicationDevices();
                for (AudioDeviceInfo deviceInfo : deviceInfoList) {
                    if (!AudioDeviceInfoUtils.isAvailableBtDevice(deviceInfo)) {
                        continue;
                    }
                    mAudioManager.setCommunicationDevice(deviceInfo);
                    break;
                }
            } else {
                // The legacy path turns the speaker off and restarts SCO from a stopped state, so
                // a half-open link is re-established rather than reused.
                mAudioManager.setSpeakerphoneOn(false);
                mAudioManager.stopBluetoothSco();
                mAudioManager.setBluetoothScoOn(false);

                mAudioManager.startBluetoothSco();
                mAudioManager.setBluetoothScoOn(true);
            }

            onAudioRouteChanged(CallAudioState.ROUTE_BLUETOOTH);
        }
    }

    // reroute audio when bluetooth can't be connected
    public void rerouteWhenCannotConnectBluetooth() {
        // The fallback goes through routeAudioTo, so the accessibility earpiece-to-speaker rule
        // still applies.
        rerouteWhenNotSet();
    }

    public void rerouteWhenNotSet() {
        // Used when no route has been chosen; the result comes from the built-in priority or the
        // active usage's default.
        routeAudioTo(getRouteByBuiltInPriority());
    }

    // when wired headset connected, do
    // if exists active call, load it
    public void onWiredHeadsetConnected() {
        AudioLog.i(TAG, "onWiredHeadsetConnected: audioUsageList=" + audioUsageListToString()
                + ", mIsHeadsetConnected=" + mIsHeadsetConnected);

        // Repeated plug events are ignored. The headset becomes the most recently connected
        // device, which changes the Bluetooth-versus-headset tie-break in
        // canNotRouteToHeadsetFirst.
        if (mIsHeadsetConnected) {
            return;
        }

        mIsHeadsetConnected = true;
        setBluetoothLastConnect(false);

        if (AudioUsageManagerV2.instance().isNoActive()) {
            return;
        }

        // The router for the active line does the switch; an update is sent afterwards even if the
        // router's own switch is deferred.
        IAudioRouter router = AudioRouteListManager.getActive();
        if (router == null) {
            return;
        }

        router.routeToHeadset();
        AudioRouteListener.sendAudioRouteUpdate();
    }

    // when wired headset disconnect, do
    // when no exists active call, do nothing
    // when bluetooth or speaker is the aim route, keep it
    // otherwise reroute to bluetooth or the built-in route
    public void onWiredHeadsetDisconnect() {
        // The aim route is read before any flags change, so the logged value is the route chosen
        // while the headset was still present.
        int aimRoute = AimRouteManager.getAimRoute();

        AudioLog.i(TAG, "onWiredHeadsetDisconnect: audioUsageList=" + audioUsageListToString()
                + ", mIsHeadsetConnected=" + mIsHeadsetConnected
                + ", mAimRoute=" + CallAudioState.audioRouteToString(aimRoute));

        if (!mIsHeadsetConnected) {
            return;
        }

        mIsHeadsetConnected = false;
        // Unplugging makes Bluetooth the preferred device if one is available later.
        setBluetoothLastConnect(true);

        if (AudioUsageManagerV2.instance().isNoActive()) {
            return;
        }

        // A Bluetooth or speaker aim route never depended on the headset, so only an update is
        // sent.
        if (aimRoute == CallAudioState.ROUTE_BLUETOOTH || aimRoute == CallAudioState.ROUTE_SPEAKER) {
            AudioRouteListener.sendAudioRouteUpdate();
        } else {
            routeWhenWiredHeadsetDisconnected();
        }
    }

    public void setBuiltInRoutePriority(BuiltInRoutePriority builtInRoutePriority) {
        // SPEAKER or EARPIECE overrides the usage default until routeWhenCallOff resets it after
        // the last call.
        mBuiltInRoutePriority = builtInRoutePriority;
        AudioLog.i(TAG, "setBuiltInRoutePriority: " + builtInRoutePriority);
    }

    public int getRouteByBuiltInPriority() {
        AudioLog.i(TAG, "routeByBuiltInPriority: " + mBuiltInRoutePriority);

        int route;
        // Example: with NO_DEFINE and an active usage marked to use the speaker by default, such
        // as ringing, the result is ROUTE_SPEAKER.
        switch (mBuiltInRoutePriority) {
            case SPEAKER:
                route = CallAudioState.ROUTE_SPEAKER;
                break;
            case EARPIECE:
                route = CallAudioState.ROUTE_EARPIECE;
                break;
            default:
                route = defaultRouteAsForUsage();
                break;
        }

        return route;
    }

    private int defaultRouteAsForUsage() {
        // Earpiece is the result when there is no active usage or the active usage does not
        // default to the speaker.
        int route = CallAudioState.ROUTE_EARPIECE;

        AudioUsageInfo usageInfo = AudioUsageManagerV2.instance().getActiveUsage();
        if (usageInfo == null) {
            AudioLog.i(TAG, "routeToDefault: no active usage");
            return route;
        }

        if (usageInfo.isDefUseSpeaker()) {
            route = CallAudioState.ROUTE_SPEAKER;
        }

        return route;
    }

    // when bluetooth connected, mark it
    public void onFirstBluetoothConnect() {
        // Reacts only to the first transition into a connected state with a supported device; it
        // marks Bluetooth as the most recent device and resets the retry count.
        if (!hasSupportBtDevices()) {
            return;
        }

        AudioLog.i(TAG, "onBluetoothConnect: mIsBluetoothConnected=" + mIsBluetoothConnected);

        if (mIsBluetoothConnected) {
            return;
        }

        mIsBluetoothConnected = true;
        setBluetoothLastConnect(true);
        mTryRouteBluetoothTime = 0;
    }

    public void onNewBtConnected() {
        // Before any telecom call exists, if a telecom call can still be added, only the aim route
        // is set so the telecom path picks up Bluetooth; otherwise audio moves to Bluetooth unless
        // it is already the target.
        if (AudioUsageManagerV2.instance().isNoUsage()) {
            return;
        }

        if (!hasTelecomCall() && AudioRouteListener.canAddTelecomCall(true)) {
            AudioDeviceData data = AudioDeviceData.newBuilder()
                    .route(CallAudioState.ROUTE_BLUETOOTH)
                    .build();
            AimRouteManager.setAimRoute(data);
            return;
        }

        int aimRoute = AimRouteManager.getAimRoute();
        if (aimRoute != CallAudioState.ROUTE_BLUETOOTH) {
            AudioRouteManager.instance().routeToBluetooth();
        }
    }

    // when bluetooth possible disconnect
    public void onAllBluetoothDisconnect() {
        // Clears the connected flag once and makes the wired headset the preferred device again;
        // it does not reroute by itself.
        AudioLog.i(TAG, "onBluetoothDisconnect: mIsBluetoothConnected=" + mIsBluetoothConnected);

        if (!mIsBluetoothConnected) {
            return;
        }

        mIsBluetoothConnected = false;
        setBluetoothLastConnect(false);
    }

    // when sco connected, route to bluetooth
    public void onScoConnected() {
        // Marks SCO as connected and sets the SCO flag only while a usage is active; a telecom
        // router gets just a route update.
        AudioLog.i(TAG, "Bluetooth sco connected");
        if (mAudioManager == null) {
            return;
        }

        if (AudioRouteListManager.hasTelecomRouter()) {
            AudioRouteListener.sendAudioRouteUpdate();
            return;
        }

        if (AudioUsageManagerV2.instance().isNoActive()) {
            return;
        }

        mIsBluetoothScoConnected = true;
        mAudioManager.setBluetoothScoOn(true);

        onAudioRouteChanged(CallAudioState.ROUTE_BLUETOOTH);
    }

    public void onScoConnecting() {
    }

    // when sco disconnect, call routeWhenBluetoothDisconnect
    public void onScoDisconnected() {
        // The SCO-connected flag is cleared even with no active usage, so a later routing pass
        // does not treat the link as up.
        AudioLog.i(TAG, "Bluetooth sco disconnected: ");

        if (mAudioManager == null) {
            return;
        }

        mIsBluetoothScoConnected = false;

        if (AudioUsageManagerV2.instance().isNoActive()) {
            return;
        }

        mAudioManager.setBluetoothScoOn(false);

        if (!isReceivedFirstBroadcast()) {
            return;
        }

        if (AudioRouteListManager.hasTelecomRouter()) {
            AudioRouteListener.sendAudioRouteUpdate();
            return;
        }

        // When the detector's onScoDisconnected returns true, Bluetooth is tried again instead of
        // falling back to a built-in route.
        if (MultiBtConnectDetectorWithPermission.getInstance().onScoDisconnected()) {
            routeToBluetooth();
            return;
        }

        routeWhenBluetoothDisconnect();
    }

    public void stopBluetoothSco() {
        // Clears the local SCO flag first; the new route API releases the communication device,
        // and older releases stop SCO directly.
        AudioLog.i(TAG, "stopBluetoothSco: ");

        if (mAudioManager == null) {
            return;
        }

        mIsBluetoothScoConnected = false;

        if (AudioRouteUtils.useNewRouteApi()) {
            mAudioManager.clearCommunicationDevice();
        } else {
            mAudioManager.stopBluetoothSco();
        }
    }

    public void onReceivedScoConnectedOrDisconnected() {
        // Any SCO broadcast, whether connected or disconnected, unlocks hardware routing from here
        // on.
        mReceivedFirstBluetoothScoBroadcast = true;

        checkIsReceivedAllFirstBroadcast();
    }

    private void checkIsReceivedAllFirstBroadcast() {
        // Replays the stored aim route once, after the first broadcast, unless no usage is active
        // or a telecom call owns routing.
        if (!isReceivedFirstBroadcast()) {
            return;
        }

        if (mInitReceivedFirstBroadcast) {
            return;
        }
        mInitReceivedFirstBroadcast = true;

        int aimRoute = AimRouteManager.getAimRoute();
        boolean noActive = AudioUsageManagerV2.instance().isNoActive();
        boolean hasTelecomCall = AudioRouteManager.instance().hasTelecomCall();

        AudioLog.i(TAG, "checkIsReceivedAllFirstBroadcast: aimRoute: " + CallAudioState.audioRouteToString(aimRoute)
                + ", noActive: " + noActive
                + ", telecomCall: " + hasTelecomCall);

        if (noActive || hasTelecomCall) {
            return;
        }

        routeAudioTo(aimRoute);
    }

    private void onAudioRouteChanged(int route) {
        // switchMode runs on a new thread, so the mode change may land after listeners are
        // notified below.
        switchMode();
        setupStreamSolo();
        AudioRouteListener.sendAudioRouteUpdate();
    }

    private boolean canNotRouteToHeadsetFirst(IAudioRouter router) {
        return canNotRouteToHeadsetFirst(router, false);
    }

    private boolean canNotRouteToHeadsetFirst(IAudioRouter router, boolean roEarTb) {
        // Returns true only when there is neither a supported Bluetooth device nor a wired
        // headset, leaving the caller to route to speaker or earpiece. Otherwise it routes here:
        // with both present, Bluetooth wins if it was connected last; else the headset wins and is
        // forced.
        boolean hasBtDevices = router.hasSupportBtDevices();
        boolean isHeadsetOn = AudioRouteManager.instance().isWiredHeadsetConnected();

        if (!hasBtDevices && !isHeadsetOn) {
            return true;
        }

        if (hasBtDevices && isHeadsetOn) {
            if (AudioRouteManager.instance().isBluetoothLastConnect()) {
                // roEarTb asks the router to go through the earpiece before Bluetooth instead of
                // switching to Bluetooth directly.
                if (roEarTb) {
                    router.routeToEarpieceThenBluetooth();
                } else {
                    router.routeToBluetooth();
                }
            } else {
                router.routeToHeadset();
                router.setForceRouteToHeadset();
            }
            return false;
        }

        if (isHeadsetOn) {
            router.routeToHeadset();
            return false;
        }

        if (roEarTb) {
            router.routeToEarpieceThenBluetooth();
        } else {
            router.routeToBluetooth();
        }

        return false;
    }

    public void onCameraSharingChanged(ILineInfo lineInfo) {
        // Peer-to-peer calls with isGds set are skipped. The first change after the usage is
        // created is consumed without acting, and nothing happens unless the sharing state
        // actually flips.
        if (lineInfo.isP2pCall() && lineInfo.isGds()) {
            return;
        }

        AudioUsageInfo usageInfo = AudioUsageManagerV2.instance().getCallUsage(lineInfo.getLindId());
        if (usageInfo == null) {
            return;
        }

        if (usageInfo.isVideoChangedFirst()) {
            usageInfo.setVideoChangedFirst(false);
            return;
        }

        boolean cameraSharing;

        // Peer-to-peer calls use the video flag; other calls use the camera-sharing flag.
        if (lineInfo.isP2pCall()) {
            cameraSharing = lineInfo.isVideo();
        } else {
            cameraSharing = lineInfo.isCameraSharing();
        }

        if (usageInfo.isCameraSharing() == cameraSharing) {
            return;
        }

        usageInfo.setCameraSharing(cameraSharing);

        AudioLog.i(TAG, "onCameraSharingChanged: " + cameraSharing);

        // Only starting to share moves audio; stopping leaves the route as it is.
        if (!cameraSharing) {
            return;
        }

        IAudioRouter router = AudioRouteListManager.get(lineInfo.getLindId());
        if (router.getCurrRoute() != CallAudioState.ROUTE_EARPIECE) {
            return;
        }
        // The speaker priority makes later fallbacks in this call choose the speaker rather than
        // the earpiece.
        AudioRouteManager.instance().setBuiltInRoutePriority(BuiltInRoutePriority.SPEAKER);
        router.routeToSpeaker();
    }

    public void onLineHoldChanged(int lindId, boolean hold) {
        // With no usage at all, this only records the no-active state. Otherwise it updates the
        // line's hold flag and acts only when the overall no-active result flips: it snapshots
        // devices on entering that state and reroutes on leaving it.
        AudioLog.i(TAG, "onLineHoldChanged: lineId: " + lindId + ", hold: " + hold);

        if (AudioUsageManagerV2.instance().isNoUsage()) {
            mNoActiveLine = true;
            return;
        }

        AudioUsageInfo callUsage = AudioUsageManagerV2.instance().getCallUsage(lindId);
        if (callUsage == null) {
            return;
        }
        callUsage.setHold(hold);

        boolean noActive = AudioUsageManagerV2.instance().isNoActive();
        if (noActive == mNoActiveLine) {
            return;
        }
        mNoActiveLine = noActive;

        AudioLog.i(TAG, "onLineHoldChanged: noActive: " + noActive);

        if (noActive) {
            stopRouteWhenNoActive();
        } else {
            routeWhenNoActiveEnd(false);
        }
    }

    public void stopRouteWhenNoActive() {
        // Captures the device state at the moment audio goes inactive, so routeWhenNoActiveEnd can
        // tell which devices appeared in between.
        mWiredHeadsetConnectedBeforeSystemCallStart = isWiredHeadsetConnected();
        mBluetoothScoOnBeforeSystemCallStart = AudioRouteListManager.getLast().hasSupportBtDevices();

        AudioLog.i(TAG, "stopRouteWhenNoActive: isWiredHeadsetConnected=" + mWiredHeadsetConnectedBeforeSystemCallStart
                + ", isBluetoothConnected=" + mBluetoothScoOnBeforeSystemCallStart);
    }

    public void routeWhenSystemCallEndWithoutUnhold() {
        // Called when a system call ends without an unhold, with the ringtone check turned on, so
        // with no in-call usage it reroutes only while a ringtone usage exists.
        AudioLog.i(TAG, "routeWhenSystemCallEndWithoutUnhold: ");

        if (AudioUsageManagerV2.instance().isNoUsage()) {
            return;
        }

        routeWhenNoActiveEnd(true);
    }

    public void routeWhenNoActiveEnd(boolean checkRingtone) {
        // Preference order: a headset newly plugged since the snapshot, then Bluetooth newly
        // available, then fallbacks for a headset or Bluetooth target that is gone, else the
        // stored aim route. Example: headset absent at the snapshot and present now routes to the
        // headset.
        AudioLog.i(TAG, "routeWhenNoActiveEnd: ");

        IAudioRouter router = AudioRouteListManager.getActive();
        if (router == null) {
            return;
        }

        if (!AudioUsageManagerV2.instance().hasInCallUsage()) {
            AudioLog.i(TAG, "routeWhenNoActiveEnd: hasRingtone: " + AudioUsageManagerV2.instance().hasRingtone());

            if (checkRingtone && !AudioUsageManagerV2.instance().hasRingtone()) {
                return;
            }
        }

        boolean hasBtDevices = router.hasSupportBtDevices();
        // Bluetooth devices count as new only if the snapshot had none and the router has some
        // now.
        boolean btNotConnected = !mBluetoothScoOnBeforeSystemCallStart && hasBtDevices;
        boolean wiredHeadsetConnected = isWiredHeadsetConnected();

        boolean headsetConnected = !mWiredHeadsetConnectedBeforeSystemCallStart && wiredHeadsetConnected;

        int aimRoute = AimRouteManager.getAimRoute();

        AudioLog.i(TAG, "routeWhenNoActiveEnd: newBluetoothConnected=" + btNotConnected
                + ", hasBtDevices=" + hasBtDevices
                + ", newHeadsetConnected=" + headsetConnected
                + ", wiredHeadsetConnected=" + wiredHeadsetConnected
                + ", mAimRoute=" + CallAudioState.audioRouteToString(aimRoute));

        if (headsetConnected) {
            router.routeToHeadset();
        } else if (btNotConnected) {
            router.routeToBluetooth();
        } else if (!wiredHeadsetConnected && aimRoute == CallAudioState.ROUTE_WIRED_HEADSET) {
            routeWhenWiredHeadsetDisconnected();
        } else if (!hasBtDevices && aimRoute == CallAudioState.ROUTE_BLUETOOTH) {
            routeWhenBluetoothDisconnect();
        } else {
            router.routeAudioTo(aimRoute);
        }
    }

    public void routeWhenBluetoothDisconnect() {
        int aimRoute = AimRouteManager.getAimRoute();

        AudioLog.i(TAG, "routeWhenBluetoothDisconnect: aimRoute: " + CallAudioState.audioRouteToString(aimRoute));

        if (AudioUsageManagerV2.instance().isNoActive()) {
            return;
        }

        IAudioRouter router = AudioRouteListManager.getActive();
        if (router == null) {
            AudioLog.i(TAG, "routeWhenBluetoothDisconnect: router is null");
            return;
        }

        boolean currBtDeviceDisconnect;

        // make sure the current route is set according the priority
        switch (aimRoute) {
            case CallAudioState.ROUTE_EARPIECE:
                router.routeToEarpiece();
                break;
            case CallAudioState.ROUTE_WIRED_HEADSET:
                router.routeToHeadset();
                break;
            case CallAudioState.ROUTE_SPEAKER:
                router.routeToSpeaker();
                break;
            default:
                // For a telecom router, a pending earpiece-before-Bluetooth switch or a connect
                // retry is cancelled and treated as a disconnect; otherwise the router decides
                // whether the current device is really gone.
                if (router instanceof TelecomAudioRouter) {
                    TelecomAudioRouter telecomAudioRouter = (TelecomAudioRouter) router;

                    if (telecomAudioRouter.isNowRouteToEarpieceBeforeBluetooth()) {
                        telecomAudioRouter.cancelSwitchEarpiece();
                        currBtDeviceDisconnect = true;

                        AudioLog.i(TAG, "routeWhenBluetoothDisconnect: currBtDeviceDisconnect: true, route to earpiece before bt");
                    } else if (telecomAudioRouter.isRetryConnectBt()) {
                        telecomAudioRouter.blockRetryConnectBt();
                        currBtDeviceDisconnect = true;

                        AudioLog.i(TAG, "routeWhenBluetoothDisconnect: currBtDeviceDisconnect: true, retry bt");
                    } else {
                        currBtDeviceDisconnect = telecomAudioRouter.isCurrBtDeviceDisconnect();

                        AudioLog.i(TAG, "routeWhenBluetoothDisconnect: currBtDeviceDisconnect: " + currBtDeviceDisconnect + ", telecom");
                    }
                } else {
                    currBtDeviceDisconnect = true;

                    AudioLog.i(TAG, "routeWhenBluetoothDisconnect: currBtDeviceDisconnect: true, not telecom");
                }
                // Audio falls back to the built-in priority route only when the current device is
                // gone; a telecom router always gets a route update.
                if (currBtDeviceDisconnect) {
                    router.routeAudioToWhenBtDisconnect(getRouteByBuiltInPriority());
                }
                if (router instanceof TelecomAudioRouter) {
                    AudioRouteListener.sendAudioRouteUpdate();
                }
                break;
        }
    }

    public void routeWhenWiredHeadsetDisconnected() {
        AudioLog.i(TAG, "routeWhenWiredHeadsetDisconnected: ");

        if (AudioUsageManagerV2.instance().isNoActive()) {
            return;
        }

        IAudioRouter router = AudioRouteListManager.getActive();
        if (router == null) {
            return;
        }

        // Bluetooth is preferred over the built-in priority whenever the router still has a
        // supported device.
        if (router.hasSupportBtDevices()) {
            router.routeToBluetooth();
        } else {
            router.routeAudioTo(AudioRouteManager.instance().getRouteByBuiltInPriority());
        }
    }

    public void routeWhenCallFlip(int lineId) {
        // Marks the line's call to default to the speaker; it reroutes only when in-call is the
        // only usage, and then to the speaker only if no headset or Bluetooth device took the
        // audio.
        AudioLog.i(TAG, "routeWhenCallFlip: ");

        IAudioRouter router = AudioRouteListManager.get(lineId);

        AudioUsageInfo usageInfo = AudioUsageManagerV2.instance().getCallUsage(lineId);
        if (usageInfo != null) {
            usageInfo.setDefUseSpeaker(true);
        }

        if (!AudioUsageManagerV2.instance().hasInCallOnly()) {
            return;
        }

        if (canNotRouteToHeadsetFirst(router)) {
            router.routeToSpeaker();
        }
    }

    public void routeWhenInCall(ILineInfo lineInfo) {
        AudioLog.i(TAG, "routeWhenInCall: ");

        final IAudioRouter router = AudioRouteListManager.get(lineInfo.getLindId());

        // Focus is requested first; it does nothing when there is no usage at all.
        tryRequestAudioFocus();

        boolean containsCalling = false;
        AudioUsageInfo inUsage = AudioUsageManagerV2.instance().getCallUsage(lineInfo.getLindId());
        if (inUsage != null && inUsage.getUsage() == AudioUsage.CALLING) {
            containsCalling = true;
        }

        boolean defUseSpeaker;

        // Outgoing peer-to-peer calls use the speaker for video calls. Incoming peer-to-peer calls
        // use it when isGds is set or the camera is shared, and other calls use it for video
        // conferences.
        if (lineInfo.isP2pCall()) {
            if (lineInfo.isOutgoingCall()) {
                defUseSpeaker = lineInfo.isVideoCalling();
            } else {
                defUseSpeaker = lineInfo.isGds() || lineInfo.isCameraSharing();
            }
        } else {
            defUseSpeaker = lineInfo.isVideoConfCall();
        }

        // Checked before the usage is added, so it reflects whether a conflicting usage already
        // existed; the flags below are still updated in that case.
        boolean contains = AudioUsageManagerV2.instance().hasConflictUsage(lineInfo, AudioUsage.IN_CALL);

        AudioUsageInfo usageInfo = AudioUsageManagerV2.instance().addCallUsage(lineInfo, AudioUsage.IN_CALL);
        usageInfo.setDefUseSpeaker(defUseSpeaker);
        usageInfo.setCameraSharing(defUseSpeaker);

        if (contains) {
            AudioLog.i(TAG, "routeWhenInCall: already in call");
            return;
        }

        AudioLog.i(TAG, "routeWhenInCall: containsCalling=" + containsCalling
                + ", isUserChanged=" + lineInfo.isUserChangedAudioRoute());

        // A user who changed the route while the call was dialling keeps that choice when it
        // connects.
        if (containsCalling && lineInfo.isUserChangedAudioRoute()) {
            return;
        }

        if (usageInfo.isUserChangedAudioRouteAtInCall()) {
            AudioLog.i(TAG, "user already changed the audio route at in call");
            return;
        }

        boolean hasTelecomCall = hasTelecomCall();
        boolean useAAudio = AudioMainPrefs.getUseAAudio();

        AudioLog.i(TAG, "routeWhenInCall: hasTelecomCall: " + hasTelecomCall
                + ", useAAudio: " + useAAudio);

        // The earpiece-then-Bluetooth path is used only when a telecom call exists and the AAudio
        // preference is on.
        boolean roEarTb = hasTelecomCall && useAAudio;
        if (canNotRouteToHeadsetFirst(router, roEarTb)) {
            router.routeToSpeaker(defUseSpeaker);
        }
    }

    public void routeWhenCalling(ILineInfo lineInfo) {
        routeWhenCallingOrRinging(false, lineInfo);
    }

    public void routeWhenRinging(ILineInfo lineInfo) {
        routeWhenCallingOrRinging(true, lineInfo);
    }

    public void markRingingState(ILineInfo lineInfo) {
        // Adds a ringtone usage only once per line, sets it to default to the speaker and clears
        // the no-active marker, without routing.
        if (AudioUsageManagerV2.instance().getCallUsage(lineInfo.getLindId()) != null) {
            return;
        }

        initBluetoothConnectOrder();
        AudioLog.i(TAG, "markRingingState: lindId: " + lineInfo.getLindId());
        AudioUsageInfo usageInfo = AudioUsageManagerV2.instance().addCallUsage(lineInfo, AudioUsage.RINGTONE);
        usageInfo.setDefUseSpeaker(true);
        mNoActiveLine = false;
    }

    /**
     * Ringing always defaults to the speaker. Calling defaults to it for peer-to-peer video calls
     * and video conferences, and routing runs only when no conflicting usage existed before this
     * one was added.
     */
    private void routeWhenCallingOrRinging(boolean isRinging, ILineInfo lineInfo) {
        AudioLog.i(TAG, "routeWhenCallingOrRinging: isRinging=" + isRinging);

        final IAudioRouter router = AudioRouteListManager.get(lineInfo.getLindId());

        tryRequestAudioFocus();

        AudioUsage usage = isRinging ? AudioUsage.RINGTONE : AudioUsage.CALLING;
        boolean defUseSpeaker;

        if (isRinging) {
            defUseSpeaker = true;
        } else {
            if (lineInfo.isP2pCall()) {
                defUseSpeaker = lineInfo.isVideoCalling();
            } else {
                defUseSpeaker = lineInfo.isVideoConfCall();
            }
        }

        mNoActiveLine = false;
        initBluetoothConnectOrder();

        boolean contains = AudioUsageManagerV2.instance().hasConflictUsage(lineInfo, usage);

        AudioUsageInfo usageInfo = AudioUsageManagerV2.instance().addCallUsage(lineInfo, usage);
        usageInfo.setDefUseSpeaker(defUseSpeaker);

        if (contains) {
            AudioLog.i(TAG, "routeWhenCallingOrRinging: already contains=" + audioUsageListToString());
            return;
        }

        if (canNotRouteToHeadsetFirst(router)) {
            router.routeToSpeaker(defUseSpeaker);
        }
    }

    public void routeWhenHangUp(ILineInfo lineInfo) {
        // Hang-up audio defaults to the speaker; a repeated hang-up for the same line only
        // refreshes the usage.
        AudioLog.i(TAG, "routeWhenHangUp: " + lineInfo.getLindId());

        final IAudioRouter router = AudioRouteListManager.get(lineInfo.getLindId());
        tryRequestAudioFocus();
        boolean contains = AudioUsageManagerV2.instance().hasConflictUsage(lineInfo, AudioUsage.HANG_UP);
        AudioUsageInfo usageInfo = AudioUsageManagerV2.instance().addCallUsage(lineInfo, AudioUsage.HANG_UP);
        usageInfo.setDefUseSpeaker(true);
        if (contains) {
            return;
        }

        if (canNotRouteToHeadsetFirst(router)) {
            router.routeToSpeaker();
        }
    }

    public void routeWhenPlayVoiceMsg() {
        // Only the first voice-message usage routes, and it does not reroute while any call usage
        // exists, so a call's route is not taken over.
        IAudioRouter router = AudioRouteListManager.getActive();
        if (router == null) {
            return;
        }
        tryRequestAudioFocus();

        if (AudioUsageManagerV2.instance().hasAnyVoiceMsgUsage()) {
            return;
        }

        AudioUsageManagerV2.instance().addVoiceMsgUsage();

        if (AudioUsageManagerV2.instance().hasAnyCallUsage()) {
            return;
        }

        if (canNotRouteToHeadsetFirst(router)) {
            router.routeToSpeaker();
        }
    }

    public void routeWhenCallOff(ILineInfo lineInfo) {
        // Shared state is cleared only after the last call usage is gone: the detector, the
        // built-in priority and, through routeWhenNoAudio, SCO, mode, stream solo and audio focus.
        AudioLog.i(TAG, "routeWhenCallOff: ");

        AudioUsageManagerV2.instance().onCallFinished(lineInfo);

        if (AudioUsageManagerV2.instance().hasAnyCallUsage()) {
            return;
        }

        MultiBtConnectDetectorWithPermission.getInstance().clear();
        mBuiltInRoutePriority = BuiltInRoutePriority.NO_DEFINE;

        routeWhenNoAudio();

        AudioBtDeviceCounter.instance().onCallOff();
    }

    public void routeWhenStopVoiceMsg() {
        // Ends the voice-message usage and tears down audio if nothing else is playing.
        AudioUsageManagerV2.instance().onVoiceMsgEnd();

        routeWhenNoAudio();
    }

    public void routeWhenNoAudio() {
        // Runs only with no usage left: SCO is stopped if it was up, the mode returns to normal
        // and focus release is scheduled rather than done at once.
        if (AudioUsageManagerV2.instance().hasAnyUsage()) {
            return;
        }

        if (mIsBluetoothScoConnected) {
            stopBluetoothSco();
        }

        switchMode();
        setupStreamSolo();

        wantAbandonAudioFocus();
    }

    public void switchToNormalMode() {
        // Calls AudioManager without a null check, so it relies on setContext having found the
        // audio service.
        if (mAudioManager.getMode() == AudioManager.MODE_NORMAL) {
            return;
        }

        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        AudioLog.d(TAG, "switchToNormalMode");
    }

    public void switchMode() {
        // The mode is changed on a new thread each time; the synchronized worker runs one switch
        // at a time.
        new Thread(this::switchModeThread).start();
    }

    private synchronized void switchModeThread() {
        AudioLog.d(TAG, "switchMode!");
        if (mHasTelecomCall) {
            return;
        }

        if (mAudioManager == null) {
            return;
        }

        AudioLog.d(TAG, "switchMode begin");

        // No usage sets normal mode, and any usage other than ringtone-only sets communication
        // mode. Ringtone-only leaves the mode as it is, so ringing is not moved into communication
        // mode.
        if (AudioUsageManagerV2.instance().isNoUsage()) {
            if (mAudioManager.getMode() != AudioManager.MODE_NORMAL) {
                mAudioManager.setMode(AudioManager.MODE_NORMAL);
                AudioLog.d(TAG, "switchMode MODE_NORMAL!");
            }
        } else if (!AudioUsageManagerV2.instance().hasRingtoneOnly() && mAudioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            AudioLog.d(TAG, "switchMode MODE_IN_COMMUNICATION!");
        }

        AudioLog.d(TAG, "switchMode end");
    }

    public void setupStreamSolo() {
        if (mAudioManager == null) {
            return;
        }

        // With ringtone-only, solo is cleared on the ring stream; otherwise the voice call stream
        // is soloed exactly while an in-call usage exists.
        if (AudioUsageManagerV2.instance().hasRingtoneOnly()) {
            mAudioManager.setStreamSolo(AudioManager.STREAM_RING, false);
        } else {
            mAudioManager.setStreamSolo(AudioManager.STREAM_VOICE_CALL, AudioUsageManagerV2.instance().hasInCallUsage());
        }
    }

    public void setupPlayerStream(Activity activity) {
        if (activity == null) {
            return;
        }

        // Hardware volume keys follow the music stream when idle, the ring stream when only
        // ringing, and the voice call stream otherwise.
        int streamRingOrCall = AudioUsageManagerV2.instance().isNoUsage() ? AudioManager.STREAM_MUSIC
                : AudioUsageManagerV2.instance().hasRingtoneOnly() ? AudioManager.STREAM_RING : AudioManager.STREAM_VOICE_CALL;

        activity.setVolumeControlStream(streamRingOrCall);
    }

    public void setupPlayerStream(IAudioPlayer player) {
        if (player == null) {
            return;
        }

        // Uses the same three-way choice as the activity overload, expressed as AudioAttributes
        // for the player.
        if (AudioUsageManagerV2.instance().isNoUsage()) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build();

            player.setAudioAttributes(attributes);

        } else if (AudioUsageManagerV2.instance().hasRingtoneOnly()) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .build();

            player.setAudioAttributes(attributes);

        } else {
            player.setAudioAttributes(getCallAudioAttributes());
        }
    }

    public static AudioAttributes getCallAudioAttributes() {
        return new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                .build();
    }

    public void tryRequestAudioFocus() {
        // Does nothing when there is no usage, so idle playback does not take focus.
        if (AudioUsageManagerV2.instance().isNoUsage()) {
            return;
        }
        wantAudioFocus();
    }

    public void wantAudioFocus() {
        // A pending delayed release is cancelled first, so it cannot drop the focus that is being
        // requested.
        mHandler.removeMessages(MSG_ABANDON_AUDIO_FOCUS);
        requestAudioFocus();
    }

    public void requestAudioFocus() {
        requestAudioFocus(null);
    }

    @SuppressWarnings("deprecation")
    public void requestAudioFocus(AudioManager.OnAudioFocusChangeListener listener) {
        // Uses the deprecated stream-based request for transient focus on the voice call stream;
        // the listener may be null, as the no-argument overload passes.
        mAudioManager.requestAudioFocus(listener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    public void wantAbandonAudioFocus() {
        // The release waits 1500 ms, so a usage that starts right after one ends can keep focus by
        // calling wantAudioFocus.
        mHandler.sendEmptyMessageDelayed(MSG_ABANDON_AUDIO_FOCUS, 1500);
    }

    public void abandonAudioFocus() {
        abandonAudioFocus(null);
    }

    @SuppressWarnings("deprecation")
    public void abandonAudioFocus(AudioManager.OnAudioFocusChangeListener listener) {
        mAudioManager.abandonAudioFocus(listener);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning true marks every message as handled, including unknown codes.
        switch (msg.what) {
            case MSG_ROUTE_TO_BLUETOOTH:
                doRouteToBluetooth();
                break;
            case MSG_ABANDON_AUDIO_FOCUS:
                abandonAudioFocus();
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public void onAccessibilityStateChanged(boolean enabled) {
        // Reacts only when accessibility is turned on during active audio, and moves to the
        // speaker only if nothing but the earpiece is in use, matching the earpiece-to-speaker
        // rule in routeAudioTo.
        if (!enabled) {
            return;
        }

        if (AudioUsageManagerV2.instance().isNoActive()) {
            return;
        }

        boolean isBluetoothScoOn = isBluetoothScoOn();
        if (isBluetoothScoOn) {
            return;
        }

        boolean isSpeakerOn = isSpeakerOn();
        if (isSpeakerOn) {
            return;
        }

        boolean wiredHeadsetConnected = isWiredHeadsetConnected();
        if (wiredHeadsetConnected) {
            return;
        }

        IAudioRouter router = AudioRouteListManager.getActive();
        if (router == null) {
            return;
        }

        router.routeToSpeaker();
    }

    @Override
    public boolean onRequestAudioRoute(int lineId, int route) {
        // The line id is not used; the request always goes through routeAudioTo and is reported as
        // handled.
        routeAudioTo(route);
        return true;
    }

    /**
     * Adjust and reset the value of the volume stream type to the device,
     * making the system think that the value have been changed
     */
    public void adjustVolume() {
        // Nudges the music volume one step and puts it back, so the system sees a change. Example:
        // max 15 and current 10, with 10 above 15/5=3, sets 9 then 10; current 2 sets 3 then 2. A
        // flags value of 0 shows no volume UI.
        mMusicVolume = getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        AudioLog.d(TAG, "volume: " + mMusicVolume + " maxVolume: " + maxVolume);

        int volume = mMusicVolume;
        if (volume > maxVolume / 5) {
            volume--;
        } else {
            volume++;
        }

        getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, mMusicVolume, 0);

        AudioLog.d(TAG, "volume: " + getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC));
    }

}
