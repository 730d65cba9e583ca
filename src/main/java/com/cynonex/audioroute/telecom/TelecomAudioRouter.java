/*
 * Routes call audio for one telecom Connection (one line), applying an initial target route once
 * setup and the first audio-state callbacks allow it, then turning route requests into
 * Connection.setAudioRoute or requestBluetoothAudio calls. onCallAudioStateChanged takes each
 * reported route, filters out changes that look like a bluetooth drop or a switch between
 * bluetooth devices, and otherwise commits the route through changeCurrRoute. It also drives an
 * earpiece-then-bluetooth sequence: go to earpiece, then retry bluetooth while the play stream is
 * paused. A main-looper Handler carries the delayed steps: initial routing, re-applying a route, a
 * bounded bluetooth retry loop and a 3 s timeout that cancels the earpiece sequence. The fields
 * are shared between callbacks and these messages.
 */
package com.cynonex.audioroute.telecom;

import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telecom.CallAudioState;
import android.telecom.Connection;
import android.text.TextUtils;

import com.cynonex.audioroute.AccessibilityManage;
import com.cynonex.audioroute.AudioRouteManager;
import com.cynonex.audioroute.data.AudioDeviceData;
import com.cynonex.audioroute.listener.AudioRouteListener;
import com.cynonex.audioroute.listener.IAudioRouter;
import com.cynonex.audioroute.listener.ILineInfo;
import com.cynonex.audioroute.listener.ILineInfoProvider;
import com.cynonex.audioroute.utils.AimRouteManager;
import com.cynonex.audioroute.utils.AudioBtDeviceCounter;
import com.cynonex.audioroute.utils.AudioLog;
import com.cynonex.audioroute.utils.AudioRouteUtils;
import com.cynonex.audioroute.utils.AudioUsageManagerV2;
import com.cynonex.audioroute.utils.MultiBtConnectDetectorWithPermission;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Registers itself with AudioRouteListener at the end of initRoute, and from then on takes route
 * requests addressed by line id and route changes broadcast by other lines.
 */
public class TelecomAudioRouter implements IAudioRouter, Handler.Callback, AudioRouteListener.InnerListener {
    public static final String TAG = TelecomAudioRouter.class.getSimpleName();
    /**
     * MSG_SET_ROUTE carries an Integer route in obj. MSG_ROUTE_TO_BLUETOOTH uses arg1 to select
     * play-stream mode and arg2 as an optional retry limit.
     */
    public static final int MSG_SET_ROUTE = 1;
    /**
     * In this arg1 mode, retrying also ends once a callback reports bluetooth, and the retry delay
     * is a fixed 30 ms.
     */
    public static final int ARG_PLAY_STREAM = 1;
    public static final int MSG_ROUTE_TO_BLUETOOTH = 2;
    public static final int MSG_INIT_ROUTE = 3;

    private final Connection mConnection;
    private final int mLineId;
    /**
     * Set by onRequestAudioRoute and cleared in changeCurrRoute and in callbacks before init; in
     * this class it is otherwise read only for logging.
     */
    private boolean mUserChangeAudioRoute = false;
    private final Handler mHandler;
    /**
     * Route that a coming callback is expected to report while the current route is bluetooth, so
     * that report is accepted instead of ignored; -1 means none.
     */
    private int mProgramChangeRouteTo = -1;
    /**
     * Last route accepted as current, or -1 before the first callback; other lines' broadcasts
     * also overwrite it.
     */
    private int mCurrRoute = -1;
    /**
     * Fires 3 s after the earpiece-then-bluetooth sequence starts, or after it re-sends earpiece,
     * and ends the sequence if it has not finished by then.
     */
    public static final int MSG_CANCEL_SWITCH_EARPIECE = 4;
    /**
     * Set to bluetooth when a callback reports a different bluetooth address; onNewBtConnected
     * commits bluetooth only while it holds that value.
     */
    private int mMayNewBtRoute = -1;
    /**
     * -1 means retrying is blocked; 0 or more counts the passes of the MSG_ROUTE_TO_BLUETOOTH
     * loop.
     */
    private int mRetryToBluetoothCount = -1;
    /**
     * The value 2 marks an active earpiece-then-bluetooth sequence, and 0 marks none.
     */
    private int mNextRouteToBluetoothCount = 0;
    /**
     * Count of audio-state callbacks; the first one schedules MSG_INIT_ROUTE.
     */
    private int mAudioStateChangedTime;
    /**
     * Route from the latest callback; while it is still -1, getLastCallbackRoute reads the
     * connection's current state instead.
     */
    private int mLastCallbackRoute = -1;
    private boolean mForceRouteToHeadset;
    /**
     * Mirrors the last value given to setAvsPlayStream; it starts true, so it is false only while
     * the sequence has paused the stream.
     */
    private boolean mAvsPlay = true;
    /**
     * True during the earpiece-then-bluetooth sequence, so routeAudioTo's earpiece step neither
     * blocks retries nor resets mNextRouteToBluetoothCount.
     */
    private boolean mFinalWantToBluetooth = false;

