/*
 * Central call-event hub: a singleton that receives every line-state, video, conference and GDS
 * callback from LineStatusBase, updates the affected LineObj, audio mode, tones and foreground
 * service, then forwards each event as an android Message to registered CallEventListener
 * handlers. When no handler is registered it launches CallActivity and parks later events in
 * mMessages with isStarting raised, until postMessage drains them or every line becomes idle.
 * Caller names are resolved on a worker thread from the contact cache or a GDS HTTP lookup, and
 * each result is announced by a package-local refresh broadcast. Summary line state is recomputed
 * after every status change and broadcast as well.
 */
package com.garnelio.phone.event;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cynonex.audioroute.AudioRouteManager;
import com.cynonex.audioroute.utils.AudioBtDeviceCounter;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.entity.ExtensionStatusList;
import com.cynonex.wave.ucm.bean.json.LoginEntity;
import com.cynonex.wave.ucm.bean.xml.User;
import com.cynonex.wave.ucm.common.ActivityManage;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.PhoneUtil;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.contact.component.ContactResult;
import com.cynonex.wave.ucm.jni.MediaJNI;
import com.cynonex.wave.ucm.listener.ICompanyContactRefresh;
import com.cynonex.wave.ucm.listener.ManageListener;
import com.cynonex.wave.ucm.model.SipIMConnectManager;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.network.PingManage;
import com.cynonex.wave.ucm.network.entity.UserInfoLoginEntity;
import com.cynonex.wave.ucm.ui.call.telecom.TelecomUtils;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wave.ucm.ui.phone.CallActivity;
import com.cynonex.wave.ucm.ui.phone.model.RingNotificationManage;
import com.cynonex.wave.ucm.ui.setting.gds.bean.GDSByNumber;
import com.cynonex.wave.ucm.ui.setting.gds.listener.IGetGDSByNumber;
import com.cynonex.wavesdk.R;
import com.garnelio.PhonePowerManager;
import com.garnelio.common.DialUtils;
import com.garnelio.common.ThreadManager;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;
import com.garnelio.phone.manager.CallForegroundService;
import com.garnelio.phone.manager.PhoneService;
import com.garnelio.phone.manager.StateCache;
import com.garnelio.phone.manager.audioroute.LineObjLineInfoImpl;
import com.garnelio.settings.CallSettings;
import com.garnelio.statistics.MeetingIpcStatisticsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The constructor registers one shared instance with three callback sources: line status, company
 * contact refresh and login refresh.
 */
