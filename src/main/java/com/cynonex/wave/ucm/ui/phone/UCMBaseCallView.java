/*
 * Base layout for call screens that tracks display rotation, touch-driven hiding of the control
 * panel, audio route choice and icons, starting and stopping screen sharing, and status-bar and
 * bottom-sheet spacing. While attached to a window it listens to app-local broadcasts, audio route
 * changes and accessibility changes, and it unregisters all three on detach. Subclasses supply the
 * line through getLineObj and fill in the empty hooks (hide scheduling, headset icon visibility,
 * orientation, caller info, network change, bottom sheet and pager indicator), which the base
 * methods call at fixed points. Touch events set a shared mUserTouchDown flag that decides whether
 * hiding may be scheduled.
 */
package com.cynonex.wave.ucm.ui.phone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.telecom.CallAudioState;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cynonex.audioroute.AccessibilityManage;
import com.cynonex.audioroute.AudioRouteManager;
import com.cynonex.audioroute.listener.AudioRouteListener;
import com.cynonex.audioroute.listener.IAudioRouter;
import com.cynonex.audioroute.utils.AudioRouteListManager;
import com.cynonex.base.dialog.DefaultDialog;
import com.cynonex.wave.ucm.bean.SoundChannelListData;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.cynonex.wave.ucm.ui.phone.screenshare.ScreenRecordController;
import com.cynonex.wave.ucm.ui.phone.sfu2.AVSJsonUtil2;
import com.cynonex.wave.ucm.view.CallNetworkView;
import com.cynonex.wave.ucm.view.dialog.SoundPop;
import com.cynonex.wavesdk.R;
import com.garnelio.common.NetWorkStatusHelper;
import com.garnelio.common.PadUtils;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;
import com.garnelio.phone.event.PhoneEventHandler;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Receives audio route updates as an AudioRouteListener.InnerListener and accessibility toggles as
 * an IAccessibilityCallBack; both registrations last from window attach to detach.
 */
public abstract class UCMBaseCallView extends LinearLayout implements AudioRouteListener.InnerListener, AccessibilityManage.IAccessibilityCallBack {

    /**
     * Last display rotation seen, a Surface rotation value starting at 0 (no rotation);
     * setSurfaceRotation compares against it so updateSurfaceRotation fires only on a change.
     */
    private int mAngle = 0;

    private static final String TAG = "UCMBaseCallView";

    /**
     * 3 * 5000 gives 15000 ms.
     */
    public static final int TIME_TOAST_OTHER_NETWORK_ERROR = 3 * 5000;

    /**
     * 5s后隐藏控制面板
     */
    public static final int TIME_OUT_HIDDEN_CONTROL = 5 * 1000;

    /**
     * 10s点击开始录屏无回调
     */
    public static final int TIMEOUT_RECORD = 10 * 1000;

    /**
     * 15 seconds in milliseconds.
     */
    public static final int TIMEOUT_CLICK_CAMERA = 15 * 1000;

    /**
     * Created only in enableOrientationEventListener; disableOrientationEventListener dereferences
     * it, so enable must be called first.
     */
    private OrientationEventListener mOrientationEventListener;
    
    /**
     * True when the configuration is not portrait; read by the sound popup and the action bar gap.
     * Only the one-argument constructor sets it from the configuration; the other two constructors
     * leave it false.
     */
    protected boolean mIsLand = false;

    protected TextView mICEConnectingTv;
    protected View mICEConnectingView;

    protected DefaultDialog mShareScreenDialog;

    /**
     * 网络可用，但无声音提示
     */
    protected LinearLayout mICEActionLayout;

    protected LinearLayout mCallNetLayout;
    protected CallNetworkView mCallNetView;

    protected SoundPop mSoundPop;
    /**
     * True between ACTION_DOWN and ACTION_UP or ACTION_CANCEL; while it is set,
     * canDelayHiddenControl returns false, so no hide is scheduled.
     */
    boolean mUserTouchDown = false;

    protected DefaultDialog mEndShareScreenDialog;

    public UCMBaseCallView(Context context) {
        super(context);
        mIsLand = getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;
    }