    public TelecomAudioRouter(Connection connection, int lineId) {
        mConnection = connection;
        mLineId = lineId;
        // Every delayed step runs on the main thread, through handleMessage.
        mHandler = new Handler(Looper.getMainLooper(), this);
        MultiBtConnectDetectorWithPermission.getInstance().clear();
    }

    public void onConnectionStateChanged() {
        initRoute();
    }

    private boolean mHasInitState;
    /**
     * Only the first call counts, so later state callbacks cannot start a second setup.
     */
    public void onConnectionStateInit() {
        AudioLog.i(TAG, "onConnectionStateInit: ");
        if (mHasInitState) {
            return;
        }
        mHasInitState = true;
        initRoute();
    }

    private boolean mHasInitRoute;
    /**
     * Runs at most once. It needs onConnectionStateInit first, and a dialing call also needs one
     * audio callback, which re-enters here 350 ms later through MSG_INIT_ROUTE.
     */
    private void initRoute() {
        boolean dialing = mConnection.getState() == Connection.STATE_DIALING;
        // while dialing, wait for the first audio state callback before routing
        if (!mHasInitState || (dialing && mAudioStateChangedTime < 1)) {
            return;
        }
        if (mHasInitRoute) {
            return;
        }
        // Must be set before routeAudioTo below, because routeAudioTo only records the aim route
        // and returns while this flag is false.
        mHasInitRoute = true;
        int aimRoute = AimRouteManager.getAimRoute();
        AudioLog.i(TAG, "initRoute: aimRoute: " + CallAudioState.audioRouteToString(aimRoute)
                + ", currRoute: " + CallAudioState.audioRouteToString(mCurrRoute));
        mHandler.removeMessages(MSG_ROUTE_TO_BLUETOOTH);
        // When only one usage is active, a supported bluetooth device overrides the stored aim
        // unless a wired headset is connected. Example: aim earpiece, headset paired, no wire, so
        // the route becomes bluetooth.
        if (AudioUsageManagerV2.instance().isOnlyOneUsage()) {
            if (hasSupportBtDevices()) {
                if (!AudioRouteManager.instance().isWiredHeadsetConnected()) {
                    aimRoute = CallAudioState.ROUTE_BLUETOOTH;
                }
            }
        }
        // routeAudioTo clears mForceRouteToHeadset, so the flag is saved and restored to keep a
        // force request made before init.
        boolean forceHeadset = mForceRouteToHeadset;
        routeAudioTo(aimRoute);
        mForceRouteToHeadset = forceHeadset;
        // Starts the retry loop when bluetooth is wanted but not yet current. The count starts at
        // 0, the first pass runs after 100 ms, and arg2 is 0, so the default limit of 8 applies.
        if (mCurrRoute != CallAudioState.ROUTE_BLUETOOTH) {
            if (aimRoute == CallAudioState.ROUTE_BLUETOOTH) {
                mRetryToBluetoothCount = 0;
                mHandler.sendEmptyMessageDelayed(MSG_ROUTE_TO_BLUETOOTH, 100);
            }
        }
        AudioRouteListener.sendAudioRouteUpdate();
        AudioRouteListener.getInstance().register(this);
    }

    /**
     * A count of -1 makes any pending MSG_ROUTE_TO_BLUETOOTH stop on its next pass and makes
     * isRetryConnectBt false. It also resumes a play stream paused by the earpiece sequence.
     */
    public void blockRetryConnectBt() {
        AudioLog.i(TAG, "blockRetryConnectBt: ");
        mRetryToBluetoothCount = -1;
        if (!mAvsPlay) {
            setAvsPlayStream(true);
        }
    }

