/*
 * Shows the incoming-call screen for one line: caller name and number, avatar, transfer source,
 * and either an audio or a video set of answer and reject buttons. State changes arrive through
 * handleMessage, which replaces mCurrentLine with the newest LineObj before updating text, buttons
 * or the ringtone; telecom callbacks and mICEListener feed in as well. An answer runs acceptCall,
 * then a permission check that may finish later in a callback, then acceptPermission, which either
 * sends ACPT_CALL or first opens MoreCallDialog when other busy lines need a decision. Ringtone
 * state is shared through mIsPlayingRingtone and mHasStopRingtone. Listeners and the screen-off
 * receiver are added in onAttachedToWindow and removed in onDetachedFromWindow, which also cancels
 * pending handler tasks.
 */
package com.cynonex.wave.ucm.ui.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cynonex.audioroute.telecom.TelecomActionId;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.OSUtils;
import com.cynonex.wave.ucm.common.PermissionManage;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.contact.component.ContactResult;
import com.cynonex.wave.ucm.model.WavePrivilegeHelper;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wave.ucm.ui.setting.gds.bean.GDSByNumber;
import com.cynonex.wave.ucm.view.CallNetworkView;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.cynonex.wave.ucm.view.dialog.MoreCallDialog;
import com.cynonex.wave.ucm.view.dialog.MorePop;
import com.cynonex.wavesdk.R;
import com.garnelio.common.DialUtils;
import com.garnelio.common.LanguageUtil;
import com.garnelio.common.Log;
import com.garnelio.common.PermissionUtil;
import com.garnelio.common.Utils;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;
import com.garnelio.phone.event.LineStatusBinder;
import com.garnelio.phone.event.PhoneAudioManager;
import com.garnelio.phone.event.PhoneEventHandler;
import com.garnelio.phone.impl.PhoneListenerImpl;
import com.garnelio.phone.manager.PhoneListenerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The six answer, reject and end buttons share onClick, which tells them apart by view id.
 */
public class UCMRingingView extends UCMBaseCallView implements CallBaseViewInterface, View.OnClickListener {

    private static final String TAG = "RingingView";

    private final AppCompatActivity mContext;
    private final AvatarView mPhotoImageView;
    private final TextView mCallFromTextView;
    private final View mRingingAudioLayout;
    private final TextView mAcceptBtn;
    private final LinearLayout mRingingVideoLayout;
    private final TextView mAcceptAudioBtn;
    private final TextView mEndBtn;
    private final TextView mPreview;
    private final TextView mStatusTextView;
    private final TextView mNameTextView;
    private final TextView mOpenDoorView;
    /**
     * Replaced on every handleMessage call and read by callbacks that run later, such as
     * permission results and delayed posts, so those callbacks act on the latest line object.
     */
    private volatile LineObj mCurrentLine;
    /**
     * Built on demand by showHungupDialog. Any showing instance is dismissed before a new one is
     * built, on reject and on detach.
     */
    private MoreCallDialog mMoreCallDialog;

    /**
     * Codes handled by handleMessage next to the LineStatusBase states: this one restarts the
     * ringtone, and ON_VOLUME_KEY_CLICK stops it.
     */
    public static final int CHECK_PALY_RING = 2014;
    public static final int ON_VOLUME_KEY_CLICK = 2015;

    /**
     * Popup listing door members, rebuilt only when the member list differs from mGSDPopMembers, a
     * copy of the list it was built from.
     */
    private MorePop mGSDPop;
    private List<GDSByNumber.GDSMember> mGSDPopMembers;
    /**
     * Delay in milliseconds between previewXiaoMi being called and the PREVIEW event being sent.
     */
    private static final long TIME_DELAY_PREVIEW_XIAOMI = 500;

    /**
     * Reads the entity from the line held by LineStatusBase for the current line id, not from
     * mCurrentLine itself, so it reflects the registry's copy. The result may be null.
     */
    private GDSByNumber getGDSByNumber() {
        return LineStatusBase.instance().getLineObj(mCurrentLine.mLineId).mGSDEntity;
    }

    /**
     * When the permission is already held, hasAcceptCallPermission returns true and PREVIEW is
     * sent at once. Otherwise it returns false and the lambda runs later with the request result:
     * PREVIEW if the call can now be accepted, a reject if not.
     */
    private void doPreview() {
        if (!PermissionManage.instance().hasAcceptCallPermission(mContext, false, list ->
        {
            UCMLog.d(TAG, "doPreview list :" + list);
            if (PermissionManage.instance().canAcceptCall(mContext)) {
                PhoneEventHandler.handleEvent(PhoneEventHandler.EventType.PREVIEW, mCurrentLine.mLineId);
            } else {
                rejectCall();
            }
        })) {
            return;
        }

        PhoneEventHandler.handleEvent(PhoneEventHandler.EventType.PREVIEW, mCurrentLine.mLineId);
    }

