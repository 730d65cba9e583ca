/*
 * Mirrors one phone-stack line into the Android Telecom framework as a self-managed Connection,
 * and turns Telecom user actions back into line operations. The constructor registers with
 * TelecomHolder, a broadcast receiver, a phone listener and the audio route listener, and
 * destroyConnection undoes all of these. Line state arrives through state-change broadcasts and
 * listener callbacks and is mapped onto setDialing, setRinging, setActive and setOnHold. Telecom
 * callbacks such as onAnswer, onReject and onHold forward action ids through AudioRouteListener.
 * onTelecomApiCallback then runs the matching accept, reject, hold or unhold for this line.
 * delayInitState syncs the first state after construction, and caller name and address come from
 * the contact cache.
 */
package com.cynonex.wave.ucm.ui.call.telecom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.telecom.CallAudioState;
import android.telecom.Connection;
import android.telecom.DisconnectCause;
import android.telecom.TelecomManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.cynonex.audioroute.AudioRouteManager;
import com.cynonex.audioroute.listener.AudioRouteListener;
import com.cynonex.audioroute.listener.ILineInfo;
import com.cynonex.audioroute.listener.ILineInfoProvider;
import com.cynonex.audioroute.telecom.TelecomActionId;
import com.cynonex.audioroute.telecom.TelecomAudioRouter;
import com.cynonex.audioroute.utils.AudioLog;
import com.cynonex.audioroute.utils.AudioRouteListManager;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.bean.xml.User;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.PermissionManage;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMDialCommon;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.contact.component.ContactResult;
import com.cynonex.wave.ucm.jni.MediaJNI;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wave.ucm.ui.phone.CallActivity;
import com.cynonex.wavesdk.R;
import com.garnelio.common.DialUtils;
import com.garnelio.common.PermissionUtil;
import com.garnelio.common.Utils;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;
import com.garnelio.phone.event.PhoneAudioManager;
import com.garnelio.phone.event.PhoneEventHandler;
import com.garnelio.phone.impl.PhoneListenerImpl;
import com.garnelio.phone.manager.PhoneListenerManager;
import com.garnelio.phone.manager.StateCache;
import com.garnelio.phone.manager.audioroute.LineObjLineInfoImpl;

import java.util.List;

public class TelecomConnection extends Connection implements AudioRouteListener.InnerListener, ILineInfoProvider {

    /**
     * TAG is also part of the three extras keys below, so changing it changes those keys.
     */
    public static final String TAG = "TelecomConnection";

    /**
     * Scheme used for every address this class passes to setAddress.
     */
    public static final String URI_SCHEME = "sip";
    public static final String EXTRA_ADDRESS = "com.cynonex.wavesdk." + TAG + ".ADDRESS";
    public static final String EXTRA_NAME = "com.cynonex.wavesdk." + TAG + ".NAME";
    public static final String EXTRA_LINE_ID = "com.cynonex.wavesdk." + TAG + ".LINE_ID";

    /**
     * The line this connection mirrors; every getLineObj lookup uses it, and callbacks for other
     * lines are filtered out by comparing against it.
     */
    private final int mLineId;
    /**
     * The receiver is registered and unregistered on this same context, and it also supplies
     * strings, toasts and the CallActivity start.
     */
    private final Context mContext;
    /**
     * Main-looper handler for initState and delayed routing; destroyConnection clears all its
     * pending callbacks so none run after teardown.
     */
    private final Handler mHandler;
    /**
     * Registered under mLineId in AudioRouteListManager and set to null by destroyConnection,
     * which is why each use checks for null.
     */
    private TelecomAudioRouter mAudioRouter;
    /**
     * Set by onWillHoldByGsphone so the next onHold does not forward HOLD; cleared by that onHold
     * or by updateHold.
     */
    private boolean mWillHoldByGsphone;
    /**
     * Last line state seen; the receiver compares against it so the audio router is told only on a
     * real change.
     */
    private int mLineState;
    /**
     * Count of onCallAudioStateChanged calls; delayed routing is not scheduled until at least one
     * has arrived.
     */
    private int mAudioStateChangedTime;

