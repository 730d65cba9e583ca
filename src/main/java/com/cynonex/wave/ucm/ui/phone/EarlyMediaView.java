/*
 * Shows the ringing screen for one incoming line, picking an audio or video layout once from the
 * line at construction, with accept, reject and an open-door action for door-station (GDS) lines.
 * Accepting goes through acceptCall. That may first show a dialog when other connected lines
 * exist, then checks permissions, possibly asynchronously with a 600 ms recheck of audio setup,
 * before sending ACPT_CALL through PhoneEventHandler. The open-door action reuses or fetches the
 * line's GDS member list, then sends one member's secret, shows a two-entry menu, or falls back to
 * the DTMF pad. The mIsPlayingRingtone flag is shared by attach, handleMessage, the screen-off
 * receiver and detach; detach also unregisters the receiver, dismisses popups and drops pending
 * handler callbacks.
 */
package com.cynonex.wave.ucm.ui.phone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.PermissionManage;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.setting.gds.bean.GDSByNumber;
import com.cynonex.wave.ucm.ui.setting.gds.listener.IGetGDSByNumber;
import com.cynonex.wave.ucm.view.dialog.DTMFPop;
import com.cynonex.wave.ucm.view.dialog.MoreCallDialog;
import com.cynonex.wave.ucm.view.dialog.MorePop;
import com.cynonex.wavesdk.R;
import com.garnelio.common.DialUtils;
import com.garnelio.common.PadUtils;
import com.garnelio.common.PermissionUtil;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;
import com.garnelio.phone.event.LineStatusBinder;
import com.garnelio.phone.event.PhoneAudioManager;
import com.garnelio.phone.event.PhoneEventHandler;

import java.util.ArrayList;
import java.util.List;

public class EarlyMediaView extends UCMBaseCallView implements CallBaseViewInterface {
    private static final String TAG = "EarlyMediaView";
    //打开门禁
    public static final int TYPE_OPEN_DOOR = 0;
    /**
     * Message codes handled in handleMessage: CHECK_PALY_RING re-runs the ringtone check for the
     * shown line, and ON_VOLUME_KEY_CLICK stops the ringtone when the event's line is the one
     * shown.
     */
    public static final int CHECK_PALY_RING = 2014;
    public static final int ON_VOLUME_KEY_CLICK = 2015;

    private final Activity mContext;
    private final IViewCallBack mViewCallBack;

    private final View mActionBar;
    private final View mBackLandView;
    private final View mBackPortraitView;
    private final TextView mVideoCallerNameView;
    private final TextView mAudioCallerNameView;
    private final TextView mGdsNameView;
    private final View mSpacePortraitView;
    private final View mAcceptLayout;

    /**
     * Fixed at construction from the incoming line, so a later change in the line does not swap
     * the layout; the accept button and orientation request also follow this value.
     */
    private final boolean isAudio;
    /**
     * Replaced in handleMessage when a STATUS_PREVIEW event arrives with a different line object,
     * so later actions act on the newest ringing line.
     */
    private LineObj mCurrentLine;
    /**
     * True only between a playRingtone call made here and the next stopRingtone; it keeps a second
     * start from replaying the ringtone and makes stopping a no-op when nothing was started.
     */
    private boolean mIsPlayingRingtone = false;
    /**
     * Runs the delayed 600 ms audio-setup recheck; onDetachedFromWindow removes all its pending
     * callbacks, so no accept fires after the view is gone.
     */
    private final Handler mHandler = new Handler();
    private MoreCallDialog mMoreCallDialog;
    private DTMFPop mDtmfPopupWindow;

    private MorePop mGSDPop;
    /**
     * Own copy of the members the GDS popup was built from; it is compared on the next open to
     * decide whether to rebuild, and the item callback reads member secrets from it.
     */
    private List<GDSByNumber.GDSMember> mGSDPopMembers;
    /**
     * Track id currently shown in the surface layout; the empty string means no video view is
     * attached.
     */
    private String mVideoTrackId = "";

    public EarlyMediaView(Activity context, LineObj lineObj, IViewCallBack callBack) {
        super(context);
        mContext = context;
        mViewCallBack = callBack;
        mCurrentLine = lineObj;

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.early_media, this, true);
        setSpace();