    /**
     * Returns early if the activity is gone, because the popup needs a live window. With one
     * member, that member's secret is sent straight away as EXTERNAL_SERVICE_CONTROL. With two or
     * more, the user picks from a popup.
     */
    private void doOpenDoor() {
        if (mContext == null || mContext.isDestroyed()) {
            return;
        }

        GDSByNumber gdsByNumber = getGDSByNumber();
        if (gdsByNumber == null) {
            UCMLog.d(TAG, "detailGDSResult gdsByNumber is null");
            return;
        }
        List<GDSByNumber.GDSMember> gds_member = gdsByNumber.getGds_member();
        if (gds_member == null || gds_member.isEmpty()) {
            UCMLog.d(TAG, "detailGDSResult gds_member");
            return;
        }

        if (gds_member.size() == 1) {
            UCMLog.d(TAG, "detailGDSResult :1");
            PhoneEventHandler.handleEvent(PhoneEventHandler.EventType.EXTERNAL_SERVICE_CONTROL, mCurrentLine.mLineId, 0, gds_member.get(0).getSecret());
        } else {
            UCMLog.d(TAG, "detailGDSResult :2");
            showGDSPop(gds_member);
        }
    }

    /**
     * Called only when there are at least two members. Example: the first call with [A, B] builds
     * the popup; a second call with [A, B] reuses it; a call with [A, C] fails equals and rebuilds
     * it.
     */
    private void showGDSPop(List<GDSByNumber.GDSMember> gds_member) {
        if (mGSDPop == null || !gds_member.equals(mGSDPopMembers)) {
            mGSDPopMembers = new ArrayList<>(gds_member);
            List<MorePop.MoreItemEntity> moreItemEntities = new ArrayList<>();
            // Only the first two members are offered, with codes 13 and 14 matching mGDSCallBack.
            // The popup is reused until the member list differs from the one it was built from.
            moreItemEntities.add(new MorePop.MoreItemEntity(gds_member.get(0).getMember_name(), 13,
                    R.mipmap.dialog_menu_list_open));
            moreItemEntities.add(new MorePop.MoreItemEntity(gds_member.get(1).getMember_name(), 14,
                    R.mipmap.dialog_menu_list_open));

            mGSDPop = new MorePop(mContext, moreItemEntities, mGDSCallBack);
        }
        mGSDPop.show();
    }

    /**
     * Set once in the constructor when HttpManager reports an audio-only account and mConnectType
     * is nonzero. It then forces the audio button set after the video choice is made.
     */
    private boolean isA_series = false;

    /**
     * With no line there is no account to check, so video is allowed by default.
     */
    private boolean isEnableVideoCall() {
        if (mCurrentLine == null) {
            return true;
        }
        return WavePrivilegeHelper.enableVideoCall(mCurrentLine.mAccount);
    }

    @Override
    public boolean isMemberViewShow() {
        return false;
    }

    /**
     * Builds the whole screen for the line passed in. It inflates the layout, adds the network
     * indicator, wires the buttons and picks the button set. A line that has already failed is
     * shown in its failed state, and for GDS lines an automatic preview is started.
     */
    public UCMRingingView(AppCompatActivity context, LineObj lineObj) {
        super(context);
        mContext = context;
        mCurrentLine = lineObj;

        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ucm_ringring, this, true);