    /**
     * Sets properties and capabilities and registers listeners, but sets no Telecom call state;
     * that waits for delayInitState.
     */
    public TelecomConnection(int lineId) {
        mLineId = lineId;
        mContext = UCMConfig.instance().getLanguageContext();

        UCMLog.i(TAG, "create: lineId=" + mLineId);
        // A self-managed connection means the app shows its own call UI instead of the system
        // in-call screen.
        setConnectionProperties(PROPERTY_SELF_MANAGED);
        setConnectionCapabilities(CAPABILITY_HOLD | CAPABILITY_SUPPORT_HOLD);

        mHandler = new Handler(Looper.getMainLooper());
        if (mAudioRouter == null) {
            mAudioRouter = new TelecomAudioRouter(this, mLineId);
            AudioRouteListManager.add(mLineId, mAudioRouter);
        }
        // mBroadcastReceiver and mICEListener are already assigned here, because field
        // initializers run before the constructor body.
        registerReceiver();
    }

    /**
     * With zero delay, initState still runs only after the current main-thread message finishes,
     * and not at all if destroyConnection clears the handler first.
     */
    public void delayInitState() {
        mHandler.postDelayed(this::initState, 0);
    }

    /**
     * Reads the line once, records its state, and moves the Telecom state to match; the guards
     * skip setters when Telecom already holds that state.
     */
    private void initState() {
        LineObj lineObj = getLineObj();
        if (lineObj == null) {
            return;
        }
        final int lineState = lineObj.getState();
        mLineState = lineState;
        UCMLog.i(TAG, "initState: lineState=" + lineState);
        switch (lineState) {
            case LineStatusBase.STATUS_IDLE:
            case LineStatusBase.STATUS_ENDING:
                // An idle or ending line tears the connection down, and the return skips
                // onConnectionStateInit because the router is already gone.
                destroyConnection();
                return;
            case LineStatusBase.STATUS_CONNECTED:
                if (getState() != STATE_ACTIVE) {
                    setActive();
                }
                routeWhenCallFlip(lineObj);
                updateCallInfo();
                updateMeetingSubject();
                break;
            case LineStatusBase.STATUS_PREVIEW:
            case LineStatusBase.STATUS_RINGING:
                if (getState() != STATE_RINGING) {
                    setRinging();
                }
                // The ringtone is played here only when the active line count is 0 or 1, so a call
                // that rings during another call gets no ringtone from this path.
                if (LineStatusBase.instance().getActiveLineCount() <= 1) {
                    PhoneAudioManager.instance().playRingtone(lineObj);
                }
                updateRingingCallInfo();
                break;
            case LineStatusBase.STATUS_RINGBACK:
            case LineStatusBase.STATUS_CALLING:
                if (getState() != STATE_DIALING) {
                    setDialing();
                }
                AudioRouteManager.instance()
                        .routeWhenCalling(new LineObjLineInfoImpl(lineObj));
                updateCallingCallInfo();
                break;
            case LineStatusBase.STATUS_ONHOLD:
                // updateHold moves Telecom to holding and clears mWillHoldByGsphone.
                updateHold();
                updateCallInfo();
                updateMeetingSubject();
                break;
            default:
                break;
        }
        // The router is told after the Telecom state is set, so it sees the synced state.
        if (mAudioRouter != null) {
            mAudioRouter.onConnectionStateInit();
        }
    }

    /**
     * Runs 400 ms after being posted, so it fetches the line again because the line may be gone by
     * then.
     */
    private void routeWhenConnected() {

        final LineObj lineObj = getLineObj();
        if (lineObj == null) {
            return;
        }

        AudioRouteManager.instance().routeWhenInCall(new LineObjLineInfoImpl(lineObj));
    }

    /**
     * In-call routing always runs first; the extra flip routing runs only when mNWayType is 1, the
     * same test handleNWayConf uses.
     */
    private void routeWhenCallFlip(LineObj lineObj) {
        AudioRouteManager.instance().routeWhenInCall(new LineObjLineInfoImpl(lineObj));

        if (lineObj.mNWayType != 1) {
            return;
        }
        AudioRouteManager.instance().routeWhenCallFlip(lineObj.getLineId());
    }