    public boolean isRetryConnectBt() {
        return mRetryToBluetoothCount >= 0;
    }

    public void setUserChangeAudioRoute(boolean changed) {
        mUserChangeAudioRoute = changed;
    }

    @Override
    public void routeAudioTo(int newRoute) {
        routeAudioTo(AudioDeviceData.newBuilder().route(newRoute).build());
    }

    @Override
    public void routeAudioToWhenBtDisconnect(int route) {
        if (mConnection != null) {
            if (mHasInitRoute) {
                if (mCurrRoute == CallAudioState.ROUTE_BLUETOOTH) {
                    mProgramChangeRouteTo = route;
                    if (getLastCallbackRoute() == route) {
                        changeCurrRoute(route);
                    }
                }
            }
        }
        IAudioRouter.super.routeAudioToWhenBtDisconnect(route);
    }

    @Override
    public void routeAudioTo(AudioDeviceData newDevice) {
        int newRoute = newDevice.getRoute();
        if (mConnection == null) {
            return;
        }
        if (newRoute == CallAudioState.ROUTE_EARPIECE) {
            if (AccessibilityManage.instance().isAccessibilityEnable()) {
                newRoute = CallAudioState.ROUTE_SPEAKER;
                newDevice = AudioDeviceData.newBuilder().route(newRoute).build();
            }
        }
        AimRouteManager.setAimRoute(newDevice);
        if (!mHasInitRoute) {
            return;
        }
        // Any target other than bluetooth cancels pending bluetooth retries. Blocking is skipped
        // while mFinalWantToBluetooth is set, so the sequence's earpiece step keeps its retry
        // state.
        if (newRoute != CallAudioState.ROUTE_BLUETOOTH) {
            if (!mFinalWantToBluetooth) {
                blockRetryConnectBt();
            }
            mHandler.removeMessages(MSG_ROUTE_TO_BLUETOOTH);
        }
        AudioLog.i(TAG, "routeAudioTo: lindId=" + mLineId
                + ", newRoute=" + CallAudioState.audioRouteToString(newRoute)
                + ", newBtAddr=" + newDevice.getBtAddress()
                + ", currRoute=" + CallAudioState.audioRouteToString(mCurrRoute));
        mForceRouteToHeadset = false;
        if (!mFinalWantToBluetooth) {
            mNextRouteToBluetoothCount = 0;
        }
        // A new request clears both detectors' pending state before routing.
        TelecomBtDisconnectDetector.getInstance().clear();
        TelecomBtConnectDetector.getInstance().clear();
        doAudioRoute(newDevice);
    }