public class LineStatusBinder implements LineStatusBase.LineStatusListener,
        ICompanyContactRefresh, PingManage.IRefreshLogin {

    private static final String TAG = "LineStatusBinder";

    /**
     * Matches four dot-separated groups, each limited to 0-255; getCloudImServer uses it to tell a
     * bare IPv4 host from one that already has a port.
     */
    public static final Pattern IPV4Pattern = Pattern.compile("((2(5[0-5]|[0-4]\\d))|[0-1]?\\d{1,2})(\\.((2(5[0-5]|[0-4]\\d))|[0-1]?\\d{1,2})){3}");

    /**
     * Indexed by line id; set through setGuiIsAcceptCall and read when a ringing line connects to
     * decide on forcing the speaker, then cleared at the end of every handle() call that runs to
     * completion for that line.
     */
    private final boolean[] mIsAcceptCall = new boolean[LineStatusBase.MAX_LINE_COUNT];

    /**
     * Last summary written by updateLineNotification, one of the LINE_STATE_* values below.
     */
    private int mLineState = LINE_STATE_END;

    /**
     * Events held back while CallActivity is being launched and no handler is registered yet;
     * drained in FIFO order by postMessage, discarded once no line is busy.
     */
    private final ArrayList<Message> mMessages = new ArrayList<>();

    /**
     * Summary values sent as the "lineState" extra of the line-state-change broadcast.
     */
    public static final int LINE_STATE_END = 0;
    public static final int LINE_STATE_TALKING = 1;
    public static final int LINE_STATE_HOLD = 2;

    /**
     * volatile so that the double-checked locking in instance() never publishes a half-built
     * object.
     */
    private static volatile LineStatusBinder mInstance;
    private final Application mContext;
    /**
     * Handlers in registration order; every event is sent to each of them, and a handler added
     * twice receives everything twice.
     */
    private final List<CallActivity.CallEventListener> mHandlerList;

    /**
     * True from the moment this class launches CallActivity until postMessage runs or no line is
     * busy; while true, events are queued instead of launching another activity.
     */
    private boolean isStarting = false;

    /**
     * Private so that only instance() constructs it; registering here means the single instance
     * receives callbacks from the first instance() call onward.
     */
    private LineStatusBinder() {
        mHandlerList = new ArrayList<>();
        mContext = UCMConfig.instance().getAppContext();
        ManageListener.instance().addCompanyContactRefresh(this);
        LineStatusBase.instance().setLineStatusListener(this);
        PingManage.instance(mContext).addRefreshLogin(this);
    }

    public int getLineState() {
        return mLineState;
    }

    /**
     * Out-of-range line ids are ignored without error.
     */
    public void setGuiIsAcceptCall(int line, boolean flag) {
        if (line >= 0 && line < mIsAcceptCall.length) {
            mIsAcceptCall[line] = flag;
        }
    }

    /**
     * The lock is taken only on the first calls while mInstance is still null; later calls read
     * the volatile field directly.
     */
    public static LineStatusBinder instance() {
        if (mInstance == null) {
            synchronized (LineStatusBinder.class) {
                if (mInstance == null) {
                    mInstance = new LineStatusBinder();
                }
            }
        }
        return mInstance;
    }

    /**
     * Handlers registered here receive every event as a Message via sendMessage.
     */
    public void addEventHandler(CallActivity.CallEventListener handler) {
        mHandlerList.add(handler);
        UCMLog.d(TAG, "addEventHandler=================");
    }

    /**
     * Removes the first matching registration only.
     */
    public void removeEventHandler(CallActivity.CallEventListener handler) {
        mHandlerList.remove(handler);
        UCMLog.d(TAG, "removeEventHandler=================");
    }

    /**
     * 视频邀请事件
     */
    @Override
    public void handleVideoInvite(int line) {
        // Unknown lines are dropped. Cases: not connected with a handler present, or a launch
        // already pending, raises VIDEO_ACPT; a handler present also gets EVENT_VIDEO_INVITE; with
        // no handler and no pending launch, a connected line queues the invite and launches
        // CallActivity, while any other state raises VIDEO_ACPT.
        LineObj lineObj = LineStatusBase.instance().getLineObj(line);
        if (lineObj == null) {
            return;
        }
        if (lineObj.getState() != LineStatusBase.STATUS_CONNECTED && (!mHandlerList.isEmpty() || isStarting)) {
            PhoneEventHandler.handleEvent(PhoneEventHandler.EventType.VIDEO_ACPT, lineObj.mLineId, 0);
        }

        // Invite messages carry arg1 = -1 and arg2 = line, the convention most forwarders in this
        // class follow.
        if (mHandlerList != null && !mHandlerList.isEmpty()) {
            for (CallActivity.CallEventListener handler : mHandlerList) {
                Message msg = Message.obtain();
                msg.what = LineStatusBase.EVENT_VIDEO_INVITE;
                msg.arg1 = -1;
                msg.arg2 = line;
                handler.sendMessage(msg);
            }
        } else {
            // When a launch is already pending, the invite is not queued, so a connected line's
            // invite is not replayed by postMessage.
            if (!isStarting) {
                UCMLog.d(TAG, "CallActivity aaaaaaaaaaaaaaaaaaaa");
                if (lineObj.getState() == LineStatusBase.STATUS_CONNECTED) {
                    Message msg = Message.obtain();
                    msg.what = LineStatusBase.EVENT_VIDEO_INVITE;
                    msg.arg1 = -1;
                    msg.arg2 = line;
                    // Queued before the launch so that postMessage can replay the invite once a
                    // handler exists.
                    mMessages.add(msg);
                    UCMLog.d(TAG, "CallActivity bbbbb");
                    startCallActivity(line, lineObj.getState());
                    isStarting = true;
                } else {
                    PhoneEventHandler.handleEvent(PhoneEventHandler.EventType.VIDEO_ACPT, lineObj.mLineId, 0);
                }
            }
        }
    }

    @Override
    public void handleGDSResult(int line, int remoteOpenGateResult, int errorCode) {
        // The result and error code are stored on the line before notifying, so handlers read the
        // new values from the LineObj when the message arrives.
        LineObj lineObj = LineStatusBase.instance().getLineObj(line);
        lineObj.mGDSResult = remoteOpenGateResult;
        lineObj.mGDSErrorCode = errorCode;
        if (mHandlerList != null && !mHandlerList.isEmpty()) {
            for (CallActivity.CallEventListener handler : mHandlerList) {
                Message msg = Message.obtain();
                msg.what = LineStatusBase.EVENT_GDS_RESULT;
                msg.arg1 = -1;
                msg.arg2 = line;
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void handleUpdateCallInfo(int line) {
        changedLineObjInfo(line, true);
    }

    @Override
    public void handleAVSTraceInfo(int line) {
        if (mHandlerList != null && !mHandlerList.isEmpty()) {
            for (CallActivity.CallEventListener handler : mHandlerList) {
                Message msg = Message.obtain();
                msg.what = LineStatusBase.EVENT_AVS_TRACE_INFO;
                msg.arg1 = -1;
                msg.arg2 = line;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Unlike the other forwarders, arg1 carries the network status instead of -1.
     */
    @Override
    public void handleSipNetStatus(int line, int netstatus) {
        if (mHandlerList != null && !mHandlerList.isEmpty()) {
            for (CallActivity.CallEventListener handler : mHandlerList) {
                Message msg = Message.obtain();
                msg.what = LineStatusBase.EVENT_SIP_NET_STATUS;
                msg.arg2 = line;
                msg.arg1 = netstatus;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * N_WAY事件，表明是否N_WAY
     */
    @Override
    public void handleNWayConf(int line, boolean isnwayconf) {
        // The flag travels boxed in msg.obj.
        if (mHandlerList != null && !mHandlerList.isEmpty()) {
            for (CallActivity.CallEventListener handler : mHandlerList) {
                Message msg = Message.obtain();
                msg.what = LineStatusBase.EVENT_NWAY_CONF;
                msg.arg1 = -1;
                msg.arg2 = line;
                msg.obj = isnwayconf;
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void handleVideoInviteReturn(int line, int retcode, boolean accept) {
        // Video invitation is re-enabled on the line before handlers learn the outcome; arg1 is 1
        // when accepted, 0 otherwise, and the return code is boxed in obj.
        LineObj lineObj = LineStatusBase.instance().getLineObj(line);
        lineObj.mIsAllowVitateVideo = true;
        if (mHandlerList != null && !mHandlerList.isEmpty()) {
            for (CallActivity.CallEventListener handler : mHandlerList) {
                Message msg = Message.obtain();
                msg.what = LineStatusBase.EVENT_VIDEO_INVITE_RESP;
                msg.arg1 = accept ? 1 : 0;
                msg.arg2 = line;
                msg.obj = retcode;
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void handleNWayConfError(int line, String info) {
        // arg1 is left unset, so it stays at the 0 a freshly obtained Message holds; the text is
        // in obj.
        if (mHandlerList != null && !mHandlerList.isEmpty()) {
            for (CallActivity.CallEventListener handler : mHandlerList) {
                Message msg = Message.obtain();
                msg.what = LineStatusBase.EVENT_NWAY_CONF_ERROR;
                msg.arg2 = line;
                msg.obj = info;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * 线路状态变化
     *
     * @param state  线路状态
     * @param lineId 线路号
     */
    @Override
    public void handle(int state, int lineId, int joinError, int callType, String remoteUrl, String disconnect) {
        // Order matters: telecom registration, audio mode and tones are updated first, then
        // per-state caller handling, then handler fan-out or activity launch, then end-of-call
        // cleanup, and finally the summary/notification update.
        final LineObj lineObj = LineStatusBase.instance().getLineObj(lineId);
        if (lineObj == null) {
            return;
        }

        // Only states other than idle, ending and dialing register the call with the telecom
        // layer.
        if (state != LineStatusBase.STATUS_IDLE
                && state != LineStatusBase.STATUS_ENDING
                && state != LineStatusBase.STATUS_DIALING) {
            TelecomUtils.addNewCall(mContext, lineObj, false);
        }

        // Tests the state already stored on the line object, not the incoming state, so a line
        // recorded as dialing keeps its audio mode untouched.
        if (lineObj.mState != LineStatusBase.STATUS_DIALING) {
            switchAudioMode(state, lineObj);
        }

        // When callType is 251, AudioRouteManager is notified through onCameraSharingChanged with
        // the line wrapped as LineObjLineInfoImpl.
        if (callType == 251) {
            AudioRouteManager.instance().onCameraSharingChanged(new LineObjLineInfoImpl(lineObj));
        }

        UCMLog.i(TAG, "line:" + lineId + ", state:" + state + ", msg:" + callType + ", number:" + lineObj.getCallerNumber());

        // Re-evaluated on every status change so the waiting tone starts or stops as lines change.
        checkPlayCallWaitingTone();

        switch (state) {
            case LineStatusBase.STATUS_RINGING: {
                // A second ringing call while the phone is in use returns early in both branches,
                // skipping fan-out, the accept-flag reset, idle cleanup and the panel update; with
                // callType 255 it is left ringing, otherwise rejected with reason 2.
                if (PhoneAudioManager.instance().phoneIsInUse()) {
                    if (callType == 255) {
                        return;
                    }
                    UCMLog.d(TAG, "END_LINE11");
                    DialUtils.rejectRinging(lineId, 2);
                    return;
                }
                PhonePowerManager.instance(mContext).brightScreen();

                // For a conference invitation the display name becomes remoteUrl followed by the
                // localized meeting_room string.
                if ("Conference invitation".equals(disconnect)) {
                    String name = mContext.getString(R.string.meeting_room);
                    lineObj.mCallerName = remoteUrl + name;
                }
                changedLineObjInfo(lineId);
                break;
            }
            case LineStatusBase.STATUS_CONNECTED: {
                // A call that went from ringing to connected without the GUI marking it accepted,
                // and with no Bluetooth or wired headset, is routed to the speaker.
                if (lineObj.getPreState() == LineStatusBase.STATUS_RINGING
                        && !mIsAcceptCall[lineId]
                        && !AudioRouteManager.instance().isBluetoothConnected()
                        && !AudioRouteManager.instance().isWiredHeadsetConnected()) {
                    UCMLog.i("pagiing mode auto to speaker=============================================");
                    AudioRouteManager.instance().routeToSpeaker();
                }
                UCMLog.i("msg:", callType);
                // callType 254 forces a fresh contact lookup even if one has already run for this
                // line.
                if (callType == 254) {
                    UCMLog.i("msg--:", callType);
                    // 重新查询主叫联系人信息
                    changedLineObjInfo(lineId, true);
                }
                break;
            }
            case LineStatusBase.STATUS_CALLING: {
                final UCMConfig.CallInfo currentCallInfo = UCMConfig.instance().getCallInfo();
                // The dialed raw number is copied onto the line only when it belongs to the same
                // number as the current CallInfo and the line is not calling the account's flip
                // number.
                if (currentCallInfo != null &&
                        TextUtils.equals(currentCallInfo.mCallNumber,
                                lineObj.mCallerNumber) &&
                        !lineObj.mCallerNumber.equals(
                                SipIMConnectManager.instance().getCallFlipNumber(lineObj.mAccount))) {
                    lineObj.mCallerRawNumber = currentCallInfo.mRawNumber;
                }
                // 更新主叫联系人信息
                changedLineObjInfo(lineId);
                UCMLog.i("caller number:" + lineObj.getCallerNumber());
                break;
            }
            case LineStatusBase.STATUS_FAILED: {
                changedLineObjInfo(lineId);
                UCMLog.i("caller -number:" + lineObj.getCallerNumber());
                break;
            }
        }
        // Clearing here makes a GUI accept mark apply only to the next status event of that line.
        mIsAcceptCall[lineId] = false;
        // During system exit, handlers are not notified and the idle cleanup and panel update
        // below are skipped.
        if (UCMConfig.instance().isExitSystem()) {
            UCMLog.i(TAG, "system exit");
            return;
        }
        if (mHandlerList != null && !mHandlerList.isEmpty()) {
            for (CallActivity.CallEventListener handler : mHandlerList) {
                // Evaluated per handler: a launch is considered for ringing, or for calling
                // outside a transfer, with no call-show or temporary in-call activity on screen,
                // when the handler has no line, shows another line, or shows this line while
                // calling or finishing; otherwise the event is just forwarded.
                if (((LineStatusBase.STATUS_CALLING == state
                        && !StateCache.ISTRANSFER)
                        || LineStatusBase.STATUS_RINGING == state)
                        && !StateCache.ISCALLSHOW
                        && (handler.getCurrentLine() == null
                        || (handler.getCurrentLine().getLineId() != lineId)
                        || (handler.getCurrentLine().getLineId() == lineId)
                        && (LineStatusBase.STATUS_CALLING == state
                        || handler.isActivityFinshing()))
                        && !StateCache.IS_INCALL_TEMP_ACTIVITY_SHOW) {
                    UCMLog.d(TAG, "CallActivity ccccccc");
                    // In the background a ring notification is posted and the event still reaches
                    // the handler, except with callType 255, where this handler gets nothing; in
                    // the foreground CallActivity is launched instead of sending the message.
                    if (MediaJNI.instance().isInBackGround()) {
                        if (callType != 255) {
                            LineObj obj = LineStatusBase.instance().getLineObj(lineId);
                            RingNotificationManage.instance().addRingNotification(lineId, obj.mCallerNumber, obj.mCallerName);
                            Message msg = Message.obtain();
                            msg.what = state;
                            msg.arg1 = callType;
                            msg.arg2 = lineId;
                            handler.sendMessage(msg);
                            UCMLog.d(TAG, "not  startActivity CallActivity========================");
                        }
                    } else {
                        startCallActivity(lineId, state);
                        UCMLog.d(TAG, "startActivity CallActivity========================");
                    }
                } else {
                    Message msg = Message.obtain();
                    msg.what = state;
                    msg.arg1 = callType;
                    msg.arg2 = lineId;
                    handler.sendMessage(msg);
                    UCMLog.d(TAG, "not  startActivity CallActivity========================");
                }
            }
        } else {
            UCMLog.d(TAG, "mHandlerList is null =================" + isStarting);
            // A launch is pending, so every state is queued for postMessage rather than launching
            // again.
            if (isStarting) {
                Message msg = Message.obtain();
                msg.what = state;
                msg.arg1 = callType;
                msg.arg2 = lineId;
                mMessages.add(msg);
            } else {
                // Only calling and ringing trigger a launch; in the background just a ring
                // notification is posted and isStarting stays false, so nothing is queued.
                if (((LineStatusBase.STATUS_CALLING == state) || (LineStatusBase.STATUS_RINGING == state))) {
                    UCMLog.d(TAG, "CallActivity ddddd");
                    if (MediaJNI.instance().isInBackGround()) {
                        if (callType != 255) {
                            LineObj obj = LineStatusBase.instance().getLineObj(lineId);
                            RingNotificationManage.instance().addRingNotification(lineId, obj.mCallerNumber, obj.mCallerName);
                        }
                    } else {
                        startCallActivity(lineId, state);
                        isStarting = true;
                    }
                }
            }
        }
        // End-of-call cleanup for idle or ending states.
        if (state == LineStatusBase.STATUS_IDLE
                || state == LineStatusBase.STATUS_ENDING) {
            // joinError 1 finishes the join screen and removes account 1.
            if (joinError == 1) {
                ActivityManage.finishJoinActivity();
                PhoneUtil.removeAccount(1, mContext);
            }
            // The hang-up tone plays only for a real transition into idle that was not a settings
            // rejection; every other idle/ending case re-routes audio for call-off instead.
            if (!lineObj.isRejectBySetting() &&
                    state == LineStatusBase.STATUS_IDLE &&
                    lineObj.mPreState != LineStatusBase.STATUS_IDLE) {
                PhoneAudioManager.instance().playHangUpTone(lineObj);
            } else {
                AudioRouteManager.instance().routeWhenCallOff(new LineObjLineInfoImpl(lineObj));
            }
            MeetingIpcStatisticsHelper.getInstance().onMeetingEnd(lineId);
        }

        updatePanelCallStatus();
        UCMLog.d(TAG, "isStarting :" + isStarting + "/////" + LineStatusBase.instance().isAnyLineBusy());
        // Once no line is busy a pending launch is abandoned and queued events are discarded, so
        // events not replayed by then are lost.
        if (isStarting && !LineStatusBase.instance().isAnyLineBusy()) {
            UCMLog.d(TAG, "anyppppppppppppppppppppppp");
            isStarting = false;
            mMessages.clear();
        }
    }

    /**
     * Launched from the Application context, hence FLAG_ACTIVITY_NEW_TASK; NO_USER_ACTION keeps
     * the current activity from receiving onUserLeaveHint. The line id and state travel as the
     * "line" and "state" extras.
     */
    private void startCallActivity(int lineId, int msgId) {
        Intent intent = new Intent(mContext, CallActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("line", lineId);
        intent.putExtra("state", msgId);
        mContext.startActivity(intent);
    }

    /**
     * Clears the pending-launch flag and replays queued events oldest first, each Message instance
     * sent to every handler; with no handlers registered the queue is still emptied and the events
     * are lost.
     */
    public void postMessage() {
        isStarting = false;
        while (!mMessages.isEmpty()) {
            Message msg = mMessages.remove(0);
            for (CallActivity.CallEventListener handler : mHandlerList) {
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * 结束当前活动的通话
     */
    public void endActiveLine() {
        // Ends every line whose isActive() is true, not only the first; each slot up to
        // MAX_LINE_COUNT must have a LineObj.
        for (int i = 0; i < LineStatusBase.MAX_LINE_COUNT; i++) {
            if (LineStatusBase.instance().getLineObj(i).isActive()) {
                UCMLog.d(TAG, "END_LINE1122");
                DialUtils.endCall(i);
            }
        }
    }

    /**
     * 保持当前通话,返回当前通话的line
     */
    public LineObj holdConnectedLine() {
        // Stops at the lowest-numbered connected line: only that one gets HOLD_LINE and is
        // returned; null when none is connected.
        LineObj lineObj;
        for (int i = 0; i < LineStatusBase.MAX_LINE_COUNT; i++) {
            lineObj = LineStatusBase.instance().getLineObj(i);
            if (lineObj.getState() == LineStatusBase.STATUS_CONNECTED) {
                UCMLog.d(TAG, "holdConnectedLine na :" + i);
                PhoneEventHandler.handleEvent(PhoneEventHandler.EventType.HOLD_LINE, i);
                return lineObj;
            }
        }
        return null;
    }

    /**
     * Holds every talking line except lineId, e.g. before answering lineId.
     */
    public void holdOtherLine(int lineId) {
        for (int i = 0; i < LineStatusBase.MAX_LINE_COUNT; i++) {
            LineObj lineObj = LineStatusBase.instance().getLineObj(i);
            // Unlike holdConnectedLine, every connected line except lineId gets HOLD_LINE, and
            // empty slots are skipped.
            if (i != lineId && lineObj != null && lineObj.getState() == LineStatusBase.STATUS_CONNECTED) {
                PhoneEventHandler.handleEvent(PhoneEventHandler.EventType.HOLD_LINE, i);
            }
        }
    }

    /**
     * 恢复当前hold的通话
     */
    public void unholdCurrentLine(LineObj current) {
        // Sends the same HOLD_LINE event used for holding, and only when the given line is
        // currently STATUS_ONHOLD.
        if (current != null && current.getState() == LineStatusBase.STATUS_ONHOLD) {
            UCMLog.d(TAG, "unholdCurrentLine :" + current.getLineId());
            PhoneEventHandler.handleEvent(PhoneEventHandler.EventType.HOLD_LINE, current.getLineId());
        }
    }

    /**
     * Default path: skips the lookup if one is already marked for this line.
     */
    private void changedLineObjInfo(int line) {
        changedLineObjInfo(line, false);
    }

    /**
     * 根据主叫号码查询联系人信息并更新线路
     */
    private void changedLineObjInfo(final int line, boolean recheck) {
        // Lines with no caller number, live chats and lines whose mConnectType is non-zero are
        // never looked up.
        final LineObj obj = LineStatusBase.instance().getLineObj(line);
        if (obj == null || TextUtils.isEmpty(obj.getCallerNumber())) {
            UCMLog.i(TAG, "changedLineObjInfo: line empty");
            return;
        }
        if (obj.isLiveChat()) {
            UCMLog.i(TAG, "changedLineObjInfo: livechat");
            return;
        }

        if (obj.mConnectType != 0) {
            UCMLog.i(TAG, "changedLineObjInfo: isMeeting");
            return;
        }
        // Each line is looked up at most once while the flag is set, unless recheck forces a new query,
        // as the call-info update and case 4 with callType 254 do.
        if (obj.isCheckLineinfo() && !recheck) {
            UCMLog.i(TAG, "changedLineObjInfo: already check Contact info return");
            return;
        }
        if (recheck) {
            UCMLog.i(TAG, "reCheckInfo:" + recheck);
        }
        // The lookup runs on a ThreadManager worker; mIsNeedUpdate is per task and decides whether
        // the finally block sends the refresh broadcast.
        ThreadManager.execute(new Runnable() {
            boolean mIsNeedUpdate = true;

            @Override
            public void run() {
                // Locking on the line serializes lookups for the same line; the check flag is
                // raised on entry and lowered in finally, so a non-recheck request is skipped only
                // while a lookup for that line is running.
                synchronized (obj) {
                    obj.setCheckLineinfo(true);
                    try {
                        final String callerNumTemp = obj.getCallerNumber();
                        // An idle line clears mIsNeedUpdate, so the task ends without a refresh
                        // broadcast.
                        if (!TextUtils.equals(callerNumTemp, obj.getCallerNumber())
                                || obj.mState == LineStatusBase.STATUS_IDLE) {
                            mIsNeedUpdate = false;
                            UCMLog.i(TAG, "changedLineObjInfo: check number changed return");
                            return;
                        }

                        // GDS lines skip the contact search but still get the refresh broadcast
                        // from finally.
                        if (!obj.isGDS()) {
                            ContactCache cache = ContactCache.newCache();
                            ContactResult result = cache.findContactByFilteredMap(callerNumTemp, 2, true);

                            // No match returns early; finally still broadcasts because
                            // mIsNeedUpdate stays true.
                            if (result == null) {
                                return;
                            }
                            UCMContactAccount companyInfo = result.getAccount();
                            UCMContactInfo contactInfo = result.getPhoneContact();

                            // Re-checked after the search because the line may have moved to
                            // another call or gone idle meanwhile; the stale result is then
                            // discarded.
                            if (!TextUtils.equals(callerNumTemp, obj.getCallerNumber())
                                    || obj.mState == LineStatusBase.STATUS_IDLE) {
                                return;
                            }
                            // A company contact wins over a phone contact. The name is built from
                            // first and last name in the order Common.isChinese selects, falling
                            // back to the full name; an empty result leaves the caller name as it
                            // was.
                            if (companyInfo != null) {
                                obj.mCompanyContact = companyInfo;
                                UCMLog.d(TAG, "changedLineObjInfo: company account :::");
                                String name = Common.getFullName(Common.isChinese(), companyInfo.getFirst_name(), companyInfo.getLast_name());

                                if (TextUtils.isEmpty(name)) {
                                    name = companyInfo.getFullname();
                                }
                                if (!TextUtils.isEmpty(name)) {
                                    UCMLog.d(TAG, "changedLineObjInfo: set company contacts name :" + name);
                                    obj.setCallerName(name);
                                }
                            } else if (contactInfo != null) {
                                obj.setContactInfo(contactInfo);
                                String name = ContactHelper.contactsName(contactInfo);
                                if (!TextUtils.isEmpty(name)) {
                                    obj.setCallerName(name);
                                }
                            }
                        }
                    } finally {
                        obj.setCheckLineinfo(false);
                        if (mIsNeedUpdate) {
                            updateCallInfo(line);
                        }
                    }
                }
            }
        });
    }

    /**
     * The explicit package keeps the refresh broadcast inside this app; receivers read the
     * "lineId" extra.
     */
    public void updateCallInfo(int line) {
        Intent update = new Intent("com.cynonex.wave.sdk.action.refresh_callview_info");
        update.setPackage(mContext.getPackageName());
        update.putExtra("lineId", line);
        mContext.sendBroadcast(update);
    }

    /**
     * With any line speaking, calling, failed or ringback states reset the Bluetooth device count
     * and apply call routing unless a telecom call already exists, and the audio mode becomes
     * communication; otherwise it returns to normal. With no busy line, busy, ringback and ring
     * tones are all stopped.
     */
    private void switchAudioMode(final int state, LineObj lineObj) {
        boolean isStarted = LineStatusBase.instance().isAnyLineSpeaking();
        UCMLog.d(TAG, "switchAudioMode isAnyLineTalking:" + isStarted);
        if (isStarted) {
            if ((LineStatusBase.STATUS_CALLING == state
                    || LineStatusBase.STATUS_FAILED == state
                    || LineStatusBase.STATUS_RINGBACK == state)
                    && !AudioRouteManager.instance().hasTelecomCall()) {
                AudioBtDeviceCounter.instance().initBtDevicesNum();
                AudioRouteManager.instance().routeWhenCalling(new LineObjLineInfoImpl(lineObj));
            }
            PhoneAudioManager.instance().setModeInCommunication();
        } else {
            PhoneAudioManager.instance().setModeInNormal();
        }

        boolean isAnyActive = LineStatusBase.instance().isAnyLineBusy();
        UCMLog.d(TAG, "switchAudioMode isAnyLineBusy:" + isAnyActive);
        if (!isAnyActive) {
            PhoneAudioManager.instance().stopBusyTone();
            PhoneAudioManager.instance().stopRingbackTone();
            PhoneAudioManager.instance().stopRingtone();
        }
    }

    /**
     * Example: 3 busy with 3 held gives LINE_STATE_HOLD, 2 busy with 1 held gives
     * LINE_STATE_TALKING, 0 busy gives LINE_STATE_END. The value is stored, broadcast to this
     * package and pushed to PhoneService.
     */
    private void updateLineNotification(int busyLines, int holdCount) {
        int lineState = 0;
        if (busyLines < 1) {
            lineState = LINE_STATE_END;
        } else if (busyLines == holdCount) {
            lineState = LINE_STATE_HOLD;
        } else {
            lineState = LINE_STATE_TALKING;
        }
        mLineState = lineState;
        Intent intentUpdate = new Intent();
        intentUpdate.setPackage(mContext.getPackageName());
        intentUpdate.setAction("com.cynonex.wave.sdk.action.line.state.change");
        intentUpdate.putExtra("lineState", lineState);
        mContext.sendBroadcast(intentUpdate);
        PhoneService.instance().updateReturnLineState();
    }

    /**
     * 更新提示框
     */
    private void updatePanelCallStatus() {
        // Busy means any state other than idle or ending; a busy line counts as held if its state
        // is STATUS_ONHOLD or its mIsHeld flag is set.
        int busyLines = 0, holdLines = 0;
        int i;
        for (i = 0; i < LineStatusBase.MAX_LINE_COUNT; i++) {
            LineObj obj = LineStatusBase.instance().getLineObj(i);
            if (obj.getState() == LineStatusBase.STATUS_IDLE || obj.getState() == LineStatusBase.STATUS_ENDING) {
                continue;
            }
            busyLines++;

            if (obj.getState() == LineStatusBase.STATUS_ONHOLD || obj.mIsHeld) {
                holdLines++;
            }
        }

        updateLineNotification(busyLines, holdLines);

        // With no busy line the foreground service is stopped and the call line is removed from
        // the window; otherwise the service is started or refreshed.
        if (busyLines < 1) {
            stopCallNotificationService();
            PhoneService.instance().handlerRemoveCallLineFromWindow();
        } else {
            startCallNotificationService();
        }
    }

    /**
     * The foreground service starts only in foreground mode, with the app not in background and
     * the service not already live.
     */
    private void startCallNotificationService() {
        UCMLog.d(TAG, "startCallNotificationService ");
        if (!UCMConfig.instance().isBackGroundMode()
                && !MediaJNI.instance().isInBackGround()
                && !CallForegroundService.serviceIsLive) {
            CallForegroundService.startCallService(mContext.getApplicationContext());
        }
        // Tri-state: true plays the ringtone for the ringing line, false stops it, null leaves it
        // as is.
        Boolean isNeedRing = LineStatusBase.instance().getNotificationRing();
        if (isNeedRing != null) {
            if (isNeedRing) {
                LineObj obj = LineStatusBase.instance().getRingingLine();
                PhoneAudioManager.instance().playRingtone(obj);
            } else {
                PhoneAudioManager.instance().stopRingtone();
            }
        }
    }

    /**
     * If the foreground notification is up, the service stops at once; otherwise the stop is
     * retried after 2000 ms, only if no line has become busy by then. The no-argument Handler
     * binds to the calling thread's Looper, so this must run on a Looper thread.
     */
    private void stopCallNotificationService() {
        if (CallForegroundService.mHasStartForeground) {
            UCMLog.d(TAG, "stopCallNotificationService yes");
            CallForegroundService.stopCallService(mContext.getApplicationContext());
            PhoneAudioManager.instance().stopRingtone();
        } else {
            UCMLog.d(TAG, "stopCallNotificationService delay");
            new Handler().postDelayed(() -> {
                int busyLineCount = getBusyLineCount();
                if (busyLineCount < 1) {
                    CallForegroundService.stopCallService(mContext.getApplicationContext());
                    PhoneAudioManager.instance().stopRingtone();
                    UCMLog.d(TAG, "stopCallNotificationService delay 11");
                }
            }, 2000L);
        }
    }

    /**
     * Same busy rule as updatePanelCallStatus, without counting held lines.
     */
    private int getBusyLineCount() {
        int busyLineCount = 0;
        for (int i = 0; i < LineStatusBase.MAX_LINE_COUNT; i++) {
            LineObj obj = LineStatusBase.instance().getLineObj(i);
            if (obj.getState() == LineStatusBase.STATUS_IDLE || obj.getState() == LineStatusBase.STATUS_ENDING) {
                continue;
            }
            busyLineCount++;
        }
        return busyLineCount;
    }

    /**
     * Returns false when the line has no real extension. With cloud IM switched "off" it compares
     * that extension with account 0; otherwise account 0's cloud IM address must be non-empty and
     * equal the line's address or its server string, and then the cached own account's dialPrefix
     * + extension must equal the extension, e.g. prefix "9" and extension "1001" must match
     * "91001".
     */
    public static boolean isUCMAccount(int line) {
        LineObj lineObj = LineStatusBase.instance().getLineObj(line);
        String realNumber = "";
        String cloudIm = "";
        boolean disable = false;
        if (lineObj != null) {
            User me = lineObj.getMe();
            if (me != null) {
                realNumber = me.getRealExt();
            }
            UserInfoLoginEntity info = HttpManager.instance(UCMConfig.instance().getAppContext()).getInfo(lineObj.mAccount);
            // A missing login entity is replaced by a fresh CloudImInfo so the getters below can
            // still be called.
            LoginEntity.CloudImInfo imInfo = info == null ? new LoginEntity.CloudImInfo() : info.getCloudImInfo();
            cloudIm = imInfo == null ? "" : imInfo.getCloud_im_address();
            if (imInfo != null && "off".equals(imInfo.getCloud_im_enabled())) {
                disable = true;
            }
        }
        if (TextUtils.isEmpty(realNumber)) {
            UCMLog.d(TAG, "the real extension is empty !!! ");
            return false;
        }

        UserInfoLoginEntity info = HttpManager.instance(UCMConfig.instance().getAppContext()).getInfo(0);
        LoginEntity.CloudImInfo wcInfo = info == null ? new LoginEntity.CloudImInfo() : info.getCloudImInfo();
        String wcCloudIm = wcInfo == null ? "" : wcInfo.getCloud_im_address();
        String currentCloudIm = getCloudImServer(lineObj);
        if (disable) {
            UCMLog.w(TAG, "the cloud im is closed !!!");
            return realNumber.equals(UCMConfig.getAccount(0));
        }
        if (TextUtils.isEmpty(wcCloudIm) ||
                !(wcCloudIm.equals(cloudIm) || wcCloudIm.equals(currentCloudIm))) {
            return false;
        }
        ContactCache cache = ContactCache.newCache();
        UCMContactAccount account = cache.getMeAccount();
        if (account != null) {
            String ext = account.getExtension();
            String dialPrefix = account.getDialPrefix();
            UCMLog.d(TAG, "dialPrefix: " + dialPrefix
                    + ", extension: " + ext + ", realExtension: " + realNumber);
            return (dialPrefix + ext).equals(realNumber);
        }
        return false;
    }

    /**
     * 获取当前cloud_im的ipaddr
     */
    private static String getCloudImServer(LineObj lineObj) {
        // Uses the line's account, or account 0 when no line is given.
        String cloudIm = "";
        UserInfoLoginEntity info =
                HttpManager.instance(UCMConfig.instance().getAppContext())
                        .getInfo(lineObj != null ? lineObj.mAccount : 0);
        LoginEntity.CloudImInfo currentImInfo;
        if (info != null
                && (currentImInfo = info.getCloudImInfo()) != null) {
            cloudIm = currentImInfo.getCloud_im();
        }
        if (!TextUtils.isEmpty(cloudIm)) {
            // Only the first IPv4 match is considered: when it spans the whole value, ":443" is
            // appended; a value that already carries a port or other text keeps its form because
            // the match is shorter than the string.
            Matcher matcher = IPV4Pattern.matcher(cloudIm);
            while (matcher.find()) {
                String ipv4 = matcher.group();
                UCMLog.d(TAG, "ipv4 address: " + ipv4);
                if (cloudIm.length() == ipv4.length()) {
                    cloudIm = cloudIm + ":443";
                    UCMLog.d(TAG, "ipv4 address join port");
                }
                break;
            }
        }
        UCMLog.d(TAG, "cloud im server: " + cloudIm);
        return cloudIm;
    }

    /**
     * Skipped when the line already holds a GDS entity or the number is empty; the request always
     * uses account 0.
     */
    public void getGDSByNumber(int line, final String number, final IGetGDSByNumber callBack) {
        if (LineStatusBase.instance().getLineObj(line).mGSDEntity != null
                || TextUtils.isEmpty(number)) {
            UCMLog.d(TAG, "getGDSByNumber return !");
            return;
        }
        HttpManager.instance(UCMConfig.instance().getAppContext()).getGDSByNumber(0, number, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestError(String entity) {
                UCMLog.d(TAG, "getGDSByNumber : " + entity);
                if (callBack != null) {
                    callBack.callBack(true);
                }
            }

            @Override
            public void onRequestSuccess(Object entity, int code) {
                final LineObj obj = LineStatusBase.instance().getLineObj(line);
                // The result is applied only if the line is still active with the same caller
                // number, so an answer for a finished call is ignored.
                boolean isSameCall = (obj.mState != LineStatusBase.STATUS_IDLE) && number.equals(obj.mCallerNumber);
                if (isSameCall) {
                    boolean success = code == 0;
                    if (success) {
                        GDSByNumber gds = (GDSByNumber) entity;
                        obj.mCallerName = gds.getGds().getGds_name();
                        obj.mGSDEntity = gds;
                        updateCallInfo(obj.mLineId);
                    } else {
                        // Any failure code other than -10001 stores an empty GDSByNumber, which
                        // blocks further requests for this line through the non-null check; -10001
                        // leaves it null so a later call retries. The callback gets false either
                        // way.
                        if (code != -10001) {
                            obj.mGSDEntity = new GDSByNumber();
                        }
                    }
                }
                if (callBack != null) {
                    callBack.callBack(false);
                }
            }
        });
    }

    /**
     * Starts the waiting tone only when LineStatusBase asks for it and both the call setting and
     * the stored preference allow it; when it is not needed the tone is stopped.
     */
    public void checkPlayCallWaitingTone() {
        if (LineStatusBase.instance().isNeedShowCallWaiting()) {
            if (!CallSettings.instance().isCallWaitingToneDisabled()
                    && SharePreferenceUtil.isEnableCallWaitingTone(mContext)) {
                PhoneAudioManager.instance().startCallWaitingTone();
            }
        } else {
            PhoneAudioManager.instance().stopCallWaitingTone();
        }
    }

    /**
     * Extension status pushes are ignored here.
     */
    @Override
    public void onAccountStatusRefresh(List<ExtensionStatusList.ContactStatusList> statusList) {
    }

    @Override
    public void onComplete() {
        // After a company contact refresh, every line except call-queue lines is looked up again,
        // using the non-recheck path.
        for (LineObj line : LineStatusBase.instance().getAllLine()) {
            if (!line.isCallQueue()) {
                changedLineObjInfo(line.mLineId);
            }
        }
    }

    @Override
    public void refreshLogin(int accountId) {
        // Only a re-login of account 0 triggers GDS lookups, and only for lines with
        // mSupportGDSPreview; getGDSByNumber itself skips lines that already have an entity.
        if (accountId == 0) {
            List<LineObj> lineObjs = LineStatusBase.instance().getAllLine();
            for (LineObj line : lineObjs) {
                if (line.mSupportGDSPreview) {
                    UCMLog.d(TAG, "refreshLogin getGDSByNumber!");
                    getGDSByNumber(line.mLineId, line.mCallerNumber, null);
                }
            }
        }
    }
}