    /**
     * Each registration here has a matching removal in destroyConnection; any new registration
     * needs one there too.
     */
    private void registerReceiver() {
        TelecomHolder.add(TelecomConnection.this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cynonex.wave.sdk.action.line.state.change");
        filter.addAction("com.cynonex.wave.sdk.action.refresh_callview_info");
        // Receiver priority only matters for ordered broadcasts, where it decides this receiver's
        // place among others.
        filter.setPriority(50);
        // RECEIVER_NOT_EXPORTED keeps broadcasts sent by other apps from reaching this receiver.
        ContextCompat.registerReceiver(mContext, mBroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        PhoneListenerManager.instance().addPhoneListener(mICEListener);
        AudioRouteListener.getInstance().register(TelecomConnection.this);
    }

    /**
     * Picks the info updater by the current Telecom state; holding, disconnected and other states
     * refresh nothing.
     */
    private void refreshCallViewInfo() {
        switch (getState()) {
            case STATE_RINGING:
                updateRingingCallInfo();
                break;
            case STATE_ACTIVE:
                updateCallInfo();
                break;
            case STATE_DIALING:
                updateCallingCallInfo();
                break;
            default:
                break;
        }
    }

    @Override
    public void onShowIncomingCallUi() {
        super.onShowIncomingCallUi();
        UCMLog.i(TAG, "onShowIncomingCallUi: ");
    }

    /**
     * Takes no action itself; the action id goes out through AudioRouteListener, and
     * onTelecomApiCallback carries out the actual work.
     */
    private void sendCallbackBroadcast(int actionId) {
        UCMLog.i(TAG, "sendCallbackBroadcast: lineId=" + mLineId + ", actionId=" + TelecomActionIdUtils.asString(actionId));
        AudioRouteListener.sendTelecomApiCallback(mLineId, actionId);
    }

    private LineObj getLineObj() {
        return LineStatusBase.instance().getLineObj(mLineId);
    }

    /**
     * For a meeting line where this user is host and the only member, for example mConnectType 1,
     * host, memberCount 1, the room is hung up over HTTP and DialUtils.endCall is not reached.
     */
    private void rejectCall() {
        LineObj lineObj = getLineObj();
        if (lineObj == null) {
            return;
        }
        UCMLog.d(TAG, "rejectCall: " + mLineId);
        if (lineObj.getState() == LineStatusBase.STATUS_RINGING) {
            lineObj.setReject(true);
        }
        if (lineObj.mConnectType != 0
                && lineObj.isMeHost() && lineObj.getMemberCount() == 1) {
            finishMeeting(lineObj);
            return;
        }
        DialUtils.endCall(lineObj.getLineId());
    }

    /**
     * When mAudioIdentityHost is null or false, the own endpoint entity is used and a missing
     * endpoint aborts with no request; otherwise the line's channel id is used.
     */
    private void finishMeeting(LineObj lineObj) {
        UCMLog.d(TAG, "finishMeeting: start");
        String endpoint = "";
        if (lineObj.mAudioIdentityHost == null || !lineObj.mAudioIdentityHost) {
            User me = lineObj.getMe();
            if (me == null || me.getEndpoint() == null) {
                UCMLog.d(TAG, "finishMeeting: me is null or me.getEndpoint null :" + me);
                return;
            }
            endpoint = me.getEndpoint().getEntity();
        } else {
            endpoint = lineObj.getChannelId();
        }
        HttpManager.instance(mContext).hangupRoom(lineObj.mAccount, lineObj.mCallerNumber, endpoint,
                new HttpManager.ObjectRequestResult() {
                    @Override
                    public void onRequestError(String errorInfo) {
                        ErrorCode.error(mContext, true);
                    }

                    @Override
                    public void onRequestSuccess(Object request, int responseCode) {
                        // A zero code only sets the static isEndingByMySelf flag; nothing here
                        // ends the line or this connection. A non-zero code shows its mapped error
                        // text.
                        if (responseCode == 0) {
                            LineStatusBase.isEndingByMySelf = true;
                        } else {
                            String msg = ErrorCode.getError(mContext, responseCode);
                            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT, true).show();
                        }
                    }
                });
    }

    /**
     * Chooses audio-only, rate-limits, then either hands the answer to CallActivity or answers
     * through PhoneEventHandler.
     */
    private void acceptCall() {

        final LineObj lineObj = getLineObj();
        if (lineObj == null) {
            return;
        }

        // For a non-meeting line, mConnectType 0, the negated clause is true, so an incoming video
        // call gives true and an audio call gives the negation of isGDS. For example, an audio
        // call on a non-GDS line is answered audio-only.
        boolean onlyAudio;
        if (!(HttpManager.instance(mContext).isOnlyAudio(lineObj.mAccount)
                && lineObj.mConnectType != 0) && lineObj.isVideoComming()) {
            onlyAudio = true;
        } else {
            onlyAudio = !lineObj.isGDS();
        }

        // Set before the double-click check, so it stays true even when the answer is dropped as
        // too quick.
        lineObj.mIsAccept = true;
        if (Utils.isFastDoubleClick(1000)) {
            Toast.makeText(mContext, R.string.operate_too_quick_toast, Toast.LENGTH_LONG, true).show();
            return;
        }
        // without call permission or with a meeting line, answering is left to the call screen
        if (!PermissionManage.instance().hasCallPermission(mContext, !onlyAudio)
                || hasMeetingLine()) {
            startCallActivity(TelecomActionId.ANSWER);
            return;
        }

        boolean hasCameraPermission = PermissionUtil.hasCameraPermission(mContext);
        // A missing camera permission forces an audio answer even when onlyAudio is false.
        boolean answerFlag = onlyAudio || !hasCameraPermission;
        PhoneEventHandler.handleEvent(PhoneEventHandler.EventType.ACPT_CALL,
                lineObj.getLineId(), answerFlag, 0);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK allows the start from a non-Activity context; "line" and "action_id"
     * carry the line and the pending action to the screen.
     */
    private void startCallActivity(int actionId) {
        UCMLog.i(TAG, "startCallActivity: lineId=" + mLineId + ", actionId=" + actionId);
        Intent intent = new Intent(mContext, CallActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("line", mLineId);
        intent.putExtra("action_id", actionId);
        mContext.startActivity(intent);
    }

    /**
     * True if any line, not just this one, has a non-zero mConnectType; an empty list gives false.
     */
    private boolean hasMeetingLine() {
        final List<LineObj> allLine = LineStatusBase.instance().getAllLine();
        for (LineObj obj : allLine) {
            if (obj.mConnectType != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only an active connection is marked, so a later onHold for a connection that was not active
     * still forwards HOLD.
     */
    public void onWillHoldByGsphone() {
        if (getState() != STATE_ACTIVE) {
            return;
        }
        UCMLog.i(TAG, "onWillHoldByGsphone: " + mLineId);
        mWillHoldByGsphone = true;
    }

    @Override
    public void onStateChanged(int state) {
        super.onStateChanged(state);
        UCMLog.i(TAG, "onStateChanged: lindId=" + mLineId + ", state=" + stateToString(state));
        // Each Telecom state change may schedule delayed routing and then notifies audio route
        // listeners.
        checkNeedRouteAudioWhenConnected();
        AudioRouteListener.sendAudioRouteUpdate();
    }

    @Override
    public void onAnswer() {
        super.onAnswer();
        UCMLog.i(TAG, "onAnswer: lineId: " + mLineId);
    }

    /**
     * While the media layer reports it is in the background, the call screen is opened to answer;
     * otherwise ANSWER is forwarded. The no-argument onAnswer only logs.
     */
    @Override
    public void onAnswer(int videoState) {
        super.onAnswer(videoState);
        UCMLog.i(TAG, "onAnswer: videoState: " + videoState + ", lineId: " + mLineId);
        if (MediaJNI.instance().isInBackGround()) {
            startCallActivity(TelecomActionId.ANSWER);
        } else {
            sendCallbackBroadcast(TelecomActionId.ANSWER);
        }
    }

    @Override
    public void onReject() {
        super.onReject();
        UCMLog.i(TAG, "onReject: lineId: " + mLineId);
        // All three onReject forms forward the same REJECT action; the reason and reply message
        // are only logged.
        sendCallbackBroadcast(TelecomActionId.REJECT);
    }

    @Override
    public void onReject(int rejectReason) {
        super.onReject(rejectReason);
        UCMLog.i(TAG, "onReject: reason: " + rejectReason);
        sendCallbackBroadcast(TelecomActionId.REJECT);
    }

    @Override
    public void onReject(String replyMessage) {
        super.onReject(replyMessage);
        UCMLog.i(TAG, "onReject: replyMsg: " + replyMessage);
        sendCallbackBroadcast(TelecomActionId.REJECT);
    }

    @Override
    public void onSilence() {
        // Exceptions from the framework's onSilence are swallowed so a silence request never
        // throws.
        try {
            super.onSilence();
        } catch (Exception ignore) {}

        UCMLog.i(TAG, "onSilence: " + mLineId);
    }

    @Override
    public void onAbort() {
        super.onAbort();
        UCMLog.i(TAG, "onAbort: " + mLineId);
    }

    @Override
    public void onHold() {
        super.onHold();
        UCMLog.i(TAG, "onHold: " + mLineId);
        // Clearing the shared flag on hold keeps an old transfer marker from swallowing a later
        // user unhold.
        StateCache.sUnholdOnTransferEnd = false;
        if (mWillHoldByGsphone) {
            mWillHoldByGsphone = false;
            UCMLog.i(TAG, "doHold: ignore, will hold by gsphone");
        } else {
            sendCallbackBroadcast(TelecomActionId.HOLD);
        }
    }

    @Override
    public void onUnhold() {
        super.onUnhold();
        UCMLog.i(TAG, "onUnhold: " + mLineId);
        // The static flag makes this unhold skip forwarding UNHOLD, and resetting it means only
        // one unhold is skipped.
        if (StateCache.sUnholdOnTransferEnd) {
            StateCache.sUnholdOnTransferEnd = false;
            UCMLog.i(TAG, "onUnhold: unhold on transfer");
        } else {
            sendCallbackBroadcast(TelecomActionId.UNHOLD);
        }
    }

    /**
     * Passes the audio state to the router, mirrors the mute flag to TelecomMuteHelper, and counts
     * the change before the routing check.
     */
    @Override
    public void onCallAudioStateChanged(CallAudioState state) {
        super.onCallAudioStateChanged(state);
        if (mAudioRouter != null) {
            mAudioRouter.onCallAudioStateChanged(state);
        }
        if (state != null) {
            TelecomMuteHelper.getInstance().setMute(state.isMuted());
        }
        mAudioStateChangedTime++;
        checkNeedRouteAudioWhenConnected();
    }

    /**
     * Both tests must pass. A switch to ACTIVE before any audio-state callback posts nothing,
     * while a later audio callback during an active call posts routeWhenConnected after 400 ms.
     * Each passing call posts another run, with no merging.
     */
    private void checkNeedRouteAudioWhenConnected() {
        if (mAudioStateChangedTime < 1) {
            return;
        }
        if (getState() != STATE_ACTIVE) {
            return;
        }
        mHandler.postDelayed(this::routeWhenConnected, 400);
    }

    @Override
    public void onDisconnect() {
        super.onDisconnect();
        UCMLog.i(TAG, "onDisconnect: " + mLineId);
        if (getLineObj() == null) {
            return;
        }
        // Disconnect is forwarded as REJECT, so rejectCall handles it, and only while the line
        // still exists.
        sendCallbackBroadcast(TelecomActionId.REJECT);
    }

    /**
     * Skips a line that is already on hold; otherwise posts HOLD_LINE for it.
     */
    private void doHold() {
        UCMLog.d(TAG, "doHold: " + mLineId);
        LineObj lineObj = getLineObj();
        if (lineObj == null) {
            return;
        }
        if (lineObj.getState() == LineStatusBase.STATUS_ONHOLD) {
            return;
        }
        PhoneEventHandler.handleEvent(PhoneEventHandler.EventType.HOLD_LINE, lineObj.getLineId());
    }

    /**
     * Acts only on a line that is on hold, and posts the same HOLD_LINE event type that doHold
     * posts. Any meeting line sends the user to CallActivity instead.
     */
    private void doUnhold() {
        LineObj lineObj = getLineObj();
        if (lineObj == null) {
            return;
        }
        if (lineObj.getState() != LineStatusBase.STATUS_ONHOLD) {
            return;
        }
        UCMLog.d(TAG, "doUnhold: " + mLineId);
        if (hasMeetingLine()) {
            startCallActivity(TelecomActionId.UNHOLD);
            return;
        }
        PhoneEventHandler.handleEvent(PhoneEventHandler.EventType.HOLD_LINE, lineObj.getLineId());
    }

    /**
     * Pending handler work is cancelled first so no delayed initState or routing runs on a
     * torn-down connection. The Telecom state is set to disconnected before destroy().
     */
    private void destroyConnection() {
        UCMLog.i(TAG, "destroyConnection: " + stateToString(getState()));
        mHandler.removeCallbacksAndMessages(null);
        TelecomHolder.remove(TelecomConnection.this);
        if (mAudioRouter != null) {
            AudioRouteListManager.remove(mLineId);
            mAudioRouter.destroy();
            mAudioRouter = null;
        }
        if (getState() != STATE_DISCONNECTED) {
            setDisconnected(new DisconnectCause(DisconnectCause.LOCAL));
        }

        PhoneListenerManager.instance().removePhoneListener(mICEListener);
        AudioRouteListener.getInstance().unregister(this);
        mContext.unregisterReceiver(mBroadcastReceiver);
        TelecomUtils.removeActiveCallId(mLineId);
        destroy();
    }

    /**
     * Only a holding connection becomes active; other states are left as they are.
     */
    private void updateUnhold() {
        UCMLog.i(TAG, "updateUnhold: " + mLineId);
        int connectionState = getState();
        if (connectionState == STATE_HOLDING) {
            setActive();
        }
    }

    private void updateHold() {
        UCMLog.i(TAG, "updateHold: " + mLineId);
        // Line state now confirms the hold, so any pending gsphone marker is dropped.
        mWillHoldByGsphone = false;
        int connectionState = getState();
        if (connectionState != STATE_HOLDING) {
            setOnHold();
        }
    }

    @Override
    public boolean onTelecomApiCallback(int lineId, int actionId) {
        // False lets other listeners handle other lines; for this line the result is true even for
        // action ids it does not handle.
        if (mLineId != lineId) {
            return false;
        }
        UCMLog.i(TAG, "onTelecomApiCallback: lineId=" + lineId + ", actionId=" + TelecomActionIdUtils.asString(actionId));
        switch (actionId) {
            case TelecomActionId.ANSWER:
                acceptCall();
                break;

            case TelecomActionId.REJECT:
                rejectCall();
                break;

            case TelecomActionId.HOLD:
                doHold();
                break;

            case TelecomActionId.UNHOLD:
                doUnhold();
                break;

            default:
                break;
        }
        return true;
    }

    private void handleHoldChanged(boolean onHold) {
        LineObj lineObj = getLineObj();
        if (lineObj == null) {
            return;
        }
        // The argument is replaced by the line's own state, so the decision rests on STATUS_ONHOLD
        // and not on holdByRemote.
        onHold = lineObj.getState() == LineStatusBase.STATUS_ONHOLD;
        if (onHold) {
            updateHold();
        } else {
            updateUnhold();
        }
    }

    /**
     * Runs only for non-meeting lines. The name comes from a matched account's first and last
     * name, then its full name, then a phone contact's name. A call-flip match overrides it, the
     * caller name is the fallback, and the number is shown if all are empty.
     */
    private void updateCallInfo() {
        final LineObj lineObj = getLineObj();
        if (lineObj == null) {
            return;
        }

        if (lineObj.mConnectType != 0) {
            return;
        }

        UCMLog.i(TAG, "updateCallInfo: ");

        String nameDisplay = lineObj.getCallerName();
        String numberDisplay = lineObj.getCallerNumber();

        // When mCallStartType is 2, a non-empty raw number replaces the caller number for both
        // lookup and address.
        if (lineObj.mCallStartType == 2) {
            String rawNumber = lineObj.mCallerRawNumber;
            if (!TextUtils.isEmpty(rawNumber)) {
                numberDisplay = rawNumber;
            }
        }
        final ContactResult contactResult = ContactCache.newCache().findContactByFilteredMap(numberDisplay,
                2, true);
        if (contactResult != null) {
            final UCMContactAccount account = contactResult.getAccount();
            final UCMContactInfo contact = contactResult.getPhoneContact();
            if (account != null) {
                nameDisplay = Common.getFullName(Common.isChinese(), account.getFirst_name(), account.getLast_name());
                if (TextUtils.isEmpty(nameDisplay)) {
                    nameDisplay = account.getFullname();
                }
            } else if (contact != null) {
                nameDisplay = ContactHelper.contactsName(contact);
            }
        }
        // If the number equals this line's call-flip code, the name becomes the call_rollover text
        // formatted with that number.
        if (UCMDialCommon.getCallFlipCode(lineObj).equals(numberDisplay)) {
            nameDisplay = String.format(mContext.getString(R.string.call_rollover), numberDisplay);
        }
        if (TextUtils.isEmpty(nameDisplay)) {
            nameDisplay = lineObj.getCallerName();
        }
        String display = TextUtils.isEmpty(nameDisplay) ? numberDisplay : nameDisplay;
        setCallerDisplayName(display, TelecomManager.PRESENTATION_ALLOWED);
        setAddress(Uri.fromParts(URI_SCHEME, numberDisplay, null), TelecomManager.PRESENTATION_ALLOWED);
    }

    /**
     * Runs only for meeting lines: the meeting subject becomes the display name and the caller
     * number becomes the address.
     */
    private void updateMeetingSubject() {
        final LineObj lineObj = getLineObj();
        if (lineObj == null) {
            return;
        }

        if (lineObj.mConnectType == 0) {
            return;
        }

        UCMLog.i(TAG, "updateMeetingSubject: ");
        final String subject = lineObj.getMeetingSubject(mContext);
        setCallerDisplayName(subject, TelecomManager.PRESENTATION_ALLOWED);
        setAddress(Uri.fromParts(URI_SCHEME, lineObj.getCallerNumber(), null), TelecomManager.PRESENTATION_ALLOWED);
    }

    /**
     * Only an account match can change the name, and a phone-contact match is not used; the
     * address is always the plain caller number, never the raw number.
     */
    private void updateRingingCallInfo() {
        final LineObj lineObj = getLineObj();
        if (lineObj == null) {
            return;
        }

        UCMLog.i(TAG, "updateRingingCallInfo: ");
        String nameDisplay = lineObj.getCallerName();

        ContactResult contactResult = ContactCache.newCache().findContactByFilteredMap(lineObj.getCallerNumber()
                , 2, true);
        if (contactResult != null) {
            final UCMContactAccount account = contactResult.getAccount();
            if (account != null) {
                nameDisplay = Common.getFullName(Common.isChinese(), account.getFirst_name(), account.getLast_name());
                if (TextUtils.isEmpty(nameDisplay)) {
                    if (!TextUtils.isEmpty(account.getFullname())) {
                        nameDisplay = account.getFullname();
                    } else {
                        nameDisplay = lineObj.getCallerName();
                    }
                }
            }
        }

        setCallerDisplayName(nameDisplay, TelecomManager.PRESENTATION_ALLOWED);
        setAddress(Uri.fromParts(URI_SCHEME, lineObj.getCallerNumber(), null), TelecomManager.PRESENTATION_ALLOWED);
    }

    /**
     * A non-empty raw number is used as both the shown number and the address, and it also becomes
     * the name when the caller name is empty.
     */
    private void updateCallingCallInfo() {
        final LineObj lineObj = getLineObj();
        if (lineObj == null) {
            return;
        }
        UCMLog.i(TAG, "updateCallingCallInfo: ");
        final String numberDisplay = lineObj.getCallerNumber();
        String nameDisplay = lineObj.getCallerName();
        String rawNumber = lineObj.mCallerRawNumber;
        String display = numberDisplay;
        if (!TextUtils.isEmpty(rawNumber)) {
            display = rawNumber;
        }
        if (TextUtils.isEmpty(nameDisplay)) {
            nameDisplay = display;
        }
        if (UCMDialCommon.getCallFlipCode(lineObj).equals(display)) {
            nameDisplay = String.format(mContext.getString(R.string.call_rollover), display);
        }
        setCallerDisplayName(nameDisplay, TelecomManager.PRESENTATION_ALLOWED);
        setAddress(Uri.fromParts(URI_SCHEME, display, null), TelecomManager.PRESENTATION_ALLOWED);
    }

    /**
     * Returns null once the line is gone, and otherwise a new wrapper on each call.
     */
    @Override
    public ILineInfo getLineInfo() {
        final LineObj lineObj = getLineObj();
        if (lineObj == null) {
            return null;
        }
        return new LineObjLineInfoImpl(lineObj);
    }

    /**
     * Phone-stack events for this connection; handlePresent and handleCEI do not filter by lineId,
     * but updateMeetingSubject reads only this connection's line and does nothing for a
     * non-meeting line.
     */
    private final PhoneListenerImpl mICEListener = new PhoneListenerImpl() {

        @Override
        public void handleHold(int lineId, boolean holdByRemote) {
            super.handleHold(lineId, holdByRemote);
            if (mLineId != lineId) {
                return;
            }
            UCMLog.i(TAG, "handleHold: " + holdByRemote);
            handleHoldChanged(holdByRemote);
        }

        @Override
        public void handlePresent(int lineId, int session, int presence, String note) {
            super.handlePresent(lineId, session, presence, note);
            if (presence != 3
                    && presence != 5) {
                updateMeetingSubject();
            }
        }

        @Override
        public void handleCEI(int lineId, List<User> inCallUsers, List<User> reqInCallUsers) {
            super.handleCEI(lineId, inCallUsers, reqInCallUsers);
            updateMeetingSubject();
        }

        // Repeats the call-flip routing when this line's n-way conference changes and mNWayType is
        // 1.
        @Override
        public void handleNWayConf(int lineId) {
            super.handleNWayConf(lineId);
            if (mLineId != lineId) {
                return;
            }
            final LineObj lineObj = getLineObj();
            if (lineObj == null) {
                return;
            }
            if (lineObj.mNWayType != 1) {
                return;
            }
            AudioLog.i(TAG, "handleNWayConf: call flip");
            AudioRouteManager.instance().routeWhenCallFlip(lineId);
        }
    };

    /**
     * Ignores broadcasts with no action or for a line that no longer exists; a refresh request
     * only updates caller info, and a state change syncs the Telecom state.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action == null) {
                return;
            }

            final LineObj lineObj = getLineObj();
            if (lineObj == null) {
                return;
            }

            if (action.equals("com.cynonex.wave.sdk.action.refresh_callview_info")) {
                refreshCallViewInfo();
                return;
            }
            if (!action.equals("com.cynonex.wave.sdk.action.line.state.change")) {
                return;
            }

            final int lineState = lineObj.getState();
            // The router is told only when the state really differs, so repeated broadcasts with
            // the same line state do not notify it again.
            if (lineState != mLineState) {
                mLineState = lineState;
                if (mAudioRouter != null) {
                    mAudioRouter.onConnectionStateChanged();
                }
            }
            switch (lineState) {
                case LineStatusBase.STATUS_CALLING:
                case LineStatusBase.STATUS_RINGBACK:
                    UCMLog.d(TAG, "onReceive: calling: " + mLineId);
                    // The state and caller info change only on the transition, so a repeated
                    // calling broadcast does nothing.
                    if (getState() != STATE_DIALING) {
                        setDialing();
                        updateCallingCallInfo();
                    }
                    break;

                case LineStatusBase.STATUS_ONHOLD:
                    UCMLog.d(TAG, "onReceive: on hold: " + mLineId);
                    updateHold();
                    break;

                case LineStatusBase.STATUS_PREVIEW:
                case LineStatusBase.STATUS_RINGING:
                    UCMLog.d(TAG, "onReceive: ringing: " + mLineId);
                    if (getState() != STATE_RINGING) {
                        setRinging();
                        updateRingingCallInfo();
                    }
                    break;

                case LineStatusBase.STATUS_CONNECTED:
                    final int connectionState = getState();
                    // Connected while Telecom is holding means the line was resumed, so
                    // updateUnhold makes it active again.
                    if (connectionState == STATE_HOLDING) {
                        UCMLog.i(TAG, "onReceive: holding: " + mLineId);
                        updateUnhold();
                    } else if (connectionState != STATE_ACTIVE) {
                        setActive();
                    }
                    // The refresh runs only when the connection was neither holding nor active
                    // before this broadcast, that is, when the line has just connected.
                    if (connectionState != STATE_HOLDING && connectionState != STATE_ACTIVE) {
                        updateCallInfo();
                        updateMeetingSubject();
                    }
                    break;

                case LineStatusBase.STATUS_IDLE:
                case LineStatusBase.STATUS_ENDING:
                    // An idle or ending line tears the connection down, which also unregisters
                    // this receiver.
                    destroyConnection();
                    break;
            }
        }
    };
}