        // Pads the top spacer by the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View space = findViewById(R.id.space_layout);
            space.setPadding(0, Common.getStatusHeight(getContext()), 0, 0);
        }

        if (HttpManager.instance(context).isOnlyAudio(mCurrentLine.mAccount) && mCurrentLine.mConnectType != 0) {
            isA_series = true;
        }

        UCMActionBar actionBar = findViewById(R.id.ring_actionbar);

        mCallNetLayout = findViewById(R.id.ring_call_net_layout);
        mCallNetView = new CallNetworkView(context, lineObj.mLineId, lineObj.mAccount);
        mCallNetLayout.addView(mCallNetView);

        actionBar.setLeftOption(R.mipmap.icon_back_white, view -> mContext.onBackPressed());

        mPhotoImageView = findViewById(R.id.photo);
        mPhotoImageView.setTextSize(39);
        mNameTextView = findViewById(R.id.ring_name);
        mStatusTextView = findViewById(R.id.ring_status);
        mCallFromTextView = findViewById(R.id.call_from_text_view);
        mRingingAudioLayout = findViewById(R.id.ringingaudio);
        mAcceptBtn = findViewById(R.id.accept);
        TextView rejectAudioBtn = findViewById(R.id.reject_ringingaudio);
        mRingingVideoLayout = findViewById(R.id.ringingvideo);
        mAcceptAudioBtn = findViewById(R.id.acceptaudio);
        TextView acceptVideoBtn = findViewById(R.id.acceptvideo);
        TextView rejectVideoBtn = findViewById(R.id.reject_ringingvideo);
        mEndBtn = findViewById(R.id.endcall_layout);

        mOpenDoorView = findViewById(R.id.ring_open_door);
        mOpenDoorView.setOnClickListener(view -> doOpenDoor());
        mPreview = findViewById(R.id.ring_door_preview);
        mPreview.setOnClickListener(view -> doPreview());

        mAcceptBtn.setOnClickListener(this);
        rejectAudioBtn.setOnClickListener(this);
        mAcceptAudioBtn.setOnClickListener(this);
        acceptVideoBtn.setOnClickListener(this);
        rejectVideoBtn.setOnClickListener(this);
        mEndBtn.setOnClickListener(this);

        // The audio or video choice is made first. The isA_series check below runs afterwards so
        // it can override a video choice.
        if (mCurrentLine.isVideoComming() && isEnableVideoCall()) {
            mRingingAudioLayout.setVisibility(View.GONE);
            mRingingVideoLayout.setVisibility(View.VISIBLE);
        } else {
            mRingingAudioLayout.setVisibility(View.VISIBLE);
            mRingingVideoLayout.setVisibility(View.GONE);
        }

        if (isA_series) {
            mRingingAudioLayout.setVisibility(View.VISIBLE);
            mRingingVideoLayout.setVisibility(View.GONE);
        }

        // initValue(false) leaves the status text alone so handleMessage can write the failure
        // message in red. Otherwise it shows the ringing text.
        if (mCurrentLine.getState() == LineStatusBase.STATUS_FAILED) {
            initValue(false);
            handleMessage(LineStatusBase.STATUS_FAILED, mCurrentLine.getMessageType(), mCurrentLine);
        } else {
            initValue(true);
        }
        mCallNetView.updateNetwork();
        showOpenDoor();

        // Preview for GDS lines. If audio is not ready yet, one retry runs after 600 ms and
        // previews only if audio is then ready and no other line is busy. If audio is already
        // ready, the Xiaomi path goes through previewXiaoMi and every other device previews at
        // once.
        if (mCurrentLine.isGDS()) {
            if (!PermissionManage.instance().hasInitAudio()) {
                mHandler.postDelayed(() -> {
                    if (PermissionManage.instance().hasInitAudio()) {
                        int lineId = mCurrentLine.mLineId;
                        if (!LineStatusBase.instance().isAnyLineBusyExceptLine(lineId)) {
                            PhoneEventHandler.handleEvent(PhoneEventHandler.EventType.PREVIEW, lineId);
                        }
                    }
                }, 600);
            } else {
                if (OSUtils.isXiaomi()) {
                    previewXiaoMi(true);
                } else {
                    PhoneEventHandler.handleEvent(PhoneEventHandler.EventType.PREVIEW, mCurrentLine.mLineId);
                }
            }
        }
    }

    /**
     * Codes 13 and 14 map to members 0 and 1. Any other code does nothing.
     */
    private final MorePop.IMoreCallBack mGDSCallBack = new MorePop.IMoreCallBack() {
        @Override
        public void onItemCallBack(int code) {
            // The members are taken from the list the popup was built from, so each index matches
            // the name shown.
            List<GDSByNumber.GDSMember> gds_member = mGSDPopMembers;
            switch (code) {
                case 13:
                    PhoneEventHandler.handleEvent(PhoneEventHandler.EventType.EXTERNAL_SERVICE_CONTROL, mCurrentLine.mLineId, 0,
                            gds_member.get(0).getSecret());
                    break;
                case 14:
                    PhoneEventHandler.handleEvent(PhoneEventHandler.EventType.EXTERNAL_SERVICE_CONTROL, mCurrentLine.mLineId, 0,
                            gds_member.get(1).getSecret());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only true has an effect: it sets the ringing text in translucent white. False leaves the
     * current status text as it is.
     */
    private void initValue(boolean showingview) {
        if (showingview) {
            mStatusTextView.setTextColor(getResources().getColor(R.color.color_80ffffff));
            mStatusTextView.setText(R.string.ring);
        }
    }

    /**
     * Builds the caller line from the passed object. Example: name "Alice" and number "1001" give
     * "Alice (1001)". An empty name, or a name equal to the number, gives just "1001". Live chat
     * and GDS lines get fixed icons, and GDS lines are also forced to the audio button set. All
     * others get a text avatar built from the name.
     */
    private void updateRingView(LineObj lineObj) {
        UCMLog.i(TAG, "updateCallerInfo name:" + mCurrentLine.getCallerName() + "  number:"
                + mCurrentLine.getCallerNumber() + "  state:" + mCurrentLine.getState());
        if (mNameTextView == null) {
            return;
        }
        String name = lineObj.getCallerName();
        if (TextUtils.isEmpty(name) || name.equals(lineObj.getCallerNumber())) {
            mNameTextView.setText(lineObj.getCallerNumber());
        } else {
            mNameTextView.setText(name + " (" + lineObj.getCallerNumber() + ")");
        }

        if (lineObj.isLiveChat()) {
            mPhotoImageView.setBackgroundResource(R.mipmap.livechat);
            mPhotoImageView.setTextAvatar(null);
        } else if (lineObj.isGDS()) {
            mPhotoImageView.setBackgroundResource(R.mipmap.user_icon_entrance_guard_big);
            mPhotoImageView.setTextAvatar(null);
            hikVersionGds(lineObj);
        } else {
            mPhotoImageView.setTextAvatar(getAvatarConfig(lineObj, name));
        }
        updateCallFromTransferInfo(lineObj);
    }

    /**
     * The label is hidden first, so old transfer text disappears when the line has no transfer
     * entity or the number is empty. The name is looked up in this order: contact account first
     * and last name, ordered by Common.isChinese; the account's full name; the phone contact's
     * name; and last the name carried by the transfer entity. Example: "Bob (2002)", or just
     * "2002" when no name is found.
     */
    private void updateCallFromTransferInfo(LineObj lineObj) {
        mCallFromTextView.setVisibility(View.GONE);
        if (lineObj != null && lineObj.mTransferCallEntity != null) {
            String number = lineObj.mTransferCallEntity.getNumber();
            if (TextUtils.isEmpty(number)) {
                return;
            }
            String name = null;
            ContactResult findResult = ContactCache.newCache().findContactByFilteredMap(number,
                    2, true);
            if (findResult != null) {
                UCMContactAccount contactAccount = findResult.getAccount();
                if (contactAccount != null) {
                    name = Common.getFullName(Common.isChinese(), contactAccount.getFirst_name(),
                            contactAccount.getLast_name());
                    if (TextUtils.isEmpty(name)) {
                        name = contactAccount.getFullname();
                    }
                } else {
                    UCMContactInfo contactInfo = findResult.getPhoneContact();
                    if (contactInfo != null) {
                        String contactName = ContactHelper.contactsName(contactInfo);
                        if (!TextUtils.isEmpty(contactName)) {
                            name = contactName;
                        }
                    }
                }
            }

            if (TextUtils.isEmpty(name)) {
                name = lineObj.mTransferCallEntity.getName();
            }
            UCMLog.i(TAG, "updateCallFromTransferInfo fullName:" + name + "  number:" + number);

            String result;
            if (!TextUtils.isEmpty(name)) {
                result = name + " (" + number + ")";
            } else {
                result = number;
            }
            mCallFromTextView.setVisibility(View.VISIBLE);
            mCallFromTextView.setText(mContext.getResources().getString(R.string.call_from_transfer_s, result));
        }

    }

    /**
     * Only makes views visible and never hides them. Open door needs a GS_GDS line whose GDS
     * entity has members. The preview button appears for an incoming video GDS call.
     */
    private void showOpenDoor() {
        GDSByNumber gdsByNumber = getGDSByNumber();
        if (mCurrentLine.isGS_GDS()) {
            if (mOpenDoorView != null && gdsByNumber != null && !gdsByNumber.getGds_member().isEmpty()) {
                mOpenDoorView.setVisibility(View.VISIBLE);
            }

            if (mCurrentLine.mIsVideoComming) {
                mPreview.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Ignores other line ids. The line is read again from LineStatusBase so the newest caller data
     * is shown.
     */
    @Override
    protected void updateCallerInfo(int lineId) {
        if (mCurrentLine != null && lineId == mCurrentLine.getLineId()) {
            LineObj lineObj = LineStatusBase.instance().getLineObj(lineId);
            updateRingView(lineObj);
            showOpenDoor();
        } else {
            UCMLog.d(TAG, "updateCallerInfo else!");
        }
    }

    /**
     * For any GDS line, hides the video set and shows the audio set. onClick turns that set's
     * accept button into a video answer for GDS lines.
     */
    private void hikVersionGds(LineObj lineObj) {
        if (lineObj.isGDS()) {
            boolean isHikVersionGDS = lineObj.mGDSType == 1;
            UCMLog.d(TAG, "isHikVision: " + isHikVersionGDS);
            mRingingVideoLayout.setVisibility(View.GONE);
            mRingingAudioLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Registers the screen-off receiver, refreshes the caller info, starts the ringtone and adds
     * the phone listener. onDetachedFromWindow undoes each of these.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        UCMLog.i(TAG, "onAttachedToWindow");
        startListen();
        Utils.resetLastTime();
        updateRingView(mCurrentLine);
        startRingTone(mCurrentLine, false);
        PhoneListenerManager.instance().addPhoneListener(mICEListener);
    }

    /**
     * mCurrentLine takes the passed line before the switch, so every branch works on it.
     */
    @Override
    public void handleMessage(int msg, int magType, LineObj line) {
        mCurrentLine = line;
        switch (msg) {
            // A renewed ring resets the status text, rebuilds the caller info and picks the button
            // set again. The end button is hidden because it is only for the failed state.
            case LineStatusBase.STATUS_RINGING:
                initValue(true);
                updateRingView(mCurrentLine);
                if (mCurrentLine.isVideoComming() && isEnableVideoCall()) {
                    mRingingAudioLayout.setVisibility(View.GONE);
                    mRingingVideoLayout.setVisibility(View.VISIBLE);
                } else {
                    mRingingAudioLayout.setVisibility(View.VISIBLE);
                    mRingingVideoLayout.setVisibility(View.GONE);
                }

                hikVersionGds(mCurrentLine);
                mEndBtn.setVisibility(View.GONE);
                break;
            // On failure, the line is marked as failed while ringing and the ringtone stops. A
            // busy tone may start, depending on magType. The error text shows in red, and only the
            // end button stays, which rejects the line through onClick.
            case LineStatusBase.STATUS_FAILED:
                if (line == mCurrentLine) {
                    Log.i(("set mLock false"));
                    mCurrentLine.setFailInRinging(true);
                    stopRingtone();
                    setCurrentTone(magType, false);
                    String message = LanguageUtil.getErrorMessage(mContext,
                            mCurrentLine.getMessageType(), mCurrentLine.mCallFailCode);

                    mStatusTextView.setTextColor(Color.parseColor("#d73a29"));
                    mStatusTextView.setText(message);

                    mRingingAudioLayout.setVisibility(View.GONE);
                    mRingingVideoLayout.setVisibility(View.GONE);
                    mEndBtn.setVisibility(View.VISIBLE);

                    Log.i(TAG, "fail magType:" + magType);
                }
                break;
            case CHECK_PALY_RING:
                startRingTone(mCurrentLine, false);
                break;
            case ON_VOLUME_KEY_CLICK:
                if (line == mCurrentLine) {
                    stopRingtone();
                }
                break;
            default:
                break;
        }
    }

    /**
     * magType values 3 through 9 start the busy tone. Values 0 and 1 start the ringback tone only
     * when enable is true, and the one caller here passes false. Example: 5 starts the busy tone;
     * 0 does nothing.
     */
    private void setCurrentTone(int msg, boolean enable) {
        switch (msg) {
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                PhoneAudioManager.instance().startBusyTone();
                break;
            default:
                break;
        }

        if (msg == 0 || msg == 1) {
            if (enable) {
                PhoneAudioManager.instance().startRingbackTone();
            }
        }
    }

    /**
     * True once startRingTone takes the ringtone branch, even when playback was skipped because of
     * mHasStopRingtone. Cleared by stopRingtone and setHasStopRingTone.
     */
    private boolean mIsPlayingRingtone = false;
    /**
     * Set when the call is accepted and never reset, so later startRingTone calls on this view
     * play nothing.
     */
    private boolean mHasStopRingtone;

    /**
     * Acts only while the line is ringing. If a call-waiting tone is needed, or a ringtone is
     * already flagged as playing and this is not a resume, the call-waiting tone check runs
     * instead. fromResume lets onResume restart a ringtone that the audio manager has stopped.
     */
    private void startRingTone(LineObj currentLine, boolean fromResume) {
        if (currentLine.getState() == LineStatusBase.STATUS_RINGING) {

            if (LineStatusBase.instance().isNeedShowCallWaiting()
                    || (mIsPlayingRingtone && !fromResume)) {
                UCMLog.i(TAG, "NeedShowCallWaiting");
                LineStatusBinder.instance().checkPlayCallWaitingTone();
            } else {
                UCMLog.i(TAG, "start RingTone");
                if (!mHasStopRingtone) {
                    PhoneAudioManager.instance().playRingtone(currentLine);
                } else {
                    UCMLog.d(TAG, "mHasStopRingtone !");
                }
                mIsPlayingRingtone = true;
            }
        }
    }

    /**
     * Runs the same path as a tap on accept. If audio is not ready, the click is sent after 600 ms
     * whether or not audio is ready by then.
     */
    public void acceptCallFromNotification() {
        if (PermissionManage.instance().hasInitAudio()) {
            UCMLog.d(TAG, "acceptCallFromNotification");
            mAcceptBtn.performClick();
        } else {
            UCMLog.d(TAG, "acceptCallFromNotification else");
            mHandler.postDelayed(mAcceptBtn::performClick, 600);
        }
    }

    /**
     * Each accept button refuses with a toast while the phone is in use by another call. It marks
     * the line as accepted before acceptCall runs.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.accept) {
            if (PhoneAudioManager.instance().phoneIsInUse()) {
                Toast.makeText(mContext, R.string.system_call_inuse, Toast.LENGTH_LONG, true).show();
                return;
            }
            Log.i(TAG, "click accept");
            mCurrentLine.mIsAccept = true;
            boolean isHikGds = mCurrentLine.isGDS();
            UCMLog.d(TAG, "is HikVersion GDS \uff1a" + isHikGds);
            // For a GDS line, false is passed, which means a video answer. All other lines on this
            // button answer as audio.
            acceptCall(!isHikGds);
        } else if (id == R.id.endcall_layout || id == R.id.reject_ringingaudio ||
                        id == R.id.reject_ringingvideo) {
            Log.i(TAG, "reject_ringingaudio");
            rejectCall();
        } else if (id == R.id.acceptaudio) {
            if (PhoneAudioManager.instance().phoneIsInUse()) {
                Toast.makeText(mContext, R.string.system_call_inuse, Toast.LENGTH_LONG, true).show();
                return;
            }
            mCurrentLine.mIsAccept = true;
            acceptCall(true);
        } else if (id == R.id.acceptvideo) {
            if (PhoneAudioManager.instance().phoneIsInUse()) {
                Toast.makeText(mContext, R.string.system_call_inuse, Toast.LENGTH_LONG, true).show();
                return;
            }
            mCurrentLine.mIsAccept = true;
            acceptCall(false);
        }
    }

    /**
     * Any open multi-call dialog is closed first, then the line is marked as rejected and
     * DialUtils is asked to reject it.
     */
    private void rejectCall() {
        if (mMoreCallDialog != null && mMoreCallDialog.isShowing()) {
            mMoreCallDialog.dismiss();
        }
        mCurrentLine.setReject(true);
        UCMLog.d(TAG, "END_LINE11");
        DialUtils.rejectRinging(mCurrentLine.getLineId(), 0);
    }

    /**
     * Offers three choices: accept and end the other lines, reject this line, or ignore it and
     * switch to another line.
     */
    private void showHungupDialog(boolean answerAsAudio) {
        if (mMoreCallDialog != null && mMoreCallDialog.isShowing()) {
            mMoreCallDialog.dismiss();
        }

        mMoreCallDialog = new MoreCallDialog(mContext,
                view -> acceptAndRejectOther(answerAsAudio), view -> rejectCall(), view -> doIgnore());
        mMoreCallDialog.show();
    }

    /**
     * Returns true only when it has opened the dialog, and then the caller sends no accept. No
     * other busy line gives false. A nonzero mConnectType on this line, or on any other busy line,
     * opens the dialog. Example: one other busy line, with both lines at 0, gives false and the
     * call is answered directly.
     */
    private boolean showHungupOtherLine(boolean answerAsAudio) {
        UCMLog.d(TAG, "showHungupOtherLine+++++++++++++++++++++++");
        int lineId = mCurrentLine.mLineId;
        LineObj lineObj = LineStatusBase.instance().getLineObj(lineId);
        List<LineObj> busyLineExceptLine = LineStatusBase.instance().getLineBusyExceptLine(lineId);

        if (busyLineExceptLine.isEmpty()) {
            return false;
        }

        if (lineObj.mConnectType != 0) {
            showHungupDialog(answerAsAudio);
            return true;
        }

        for (LineObj line : busyLineExceptLine) {
            if (line.mConnectType != 0) {
                showHungupDialog(answerAsAudio);
                return true;
            }
        }

        return false;
    }

    /**
     * Casts the context to CallActivity, so this choice works only when the host activity is a
     * CallActivity.
     */
    private void doIgnore() {
        mMoreCallDialog.dismiss();
        ((CallActivity) mContext).switchLine(mCurrentLine.getLineId());
    }

    /**
     * Every other line is closed first: lines that are ringing or in preview are rejected, and all
     * others are ended. After that, the same permission flow as acceptCall runs.
     */
    private void acceptAndRejectOther(boolean answerAsAudio) {
        int lineId = mCurrentLine.getLineId();
        List<LineObj> allLine = LineStatusBase.instance().getAllLine();

        for (LineObj lineObj : allLine) {
            if (lineObj.getLineId() != lineId) {
                UCMLog.d(TAG, "END_LINE22");
                if (lineObj.mState == LineStatusBase.STATUS_RINGING ||
                        lineObj.mState == LineStatusBase.STATUS_PREVIEW) {
                    DialUtils.rejectRinging(lineObj.getLineId(), 0);
                } else {
                    DialUtils.endCall(lineObj.getLineId());
                }
            }
        }

        if (!PermissionManage.instance().hasAcceptCallPermission(mContext, answerAsAudio, list -> {
            UCMLog.d(TAG, "list1 :" + list);
            if (PermissionManage.instance().canAcceptCall(mContext)) {
                if (PermissionManage.instance().hasInitAudio()) {
                    acceptAndRejectOtherPermission(answerAsAudio);
                } else {
                    mHandler.postDelayed(() -> {
                        if (PermissionManage.instance().hasInitAudio()) {
                            acceptAndRejectOtherPermission(answerAsAudio);
                        }
                    }, 600);
                }
            } else {
                rejectCall();
            }
        })) {
            return;
        }
        acceptAndRejectOtherPermission(answerAsAudio);
    }

    /**
     * Called only from the dialog path, so mMoreCallDialog is set when it is dismissed after the
     * accept is sent.
     */
    private void acceptAndRejectOtherPermission(boolean answerAsAudio) {
        boolean cameraPermission = PermissionUtil.hasCameraPermission(mContext);
        // Unlike acceptPermission, this path does not check for other busy lines because they were
        // already ended or rejected in acceptAndRejectOther.
        boolean isAudio = answerAsAudio;
        if (!isAudio && !mCurrentLine.isGDS() && !cameraPermission) {
            isAudio = true;
        }
        UCMLog.d(TAG, "holdOtherLine us:");
        // Stops the ringtone before the accept event, and blocks any restart afterward.
        setHasStopRingTone();
        PhoneEventHandler.handleEvent(PhoneEventHandler.EventType.ACPT_CALL, mCurrentLine.getLineId(), isAudio, 0);
        mMoreCallDialog.dismiss();
    }

    /**
     * Stops the ringtone even when mIsPlayingRingtone is false, unlike stopRingtone.
     */
    private void setHasStopRingTone() {
        mHasStopRingtone = true;
        PhoneAudioManager.instance().stopRingtone();
        mIsPlayingRingtone = false;
    }

    /**
     * Taps within 1000 ms of the last are refused with a toast. When permission has to be
     * requested, a granted result waits once for 600 ms for audio and gives up silently if audio
     * is still not ready. A denied result rejects the call.
     */
    private void acceptCall(boolean answerAsAudio) {
        if (Utils.isFastDoubleClick(1000)) {
            Toast.makeText(mContext, R.string.operate_too_quick_toast, Toast.LENGTH_LONG, true).show();
            return;
        }

        if (!PermissionManage.instance().hasAcceptCallPermission(mContext, answerAsAudio, list -> {
            UCMLog.d(TAG, "list :" + list);
            if (PermissionManage.instance().canAcceptCall(mContext)) {
                if (PermissionManage.instance().hasInitAudio()) {
                    acceptPermission(answerAsAudio);
                } else {
                    mHandler.postDelayed(() -> {
                        if (PermissionManage.instance().hasInitAudio()) {
                            acceptPermission(answerAsAudio);
                        }
                    }, 600);
                }
            } else {
                rejectCall();
            }
        })) {
            return;
        }
        acceptPermission(answerAsAudio);
    }

    private void acceptPermission(boolean answerAsAudio) {
        UCMLog.trace();
        boolean cameraPermission = PermissionUtil.hasCameraPermission(mContext);
        UCMLog.d(TAG, "isAudio :" + answerAsAudio + ", hasCameraPermission :" + cameraPermission);

        // onClick passes true for "acceptaudio" and false for "acceptvideo". A video answer
        // falls back to audio when the camera permission is missing, but GDS lines keep the
        // requested mode.
        boolean isAudio = answerAsAudio;
        if (!isAudio && !mCurrentLine.isGDS() && !cameraPermission) {
            isAudio = true;
        }

        // The original answerAsAudio is passed on, so on the dialog path
        // acceptAndRejectOtherPermission applies its own camera fallback.
        if (!showHungupOtherLine(answerAsAudio)) {
            UCMLog.d(TAG, "holdOtherLine um:");
            setHasStopRingTone();
            PhoneEventHandler.handleEvent(PhoneEventHandler.EventType.ACPT_CALL, mCurrentLine.getLineId(), isAudio, 0);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        UCMLog.i(TAG, "onDetachedFromWindow");
        if (mMoreCallDialog != null && mMoreCallDialog.isShowing()) {
            mMoreCallDialog.dismiss();
        }
        stopListen();
        stopRingtone();
        PhoneAudioManager.instance().stopBusyTone();
        // Passing null removes every pending task, including the 600 ms and 500 ms delayed posts,
        // so none of them runs after the view is gone.
        mHandler.removeCallbacksAndMessages(null);
        PhoneListenerManager.instance().removePhoneListener(mICEListener);
    }

    @Override
    protected LineObj getLineObj() {
        return mCurrentLine;
    }

    /**
     * Asks the audio manager to stop only when this view has the ringtone flagged as playing.
     */
    private void stopRingtone() {
        if (mIsPlayingRingtone) {
            Log.i("RingingView", "stop RingTone");
            PhoneAudioManager.instance().stopRingtone();
            mIsPlayingRingtone = false;
        }
    }

    @Override
    public ViewType getViewType() {
        return ViewType.RINGING_VIEW;
    }

    /**
     * Silences the ringtone when the screen turns off, but the call keeps ringing.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                stopRingtone();
            }
        }
    };

    public void startListen() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        mContext.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * Android throws when a receiver is not registered, so that case is logged here instead of
     * escaping.
     */
    public void stopListen() {
        try {
            getContext().unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            UCMLog.printErrorLog(TAG, "stopListen", e);
        }
    }

    /**
     * Returns false, so this view does not take over the back press.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Set by onPause and cleared by onResume. The delayed Xiaomi preview reads it and skips the
     * preview while paused.
     */
    private boolean mIsPause;
    /**
     * The no-argument Handler is bound to the looper of the thread that builds the view.
     */
    private final Handler mHandler = new Handler();

    /**
     * Restarts the ringtone when the view still has it flagged as playing but the audio manager
     * has stopped ringing. Xiaomi GDS lines try the preview again.
     */
    @Override
    public void onResume() {
        mIsPause = false;
        if (!PhoneAudioManager.instance().isRinging() && mIsPlayingRingtone) {
            startRingTone(mCurrentLine, true);
        }
        if (OSUtils.isXiaomi() && mCurrentLine.isGDS()) {
            previewXiaoMi(false);
        }
    }

    /**
     * Does nothing until audio is ready, when the line has already been previewed, or while
     * another line is busy. Otherwise it sends PREVIEW after TIME_DELAY_PREVIEW_XIAOMI, unless the
     * view has been paused by then.
     */
    private void previewXiaoMi(boolean oncreate) {
        final int lineId = mCurrentLine.mLineId;
        if (!PermissionManage.instance().hasInitAudio()) {
            return;
        }
        UCMLog.d(TAG, "previewXiaoMi :" + oncreate);
        if (!mCurrentLine.mPreviewed && !LineStatusBase.instance().isAnyLineBusyExceptLine(lineId)) {
            UCMLog.d(TAG, "previewXiaoMi vvvv");
            if (!LineStatusBase.instance().isAnyLineBusyExceptLine(lineId)) {
                mHandler.postDelayed(() -> {
                    if (!mIsPause) {
                        UCMLog.d(TAG, "previewXiaoMi delay");
                        PhoneEventHandler.handleEvent(PhoneEventHandler.EventType.PREVIEW, lineId);
                    } else {
                        UCMLog.d(TAG, "previewXiaoMi is pause no need to preview");
                    }

                }, TIME_DELAY_PREVIEW_XIAOMI);
            }
        }
    }

    @Override
    protected void updateSurfaceRotation(int msg) {

    }

    @Override
    public void onPause() {
        UCMLog.d(TAG, "ring onPause");
        mIsPause = true;
    }

    @Override
    protected void onNetworkChanged() {
        super.onNetworkChanged();
        if (mCallNetView != null) {
            mCallNetView.updateNetwork();
        }
    }

    /**
     * ANSWER taps whichever accept button is on screen: the audio set's accept button, or
     * otherwise the video set's audio-accept button, so a telecom answer never picks video. REJECT
     * runs the normal reject path.
     */
    @Override
    public void handleTelecomApiCallback(int lineId, int action) {
        CallBaseViewInterface.super.handleTelecomApiCallback(lineId, action);

        switch (action) {
            case TelecomActionId.ANSWER:
                if (mRingingAudioLayout.getVisibility() == View.VISIBLE) {
                    mAcceptBtn.performClick();
                } else {
                    mAcceptAudioBtn.performClick();
                }
                break;
            case TelecomActionId.REJECT:
                rejectCall();
                break;
            default:
                break;
        }
    }

    @Override
    public void updateNoAudioView(int lineId, boolean isNoAudio) {

    }

    @Override
    public void updateMuteBtnView() {

    }

    @Override
    public void updateSpeakerView() {

    }

    /**
     * Acts only on events for the current line. A diversion refreshes the transfer label, and a
     * GDS update may reveal the open-door and preview buttons.
     */
    private final PhoneListenerImpl mICEListener = new PhoneListenerImpl() {
        @Override
        public void handleDiversion(int lineId) {
            super.handleDiversion(lineId);
            if (mCurrentLine == null) {
                return;
            }

            if (mCurrentLine.mLineId != lineId) {
                return;
            }
            updateCallFromTransferInfo(mCurrentLine);
        }

        @Override
        public void handleGDSView(int lineId) {
            super.handleGDSView(lineId);
            if (mCurrentLine != null && mCurrentLine.mLineId == lineId) {
                showOpenDoor();
            }
        }
    };
}