        /*
         * 当前界面是否为音频
         */
        isAudio = !mCurrentLine.isVideoComming();
        mActionBar = findViewById(R.id.action_bar);
        mBackLandView = findViewById(R.id.early_land_layout_back);
        mBackPortraitView = findViewById(R.id.early_portrait_layout_back);
        mVideoCallerNameView = findViewById(R.id.early_tv_caller_name);
        mAudioCallerNameView = findViewById(R.id.early_tv_audio_caller_name);
        mGdsNameView = findViewById(R.id.tv_gds_name);
        mSpacePortraitView = findViewById(R.id.early_portrait_space);
        View videoRing = findViewById(R.id.early_layout_video_ring);
        View audioRing = findViewById(R.id.early_layout_audio_ring);
        mAcceptLayout = findViewById(R.id.early_layout_accept);

        // Only one of the two ringing layouts is visible, chosen by isAudio.
        videoRing.setVisibility(isAudio ? GONE : VISIBLE);
        audioRing.setVisibility(isAudio ? VISIBLE : GONE);

        mBackLandView.setOnClickListener(v -> mContext.onBackPressed());
        mBackPortraitView.setOnClickListener(v -> mContext.onBackPressed());
        findViewById(R.id.early_bt_reject).setOnClickListener(v -> endCall());

        ImageView acceptButton = findViewById(R.id.early_bt_accept);
        TextView acceptText = findViewById(R.id.early_tv_accept);
        UCMLog.d(TAG, "isAduip :" + isAudio);
        // GDS lines always show an audio icon and the generic accept label;
        // acceptAndRejectOtherPermission also forces such calls to be accepted as audio.
        if (mCurrentLine.isGDS()) {
            acceptText.setText(R.string.accept);
            acceptButton.setImageResource(R.mipmap.btn_audio_call);
        } else {
            acceptText.setText(isAudio ? R.string.audio : R.string.video);
            acceptButton.setImageResource(isAudio ? R.mipmap.btn_audio_call
                    : R.mipmap.btn_video_call);
        }
        acceptButton.setOnClickListener(v -> {
            acceptCall(isAudio);
        });

        View openDoorLayout = findViewById(R.id.early_layout_open_door);
        // These lines hide the open-door button. The listener is still set below, but a GONE view
        // receives no clicks.
        if (mCurrentLine.isHikversionGDS()) {
            openDoorLayout.setVisibility(GONE);
        }
        openDoorLayout.setOnClickListener(v -> {
            // Uses the GDS data cached on the line when present; otherwise it requests it and, on
            // success, reads the cache again, which can still yield null and lead to the DTMF
            // fallback in detailGDSResult.
            GDSByNumber gdsByNumber = getGDSByNumber();
            UCMLog.d(TAG, "detailGDSResult click");
            if (gdsByNumber == null) {
                LineStatusBinder.instance().getGDSByNumber(mCurrentLine.mLineId,
                        mCurrentLine.mCallerNumber, new IGetGDSByNumber() {

                            @Override
                            public void callBack(boolean error) {
                                if (error) {
                                    ErrorCode.error(mContext, true);
                                } else {
                                    detailGDSResult(getGDSByNumber());
                                }
                            }
                        });
            } else {
                detailGDSResult(gdsByNumber);
            }
        });

        updateCallerName(mCurrentLine);
        showGdsLockName(mCurrentLine);

        UCMLog.d(TAG, "updateVideoSurface" + isAudio);
        if (!isAudio) {
            updateVideoSurface();
        }