    public UCMBaseCallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UCMBaseCallView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Handles the two actions registered in onAttachedToWindow: a caller-info refresh whose
     * "lineId" extra (-1 when absent) goes to updateCallerInfo, and a network change forwarded to
     * onNetworkChanged; any other action is ignored.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.cynonex.wave.sdk.action.refresh_callview_info".equals(action)) {
                int lineId = intent.getIntExtra("lineId", -1);
                updateCallerInfo(lineId);
            } else if ("com.cynonex.wave.sdk.action.network.change".equals(action)) {
                onNetworkChanged();
            }
        }
    };

    /**
     * Called by the audio route listener on each route change and redraws the speaker control
     * through the subclass's updateSpeakerView.
     */
    public void onAudioRouteUpdate() {

        UCMLog.d(TAG, "onAudioRouteUpdate");

        updateSpeakerView();
    }

    /**
     * The headset icon is shown only when accessibility is off and the line is not in
     * STATUS_ONHOLD; with no line object hasInCall is false, so visibility then depends on
     * accessibility alone.
     */
    public void onAccessibilityStateChanged(boolean enabled) {
        UCMLog.i(TAG, "onAccessibilityStateChanged: " + enabled);
        LineObj lineObj = getLineObj();
        // state 5: line is in call
        boolean hasInCall = lineObj != null && lineObj.getState() == LineStatusBase.STATUS_ONHOLD;
        changeHeadsetIconVisible(!enabled && !hasInCall);
    }

    /**
     * Hook run when the network-change broadcast arrives; empty here.
     */
    protected void onNetworkChanged() {

    }

    /**
     * Returns false and shows a long error toast when there is no network; a true result shows
     * nothing.
     */
    protected boolean isNetAvailable() {
        if (!NetWorkStatusHelper.isNetAvailable(getContext())) {
            UCMLog.d(TAG, "No network!");
            com.cynonex.wave.ucm.common.Toast.makeText(getContext(), R.string.tip_network_error, com.cynonex.wave.ucm.common.Toast.LENGTH_LONG, true).show();
            return false;
        }
        return true;
    }

    /**
     * Checks the network first, which toasts on failure, then whether the line's ICE restart
     * succeeded, with a generic failure toast otherwise. lineObj must be non-null because its
     * field is read directly.
     */
    protected boolean canSipInfo(LineObj lineObj) {
        if (!isNetAvailable())
            return false;

        if (!lineObj.mIsRestartICESuccess) {
            UCMLog.d(TAG, "No isRestartICESuccess!");
            Toast.makeText(getContext(), R.string.operated_fail, Toast.LENGTH_LONG, true).show();
            return false;
        }
        return true;
    }

    /**
     * Outside SDK mode it opens HomeActivity with the "dial" extra before finishing; in both modes
     * the given context is cast to Activity and finished, so it must be an Activity.
     */
    public static void onHome(Context context) {
        if (!UCMConfig.instance().isWaveSDK()) {
            Intent intent = new Intent(context, HomeActivity.class);
            intent.putExtra("dial", true);
            context.startActivity(intent);
        }
        ((Activity) context).finish();
    }

    /**
     * Tablets keep their current orientation. On phones, true sets UNSPECIFIED so the system may
     * rotate, while false locks to portrait; a non-Activity context is ignored.
     */
    protected void setRequestedOrientation(boolean isLand) {
        if (PadUtils.isPad()) {
            return;
        } else {
            Context context = getContext();
            if (context instanceof Activity) {
                ((Activity) context).setRequestedOrientation(isLand ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * Builds a new listener on each call and stores it in the field; every sensor reading only
     * triggers a fresh read of the display rotation.
     */
    public void enableOrientationEventListener() {
        mOrientationEventListener = new OrientationEventListener(getContext()) {
            @Override
            public void onOrientationChanged(int orientation) {
                // The sensor angle is passed on, but setSurfaceRotation ignores it and reads the
                // display rotation instead.
                setSurfaceRotation(orientation);
            }
        };
        mOrientationEventListener.enable();
    }

    public void disableOrientationEventListener() {
        mOrientationEventListener.disable();
    }

    /**
     * Receives a Surface rotation value (0 to 3), only when it differs from the stored one.
     */
    protected abstract void updateSurfaceRotation(int rotation);

    public int getSurfaceRotation() {
        return mAngle;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // setSurfaceRotation ignores its argument, so any value works here; a configuration change
        // forces a fresh read of the display rotation.
        setSurfaceRotation(10000);
    }

    /**
     * Example: mAngle is 0 and the phone turns to landscape, so the display reports 1,
     * updateSurfaceRotation(1) runs and mAngle becomes 1; later readings of 1 change nothing.
     */
    private void setSurfaceRotation(int orientation) {
        int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        if (mAngle != rotation) {
            updateSurfaceRotation(rotation);
        }
        mAngle = rotation;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The event always goes on to super, so children still receive it; this only watches the
        // gesture.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mUserTouchDown = true;
                // A finger going down cancels any pending hide, so the panel stays while it is
                // touched.
                removeHiddenControl();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The flag must be cleared before tryDelayHideControl, because
                // canDelayHiddenControl checks it and would otherwise refuse to schedule.
                mUserTouchDown = false;
                tryDelayHideControl();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Cancels first, then reschedules only if canDelayHiddenControl allows; both steps are
     * subclass hooks that are empty here.
     */
    protected void tryDelayHideControl() {
        removeHiddenControl();
        if (canDelayHiddenControl()) {
            delayHiddenControl();
        }
    }

    protected void delayHiddenControl() {

    }

    protected void removeHiddenControl() {

    }

    /**
     * Callers in this class treat null as no line: getHeadsetIcon falls back to earpiece icons and
     * hasInCall becomes false.
     */
    protected abstract LineObj getLineObj();

    /**
     * The base blocks scheduling only while a finger is down; subclasses may add conditions.
     */
    protected boolean canDelayHiddenControl() {
        return !mUserTouchDown;
    }


    /**
     * Three or more routes, or a flag asking for Bluetooth permission, opens the route popup. With
     * exactly two routes the button toggles directly; with fewer routes and no flag nothing
     * happens.
     */
    protected void onClickSound(int lineId, SoundPop.InnerListener listener) {
        SoundChannelListData soundChannelListData = SoundPop.getSoundChannelList(lineId);
        List<?> mSoundArrayList = soundChannelListData.getDataList();
        UCMLog.d(TAG, "onClickSound soundChannelList :" + mSoundArrayList.size());

        if (mSoundArrayList.size() >= 3 || soundChannelListData.isShowBtPermission()) {
            // The popup is kept in mSoundPop so updateSoundView can re-orient it.
            mSoundPop = new SoundPop(getContext(), listener, mIsLand, lineId, soundChannelListData);
            mSoundPop.show();
        } else if (mSoundArrayList.size() == 2) {
            // The listener is told the user changed the route before the request is sent.
            if (listener != null)
                listener.onUserChangedAudioRoute();

            // Toggle trace: from the speaker with no supported Bluetooth devices and a wired
            // headset plugged in, the request goes to ROUTE_WIRED_HEADSET; with Bluetooth
            // supported it goes to ROUTE_BLUETOOTH; from any route other than the speaker it goes
            // to ROUTE_SPEAKER.
            IAudioRouter router = AudioRouteListManager.get(lineId);

            // route codes: 1 earpiece, 2 bluetooth, 4 headset, 8 speaker
            AudioRouteListener.sendRequestRouteAudio(lineId,
                    (router.getCurrRoute() == CallAudioState.ROUTE_SPEAKER) ?
                            (!router.hasSupportBtDevices() ? (AudioRouteManager.instance().isWiredHeadsetConnected() ?
                                    CallAudioState.ROUTE_WIRED_HEADSET : CallAudioState.ROUTE_EARPIECE) : CallAudioState.ROUTE_BLUETOOTH)
                            : CallAudioState.ROUTE_SPEAKER, null);
        }
    }

    /**
     * Called from onAudioRouteUpdate after each route change.
     */
    public abstract void updateSpeakerView();

    /**
     * Only a popup that is currently showing is given the new orientation.
     */
    protected void updateSoundView() {
        if (mSoundPop != null && mSoundPop.isShowing()) {
            mSoundPop.updateOrientation(mIsLand);
        }
    }

    /**
     * Callbacks a call view uses to reach its owner: line selection, audio disconnect, hold, mute
     * state, and a query whether the line view is closed.
     */
    public interface IViewCallBack {
        void onClickLine();

        void disconnectAudio();

        void handleHold(boolean isHold);

        void micState(boolean isMute);

        boolean isLineViewClose();
    }

    /**
     * Pads the top of R.id.space_layout by the status bar height so content starts below it; the
     * version check passes on API 19 and up.
     */
    protected void setSpace() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View llTop = findViewById(R.id.space_layout);
            llTop.setPadding(0, Common.getStatusHeight(getContext()), 0, 0);
        }
    }

    /**
     * 会议详情页面，全屏(传true)和半屏视频(传false)时，状态栏高度的处理
     *
     * @param isFullSreen
     */
    protected void setSpace(boolean isFullSreen) {
        // Full screen sets the padding to 0; half screen keeps room for the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View llTop = findViewById(R.id.space_layout);
            llTop.setPadding(0, isFullSreen ? 0 : Common.getStatusHeight(getContext()), 0, 0);
        }
    }
    /**
     * Same padding as setSpace(), but applied to a view the caller passes in instead of
     * space_layout.
     */
    protected void setSpace(View llTop) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            llTop.setPadding(0, Common.getStatusHeight(getContext()), 0, 0);
        }
    }

    //-----------------------------------分享屏幕
    protected void doShareScreen(Activity activity, LineObj lineObj) {

        // Guards run in order and each stops with a toast or a dialog: voicemail mode on connect
        // type 0, a missing video codec, the network and ICE restart check, then the host case
        // below.
        if (lineObj.mConnectType == 0 && lineObj.mIsVoiceMailMode) {
            Toast.makeText(getContext(), R.string.operation_no_support_tip, Toast.LENGTH_LONG, true).show();
            return;
        }

        if (lineObj.mIsNoVideoCodec) {
            Toast.makeText(getContext(), R.string.video_codec_not_config, Toast.LENGTH_SHORT, true).show();
            return;
        }

        if (!canSipInfo(lineObj))
            return;

        // A host facing someone else's active share gets the end-share dialog instead of starting
        // a new share.
        if (lineObj.isMeHost() && lineObj.isRemoteShareScreen()) {
            showEndShareScreenDialog(activity, lineObj.mLineId);
            return;
        }

        if (lineObj.isEnableShare()) {
            BottomSheetBehavior<?> behavior = getBehavior();
            if (behavior != null) {
                // 4 is BottomSheetBehavior.STATE_COLLAPSED, so the sheet folds before the
                // recording request is made.
                behavior.setState(4);
            }
            ScreenRecordController.instance().request(activity, lineObj.mLineId);
        } else {
            UCMLog.d(TAG, "doShareScreen disable !");
        }
    }

    private void showShareScreenDialog(Activity activity, int lineId) {
        if (!SharePreferenceUtil.isShowShareScreen(activity)) {
            ScreenRecordController.instance().request(activity, lineId);
        } else {
            mShareScreenDialog = new DefaultDialog.Builder(activity)
                    .setSubMessage(activity.getString(R.string.share_screen_content))
                    .setMessage(activity.getString(R.string.share_screen))
                    .setPositiveButtonText(activity.getString(R.string.schedule_got_it), (view, which) -> {
                        ScreenRecordController.instance().request(activity, lineId);
                    }).setNegativeButtonText(activity.getString(R.string.not_prompt_again), (view, which) -> {
                        SharePreferenceUtil.setShowShareScreen(activity, false);
                        ScreenRecordController.instance().request(activity, lineId);
                    }).build();
            mShareScreenDialog.show();
        }
    }

    /**
     * The base has no bottom sheet. doShareScreen skips collapsing on null, while
     * adjustViewPageIndicatorMarginBottom needs a non-null behavior for reasons 2 and 4.
     */
    protected BottomSheetBehavior<?> getBehavior() {
        return null;
    }

    /**
     * Hook called on each attach, with true when the configuration is not portrait; empty here.
     */
    public void changeOrientation(boolean isLand) {

    }

    /**
     * Hook given the combined accessibility and hold decision; empty here.
     */
    protected void changeHeadsetIconVisible(boolean isVisible) {

    }

    /**
     * Dismisses only when the dialog exists and its fragment is showing, so a call made before any
     * dialog, or repeated, does nothing.
     */
    protected void disMissShareDialog() {
        if (mShareScreenDialog != null && mShareScreenDialog.isDialogFragmentShowing()) {
            mShareScreenDialog.dismiss();
        }
    }

    /**
     * Order matters: no line gives the earpiece icon, and a line with audio disconnected gives the
     * disconnected icon whatever the route. Otherwise the icon follows the current route, and
     * unlisted routes fall back to earpiece.
     */
    public int getHeadsetIcon() {

        LineObj lineObj = getLineObj();
        if (lineObj == null)
            return R.mipmap.btn_earpiece;

        if (!lineObj.mIsAudioConnected)
            return R.mipmap.sound_diconnect_channel;

        // route codes: 2 bluetooth, 4 headset, 8 speaker, otherwise earpiece
        switch (AudioRouteListManager.get(lineObj.getLineId()).getCurrRoute()) {
            case CallAudioState.ROUTE_BLUETOOTH: {
                return R.mipmap.btn_bluetooth_earphone;
            }
            case CallAudioState.ROUTE_WIRED_HEADSET: {
                return R.mipmap.btn_headset;
            }
            case CallAudioState.ROUTE_SPEAKER: {
                return R.mipmap.btn_handsfree;
            }
            default: {
                return R.mipmap.btn_earpiece;
            }
        }
    }

    // For P2PCallView
    public int[] getAudioHeadsetIcon() {
        // Returns a pair of icon resource and label string resource; unlike getHeadsetIcon it has
        // no audio-disconnected case, so the route icon shows even without audio.
        LineObj lineObj = getLineObj();
        if (lineObj == null)
            return new int[]{R.mipmap.p2p_btn_earpiece, R.string.earpiece};

        switch (AudioRouteListManager.get(lineObj.getLineId()).getCurrRoute()) {
            case CallAudioState.ROUTE_BLUETOOTH: {
                return new int[]{R.mipmap.p2p_btn_bluetooth_earphone, R.string.bluetooth};
            }
            case CallAudioState.ROUTE_WIRED_HEADSET: {
                return new int[]{R.mipmap.p2p_btn_headset, R.string.headset};
            }
            case CallAudioState.ROUTE_SPEAKER: {
                return new int[]{R.mipmap.p2p_btn_handsfree, R.string.voice_speaker};
            }
            default: {
                return new int[]{R.mipmap.p2p_btn_earpiece, R.string.earpiece};
            }
        }
    }

    /**
     * Same guard as disMissShareDialog, applied to the end-share dialog.
     */
    protected void disMissEndShareDialog() {
        if (mEndShareScreenDialog != null && mEndShareScreenDialog.isDialogFragmentShowing()) {
            mEndShareScreenDialog.dismiss();
        }
    }

    /**
     * The line is looked up by id and must exist. On connect type 1 with a remote share running,
     * the text names the current presenter; otherwise a generic end-share text is used. The dialog
     * is stored in mEndShareScreenDialog so detaching can dismiss it.
     */
    protected void showEndShareScreenDialog(Activity activity, int lineId) {
        LineObj lineObj = LineStatusBase.instance().getLineObj(lineId);
        String subMessage;
        if (lineObj.mConnectType == 1 && lineObj.isRemoteSharing()) {
            subMessage = String.format(activity.getString(R.string.host_stop_other_share_tip), lineObj.getPresenter());
        } else {
            subMessage = activity.getString(R.string.end_share_screen_content);
        }
        mEndShareScreenDialog = new DefaultDialog.Builder(activity)
                .setSubMessage(subMessage)
                .setMessage(activity.getString(R.string.end_share_screen))
                .setPositiveButtonText(activity.getString(R.string.hand_up), (view, which) -> {
                    // Confirming ends whatever is being shared on this line through endSharing.
                    endSharing(lineId);
                }).setPositiveButtonTextColor(ActivityCompat.getColor(activity, R.color.color_FF311C)).build();
        mEndShareScreenDialog.show();
    }

    /**
     * Checks local screen, whiteboard and document sharing in that order and sends one
     * PRESENTATION_OFF with the matching type.
     */
    public void endSharing(int lineId) {
        LineObj lineObj = LineStatusBase.instance().getLineObj(lineId);
        // event 149 stops sharing; share types: 0 screen, 1 whiteboard, 2 document
        if (lineObj.isShareScreen()) {
            PhoneEventHandler.handleEvent(PhoneEventHandler.EventType.PRESENTATION_OFF, lineId, 0);
        } else if (lineObj.isShareWhiteboard()) {
            PhoneEventHandler.handleEvent(PhoneEventHandler.EventType.PRESENTATION_OFF, lineId, 1);
        } else if (lineObj.isShareDoc()) {
            PhoneEventHandler.handleEvent(PhoneEventHandler.EventType.PRESENTATION_OFF, lineId, 2);
        } else {
            // With no local share, a host on connect type 1 whose presentation status is 1 stops
            // the current presentation using the line's own share type. onEndSharingWhiteboard
            // runs on every pass through this branch, even when no event was sent.
            if (lineObj.mConnectType == 1) {
                if (lineObj.isMeHost() && lineObj.mPresentationStatus == 1) {
                    PhoneEventHandler.handleEvent(PhoneEventHandler.EventType.PRESENTATION_OFF, lineId, lineObj.mShareType);
                }
            }

            onEndSharingWhiteboard();
        }
    }

    /**
     * Hook called at the end of the fallback path of endSharing; empty here.
     */
    protected void onEndSharingWhiteboard() {

    }

    /**
     * Hook that receives the lineId from the refresh broadcast, -1 when the extra is absent; empty
     * here.
     */
    protected void updateCallerInfo(int lineId) {

    }

    //-----------------------------------分享屏幕

    @Override
    protected void onDetachedFromWindow() {
        // Undoes each registration made in onAttachedToWindow.
        AudioRouteListener.getInstance().unregister(this);
        // Unregistering a receiver that is not registered throws IllegalArgumentException; the
        // catch lets detaching continue.
        try {
            getContext().unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        removeAccessibilityListener();

        // 结束通话结束屏幕共享弹窗显示
        disMissEndShareDialog();
        disMissShareDialog();

        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cynonex.wave.sdk.action.refresh_callview_info");
        intentFilter.addAction("com.cynonex.wave.sdk.action.network.change");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from this app.
        ContextCompat.registerReceiver(getContext(), mBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        AudioRouteListener.getInstance().register(this);

        // Sends the orientation to the subclass on every attach; true covers landscape and
        // undefined orientations.
        changeOrientation(getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT);

        addAccessibilityListener();
    }

    /**
     * Registers first, then applies the current accessibility and line state at once, so the icon
     * is correct before any change event arrives.
     */
    private void addAccessibilityListener() {
        AccessibilityManage.instance().addAccessibilityChangeListener(this);
        boolean enable = AccessibilityManage.instance().isAccessibilityEnable();
        LineObj lineObj = getLineObj();
        boolean hasInCall = lineObj != null && lineObj.getState() == LineStatusBase.STATUS_ONHOLD;
        changeHeadsetIconVisible(!enable && !hasInCall);
    }

    private void removeAccessibilityListener() {
        AccessibilityManage.instance().removeAccessibilityChangeListener(this);
    }

    /**
     * Reports the line's mute state as "1" when muted and "0" otherwise; a null line does nothing.
     */
    public static void restartAudioDetected(LineObj lineObj) {
        if (lineObj != null) {
            AVSJsonUtil2.setAVSAudioDetected(lineObj.mLineId, lineObj.mIsMute ? "1" : "0");
        }
    }

    /**
     * Fades from full to 20% opacity over 1000 ms and back again, repeating forever; the caller
     * still has to attach it to a view.
     */
    public AlphaAnimation getRecordAnimation() {
        AlphaAnimation animation = new AlphaAnimation(1f, 0.2f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(1000);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        animation.start();
        return animation;
    }

    /**
     * Status 0 gives icon 1, or its high-jitter variant when audioMosFlags is 0; status 1 gives
     * icon 2 and status 2 gives icon 3; status 3 and any other value give icon 4.
     */
    protected int getNetworkRes(int networkStatus, int audioMosFlags) {
        int img_id = R.mipmap.icon_network_4;
        if (networkStatus == 1) {
            img_id = R.mipmap.icon_network_2;
        } else if (networkStatus == 0) {
            img_id = R.mipmap.icon_network_1;
            if (audioMosFlags == 0) {
                img_id = R.mipmap.icon_network_1_high_jitter;
            }
        } else if (networkStatus == 2) {
            img_id = R.mipmap.icon_network_3;
        } else if (networkStatus == 3) {
            img_id = R.mipmap.icon_network_4;
        }
        return img_id;
    }

    /**
     * The view's layout params must be MarginLayoutParams; only the top margin changes, using the
     * current mIsLand.
     */
    public void updateActionBarTopGap(View mActionBarView) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mActionBarView.getLayoutParams();
        lp.topMargin = Common.getCallActionBarTopGap(getContext(), mIsLand);
        mActionBarView.setLayoutParams(lp);
    }

    /**
     * Sources in priority order: company contact, then contact info, then for call queues an image
     * from headImageUrl (or from the caller number when it is empty) with empty text; any other
     * line gets a calling config with no contact.
     */
    public AvatarView.Config getAvatarConfig(LineObj lineObj, String headImageUrl) {
        AvatarView.Config config;
        Context context = getContext();

        if (lineObj.mCompanyContact != null) {
            config = ContactHelper.avatarCallingConfig(context, lineObj.mCompanyContact, lineObj);
        } else if (lineObj.getContactInfo() != null) {
            config = ContactHelper.avatarConfig(context, lineObj.getContactInfo());
        } else {
            if (lineObj.isCallQueue()) {
                config = new AvatarView.Config(ContactHelper.avatarImageRes(context, TextUtils.isEmpty(headImageUrl) ? lineObj.getCallerNumber() : headImageUrl), "");
            } else {
                config = ContactHelper.avatarCallingConfig(context, null, lineObj);
            }
        }
        return config;
    }

    /**
     * The base has no indicator, so adjustViewPageIndicatorMarginBottom returns at once.
     */
    protected View getPagerIndicator() {
        return null;
    }

    public void adjustViewPageIndicatorMarginBottom(int updateReason, float slideOffSet) {
        View pageIndicator = getPagerIndicator();
        if (pageIndicator == null) {
            return;
        }
        // Holds pixels from getDimensionPixelSize; -1 means compute from the bottom sheet. Reason
        // 1 pins margin_28 and reason 2 forces a fully expanded offset of 1. Reason 4 keeps the
        // given slideOffSet, and any other reason pins margin_108.
        int marginBottomDp = -1;
        switch (updateReason) {
            case 1:
                marginBottomDp = getContext().getResources().getDimensionPixelSize(R.dimen.margin_28);
                break;
            case 2:
                slideOffSet = 1f;
                break;
            case 4:
                break;
            default:
                marginBottomDp = getContext().getResources().getDimensionPixelSize(R.dimen.margin_108);
                break;
        }

        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) pageIndicator.getLayoutParams();
        if (marginBottomDp < 0) {
            BottomSheetBehavior<?> behavior = getBehavior();
            float defaultMarginBottom = getResources().getDimension(R.dimen.margin_16);
            // Offsets from 0 to 1 cover collapsed to expanded: the margin grows from peek height
            // plus margin_16 by the collapsed-to-expanded distance times the offset. Example:
            // collapsed 1200, expanded 200, offset 0.5, peek 300 and margin_16 of 48 give 500 +
            // 300 + 48 = 848.
            if (slideOffSet >= 0) {
                int collapseOffset, expandOffset;
                try {
                    // collapsedOffset is not exposed by the behavior, read it via reflection
                    Field declaredField = BottomSheetBehavior.class.getDeclaredField("collapsedOffset");
                    declaredField.setAccessible(true);
                    collapseOffset = (int) declaredField.get(behavior);
                    expandOffset = behavior.getExpandedOffset();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                float offset = (collapseOffset - expandOffset) * slideOffSet;
                mlp.bottomMargin = Math.round(offset + behavior.getPeekHeight() + defaultMarginBottom);
            } else {
                float minMargin = getContext().getResources().getDimensionPixelSize(R.dimen.margin_28);
                float maxMargin = behavior.getPeekHeight() + defaultMarginBottom;
                float delta = maxMargin - minMargin;
                mlp.bottomMargin = Math.round(minMargin + (slideOffSet + 1f) * delta);
            }
        } else {
            mlp.bottomMargin = marginBottomDp;
        }
        // Setting the params again makes the new margin take effect in the next layout.
        pageIndicator.setLayoutParams(mlp);
    }
}