    /**
     * From Android P on, a bluetooth target first looks for a supported device whose address
     * matches and whose BluetoothDevice is non-null. Failing that it takes the last supported
     * device, and failing that it uses a plain setAudioRoute(bluetooth). Example: address C with
     * devices [A, B] requests B.
     */
    private void doAudioRoute(AudioDeviceData newDevice) {
        int newRoute = newDevice.getRoute();
        boolean routeToBt = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (newRoute == CallAudioState.ROUTE_BLUETOOTH) {
                List<AudioDeviceData> btDevices = getSupportBtDevices();
                if (!TextUtils.isEmpty(newDevice.getBtAddress())) {
                    for (AudioDeviceData btDevice : btDevices) {
                        if (TextUtils.equals(btDevice.getBtAddress(), newDevice.getBtAddress())) {
                            if (btDevice.getBtDevice() != null) {
                                AimRouteManager.setAimRoute(btDevice);
                                mConnection.requestBluetoothAudio(btDevice.getBtDevice());
                                routeToBt = true;
                                break;
                            }
                        }
                    }
                }
                // no requested address matched: fall back to the last supported device
                if (!routeToBt) {
                    if (!btDevices.isEmpty()) {
                        BluetoothDevice btDevice = btDevices.get(btDevices.size() - 1).getBtDevice();
                        if (btDevice != null) {
                            AimRouteManager.setAimRoute(AudioDeviceData.create(btDevice));
                            mConnection.requestBluetoothAudio(btDevice);
                            routeToBt = true;
                        }
                    }
                }
            }
        }
        if (!routeToBt) {
            mConnection.setAudioRoute(newRoute);
        }
    }

    @Override
    public boolean hasSupportBtDevices() {
        final boolean hasBtConnectPermission = AudioRouteUtils.hasBtConnectPermission();
        if (!hasBtConnectPermission) {
            return AudioRouteManager.instance().isBluetoothConnected();
        }
        return IAudioRouter.super.hasSupportBtDevices();
    }

    @Override
    public List<AudioDeviceData> getSupportBtDevices() {
        if (!AudioRouteManager.instance().isBluetoothConnected()) {
            return Collections.emptyList();
        }
        return IAudioRouter.super.getSupportBtDevices();
    }

    @Override
    public List<AudioDeviceData> getAllBtDevices() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return AudioRouteManager.instance().getAllBtDevices();
        }
        CallAudioState callAudioState = mConnection.getCallAudioState();
        if (callAudioState == null) {
            return IAudioRouter.super.getAllBtDevices();
        }
        Collection<BluetoothDevice> supportedBluetoothDevices = callAudioState.getSupportedBluetoothDevices();
        List<AudioDeviceData> devices = new ArrayList<>();
        for (BluetoothDevice bluetoothDevice : supportedBluetoothDevices) {
            devices.add(AudioDeviceData.create(bluetoothDevice));
        }
        return devices;
    }

    @Override
    public List<AudioDeviceData> getBtDevicesForShow() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return IAudioRouter.super.getBtDevicesForShow();
        }
        if (!AudioRouteUtils.canGetBtDeviceName()) {
            return IAudioRouter.super.getBtDevicesForShow();
        }
        return getSupportBtDevices();
    }

    @Override
    public void onGrantBtPermission() {
        IAudioRouter.super.onGrantBtPermission();
        AudioDeviceData currDevice = getCurrAudioDevice();
        if (currDevice.getRoute() != CallAudioState.ROUTE_BLUETOOTH) {
            return;
        }
        if (currDevice.isSupportCall()) {
            return;
        }
        AudioRouteManager.instance().routeWhenBluetoothDisconnect();
    }

    @Override
    public int getCurrRoute() {
        return getCurrAudioDevice().getRoute();
    }

    private AudioDeviceData mCurrAudioDevice;

    @Override
    public AudioDeviceData getCurrAudioDevice() {
        int newRoute;
        if (mCurrRoute == CallAudioState.ROUTE_EARPIECE) {
            if (AudioRouteManager.instance().hasBuiltinEarpiece()) {
                newRoute = CallAudioState.ROUTE_EARPIECE;
            } else {
                newRoute = CallAudioState.ROUTE_SPEAKER;
            }
        } else if (mCurrRoute == CallAudioState.ROUTE_BLUETOOTH) {
            newRoute = CallAudioState.ROUTE_BLUETOOTH;
        } else if (mCurrRoute == CallAudioState.ROUTE_WIRED_HEADSET) {
            newRoute = CallAudioState.ROUTE_WIRED_HEADSET;
        } else if (mCurrRoute == CallAudioState.ROUTE_SPEAKER) {
            newRoute = CallAudioState.ROUTE_SPEAKER;
        } else {
            newRoute = getDefRoute();
        }
        AudioDeviceData newDevice = AudioDeviceData.newBuilder().route(newRoute).build();
        if (newRoute == CallAudioState.ROUTE_BLUETOOTH) {
            if (mConnection != null) {
                BluetoothDevice btDevice = null;
                CallAudioState callAudioState = mConnection.getCallAudioState();
                if (callAudioState != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        btDevice = callAudioState.getActiveBluetoothDevice();
                    }
                }
                if (btDevice == null) {
                    AudioDeviceData currBtDevice = AudioRouteManager.instance().getCurrBtDevice();
                    if (currBtDevice != null) {
                        btDevice = currBtDevice.getBtDevice();
                    }
                }
                if (btDevice != null) {
                    newDevice.setBtAddress(btDevice.getAddress());
                    newDevice.setBtDevice(btDevice);
                }
            }
        }
        return newDevice;
    }

    /**
     * Priority: wired headset, then supported bluetooth, then built-in earpiece, then speaker.
     */
    private int getDefRoute() {
        int newRoute;
        if (AudioRouteManager.instance().isWiredHeadsetConnected()) {
            AudioLog.i(TAG, "getDefRoute: headset");
            newRoute = CallAudioState.ROUTE_WIRED_HEADSET;
        } else if (hasSupportBtDevices()) {
            AudioLog.i(TAG, "getDefRoute: bluetooth");
            newRoute = CallAudioState.ROUTE_BLUETOOTH;
        } else if (AudioRouteManager.instance().hasBuiltinEarpiece()) {
            AudioLog.i(TAG, "getDefRoute: earpiece");
            newRoute = CallAudioState.ROUTE_EARPIECE;
        } else {
            AudioLog.i(TAG, "getDefRoute: speaker");
            newRoute = CallAudioState.ROUTE_SPEAKER;
        }
        return newRoute;
    }

    @Override
    public void routeToEarpieceThenBluetooth() {
        int lastCallbackRoute = getLastCallbackRoute();
        AudioLog.i(TAG, "routeToEarpieceThenBluetooth: lastCallbackRoute: "
                + CallAudioState.audioRouteToString(lastCallbackRoute));
        if (lastCallbackRoute == CallAudioState.ROUTE_EARPIECE) {
            mRetryToBluetoothCount = 0;
            AimRouteManager.setAimRoute(AudioDeviceData.newBuilder().route(CallAudioState.ROUTE_BLUETOOTH).build());
            routeToBluetooth();
            mHandler.removeMessages(MSG_ROUTE_TO_BLUETOOTH);
            mHandler.sendEmptyMessageDelayed(MSG_ROUTE_TO_BLUETOOTH, 100);
            return;
        }
        // switch to the earpiece first; bluetooth follows once the earpiece route is reported
        mFinalWantToBluetooth = true;
        mNextRouteToBluetoothCount = 2;
        setAvsPlayStream(false);
        mProgramChangeRouteTo = CallAudioState.ROUTE_EARPIECE;
        routeToEarpiece();
        delayCancelSwitchEarpiece();
    }

    @Override
    public int getLineState() {
        return mConnection.getState();
    }

    @Override
    public void destroy() {
        IAudioRouter.super.destroy();
        AudioRouteListener.getInstance().unregister(this);
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_SET_ROUTE) {
            Integer route = (Integer) msg.obj;
            AudioLog.i(TAG, "handleMessage: MSG_SET_ROUTE: " + CallAudioState.audioRouteToString(route));
            AudioDeviceData audioDevice = AudioDeviceData.newBuilder().route(route).build();
            // Goes straight to doAudioRoute, skipping routeAudioTo, so the aim route, detectors
            // and retry state stay as they are.
            doAudioRoute(audioDevice);
        } else if (msg.what == MSG_ROUTE_TO_BLUETOOTH) {
            boolean hasSupportBt = hasSupportBtDevices();
            int lastCallbackRoute = getLastCallbackRoute();
            AudioLog.i(TAG, "handleMessage: MSG_ROUTE_TO_BLUETOOTH: connected: " + hasSupportBt
                    + ", retryToBluetoothCount: " + mRetryToBluetoothCount
                    + ", currRoute: " + CallAudioState.audioRouteToString(mCurrRoute)
                    + ", lastCallbackRoute: " + CallAudioState.audioRouteToString(lastCallbackRoute));
            // Without supported bluetooth the loop simply ends. The count is not reset, so
            // isRetryConnectBt stays true.
            if (hasSupportBt) {
                AudioDeviceData audioDevice = AudioDeviceData.newBuilder().route(CallAudioState.ROUTE_BLUETOOTH).build();
                doAudioRoute(audioDevice);
                // Trace with the default limit of 8: each pass schedules the next with delay 50 ×
                // count, before the count is raised. The delays are 0, 50, …, 350 ms, and the pass
                // at count 8 blocks, so there are 9 routing attempts in all.
                int maxRetryCount = msg.arg2 > 0 ? msg.arg2 : 8;
                // A negative count means retrying was blocked by blockRetryConnectBt, so no message
                // keeps going then.
                boolean retry = mRetryToBluetoothCount >= 0 && mRetryToBluetoothCount < maxRetryCount;
                long delay;
                if (msg.arg1 == ARG_PLAY_STREAM) {
                    // In play-stream mode retrying also stops once the callback reports bluetooth,
                    // so this message stops when bluetooth is reached, the limit is hit or it is
                    // blocked.
                    retry &= lastCallbackRoute != CallAudioState.ROUTE_BLUETOOTH;
                    // The earpiece sequence sends arg2 10, so up to 10 retries 30 ms apart. The
                    // play stream resumes once bluetooth is reported.
                    delay = 30;
                    if (lastCallbackRoute == CallAudioState.ROUTE_BLUETOOTH) {
                        if (!mAvsPlay) {
                            setAvsPlayStream(true);
                        }
                    }
                } else {
                    delay = 50L * mRetryToBluetoothCount;
                }
                if (retry) {
                    mRetryToBluetoothCount++;
                    // The retry message copies arg1 and arg2, so the mode and the limit persist
                    // across passes.
                    Message retryMsg = mHandler.obtainMessage(msg.what);
                    retryMsg.arg1 = msg.arg1;
                    retryMsg.arg2 = msg.arg2;
                    mHandler.sendMessageDelayed(retryMsg, delay);
                } else {
                    blockRetryConnectBt();
                }
            }
        } else if (msg.what == MSG_INIT_ROUTE) {
            initRoute();
        } else if (msg.what == MSG_CANCEL_SWITCH_EARPIECE) {
            cancelSwitchEarpiece();
        }
        return false;
    }

    /**
     * A non-negative mLastCallbackRoute wins. Before any callback, the connection's CallAudioState
     * is used, and if that is null the result is -1.
     */
    public int getLastCallbackRoute() {
        if (mLastCallbackRoute < 0) {
            CallAudioState callAudioState = mConnection.getCallAudioState();
            if (callAudioState != null) {
                return callAudioState.getRoute();
            }
        }
        return mLastCallbackRoute;
    }

    @Override
    public void setForceRouteToHeadset() {
        IAudioRouter.super.setForceRouteToHeadset();
        AudioLog.i(TAG, "setForceRouteToHeadset: start");
        mForceRouteToHeadset = true;
    }

    public void onCallAudioStateChanged(CallAudioState audioState) {
        // The device counter is reset on every callback, before any filtering.
        AudioBtDeviceCounter.instance().initBtDevicesNum();
        int newRoute = audioState.getRoute();
        mLastCallbackRoute = newRoute;
        AudioLog.i(TAG, "onCallAudioStateChanged: lindId=" + mLineId
                + ", mUserChangeAudioRoute=" + mUserChangeAudioRoute
                + ", mAudioStateChangedTime=" + mAudioStateChangedTime
                + ", mHasInitRoute=" + mHasInitRoute
                + ", mNextRouteToBluetoothCount=" + mNextRouteToBluetoothCount
                + ", mProgramChangeRouteTo=" + CallAudioState.audioRouteToString(mProgramChangeRouteTo)
                + ", mCurrRoute=" + CallAudioState.audioRouteToString(mCurrRoute)
                + ", newRoute=" + CallAudioState.audioRouteToString(newRoute));
        mAudioStateChangedTime++;
        // Only the first callback schedules MSG_INIT_ROUTE after 350 ms. Together with the dialing
        // guard in initRoute, this lets a dialing call route after its first audio state.
        if (mAudioStateChangedTime == 1) {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_INIT_ROUTE), 350);
        }
        // Before setup, the reported route is simply taken as current and any expectations are
        // dropped.
        if (!mHasInitRoute) {
            mUserChangeAudioRoute = false;
            mCurrRoute = newRoute;
            mProgramChangeRouteTo = -1;
            return;
        }
        // During the sequence, bluetooth coming back early means earpiece is re-sent 100 ms later
        // via MSG_SET_ROUTE, and the 3 s cancel timer restarts.
        if (newRoute == CallAudioState.ROUTE_BLUETOOTH && isNowRouteToEarpieceBeforeBluetooth()) {
            AudioLog.i(TAG, "onCallAudioStateChanged: send: MSG_SET_ROUTE: earpiece");
            mHandler.removeMessages(MSG_SET_ROUTE);
            delayCancelSwitchEarpiece();
            Message msg = mHandler.obtainMessage(MSG_SET_ROUTE);
            msg.obj = CallAudioState.ROUTE_EARPIECE;
            mHandler.sendMessageDelayed(msg, 100);
            return;
        } else if (newRoute == CallAudioState.ROUTE_EARPIECE && isNowRouteToEarpieceBeforeBluetooth()) {
            AudioLog.i(TAG, "onCallAudioStateChanged: send: MSG_ROUTE_TO_BLUETOOTH");
            mFinalWantToBluetooth = false;
            mNextRouteToBluetoothCount = 0;
            mRetryToBluetoothCount = 0;
            mProgramChangeRouteTo = -1;
            AimRouteManager.setAimRoute(AudioDeviceData.newBuilder().route(CallAudioState.ROUTE_BLUETOOTH).build());
            mHandler.removeMessages(MSG_SET_ROUTE);
            mHandler.removeMessages(MSG_ROUTE_TO_BLUETOOTH);
            mHandler.removeMessages(MSG_CANCEL_SWITCH_EARPIECE);
            Message msg = mHandler.obtainMessage(MSG_ROUTE_TO_BLUETOOTH);
            msg.arg1 = ARG_PLAY_STREAM;
            msg.arg2 = 10;
            mHandler.sendMessageDelayed(msg, 400);
            return;
        } else if (mCurrRoute == CallAudioState.ROUTE_BLUETOOTH) {
            if (newRoute == mProgramChangeRouteTo) {
                AudioLog.i(TAG, "onCallAudioStateChanged: program aim route: "
                        + CallAudioState.audioRouteToString(newRoute));
                mProgramChangeRouteTo = -1;
            } else if (newRoute != CallAudioState.ROUTE_BLUETOOTH) {
                AudioLog.i(TAG, "onCallAudioStateChanged: ignored, maybe bt disconnect");
                TelecomBtDisconnectDetector.getInstance().onChangedToOtherDevice();
                return;
            } else {
                // getCurrAudioDevice still sees mCurrRoute as bluetooth here, so this reads the
                // active device's address.
                String newBtAddr = getCurrAudioDevice().getBtAddress();
                if (newBtAddr == null) {
                    AudioLog.i(TAG, "onCallAudioStateChanged: newAddr is null");
                    return;
                }
                if (mCurrAudioDevice != null) {
                    String oldAddr = mCurrAudioDevice.getBtAddress();
                    AudioLog.i(TAG, "onCallAudioStateChanged: newAddr: " + newBtAddr + ", oldAddr: " + oldAddr);
                    if (!TextUtils.isEmpty(oldAddr)) {
                        if (!TextUtils.equals(newBtAddr, oldAddr)) {
                            mMayNewBtRoute = CallAudioState.ROUTE_BLUETOOTH;
                            AudioLog.i(TAG, "onCallAudioStateChanged: ignored, bt addr changed");
                            TelecomBtDisconnectDetector.getInstance().onChangedToOtherDevice();
                            TelecomBtConnectDetector.getInstance().onChangedToAnotherBt();
                            return;
                        }
                    }
                }
            }
        } else {
            // When not on bluetooth, an expected route is not needed to accept changes, so it is
            // cleared.
            mProgramChangeRouteTo = -1;
        }
        // After setForceRouteToHeadset, bluetooth taking over from the headset is reversed once:
        // the flag clears and headset is queued via MSG_SET_ROUTE.
        if (mCurrRoute == CallAudioState.ROUTE_WIRED_HEADSET && newRoute == CallAudioState.ROUTE_BLUETOOTH) {
            if (mForceRouteToHeadset) {
                AudioLog.i(TAG, "onCallAudioStateChanged: MSG_SET_ROUTE: headset");
                mForceRouteToHeadset = false;
                mHandler.obtainMessage(MSG_SET_ROUTE, CallAudioState.ROUTE_WIRED_HEADSET).sendToTarget();
                return;
            }
        }
        // The disconnect detector's target route gets its own notifications. A return from it to
        // bluetooth can end processing here, when the detector answers true.
        if (newRoute == TelecomBtDisconnectDetector.getInstance().getAimRoute()) {
            TelecomBtDisconnectDetector.getInstance().onRouteToEarpiece();
        }
        if (mCurrRoute == TelecomBtDisconnectDetector.getInstance().getAimRoute()
                && newRoute == CallAudioState.ROUTE_BLUETOOTH) {
            boolean force = TelecomBtDisconnectDetector.getInstance().onChangedToBtAgain();
            if (force) {
                return;
            }
        }
        changeCurrRoute(newRoute);
    }

    /**
     * The line info is reached only when the connection implements ILineInfoProvider; mAvsPlay is
     * updated either way.
     */
    private void setAvsPlayStream(boolean play) {
        mAvsPlay = play;
        if (mConnection instanceof ILineInfoProvider) {
            ILineInfo lineInfo = ((ILineInfoProvider) mConnection).getLineInfo();
            if (lineInfo != null) {
                lineInfo.setPlayStream(play);
            }
        }
    }

    public void onNewBtConnected() {
        // Acts only after a callback reported a changed bluetooth address, and that flag is
        // cleared again inside changeCurrRoute.
        if (mMayNewBtRoute != CallAudioState.ROUTE_BLUETOOTH) {
            return;
        }
        AudioLog.i(TAG, "onNewBtConnected: ");
        TelecomBtDisconnectDetector.getInstance().clearForce();
        changeCurrRoute(CallAudioState.ROUTE_BLUETOOTH);
    }

    /**
     * A bluetooth device without an address keeps the previous device's address. The detectors are
     * cleared only when the route value actually changed.
     */
    private void changeCurrRoute(int newRoute) {
        AudioLog.i(TAG, "changeCurrRoute: curr: " + CallAudioState.audioRouteToString(mCurrRoute)
                + ", new: " + CallAudioState.audioRouteToString(newRoute));
        mMayNewBtRoute = -1;
        mUserChangeAudioRoute = false;
        boolean changed = mCurrRoute != newRoute;
        mCurrRoute = newRoute;
        AudioDeviceData audioDevice = getCurrAudioDevice();
        if (audioDevice.getRoute() == CallAudioState.ROUTE_BLUETOOTH) {
            if (TextUtils.isEmpty(audioDevice.getBtAddress())) {
                if (mCurrAudioDevice != null) {
                    audioDevice.setBtAddress(mCurrAudioDevice.getBtAddress());
                }
            }
        }
        mCurrAudioDevice = audioDevice;
        AimRouteManager.setAimRoute(mCurrAudioDevice);
        AudioRouteListener.sendAudioRouteUpdate();
        // Other lines receive this line's new route through onOtherLineCallAudioStateChanged.
        AudioRouteListener.sendOtherLineCallAudioStateChanged(mLineId, newRoute);
        AudioBtDeviceCounter.instance().checkDeviceChanged();
        if (changed) {
            TelecomBtDisconnectDetector.getInstance().clear();
            TelecomBtConnectDetector.getInstance().clear();
        }
    }

    @Override
    public boolean onRequestAudioRoute(int lineId, int route, String btAddr) {
        if (mLineId == lineId && route > 0) {
            AudioLog.i(TAG, "onRequestAudioRoute: lindId=" + lineId
                    + ", routeTo=" + CallAudioState.audioRouteToString(route) + ", btAddress=" + btAddr);
            setUserChangeAudioRoute(true);
            cancelSwitchEarpiece();
            TelecomBtDisconnectDetector.getInstance().clearForce();
            TelecomBtConnectDetector.getInstance().clear();
            mProgramChangeRouteTo = route;
            AudioDeviceData newDevice = AudioDeviceData.newBuilder().route(route).btAddress(btAddr).build();
            routeAudioTo(newDevice);
            AudioRouteListener.sendAudioRouteUpdate();
            return true;
        }
        return false;
    }

    /**
     * Removing first means each call restarts the full 3 s instead of adding another timer.
     */
    private void delayCancelSwitchEarpiece() {
        mHandler.removeMessages(MSG_CANCEL_SWITCH_EARPIECE);
        mHandler.sendEmptyMessageDelayed(MSG_CANCEL_SWITCH_EARPIECE, 3000);
    }

    public boolean isNowRouteToEarpieceBeforeBluetooth() {
        return mNextRouteToBluetoothCount == 2;
    }

    /**
     * blockRetryConnectBt runs first so a paused play stream resumes, then the sequence flags are
     * reset.
     */
    public void cancelSwitchEarpiece() {
        AudioLog.i(TAG, "cancelSwitchEarpiece: ");
        blockRetryConnectBt();
        mFinalWantToBluetooth = false;
        mNextRouteToBluetoothCount = 0;
    }

    @Override
    public boolean onRequestAudioRoute(int lineId, int route) {
        return onRequestAudioRoute(lineId, route, null);
    }

    @Override
    public void onOtherLineCallAudioStateChanged(int lineId, int newRoute) {
        AudioRouteListener.InnerListener.super.onOtherLineCallAudioStateChanged(lineId, newRoute);
        if (lineId == mLineId) {
            return;
        }
        mCurrRoute = newRoute;
    }

    @Override
    public int getPriority() {
        return 5;
    }
}