        // mIsLand comes from the base view; applying it here sets visibilities, window mode and
        // the accept width before the first layout.
        changeOrientation(mIsLand);
    }

    /**
     * 不同情况接听
     *
     * @param isAudio 是否是音频
     */
    private void acceptCall(boolean isAudio) {
        // A call already in use elsewhere on the device blocks accepting; the user gets a toast
        // and the line keeps ringing.
        if (PhoneAudioManager.instance().phoneIsInUse()) {
            Toast.makeText(mContext, R.string.system_call_inuse, Toast.LENGTH_LONG, true).show();
            return;
        }

        // When the dialog is shown, its buttons drive the next step and this method ends.
        // Otherwise hasAcceptCallPermission returns true when permissions are already held, and
        // the call is accepted at once. A false result means a request is in flight, and the
        // lambda finishes the accept, or rejects the line if permission is refused.
        if (!showHungupOtherLine(isAudio)) {
            UCMLog.d(TAG, "holdOtherLine um:");
            if (!PermissionManage.instance().hasAcceptCallPermission(mContext, isAudio,
                    list -> {
                        if (PermissionManage.instance().canAcceptCall(mContext)) {
                            // Audio is initialised after the grant, so it is checked once more
                            // after 600 ms, as in acceptAndRejectOther.
                            if (PermissionManage.instance().hasInitAudio()) {
                                acceptAndRejectOtherPermission(isAudio);
                            } else {
                                mHandler.postDelayed(() -> {
                                    if (PermissionManage.instance().hasInitAudio()) {
                                        acceptAndRejectOtherPermission(isAudio);
                                    }
                                }, 600);
                            }
                        } else {
                            rejectCall();
                        }
                    })) {
                return;
            }
            acceptAndRejectOtherPermission(isAudio);
        }
    }

    /**
     * 判断是否需要弹出消息框
     *
     * @param isAudio 接听的line是否为语音
     */
    private boolean showHungupOtherLine(boolean isAudio) {
        // Returns true only when it opened the dialog. That happens when another line is busy and
        // either this line or any busy line has a non-zero mConnectType. Example: one other busy
        // line with mConnectType 0 and this line at 0 gives false, so this line is accepted
        // without ending the other.
        UCMLog.d(TAG, "showHungupOtherLine+++++++++++++++++++++++");
        int lineId = mCurrentLine.mLineId;
        LineObj currentLine = LineStatusBase.instance().getLineObj(lineId);
        List<LineObj> lineList = LineStatusBase.instance().getLineBusyExceptLine(lineId);
        if (lineList.isEmpty()) {
            return false;
        }

        if (currentLine.mConnectType != 0) {
            showHungupDialog(isAudio);
            return true;
        }

        for (LineObj line : lineList) {
            if (line.mConnectType != 0) {
                showHungupDialog(isAudio);
                return true;
            }
        }

        return false;
    }

    /**
     * Any dialog still open is dismissed first so mMoreCallDialog holds the only live one. The
     * three handlers are: accept and end other lines, reject this line, or ignore and switch to
     * this line.
     */
    private void showHungupDialog(boolean isAudio) {
        if (mMoreCallDialog != null && mMoreCallDialog.isShowing()) {
            mMoreCallDialog.dismiss();
        }

        mMoreCallDialog = new MoreCallDialog(mContext,
                v -> acceptAndRejectOther(isAudio),
                v -> rejectCall(),
                v -> doIgnore());
        mMoreCallDialog.show();
    }

    /**
     * Assumes the hosting Activity is a CallActivity; the ringing line is only switched to, not
     * accepted or rejected.
     */
    private void doIgnore() {
        mMoreCallDialog.dismiss();
        CallActivity callActivity = (CallActivity) mContext;
        callActivity.switchLine(mCurrentLine.getLineId());
    }

    /**
     * Marks the line as rejected before asking DialUtils to reject it, so code that reads the flag
     * sees a user rejection rather than a missed call.
     */
    private void rejectCall() {
        if (mMoreCallDialog != null && mMoreCallDialog.isShowing()) {
            mMoreCallDialog.dismiss();
        }
        //MoreCallDialog操作视为拒绝操作
        mCurrentLine.setReject(true);
        UCMLog.d(TAG, "END_LINE11");
        DialUtils.rejectRinging(mCurrentLine.getLineId(), 0);
    }

    /**
     * 拒绝其他line并接听该line
     *
     * @param isAudio 接听的line是否为语音
     */
    private void acceptAndRejectOther(final boolean isAudio) {
        // Every other line is torn down before the permission check. Ringing or preview lines are
        // rejected and any other state is ended, so a later permission refusal also rejects this
        // line and leaves no call.
        final int lineId = mCurrentLine.getLineId();
        for (LineObj line : LineStatusBase.instance().getAllLine()) {
            if (line.getLineId() != lineId) {
                UCMLog.d(TAG, "END_LINE22");
                if (line.mState == LineStatusBase.STATUS_RINGING
                        || line.mState == LineStatusBase.STATUS_PREVIEW) {
                    DialUtils.rejectRinging(line.getLineId(), 0);
                } else {
                    DialUtils.endCall(line.getLineId());
                }
            }
        }

        if (!PermissionManage.instance().hasAcceptCallPermission(mContext, isAudio,
                list -> {
                    UCMLog.d(TAG, "list1 :" + list);
                    if (PermissionManage.instance().canAcceptCall(mContext)) {
                        //获取录音权限与获取初始化录音存在异步，需要判断录音权限是否获取并初始化成功，
                        // 未初始化成功则延迟600ms继续判断
                        if (PermissionManage.instance().hasInitAudio()
                        ) {
                            acceptAndRejectOtherPermission(isAudio);
                        } else {
                            mHandler.postDelayed(() -> {
                                if (PermissionManage.instance().hasInitAudio()) {
                                    acceptAndRejectOtherPermission(isAudio);
                                }
                            }, 600);
                        }
                    } else {
                        rejectCall();
                    }
                })) {
            return;
        }

        //已有接听权限时直接接听
        acceptAndRejectOtherPermission(isAudio);
    }

    /**
     * Example: a video call accepted without camera permission gives audioCall = false || false ||
     * true = true, so it is answered as audio rather than failing.
     */
    private void acceptAndRejectOtherPermission(boolean isAudio) {
        boolean hasCameraPermission = PermissionUtil.hasCameraPermission(mContext);

        boolean audioCall = isAudio || mCurrentLine.isGDS() || !hasCameraPermission;
        UCMLog.d(TAG, "holdOtherLine us:");
        PhoneEventHandler.handleEvent(PhoneEventHandler.EventType.ACPT_CALL,
                mCurrentLine.getLineId(), audioCall, 0);
        // Dismisses the dialog that started this path, when there is one.
        if (mMoreCallDialog != null) {
            mMoreCallDialog.dismiss();
        }
    }

    /**
     * Example: name "Lobby" and number "1001" give "Lobby(1001)". An empty name, or one equal to
     * the number, shows just "1001". Both the video and audio name views get the same text.
     */
    private void updateCallerName(LineObj lineObj) {
        if (mVideoCallerNameView == null) {
            return;
        }
        String name = lineObj.getCallerName();
        String number = lineObj.getCallerNumber();
        if (TextUtils.isEmpty(name) || name.equals(number)) {
            name = number;
        } else {
            name += "(" + number + ")";
        }

        mVideoCallerNameView.setText(name);
        mAudioCallerNameView.setText(name);
    }

    private void doDTMF() {
        // A new popup is made on each call, sized for the current orientation; key presses are
        // passed to an empty handler.
        mDtmfPopupWindow = new DTMFPop(mContext, dtmf -> {

        }, mIsLand);

        mDtmfPopupWindow.show();
    }

    /**
     * @param gsdMembers 数组
     */
    private void showGDSPop(List<GDSByNumber.GDSMember> gsdMembers) {
        // The copy means later changes to the caller's list cannot alter the stored snapshot used
        // for this equality check.
        if (mGSDPop == null || !gsdMembers.equals(mGSDPopMembers)) {
            mGSDPopMembers = new ArrayList<>(gsdMembers);
            List<MorePop.MoreItemEntity> moreItems = new ArrayList<>();
            // Only the first two members are offered, and the list must hold at least two, which
            // detailGDSResult ensures before calling. The popup is reused until the member list
            // differs from the one it was built from.
            moreItems.add(new MorePop.MoreItemEntity(gsdMembers.get(0).getMember_name(),
                    13, R.mipmap.dialog_menu_list_open));
            moreItems.add(new MorePop.MoreItemEntity(gsdMembers.get(1).getMember_name(),
                    14, R.mipmap.dialog_menu_list_open));

            mGSDPop = new MorePop(mContext, moreItems, mGDSCallBack);
        }

        mGSDPop.show();
    }

    /**
     * Each chosen item sends that member's secret through EXTERNAL_SERVICE_CONTROL on the current
     * line; other ids do nothing.
     */
    private final MorePop.IMoreCallBack mGDSCallBack = new MorePop.IMoreCallBack() {

        @Override
        public void onItemCallBack(int id) {
            // Item ids 13 and 14 map to members 0 and 1 of the list the popup was built from, so
            // each index matches the name shown.
            List<GDSByNumber.GDSMember> gds_member = mGSDPopMembers;
            switch (id) {
                case 13: {
                    PhoneEventHandler.handleEvent(PhoneEventHandler.EventType.EXTERNAL_SERVICE_CONTROL,
                            mCurrentLine.mLineId, 0, gds_member.get(0).getSecret());
                    break;
                }

                case 14: {
                    PhoneEventHandler.handleEvent(PhoneEventHandler.EventType.EXTERNAL_SERVICE_CONTROL,
                            mCurrentLine.mLineId, 0, gds_member.get(1).getSecret());
                    break;
                }
            }
        }
    };

    private void detailGDSResult(GDSByNumber gdsByNumber) {
        // This can run from the asynchronous GDS fetch callback, so it stops when the Activity is
        // gone rather than opening popups on a destroyed window.
        if (mContext == null || mContext.isDestroyed()) {
            return;
        }
        if (gdsByNumber == null) {
            UCMLog.d(TAG, "detailGDSResult gdsByNumber is null !");
            doDTMF();
            return;
        }
        List<GDSByNumber.GDSMember> gdsMembers = gdsByNumber.getGds_member();
        if (gdsMembers == null || gdsMembers.isEmpty()) {
            doDTMF();
            UCMLog.d(TAG, "detailGDSResult :" + null);
            return;
        }
        // Exactly one member sends its secret at once without a menu; two or more show the menu,
        // which offers only the first two.
        if (gdsMembers.size() == 1) {
            UCMLog.d(TAG, "detailGDSResult :1");
            PhoneEventHandler.handleEvent(PhoneEventHandler.EventType.EXTERNAL_SERVICE_CONTROL,
                    mCurrentLine.mLineId, 0, gdsMembers.get(0).getSecret());
        } else {
            UCMLog.d(TAG, "detailGDSResult :2");
            showGDSPop(gdsMembers);
        }
    }

    private GDSByNumber getGDSByNumber() {
        // Reads the entity from the line held by LineStatusBase for this id, which is where the
        // asynchronous fetch result is looked up.
        return LineStatusBase.instance().getLineObj(mCurrentLine.mLineId).mGSDEntity;
    }

    private void updateVideoSurface() {
        UCMLog.d(TAG, "updateVideoSurface");
        LinearLayout surfaceLayout = findViewById(R.id.early_layout_surface);

        TextureView textureView = getTextureView();
        // A fresh listener is bound for this line id on each call; its track id is set only when
        // the view is added, or cleared when there is no video.
        MySurfaceTextureListener listener = new MySurfaceTextureListener(2, mCurrentLine.mLineId);
        textureView.setSurfaceTextureListener(listener);

        // No track info gives an empty id, which counts as no video and clears the layout.
        String mainVideoTrackID = mCurrentLine.mAVSTrackInfo == null ? ""
                : mCurrentLine.mAVSTrackInfo.getMainVideoTrackID();
        boolean hasVideo = !TextUtils.isEmpty(mainVideoTrackID);
        UCMLog.d(TAG, "updateVideoSurface hasVideo : " + hasVideo);

        // Example: the first call with track "v1" adds a view; a second call with "v1" changes
        // nothing visible; a call with "v2" replaces the view; a call with no track empties the
        // layout.
        if (hasVideo) {
            // A new TextureView and listener are made on every call; the layout is rebuilt only
            // when it is empty or the track id differs from the one last shown, so an existing
            // view is replaced only when the track changes.
            if (surfaceLayout.getChildCount() == 0) {
                UCMLog.d("updateVideoSurface++++++++++++++++++++++++++++++++++++");
                listener.setTrackId(mainVideoTrackID);
                surfaceLayout.addView(textureView);
            } else if (!mainVideoTrackID.equals(mVideoTrackId)) {
                surfaceLayout.removeAllViews();
                listener.setTrackId(mainVideoTrackID);
                surfaceLayout.addView(textureView);
            }
            mVideoTrackId = mainVideoTrackID;
        } else {
            surfaceLayout.removeAllViews();
            listener.setTrackId("");
            mVideoTrackId = "";
        }
    }

    private TextureView getTextureView() {
        // Each TextureView fills the surface layout, which holds at most one at a time.
        TextureView textureView = new TextureView(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        textureView.setLayoutParams(params);
        return textureView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Orientation is requested first, then rotation tracking and the screen-off receiver
        // start, and the ringtone is started last once the screen is ready.
        setRequestedOrientation();
        enableOrientationEventListener();
        startListen();
        startRingTone(mCurrentLine, false);
    }

    private void startRingTone(LineObj lineObj, boolean force) {
        // Only a line still in preview state rings. The call-waiting tone is used instead when
        // LineStatusBase asks for it, or when a ringtone is already playing and force is false;
        // force replays for a newly arrived line.
        if (lineObj.getState() == LineStatusBase.STATUS_PREVIEW) {
            if (LineStatusBase.instance().isNeedShowCallWaiting() || (mIsPlayingRingtone
                    && !force)) {
                UCMLog.i(TAG, "NeedShowCallWaiting");
                LineStatusBinder.instance().checkPlayCallWaitingTone();
            } else {
                UCMLog.i(TAG, "start RingTone");
                PhoneAudioManager.instance().playRingtone(lineObj);
                mIsPlayingRingtone = true;
            }
        }
    }

    private void stopRingtone() {
        if (mIsPlayingRingtone) {
            UCMLog.i("CallLog", "stop RingTone");
            PhoneAudioManager.instance().stopRingtone();
            mIsPlayingRingtone = false;
        }
    }

    public void startListen() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        // Registered on the Activity and paired with stopListen in onDetachedFromWindow; a
        // screen-off broadcast silences the ringtone.
        mContext.registerReceiver(mBroadcastReceiver, filter);
    }

    public void stopListen() {
        // Unregistering a receiver that is not registered throws, so the failure is logged instead
        // of breaking detach.
        try {
            getContext().unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            UCMLog.printErrorLog(TAG, "stopListen", e);
        }
    }

    private void setRequestedOrientation() {
        // Video lines request the video orientation mode; audio lines request the other mode.
        boolean isVideo = mCurrentLine != null && !isAudio;
        setRequestedOrientation(isVideo);
    }

    @Override
    protected void onDetachedFromWindow() {
        // On devices that are not pads the Activity is put back to portrait when this screen goes
        // away.
        if (PadUtils.isNotPad()) {
            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        disableOrientationEventListener();
        stopListen();
        stopRingtone();
        PhoneAudioManager.instance().stopBusyTone();

        if (mDtmfPopupWindow != null && mDtmfPopupWindow.isShowing()) {
            mDtmfPopupWindow.dismiss();
        }

        if (mGSDPop != null && mGSDPop.isShowing()) {
            mGSDPop.dismiss();
        }

        if (mMoreCallDialog != null && mMoreCallDialog.isShowing()) {
            mMoreCallDialog.dismiss();
        }

        // Removes the delayed 600 ms recheck so an accept cannot fire after the screen is
        // detached.
        mHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean isMemberViewShow() {
        return false;
    }

    @Override
    protected LineObj getLineObj() {
        return mCurrentLine;
    }

    @Override
    public void handleMessage(final int what, int attach0, final LineObj lineObj) {
        UCMLog.d(TAG, "handleMessage +++++++++++" + what);
        switch (what) {
            case LineStatusBase.EVENT_AVS_TRACE_INFO:
                updateVideoSurface();
                break;

            case CHECK_PALY_RING:
                startRingTone(mCurrentLine, false);
                break;

            case ON_VOLUME_KEY_CLICK:
                // Compares object identity, so only the line object currently shown stops its
                // ringtone.
                if (lineObj == mCurrentLine) {
                    stopRingtone();
                }
                break;

            case LineStatusBase.STATUS_PREVIEW:
                // A different object means a new incoming line replaced the shown one. It becomes
                // current and the ringtone is forced to replay for it.
                boolean isNewIncomingLine = mCurrentLine != lineObj;
                if (isNewIncomingLine) {
                    mCurrentLine = lineObj;
                }
                startRingTone(mCurrentLine, isNewIncomingLine);
                break;

            default:
                break;
        }
    }

    @Override
    public ViewType getViewType() {
        return ViewType.PREVIEW;
    }

    @Override
    public boolean onBackPressed() {
        // Returns true when a popup was closed, DTMF first then the GDS menu; false lets the host
        // handle back.
        if (mDtmfPopupWindow != null && mDtmfPopupWindow.isShowing()) {
            mDtmfPopupWindow.dismiss();
            return true;
        }

        if (mGSDPop != null && mGSDPop.isShowing()) {
            mGSDPop.dismiss();
            return true;
        }

        return false;
    }

    @Override
    public void updateNoAudioView(int lineId, boolean isNoAudio) {
    }

    @Override
    protected void updateSurfaceRotation(int degree) {

    }

    @Override
    public void updateMuteBtnView() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        UCMLog.d(TAG, "onConfigurationChanged :" + newConfig.orientation);
        super.onConfigurationChanged(newConfig);
        // Orientations other than portrait and landscape leave the layout unchanged.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                changeOrientation(false);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                changeOrientation(true);
                break;
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    protected void updateCallerInfo(int lineId) {
        // Updates for other lines are ignored; the name is taken from a fresh LineStatusBase
        // lookup, not from mCurrentLine.
        if (lineId == mCurrentLine.mLineId) {
            LineObj lineObj = LineStatusBase.instance().getLineObj(lineId);
            updateCallerName(lineObj);
            showGdsLockName(lineObj);
        }
    }

    private void showGdsLockName(LineObj lineObj) {
        String gdsLockName = getGdsLockName(lineObj);

        // The lock name is empty unless the line has exactly one GDS member, so the generic
        // open-door label appears for zero or many members.
        if (TextUtils.isEmpty(gdsLockName)) {
            mGdsNameView.setText(getResources().getString(R.string.open_door));
        } else {
            mGdsNameView.setText(gdsLockName);
        }
    }

    private String getGdsLockName(LineObj lineObj) {
        String lockName = "";
        GDSByNumber gdsByNumber = lineObj.mGSDEntity;
        if (gdsByNumber != null) {
            List<GDSByNumber.GDSMember> gds_member = gdsByNumber.getGds_member();
            // Assumes a GDS entity always carries a member list; multiple members give no single
            // name.
            if (gds_member.size() == 1) {
                lockName = gds_member.get(0).getMember_name();
            }
        }
        return lockName;
    }

    @Override
    public void updateSpeakerView() {

    }

    @Override
    public void changeOrientation(boolean isLand) {
        mIsLand = isLand;

        View spaceLayout = findViewById(R.id.space_layout);
        // Landscape hides the spacer, the portrait back button and the portrait spacer, and shows
        // the landscape back button.
        spaceLayout.setVisibility(isLand ? View.GONE : View.VISIBLE);

        // The window follows the orientation only while the line list view is closed; otherwise it
        // is always set as landscape.
        if (mViewCallBack.isLineViewClose()) {
            Common.setWindow(mContext, isLand);
        } else {
            Common.setWindow(mContext, true);
        }
        mBackLandView.setVisibility(isLand ? VISIBLE : GONE);
        mBackPortraitView.setVisibility(isLand ? GONE : VISIBLE);
        mSpacePortraitView.setVisibility(isLand ? GONE : VISIBLE);
        // In landscape the accept area is as wide as the screen height plus the navigation bar.
        // Example: 1080 + 126 gives 1206 px.
        if (isLand) {
            setViewLayoutParams(mAcceptLayout,
                    Common.getScreenHeight(mContext) + (Common.getNavigationBarHeight(mContext)));
        }

        updateActionBarTopGap(mActionBar);

        // Open popups are re-laid out for the new orientation rather than dismissed.
        if (mDtmfPopupWindow != null && mDtmfPopupWindow.isShowing()) {
            mDtmfPopupWindow.updateOrientation(isLand);
        }

        if (mGSDPop != null && mGSDPop.isShowing()) {
            mGSDPop.updateOrientation(isLand);
        }
    }

    /**
     * The view must already have layout params, as views inflated into a parent do; only the width
     * is replaced.
     */
    public static void setViewLayoutParams(View view, int width) {
        UCMLog.d(TAG, "nWidth :" + width);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = width;
        view.setLayoutParams(layoutParams);
    }

    /**
     * The reject button ends the line through DialUtils.endCall, unlike rejectCall, which uses
     * rejectRinging and sets the reject flag.
     */
    private void endCall() {
        UCMLog.d(TAG, "endCallAndLaunch +++ END_LINE");
        DialUtils.endCall(mCurrentLine.getLineId());
    }

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only screen-off broadcasts reach this receiver, and each one stops the ringtone
            // while leaving the line ringing.
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                stopRingtone();
            }
        }
    };
}
