/*
 * Keeps the state of a fixed pool of call lines in one process-wide instance and turns signals
 * from the native phone layer into changes on those lines. The constructor builds MAX_LINE_COUNT
 * LineObj slots indexed by line id and registers a single PhoneJNI callback. That callback
 * dispatches each signal by name, and the "call" signal drives changedLineStatus, which updates
 * the slot, notifies the listeners, and resets the slot when the line goes idle or ending.
 * Conference event XML from "ucm_cei" is merged into each line's ConferenceInfo by changeCEI,
 * while the public query methods scan the same array to report which lines are ringing, connected,
 * busy or in a meeting.
 */
package com.garnelio.phone.base;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.cynonex.audioroute.AudioRouteManager;
import com.cynonex.bus.MessageBus;
import com.cynonex.bus.MessageExtra;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.common.IMJSONHelper;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.SubscribeEntity;
import com.cynonex.im.sdk.enums.IMLogoutType;
import com.cynonex.wave.ucm.bean.xml.CallStateEntity;
import com.cynonex.wave.ucm.bean.xml.ConferenceDescription;
import com.cynonex.wave.ucm.bean.xml.ConferenceInfo;
import com.cynonex.wave.ucm.bean.xml.ConferenceState;
import com.cynonex.wave.ucm.bean.xml.Endpoint;
import com.cynonex.wave.ucm.bean.xml.GSConfigProvider;
import com.cynonex.wave.ucm.bean.xml.RecordState;
import com.cynonex.wave.ucm.bean.xml.User;
import com.cynonex.wave.ucm.common.ActivityManage;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.GsonUtils;
import com.cynonex.wave.ucm.common.LoginIMCommon;
import com.cynonex.wave.ucm.common.PermissionManage;
import com.cynonex.wave.ucm.common.SAXHelper;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.ToastMessageCode;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMDialCommon;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.common.UCMXMLHelper;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.jni.MediaJNI;
import com.cynonex.wave.ucm.jni.PhoneJNI;
import com.cynonex.wave.ucm.listener.ManageListener;
import com.cynonex.wave.ucm.model.InviteController;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wave.ucm.ui.schedule.entity.EmailEntity;
import com.cynonex.wave.ucm.model.SipIMConnectManager;
import com.cynonex.wave.ucm.model.WavePrivilegeHelper;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.network.PingManage;
import com.cynonex.wave.ucm.push.notify.NotificationUtils;
import com.cynonex.wave.ucm.ui.call.telecom.TelecomUtils;
import com.cynonex.wave.ucm.ui.call.voicemail.VoiceMailListenerManager;
import com.cynonex.wave.ucm.ui.call.voicemail.VoiceMailNumModel;
import com.cynonex.wave.ucm.ui.call.voicemail.VoiceMailSipModel;
import com.cynonex.wave.ucm.ui.chat.bean.CancelPhoneRingEntity;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.phone.MeetingPollUtil;
import com.cynonex.wave.ucm.ui.phone.UCMBaseCallView;
import com.cynonex.wave.ucm.ui.phone.model.RingNotificationManage;
import com.cynonex.wave.ucm.ui.phone.screenshare.ScreenRecordController;
import com.cynonex.wave.ucm.ui.phone.sfu2.PageManager;
import com.cynonex.wave.ucm.ui.phone.video.RTPManager;
import com.cynonex.wave.ucm.ui.whiteboard.WebViewCache;
import com.cynonex.wavesdk.LineStateEnum;
import com.cynonex.wavesdk.R;
import com.cynonex.wavesdk.bean.WaveLineObj;
import com.garnelio.common.DialUtils;
import com.garnelio.phone.bean.AVSTrackInfoEntity;
import com.garnelio.phone.bean.AudioRecordStatus;
import com.garnelio.phone.bean.CallCodec;
import com.garnelio.phone.bean.LineObj;
import com.garnelio.phone.bean.TransferCallEntity;
import com.garnelio.phone.bean.UCMTalkEntity;
import com.garnelio.phone.event.LineStatusBinder;
import com.garnelio.phone.event.PhoneAudioManager;
import com.garnelio.phone.event.PhoneEventHandler;
import com.garnelio.phone.manager.PhoneListenerManager;
import com.garnelio.phone.manager.audioroute.LineObjLineInfoImpl;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class LineStatusBase {

    private static final String TAG = "LineStatusBase";
    /**
     * The slot array is sized from this value once, in the constructor. getLineObj,
     * resetLineStatus, changedLineStatus and getOtherActiveLine compare line ids against its
     * current value, and the rest of the class indexes mLine directly.
     */
    public static int MAX_LINE_COUNT = 6;
    /**
     * State codes stored in LineObj.mState and delivered as the first integer of the "call"
     * signal. The values have gaps (10, 11 and 13 are not named), so every check compares against
     * the named constants rather than a numeric range.
     */
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_DIALING = 1;
    public static final int STATUS_RINGING = 2;
    public static final int STATUS_CALLING = 3;
    public static final int STATUS_CONNECTED = 4;
    public static final int STATUS_ONHOLD = 5;
    public static final int STATUS_TRANSFERED = 6;
    public static final int STATUS_ENDING = 7;
    public static final int STATUS_FAILED = 8;
    public static final int STATUS_TRANSFER = 9;
    public static final int STATUS_RINGBACK = 12;
    public static final int STATUS_PREVIEW = 14;
    /**
     * Read by forwardConferenceChatHistory and always set back to false at the end of it, so a
     * true value applies only to the next line that reaches idle or ending.
     */
    public static boolean isEndingByMySelf = false;

    /**
     * Single listener slot. Most callers check it for null before use, so events are simply
     * dropped while none is set.
     */
    private LineStatusListener mLineStatusListener = null;
    /**
     * Slot i always holds the LineObj whose line id is i, so mLine[line] and a LineObj's mLineId
     * agree. Slots are never replaced; resetLineStatus clears their fields in place.
     */
    private final LineObj[] mLine;
    /**
     * Set by declineVideoOn when it has already shown a reason toast. The next video_invite_ack
     * passes its negation as showToast, so the listener does not show a second message, and the
     * ack handler then clears it.
     */
    private volatile boolean hasToastNoVideo = false;
    /**
     * Line ids whose incoming ring was refused by TelecomUtils.addNewCall while the phone was in
     * use. isMaxLine counts them as occupied, and a line is removed once it reaches idle or
     * ending. The LinkedHashSet ignores duplicates.
     */
    private final Set<Integer> mRingNotShowLines = new LinkedHashSet<>();

    /**
     * Declared volatile so the double-checked locking in instance() never hands out a partly built
     * object.
     */
    private static volatile LineStatusBase mInstance = null;

    public static final int EVENT_VIDEO_INVITE = 18808;
    public static final int EVENT_VIDEO_INVITE_RESP = 18809;
    public static final int EVENT_AVS_TRACE_INFO = 18810;
    public static final int EVENT_NWAY_CONF = 18811;
    public static final int EVENT_SIP_NET_STATUS = 18812;
    public static final int EVENT_GDS_RESULT = 18813;
    public static final int EVENT_ICE_STATE = 18814;
    public static final int EVENT_ICE_RECV_RTP_PACKET = 18815;
    public static final int EVENT_NWAY_CONF_ERROR = 18816;

    /**
     * Every slot is created and tagged with its index before initCallBack registers the native
     * listener, so a signal that arrives right after registration finds a populated array.
     */
    private LineStatusBase() {
        mLine = new LineObj[MAX_LINE_COUNT];
        for (int i = 0; i < MAX_LINE_COUNT; i++) {
            mLine[i] = new LineObj();
            mLine[i].setLineId(i);
        }
        initCallBack();
    }

    /**
     * Double-checked locking. The outer check avoids taking the lock once the instance exists. The
     * inner check stops two racing threads from each building an instance and each registering a
     * PhoneJNI callback.
     */
    public static LineStatusBase instance() {
        if (mInstance == null) {
            synchronized (LineStatusBase.class) {
                if (mInstance == null) {
                    mInstance = new LineStatusBase();
                }
            }
        }
        return mInstance;
    }

    /**
     * True when a live line (neither idle nor ending) has entity as its caller number and its
     * account's server matches server. For account 1 the server comes from HttpManager, and for
     * account 0 it comes from the stored user HTTP server. Lines on any other account never match.
     * A null entity gives false, because the comparison calls equals on the line's number.
     */
    public boolean isInMeeting(String server, String entity) {
        Application applicationContext = UCMConfig.instance().getAppContext();
        for (LineObj lineObj : mLine) {
            if (lineObj.mState != LineStatusBase.STATUS_IDLE &&
                    lineObj.mState != LineStatusBase.STATUS_ENDING &&
                    lineObj.mCallerNumber.equals(entity)) {
                if (lineObj.mAccount == 1) {
                    if (UCMDialCommon.isSameServer(HttpManager.instance(applicationContext)
                            .getHttpServer(lineObj.mAccount), server)) {
                        return true;
                    }
                }
                if (lineObj.mAccount == 0) {
                    if (UCMDialCommon.isSameServer(SharePreferenceUtil.getUserHttpServer(applicationContext), server)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Unlike getActiveLine and getActiveLineCount, this keeps lines in STATUS_ENDING as well. A
     * new list in line-id order is returned on each call.
     */
    public List<LineObj> getAllLine() {
        List<LineObj> list = new ArrayList<>();
        for (LineObj lineObj : mLine) {
            if (lineObj.mState != LineStatusBase.STATUS_IDLE) {
                list.add(lineObj);
            }
        }
        return list;
    }

    public List<LineObj> getNWayLines(int currentline) {
        List<LineObj> list = new ArrayList<>();
        for (LineObj lineObj : mLine) {
            if (lineObj.mLineId != currentline &&
                    lineObj.mConnectType == 0 &&
                    !lineObj.mIsVoiceMailMode &&
                    lineObj.mCallQueueType != 2 &&
                    !lineObj.mIsParking &&
                    (lineObj.mState == STATUS_CONNECTED || lineObj.mState == STATUS_ONHOLD)) {
                list.add(lineObj);
            }
        }
        return list;
    }

    /**
     * Maps live lines to the SDK's WaveLineObj view. Dialing, ringback, failed, preview and
     * transfer states all become OTHER, and isMeeting is true for any nonzero connect type.
     */
    public List<WaveLineObj> getWaveLines() {
        List<WaveLineObj> list = new ArrayList<>();
        for (LineObj lineObj : mLine) {
            int state = lineObj.mState;
            if (state != LineStatusBase.STATUS_IDLE && state != LineStatusBase.STATUS_ENDING) {
                WaveLineObj waveLineObj = new WaveLineObj();
                waveLineObj.lineId = lineObj.mLineId;
                waveLineObj.isMeeting = lineObj.mConnectType != 0;
                waveLineObj.mNumber = lineObj.mCallerNumber;
                waveLineObj.mName = lineObj.getName();
                // The order of these branches matters. A connected line whose remote side put it
                // on hold (mIsHeld, set by the remote_hold signal) must reach HOLD before the
                // CONNECTED test, or it would be reported as connected.
                if (state == LineStatusBase.STATUS_CALLING) {
                    waveLineObj.lineStateEnum = LineStateEnum.CALLING;
                } else if (state == LineStatusBase.STATUS_RINGING) {
                    waveLineObj.lineStateEnum = LineStateEnum.RINGING;
                } else if (state == LineStatusBase.STATUS_ONHOLD ||
                        (state == LineStatusBase.STATUS_CONNECTED && lineObj.mIsHeld)) {
                    waveLineObj.lineStateEnum = LineStateEnum.HOLD;
                } else if (state == LineStatusBase.STATUS_CONNECTED) {
                    waveLineObj.lineStateEnum = LineStateEnum.CONNECTED;
                } else {
                    waveLineObj.lineStateEnum = LineStateEnum.OTHER;
                }
                list.add(waveLineObj);
            }
        }
        return list;
    }

    /**
     * Acts on the invitation map stored on the line when an n-way conference was requested. It
     * first asks each listed line that is still live to transfer to this line's caller number,
     * then invites the remaining accounts, contacts, participants and emails through
     * InviteController. The map is not cleared here; resetLineStatus clears it. changeCEI calls
     * this until the line has conference info, and again on each CEI signal with an empty XML
     * payload.
     */
    private void inviteNWayConfUsers(int lineId) {
        Map<String, Object> users = mLine[lineId].mNWayConfUsers;
        if (users == null) {
            UCMLog.d(TAG, "inviteNWayConfUsers is null!");
            return;
        }
        // The casts are unchecked. A missing key gives null, which is passed unchanged to
        // InviteController.inviteUser.
        List<Integer> transferLines = (List<Integer>) users.get("lineIds");
        ArrayList<UCMContactAccount> userIds = (ArrayList<UCMContactAccount>) users.get("accounts");
        ArrayList<UCMContactInfo> contactIds = (ArrayList<UCMContactInfo>) users.get("contacts");
        ArrayList<String> participantIds = (ArrayList<String>) users.get("participantIds");
        ArrayList<EmailEntity> emails = (ArrayList<EmailEntity>) users.get("emails");
        if (transferLines != null && !transferLines.isEmpty()) {
            UCMLog.d(TAG, "inviteNWayConfUsers transferLines :" + transferLines);
            String transferNumber = mLine[lineId].mCallerNumber;
            // The stored ids index mLine directly, so they must be valid line ids.
            for (int i : transferLines) {
                LineObj transferLine = mLine[i];
                // Lines that ended after the map was built are skipped rather than transferred.
                if (transferLine.mState != STATUS_IDLE && transferLine.mState != STATUS_ENDING) {
                    UCMLog.d(TAG, "inviteNWayConfUsers transferLine :" + i + ", transferNumber :" + transferNumber);
                    PhoneEventHandler.handleEvent(PhoneEventHandler.EventType.TRANSFER_LINE_TO_NUMBER, i, transferNumber);
                }
            }
        }
        InviteController.inviteUser(lineId, userIds, contactIds, participantIds, emails);
    }

    /**
     * Returns the lowest-numbered live line whose caller number equals number. number must not be
     * null, because equals is called on it.
     */
    public LineObj getLineConnectLine(String number) {
        for (LineObj lineObj : mLine) {
            if (lineObj.mState != STATUS_IDLE && lineObj.mState != STATUS_ENDING) {
                if (number.equals(lineObj.mCallerNumber)) {
                    return lineObj;
                }
            }
        }
        return null;
    }

    /**
     * Only STATUS_RINGING counts here. Use getRingingLine to include lines in STATUS_PREVIEW.
     */
    public LineObj getRingLine(String number) {
        for (LineObj lineObj : mLine) {
            if (lineObj.mState == STATUS_RINGING) {
                if (number.equals(lineObj.mCallerNumber)) {
                    return lineObj;
                }
            }
        }
        return null;
    }

    /**
     * Three-valued answer. true means exactly one slot is non-idle and it is ringing, false means
     * every slot is idle, and null covers everything else. Ending lines count as non-idle.
     * Example: [RINGING, IDLE, ...] gives true, and [CONNECTED, RINGING, ...] gives line=2,
     * ring=1, so null.
     */
    public Boolean getNotificationRing() {
        int ring = 0;
        int line = 0;
        for (LineObj lineObj : mLine) {
            if (lineObj.mState != STATUS_IDLE) {
                line++;
                if (lineObj.mState == STATUS_RINGING) {
                    ring++;
                }
            }
        }
        if (ring == 1 && line == 1) {
            return true;
        } else if (line == 0) {
            return false;
        }
        return null;
    }

    public void setLineStatusListener(LineStatusListener listener) {
        mLineStatusListener = listener;
    }

    private OnConferenceMemberChangeListener onConferenceMemberChangeListener;

    public void setOnConferenceMemberChangeListener(OnConferenceMemberChangeListener listener) {
        this.onConferenceMemberChangeListener = listener;
    }

    /**
     * True when at least one line is in an active or outgoing state and at least one other is
     * ringing or previewing. changedLineStatus calls it after the new line is already RINGING, so
     * there it means "another call is in progress". Dialing and ending lines count toward neither
     * side.
     */
    public boolean isNeedShowCallWaiting() {
        boolean isCalling = false;
        boolean isRinging = false;
        for (LineObj lineObj : mLine) {
            if (lineObj.mState == STATUS_CONNECTED ||
                    lineObj.mState == STATUS_ONHOLD ||
                    lineObj.mState == STATUS_RINGBACK ||
                    lineObj.mState == STATUS_CALLING ||
                    lineObj.mState == STATUS_FAILED) {
                isCalling = true;
            } else if (lineObj.mState == STATUS_RINGING || lineObj.mState == STATUS_PREVIEW) {
                isRinging = true;
            }
        }
        return (isCalling & isRinging);
    }


    public LineObj getOtherActiveLine(int lineId) {
        LineObj connectLine = null;
        LineObj calling = null;
        LineObj ring = null;
        LineObj ringback = null;
        LineObj holdline = null;
        for (int i = 0; i < MAX_LINE_COUNT; i++) {
            if (lineId == i) {
                continue;
            }
            LineObj line = mLine[i];
            if (line.mState == STATUS_CONNECTED && connectLine == null) {
                connectLine = line;
            } else if (line.mState == STATUS_ONHOLD && holdline == null) {
                holdline = line;
            } else if (line.mState == STATUS_RINGBACK && ringback == null) {
                ringback = line;
            } else if (line.mState == STATUS_CALLING && ring == null) {
                ring = line;
            } else if (line.mState == STATUS_FAILED && calling == null) {
                calling = line;
            }
        }
        if (connectLine != null) {
            return connectLine;
        } else if (ringback != null) {
            return ringback;
        } else if (ring != null) {
            return ring;
        } else if (holdline != null) {
            return holdline;
        } else {
            return calling;
        }
    }

    /**
     * Counts lines that are neither idle nor ending. The result is above zero exactly when
     * isAnyLineBusy is true.
     */
    public int getActiveLineCount() {
        int count = 0;
        for (LineObj lineObj : mLine) {
            if (lineObj.mState != STATUS_IDLE && lineObj.mState != STATUS_ENDING) {
                count++;
            }
        }
        return count;
    }

    /**
     * First live line by id, or null.
     */
    public LineObj getActiveLine() {
        for (LineObj lineObj : mLine) {
            if (lineObj.mState != STATUS_IDLE && lineObj.mState != STATUS_ENDING) {
                return lineObj;
            }
        }
        return null;
    }

    /**
     * Only STATUS_CONNECTED counts; held, ringback and calling lines are not returned.
     */
    public LineObj getSpeakingLine() {
        for (LineObj lineObj : mLine) {
            if (lineObj.mState == STATUS_CONNECTED) {
                return lineObj;
            }
        }
        return null;
    }

    /**
     * Asks DialUtils to end every non-idle line one id at a time, including lines already ending.
     * Slots change state only when the resulting "call" signals arrive.
     */
    public void endAllCall() {
        UCMLog.d(TAG, "end call ll!");
        for (LineObj lineObj : mLine) {
            if (lineObj.mState != STATUS_IDLE) {
                UCMLog.d(TAG, "END_LINE11");
                DialUtils.endCall(lineObj.mLineId);
            }
        }
    }

    /**
     * Covers every named state except IDLE, DIALING, RINGING and ENDING. PREVIEW counts as
     * speaking even though RINGING does not.
     */
    public boolean isAnyLineSpeaking() {
        for (LineObj lineObj : mLine) {
            if (lineObj.mState == STATUS_CONNECTED ||
                    lineObj.mState == STATUS_CALLING ||
                    lineObj.mState == STATUS_RINGBACK ||
                    lineObj.mState == STATUS_PREVIEW ||
                    lineObj.mState == STATUS_FAILED ||
                    lineObj.mState == STATUS_TRANSFERED ||
                    lineObj.mState == STATUS_TRANSFER || lineObj.mState == STATUS_ONHOLD) {
                return true;
            }
        }
        return false;
    }

    public boolean isAnyLineBusy() {
        for (LineObj lineObj : mLine) {
            if (lineObj.mState != STATUS_IDLE && lineObj.mState != STATUS_ENDING) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the id of the first live line calling number, or -1. A null number gives -1, because
     * equals is called on the line's own number.
     */
    public int isLineBusy(String number) {
        for (LineObj lineObj : mLine) {
            if (lineObj.mState != STATUS_IDLE &&
                    lineObj.mState != STATUS_ENDING &&
                    lineObj.mCallerNumber.equals(number)) {
                return lineObj.mLineId;
            }
        }
        return -1;
    }

    /**
     * Same test as isAnyLineBusy but ignoring lineId. gds_view uses it to start a preview only
     * when no other call is live.
     */
    public boolean isAnyLineBusyExceptLine(int lineId) {
        for (LineObj lineObj : mLine) {
            if (lineObj.mLineId == lineId) {
                continue;
            }
            if (lineObj.mState != STATUS_IDLE && lineObj.mState != STATUS_ENDING) {
                return true;
            }
        }
        return false;
    }

    public List<LineObj> getLineBusyExceptLine(int lineId) {
        List<LineObj> lineBusyList = new ArrayList<>();
        for (LineObj lineObj : mLine) {
            if (lineObj.mLineId == lineId) {
                continue;
            }
            if (lineObj.mState != STATUS_IDLE && lineObj.mState != STATUS_ENDING) {
                lineBusyList.add(lineObj);
            }
        }
        return lineBusyList;
    }

    /**
     * Checks only the connect type, not the state. Idle slots have connect type 0 after
     * resetLineStatus, so in practice only lines still holding conference data match.
     */
    public boolean hasMeetingExceptLine(int lineId) {
        for (LineObj lineObj : mLine) {
            if (lineObj.mLineId == lineId) {
                continue;
            }
            if (lineObj.mConnectType != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Live lines whose connect type is nonzero, in line-id order.
     */
    public List<LineObj> getMeetingLine() {
        List<LineObj> lineBusyList = new ArrayList<>();
        for (LineObj lineObj : mLine) {
            if (lineObj.mState != STATUS_IDLE && lineObj.mState != STATUS_ENDING) {
                if (lineObj.mConnectType != 0) {
                    lineBusyList.add(lineObj);
                }
            }
        }
        return lineBusyList;
    }

    public boolean isAnyLineConnected() {
        for (LineObj lineObj : mLine) {
            if (lineObj.mState == STATUS_CONNECTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts live lines plus lines whose ring was refused while the phone was in use, and compares
     * the sum with the literal 6. Example: four live lines and two refused rings give 6, so the
     * limit is reached.
     */
    public boolean isMaxLine() {
        int active = 0;
        for (LineObj lineObj : mLine) {
            if (lineObj.mState == STATUS_IDLE || lineObj.mState == STATUS_ENDING) {
                continue;
            }
            active++;
        }
        return (active + mRingNotShowLines.size()) >= 6;
    }

    /**
     * Ends outgoing lines that are calling or failed. When endRemote is false, lines marked
     * mTransfer are left running.
     */
    public void endCallingLine(boolean endRemote) {
        for (LineObj lineObj : mLine) {
            if (lineObj.mState == STATUS_CALLING || lineObj.mState == STATUS_FAILED) {
                if (!lineObj.mTransfer || endRemote) {
                    UCMLog.d(TAG, "END_LINE1122");
                    DialUtils.endCall(lineObj.mLineId);
                }
            }
        }
    }

    /**
     * Each id goes through getLineObj, so ids must lie within 0 to MAX_LINE_COUNT-1. Idle and
     * ending lines are skipped.
     */
    public void endNWayConfLines(List<Integer> lines) {
        if (lines == null || lines.isEmpty()) {
            return;
        }
        for (int line : lines) {
            LineObj lineObj = getLineObj(line);
            if (lineObj.mState != STATUS_IDLE && lineObj.mState != STATUS_ENDING) {
                UCMLog.d(TAG, "END_LINE nwayconf");
                DialUtils.endCall(lineObj.mLineId);
            }
        }
    }

    /**
     * Includes lines in STATUS_PREVIEW, so a line shown as a preview still counts as ringing.
     */
    public LineObj getRingingLine() {
        for (LineObj lineObj : mLine) {
            if (lineObj.mState == STATUS_RINGING || lineObj.mState == STATUS_PREVIEW) {
                return lineObj;
            }
        }
        return null;
    }

    /**
     * Returns the first ringing or previewing line with a different id. With a null argument every
     * pass is skipped and null is returned.
     */
    public LineObj getOtherRingingLine(LineObj lineObject) {
        for (LineObj lineObj : mLine) {
            if (lineObject == null) {
                continue;
            }
            if ((lineObj.mState == STATUS_RINGING || lineObj.mState == STATUS_PREVIEW) &&
                    lineObj.getLineId() != lineObject.getLineId()) {
                return lineObj;
            }
        }
        return null;
    }

    /**
     * The only bounds-checked lookup; it returns null outside 0 to MAX_LINE_COUNT-1.
     */
    public LineObj getLineObj(int line) {
        if (line < MAX_LINE_COUNT && line >= 0) {
            return mLine[line];
        }
        return null;
    }

    /**
     * Puts a slot back to its defaults in place and returns false for an out-of-range id. Not
     * every default is zero. Several flags start true, sentinels start at -1, and the video bit
     * rate, camera face and ICE status have fixed starting values. It also clears the shared
     * PhoneAudioManager.CLOSE_STATE entry and the line's network record in UCMConfig. mPreState
     * and mLineId are left untouched, so the state before the reset stays readable until the next
     * transition.
     */
    private boolean resetLineStatus(int line) {
        if (line < MAX_LINE_COUNT && line >= 0) {
            PhoneAudioManager.CLOSE_STATE[line] = false;
            mLine[line].mHasChangeVoiceChannel = false;
            mLine[line].setCountDown(0);
            mLine[line].mIsNoSound = false;
            mLine[line].needWait = false;
            mLine[line].needNWayMuteStatus = false;
            mLine[line].mNWayType = 0;
            mLine[line].isMuteTipShowing = false;
            mLine[line].mSipNetConnectStatus = -1;
            mLine[line].mGSDEntity = null;
            mLine[line].mRtpType = null;
            mLine[line].mRecordStatus = false;
            mLine[line].mRecordStartTime = 0;
            mLine[line].mRecordCurrentTime = 0L;
            mLine[line].mRecordBaseTime = 0L;
            mLine[line].mIsICEConnected = false;
            mLine[line].mShareType = -1;
            mLine[line].mIsSupportWhiteboard = false;
            mLine[line].mICEConnectTime = 0;
            mLine[line].mIsIPC = false;
            mLine[line].mIsHideAudioAttend = false;
            mLine[line].mIsSpeakerLayout = false;
            mLine[line].mNeedMuteMicCGI = false;
            mLine[line].mDefaultMute = null;
            mLine[line].hasCGIMute = false;
            mLine[line].setRecvRTP(false);
            mLine[line].mCallQueueType = -1;
            mLine[line].mCrossCallFlip = null;
            mLine[line].mSupportGDSPreview = false;
            mLine[line].mActiveHandUp = false;
            mLine[line].mIsVideoCalling = false;
            mLine[line].mSDKLinkUserName = null;
            mLine[line].setMeetingTime(null);
            mLine[line].mIsVoiceMailMode = false;
            mLine[line].mPreviewed = false;
            mLine[line].mCallFailCode = -1;
            mLine[line].mIsNoVideoCodec = false;
            mLine[line].mIsRestartICESuccess = true;
            mLine[line].mClientType = null;
            mLine[line].mIsParking = false;
            mLine[line].mIsAudioConnected = true;
            mLine[line].mPresentationStatus = 0;
            mLine[line].mConnectType = 0;
            mLine[line].mChannelId = "";
            mLine[line].mAudioIdentityHost = null;
            mLine[line].mVideoBiteRate = 250;
            mLine[line].mMeChannelId = "";
            mLine[line].mNWayHost = false;
            mLine[line].mHostTransferName = null;
            mLine[line].setAVSTrackInfo(null);
            mLine[line].mCompanyContact = null;
            mLine[line].setContactInfo(null);
            mLine[line].needNWayRecord = false;
            mLine[line].mGDSType = -1;
            mLine[line].mIceStatus = 1;
            mLine[line].setMeetingExtend(null);
            mLine[line].mNWayConfUsers = null;
            mLine[line].mIsAcceptFromNotification = false;
            mLine[line].callLineConfig = null;
            mLine[line].mIsNeedShowIPCBoard = false;
            mLine[line].mIsVideoBefore = false;
            mLine[line].mIsVideoComming = false;
            mLine[line].mIsVideo = false;
            mLine[line].mIsCallingCount = 0;
            mLine[line].mIsMute = false;
            mLine[line].mIsRemoteMute = false;
            mLine[line].mIsSrtp = false;
            mLine[line].mIsReject = false;
            mLine[line].mCallStartType = 0;
            mLine[line].mStartTimestamp = 0;
            // The state is set directly, not through changedLineStatus, so resetting a slot by
            // itself notifies no listener.
            mLine[line].mState = STATUS_IDLE;
            mLine[line].mAccount = 0;
            mLine[line].mMsg = 0;
            mLine[line].mCallLogNumber = "";
            // Caller strings return to empty rather than null, because the query methods call
            // equals on mCallerNumber for every live slot.
            mLine[line].mCallerNumber = "";
            mLine[line].mCallerName = "";
            mLine[line].mCallerRawNumber = "";
            mLine[line].mDtmfStr = "";
            mLine[line].mUseRingtone = "";
            mLine[line].mConnectingTimestamp = 0;
            mLine[line].mRingBackConnectTimestamp = 0;
            mLine[line].closeLight();
            mLine[line].mIsHeld = false;
            mLine[line].mCodec = "";
            mLine[line].mVideoCodec = "";
            mLine[line].mFailInRinging = false;
            mLine[line].mTransfer = false;
            mLine[line].mCheckLineinfo = false;
            mLine[line].mIsAllowVitateVideo = true;
            mLine[line].mIsBinderTransfer = false;
            mLine[line].mIsAccept = false;
            mLine[line].mSubject = "";
            mLine[line].mCurrentCameraFace = 1;
            mLine[line].mVideoHeight = -1;
            mLine[line].mVideoWidth = -1;
            mLine[line].mGDSResult = 0;
            mLine[line].mGDSErrorCode = -1;
            mLine[line].mFocusChannelId = "";
            mLine[line].setOtherSideRinging(false);
            UCMConfig.instance().removeCallNetwork(line);
            mLine[line].mMeetingHasFocus = false;
            mLine[line].mMeetingPage = -1;
            mLine[line].mTransferCallEntity = null;
            mLine[line].mUserChangedAudioRoute = false;
            mLine[line].setRejectBySetting(false);
            mLine[line].mIsSpeakerTipOn = true;
            mLine[line].mHasShareBefore = false;
            UCMLog.d(TAG, "resetLineStatus :" + line);
            return true;
        }
        return false;
    }

    /**
     * Forwards an incoming video request to the line listener, then to PhoneListenerManager with
     * true. The acknowledgement path passes false.
     */
    private void videoInvite(int line) {
        if (mLineStatusListener != null) {
            mLineStatusListener.handleVideoInvite(line);
        }
        PhoneListenerManager.instance().handleOpenCamera(line, true);
    }

    /**
     * Status 0 means "connected" and 1 means "disconnected", as setLineSipConnectStatus maps them.
     * A connected report for a line still at -1 was never preceded by a loss, so it is dropped.
     * Example: a loss sets the line to 1 and forwards 1. A later connected report forwards 0 and
     * resets to -1, and any further connected report is ignored.
     */
    private void handleSipNetStatus(int line, int status) {
        if (mLine[line].mSipNetConnectStatus == -1 && status == 0) {
            return;
        }
        if (mLineStatusListener != null) {
            mLineStatusListener.handleSipNetStatus(line, status);
        }
        if (status == 0) {
            mLine[line].mSipNetConnectStatus = -1;
        }
    }

    /**
     * Passes the acknowledgement to the listener, then tells PhoneListenerManager the camera
     * request is finished (false).
     */
    private void videoInviteResp(int line, int result, boolean showToast) {
        if (mLineStatusListener != null) {
            mLineStatusListener.handleVideoInviteReturn(line, result, showToast);
        }
        PhoneListenerManager.instance().handleOpenCamera(line, false);
    }

    private void gdsResult(int type, int gdsType, int result) {
        if (mLineStatusListener != null) {
            mLineStatusListener.handleGDSResult(type, gdsType, result);
        }
    }

    /**
     * Shows the line as connected before the native answer arrives by replaying a CONNECTED
     * transition with resume set. Because resume is true, mIsAcceptFromNotification stays set and
     * the call timer is not started. The real CONNECTED signal, with resume false, clears the flag
     * and starts the timer. msg 251 with "11" sends the replay through the codec branch. lineId
     * must be a valid index.
     */
    public void acceptFromNotification(int lineId) {
        UCMLog.d(TAG, "acceptFromNotification :" + lineId);
        LineObj lineObj = mLine[lineId];
        lineObj.mIsAcceptFromNotification = true;
        changedLineStatus(true, LineStatusBase.STATUS_CONNECTED, lineObj.mLineId, lineObj.mAccount, 251, "11", null, -1);
        PhoneEventHandler.handleEvent(PhoneEventHandler.EventType.ACPT_CALL, lineId, true, 0);
    }

    /**
     * Entry point for the native "call" signal; resume is always false here.
     */
    private boolean changedLineStatus(int state, int line, int account, int msg, String msgcontain,
                                      String callerName, int callFailCode) {
        return changedLineStatus(false, state, line, account, msg, msgcontain, callerName, callFailCode);
    }

    /**
     * Core state machine. It is synchronized with changeCEI, so a state change never interleaves
     * with a conference update. The steps are: remember the previous state, store the new one, run
     * state-specific handling, notify mLineStatusListener and PhoneListenerManager, clean up and
     * reset on idle or ending, then refresh the in-call flag. It returns false for an out-of-range
     * line or when a ring is dropped (telecom refusal, DND, call waiting off), and true otherwise.
     */
    private synchronized boolean changedLineStatus(boolean resume, int state, int line,
                                                   int account, int msg, String msgcontain,
                                                   String callerName, int callFailCode) {
        UCMLog.d(TAG, "debus: state=" + state + " line=" + line + " account=" + account + " msg=" + msg + " msgcontain=" + msgcontain + " callername=" + callerName);
        if (line >= MAX_LINE_COUNT || line < 0) {
            return false;
        }
        // A new incoming or outgoing call closes any pending call-retry prompt.
        if (state == STATUS_RINGING || state == STATUS_CALLING) {
            RTPManager.instance().dismissCallRetry();
        }
        // A line still marked FAILED when a new ring arrives is first taken through IDLE by a
        // re-entrant call. That notifies listeners and resets the slot, so the new call starts
        // clean with mPreState equal to IDLE.
        if (state == STATUS_RINGING && mLine[line].mState == STATUS_FAILED) {
            changedLineStatus(STATUS_IDLE, line, account, 0, "", "", -1);
        }
        // The previous state must be saved before it is overwritten. The CALLING, CONNECTED and
        // idle branches all compare against it.
        mLine[line].mPreState = mLine[line].mState;
        mLine[line].mState = state;
        mLine[line].mAccount = account;
        mLine[line].mMsg = msg;
        mLine[line].mCallFailCode = callFailCode;
        // Returning from hold to connected while locally muted applies the mic mute again through
        // MediaJNI.
        if (mLine[line].mPreState == STATUS_ONHOLD &&
                state == STATUS_CONNECTED &&
                mLine[line].mIsMute) {
            UCMLog.d(TAG, "unhold need to restart audio");
            mLine[line].isMuteTipShowing = false;
            MediaJNI.instance().micMute(true);
        }
        switch (state) {
            case STATUS_RINGING:
                // While the phone is already in use, the ring has to be accepted by TelecomUtils.
                // A line that was refused earlier is reset and dropped again. A fresh refusal
                // resets the slot, records the line in mRingNotShowLines and returns without
                // notifying any listener. The record stays until the line is later reported idle
                // or ending.
                if (PhoneAudioManager.instance().phoneIsInUse()) {
                    if (mRingNotShowLines.contains(line)) {
                        UCMLog.d(TAG, "mRingNotShowLines contains");
                        resetLineStatus(line);
                        return false;
                    }
                    boolean addNewCall = TelecomUtils.addNewCall(UCMConfig.instance().getAppContext(),
                            mLine[line], false);
                    UCMLog.d(TAG, "mRingNotShowLines addNewCall :" + addNewCall);
                    if (!addNewCall) {
                        resetLineStatus(line);
                        mRingNotShowLines.add(line);
                        return false;
                    }
                    // The system ring is started only while the app is in the foreground.
                    if (!MediaJNI.instance().isInBackGround()) {
                        ManageListener.instance().handlerSystemRing();
                    }
                }
                // For any msg other than 255, msgcontain is the caller number. "Anonymous" is
                // stored in lower case, and an empty value keeps the existing number.
                if (msg != 255) {
                    if (!msgcontain.isEmpty()) {
                        mLine[line].setCallerNumber(msgcontain.equals("Anonymous") ? "anonymous" : msgcontain);
                    }
                } else {
                    // msgcontain carries the call type
                    if ("VideoConference".equals(msgcontain)) {
                        // Connect type 1 marks a video conference and 2 an audio conference.
                        // Everything else is a plain call with type 0.
                        mLine[line].mConnectType = 1;
                    } else if ("Conference".equals(msgcontain)) {
                        mLine[line].mConnectType = 2;
                    } else {
                        // RG gives queue type 1, CQ gives 0 and Paging gives 2. Any other value
                        // leaves the default of -1 from resetLineStatus.
                        if ("RG".equals(msgcontain)) {
                            mLine[line].mCallQueueType = 1;
                        } else if ("CQ".equals(msgcontain)) {
                            mLine[line].mCallQueueType = 0;
                        } else if ("Paging".equals(msgcontain)) {
                            mLine[line].mCallQueueType = 2;
                        }
                        mLine[line].mConnectType = 0;
                    }
                    UCMLog.d(TAG, "mLine[line].mCallType" + mLine[line].mConnectType);
                }
                if (!callerName.isEmpty()) {
                    mLine[line].mCallerName = callerName;
                }
                // msg 1 marks the incoming call as video. The CALLING branch applies the same test
                // for outgoing video.
                mLine[line].mIsVideoComming = msg == 1;
                // the ringing time is taken as the start time of the incoming call
                if (!resume) {
                    mLine[line].mStartTimestamp = System.currentTimeMillis();
                }
                // mCallStartType is 1 for lines that began by ringing and 2 for outgoing lines,
                // set in the CALLING branch. resetLineStatus sets it back to 0.
                mLine[line].mCallStartType = 1;
                // Under do-not-disturb a ring with msg 255 returns quietly, leaving the slot
                // RINGING with no listener notified. Any other ring is flagged as rejected by
                // setting and rejected with code 1.
                if (UCMConfig.instance().isDND()) {
                    if (255 == msg) {
                        return false;
                    }
                    UCMLog.d(TAG, "DND end call :" + line);
                    UCMLog.d(TAG, "DND end call isRejectBySetting : " + getLineObj(line).isRejectBySetting());
                    getLineObj(line).setRejectBySetting(true);
                    DialUtils.rejectRinging(line, 1);
                    return false;
                }
                Application appContext = UCMConfig.instance().getAppContext();
                // The line is already RINGING here, so isNeedShowCallWaiting is true only if
                // another call is in progress. If the user has turned call waiting off, the ring
                // is rejected with code 2; msg 255 rings are left alone as above.
                if (isNeedShowCallWaiting() && !SharePreferenceUtil.isEnableCallWaiting(appContext)) {
                    if (255 == msg) {
                        return false;
                    }
                    getLineObj(line).setRejectBySetting(true);
                    DialUtils.rejectRinging(line, 2);
                    return false;
                }
                break;

            case STATUS_RINGBACK:
                // Ringback can refine the number and name. It resets the CALLING counter and
                // starts the ringback time check on the line.
                if (!msgcontain.isEmpty()) {
                    mLine[line].setCallerNumber(msgcontain);
                }
                if (!callerName.isEmpty()) {
                    mLine[line].mCallerName = callerName;
                }
                mLine[line].mIsCallingCount = 0;
                mLine[line].startRingCallingTimeCheck();
                break;

            case STATUS_ENDING:
                // Only the light is turned off here; the rest of the ending cleanup runs after the
                // switch.
                mLine[line].closeLight();
                break;

            case STATUS_FAILED:
                // A failed call clears ChatManager's other-prefix flag and the stored codec.
                ChatManager.newInstance().isOtherPrefix = false;
                mLine[line].mCodec = "";
                break;

            case STATUS_CALLING:
                // If the dialled number matches the CallInfo in UCMConfig, this line takes its
                // subject, connect type, host flag, needWait and SDK user name. For a plain call
                // with no caller name, the subject becomes the display name.
                UCMConfig.CallInfo callInfo = UCMConfig.instance().getCallInfo();
                mLine[line].mIsVideoCalling = msg == 1;
                if (msgcontain.equals(callInfo.mCallNumber)) {
                    if (callInfo.mConnectType == 0 &&
                            TextUtils.isEmpty(callerName) &&
                            !TextUtils.isEmpty(callInfo.mSubject)) {
                        callerName = callInfo.mSubject;
                    }
                    mLine[line].mSubject = callInfo.mSubject;
                    mLine[line].mConnectType = callInfo.mConnectType;
                    mLine[line].mNWayHost = callInfo.isHost;
                    mLine[line].needWait = callInfo.needWait;
                    if (!TextUtils.isEmpty(callInfo.mCallerName)) {
                        mLine[line].mSDKLinkUserName = callInfo.mCallerName;
                    }
                    UCMLog.d(TAG, "issssssssssssssssss :" + callInfo.isHost);
                }
                // compare without the domain part of the number
                String callerNumber = mLine[line].mCallerNumber;
                // A domain suffix is trimmed only on repeated CALLING reports. Example: a stored
                // "1001@host" against msgcontain "1001" compares equal and changes nothing. A
                // different number after CONNECTED or CALLING restarts the timestamps and takes
                // the new number and name.
                if (mLine[line].mPreState == STATUS_CALLING && callerNumber.contains("@")) {
                    callerNumber = callerNumber.substring(0, callerNumber.indexOf("@"));
                }
                if (((mLine[line].mPreState == STATUS_CONNECTED) ||
                        (mLine[line].mPreState == STATUS_CALLING)) &&
                        !msgcontain.isEmpty() &&
                        !callerNumber.equals(msgcontain)) {
                    mLine[line].mStartTimestamp = System.currentTimeMillis();
                    mLine[line].mConnectingTimestamp = 0;
                    mLine[line].mRingBackConnectTimestamp = 0;
                    mLine[line].setCallerNumber(msgcontain);
                    mLine[line].mCallerName = TextUtils.isEmpty(callerName) ? "" : callerName;
                }
                if (msg == 1) {
                    mLine[line].mIsVideoBefore = true;
                }

                // Counts CALLING reports since the last ringback or slot reset.
                mLine[line].mIsCallingCount++;
                // On the first CALLING report after another state, the reported number and name
                // are adopted. The name is cleared first when the number changes.
                if (mLine[line].mPreState != STATUS_CALLING) {
                    if (!msgcontain.isEmpty() && !mLine[line].mCallerNumber.equals(msgcontain)) {
                        mLine[line].setCallerNumber(msgcontain);
                        mLine[line].mCallerName = "";
                    }
                    if (!TextUtils.isEmpty(callerName)) {
                        mLine[line].mCallerName = callerName;
                    }
                }

                // Every CALLING report restarts the start time and clears the codec. The codec is
                // filled again by the CONNECTED report with msg 251.
                mLine[line].mStartTimestamp = System.currentTimeMillis();
                mLine[line].mCallStartType = 2;
                mLine[line].mCodec = "";

                // A non-empty callerName from the signal overrides whatever the earlier steps
                // chose, including a subject used as the name.
                if (!"".equals(callerName)) {
                    mLine[line].mCallerName = callerName;
                }
                break;

            case STATUS_CONNECTED:
                LineObj lineObj = mLine[line];
                // An answered line's "Incoming call" notification goes now, not when the call ends.
                RingNotificationManage.instance().endCall();
                // During a resume replay the notification flag is kept, so the answer from the
                // notification is still known when the real CONNECTED signal arrives.
                if (!resume && lineObj.mIsAcceptFromNotification) {
                    lineObj.mIsAcceptFromNotification = false;
                }

                // A live-chat call answered from ringing is also reported as answered to the IM
                // SDK, keyed by its caller number.
                if (lineObj.isLiveChat() && lineObj.mPreState == STATUS_RINGING) {
                    String callNumber = lineObj.mCallerNumber;
                    UCMLog.d(TAG, "livechat callNumber: " + callNumber);
                    IMSDK.instance(UCMConfig.instance().getAppContext())
                            .answerLivechatVisitorCall(0, callNumber);
                }
                // For a transferred line, msg 255 carries the new call type and is mapped the same
                // way as in the ringing branch.
                if ((lineObj.isTransfer()) && 255 == msg) {
                    if ("VideoConference".equals(msgcontain)) {
                        lineObj.mConnectType = 1;
                    } else if ("Conference".equals(msgcontain)) {
                        mLine[line].mConnectType = 2;
                    } else {
                        mLine[line].mConnectType = 0;
                    }
                }

                // When the dialled call used the assistant prefix, or ChatManager's other-prefix
                // flag is set, a CancelPhoneRingEntity is built. It holds the caller number as
                // conference id, the prefix and the own extension, and is sent as JSON with
                // CANCEL_CALL_CONTROL. The flag is cleared on the next line either way.
                UCMConfig.CallInfo connectedCallInfo = UCMConfig.instance().getCallInfo();
                if (connectedCallInfo != null && (connectedCallInfo.isAssistantPrefix || ChatManager.newInstance().isOtherPrefix)) {
                    UCMContactAccount meAccount = ContactCache.newCache().getMeAccount();
                    CancelPhoneRingEntity cancelRingEntity = new CancelPhoneRingEntity();
                    cancelRingEntity.setConfID(mLine[line].mCallerNumber);
                    cancelRingEntity.setPrefixID(ChatManager.newInstance().prefix);
                    cancelRingEntity.setUserID(meAccount.getExtension());
                    String cancelPhoneRingEntityTxt = IMJSONHelper.toJson(cancelRingEntity);
                    PhoneEventHandler.handleEvent(PhoneEventHandler.EventType.CANCEL_CALL_CONTROL, 1, line, cancelPhoneRingEntityTxt);
                }

                ChatManager.newInstance().isOtherPrefix = false;
                // msg 254 reports the connected party. A different number restarts the timer,
                // clears the cached name and company contact, and refreshes the listener. The
                // binder then updates call info whether or not the number changed.
                if (msg == 254) {
                    if (!TextUtils.isEmpty(msgcontain) && !mLine[line].mCallerNumber.equals(msgcontain)) {
                        mLine[line].mStartTimestamp = System.currentTimeMillis();
                        mLine[line].mConnectingTimestamp = 0;
                        mLine[line].setCallerNumber(msgcontain);
                        mLine[line].mCallerName = "";
                        mLine[line].mCompanyContact = null;
                        mLineStatusListener.handleUpdateCallInfo(line);
                    }

                    if (!callerName.isEmpty()) {
                        mLine[line].mCallerName = callerName;
                    }

                    LineStatusBinder.instance().updateCallInfo(line);

                } else if (msg == 253) {
                    // The SRTP flag is true only when msgcontain is exactly "s".
                    mLine[line].mIsSrtp = msgcontain.equals("s");
                } else if (msg == 251) {
                    // msg 251 carries codec information. Each conference line is muted once on
                    // join; mDefaultMute null means no mute decision has been made yet, and
                    // nwayConf fills it first so this branch does not mute again.
                    if (mLine[line].mConnectType != 0 && mLine[line].mDefaultMute == null) {
                        mLine[line].mDefaultMute = true;
                        mLine[line].setOnMute(true);
                        UCMLog.d(TAG, "setMuteCallX 0xfb");
                        PhoneAudioManager.instance().setMuteCallX(line, true);
                        PhoneListenerManager.instance().handleMuteStatus(line);
                    }

                    // A plain call takes the video codec from every report, while a conference
                    // keeps the first non-empty one. Video counts as on only for H.264, H.263 or
                    // H.263_PLUS. Example: "H.264" sets mIsVideo and mIsVideoBefore, and an empty
                    // codec clears both.
                    CallCodec.Codec codecResult = CallCodec.getCodec(msgcontain);
                    mLine[line].mCodec = codecResult.mAudioCodec;
                    UCMLog.d(TAG, "codecResult.mVideoCodec :" + codecResult.mVideoCodec);
                    if (mLine[line].mConnectType == 0) {
                        mLine[line].mVideoCodec = codecResult.mVideoCodec;
                    } else if (TextUtils.isEmpty(mLine[line].mVideoCodec)) {
                        mLine[line].mVideoCodec = codecResult.mVideoCodec;
                    }
                    UCMLog.d(TAG, "mLine[line].mVideoCodec :" + mLine[line].mVideoCodec);
                    if (!TextUtils.isEmpty(mLine[line].mVideoCodec) &&
                            ("H.264".equals(mLine[line].mVideoCodec) || "H.263".equals(mLine[line].mVideoCodec) || "H.263_PLUS".equals(mLine[line].mVideoCodec))) {
                        mLine[line].mIsVideo = true;
                        UCMLog.d(TAG, "set mLine[line].mVideoCodec true :");
                        mLine[line].mIsVideoBefore = true;
                    } else {
                        UCMLog.d(TAG, "set mLine[line].mVideoCodec false :");
                        mLine[line].mIsVideo = false;
                        mLine[line].mIsVideoBefore = false;
                        // 极轻IPC 默认打开摄像头
                        if (mLine[line].mIsIPC) {
                            UCMLog.d(TAG, "ipc video on!");
                            PhoneEventHandler.handleEvent(PhoneEventHandler.EventType.VIDEO_ON, mLine[line].mLineId);
                        }
                    }
                } else if (msg == 255) {
                    //msgcontain 'Paging'
                    if ("Paging".equals(msgcontain)) {
                        mLine[line].mCallQueueType = 2;
                    }
                    // Paging is flagged as queue type 2 before the audio route is set.
                    // changeVoiceChannel acts only once per call.
                    changeVoiceChannel(line);
                }

                // The call timer starts only on a real connect, not on a resume replay from
                // acceptFromNotification.
                if (!resume) {
                    mLine[line].startCallingTimeCheck();
                }
                break;

            case STATUS_ONHOLD:
                // The calling time check also runs while on hold, and any no-audio indicator is
                // cleared.
                mLine[line].startCallingTimeCheck();
                if (mLine[line].mIsNoSound) {
                    mLine[line].mIsNoSound = false;
                    ManageListener.instance().handlerNoAudioStatus(line, false);
                }
                break;

            case STATUS_TRANSFERED:
                // The binder-transfer flag is cleared once the transfer completes.
                mLine[line].mIsBinderTransfer = false;
                break;
        }
        // Listeners hear every accepted transition, including idle and ending, before the slot is
        // reset. They can still read the caller data at this point.
        if (mLineStatusListener != null) {
            mLineStatusListener.handle(state, line, account, msg, msgcontain, callerName);
        }
        PhoneListenerManager.instance().onLineStatusChanged();
        // Idle and ending both trigger cleanup. Chat history is forwarded before the conference
        // info is cleared because it reads that info. For conferences, the poll, the IM conference
        // login, the whiteboard cache and the pages are torn down, and msg 2 shows a "conference
        // ended" toast.
        if (state == STATUS_IDLE || state == STATUS_ENDING) {
            mRingNotShowLines.remove(line);
            forwardConferenceChatHistory(mLine[line], msg);
            mLine[line].setConferenceInfo(null);
            if (mLine[line].mConnectType != 0) {
                MeetingPollUtil.instance().unregisterChatMessage();
                UCMLog.d(TAG, "end setPollBean(null)");
                MeetingPollUtil.instance().setPollBean(null);
                LoginIMCommon.logoutIM(1);
                WebViewCache.newCache().destroy();
                UCMLog.d(TAG, "connect type: " + mLine[line].mConnectType);
                PageManager.newInstance().clear();
                if (msg == 2) {
                    handleToast(UCMConfig.instance().getLanguageContext().getString(R.string.conf_has_end), true);
                }
                // idleByGSphone runs before resetLineStatus because it needs the previous state,
                // name, number and connect type.
                idleByGSphone(line, msg);
            } else {
                idleByGSphone(line, msg);
                // The "ended by the other side" toast is skipped for calls never connected
                // (previous state idle, ringing or calling), for user hang-ups and for the listed
                // msg values. Example: CONNECTED then ENDING with msg 0 shows it. The IDLE that
                // follows sees mPreState IDLE after the reset, so it does not show again.
                if (!((mLine[line].mPreState == STATUS_IDLE) ||
                        (mLine[line].mPreState == STATUS_RINGING) ||
                        (mLine[line].mPreState == STATUS_CALLING) ||
                        mLine[line].mActiveHandUp ||
                        (msg == 4) || (255 == msg) || (112 == msg) ||
                        (msg == -255) || (msg == -254))) {
                    String callLogName = mLine[line].mCallerName;
                    if (TextUtils.isEmpty(callLogName)) {
                        callLogName = mLine[line].mCallerNumber;
                    }
                    handleToast(String.format(UCMConfig.instance().getLanguageContext()
                            .getString(R.string.multi_line_end_by_other_tips), callLogName), true);
                }
            }
            // The slot is cleared only after listeners and notifications have used its data.
            resetLineStatus(line);
            MediaJNI.instance().endLine();
            RingNotificationManage.instance().endCall();
        }
        // Runs after every transition so SipIMConnectManager's in-call flag follows whether any
        // slot is non-idle.
        setCallFlipStatus();
        // Only IDLE, not ENDING, releases the end-line timer, the screen projection and the
        // account's pending restart entry.
        if (state == STATUS_IDLE) {
            MediaJNI.instance().removeEndLineTime(line);
            ScreenRecordController.instance().releaseProjection(line);
            UCMConfig.instance().removeAccountRestartStack(account, false);
        }
        return true;
    }

    /**
     * Acts only on a transition to IDLE with msg -254. A line that was ringing gets a missed-call
     * notification named by caller name or number, and a line that was calling gets an
     * interrupted-call notification. Ids come from ChatManager's counter. In the foreground the
     * notification is posted after one second on the Looper of the calling thread.
     */
    private void idleByGSphone(int line, int msg) {
        if (mLine[line].mState == STATUS_IDLE && msg == -254) {
            // Values are copied into locals before the delayed post because resetLineStatus clears
            // the slot immediately after this returns.
            Context applicationContext = UCMConfig.instance().getAppContext();
            boolean isUcm = mLine[line].mConnectType == 0;
            String number = mLine[line].mCallerNumber;
            if (mLine[line].mPreState == STATUS_RINGING) {
                int num;
                String notificationUser;
                String name = mLine[line].mCallerName;
                if (!TextUtils.isEmpty(name)) {
                    notificationUser = name;
                } else {
                    notificationUser = number;
                }
                num = ChatManager.newInstance().getIncrementAndGet();
                UCMLog.d(TAG, "notificationssRingError :" + notificationUser + ", number :" + number);
                if (MediaJNI.instance().isInBackGround()) {
                    NotificationUtils.addMissCallNotification(applicationContext, true,
                            isUcm, notificationUser, num);
                } else {
                    new Handler().postDelayed(() -> {
                        NotificationUtils.addMissCallNotification(applicationContext, true,
                                isUcm, notificationUser, num);
                    }, 1000);
                }
            } else if (mLine[line].mPreState == STATUS_CALLING) {
                UCMLog.d(TAG, "notificationssCallingError number:" + number);
                int num = ChatManager.newInstance().getIncrementAndGet();
                if (MediaJNI.instance().isInBackGround()) {
                    NotificationUtils.addCallInterruptNotification(applicationContext, num);
                } else {
                    new Handler().postDelayed(() -> {
                        NotificationUtils.addCallInterruptNotification(applicationContext, num);
                    }, 1000);
                }
            }
        }
    }

    /**
     * Long toast with the app context. alwaysShow is passed through to the app's own Toast
     * wrapper.
     */
    private void handleToast(String message, boolean alwaysShow) {
        Toast.makeText(UCMConfig.instance().getAppContext(), message, Toast.LENGTH_LONG, alwaysShow).show();
    }

    /**
     * Only a conference line ending with msg 2 while isEndingByMySelf is set leads anywhere. The
     * chat history is forwarded on MessageBus when account 0 is the conference creator and the
     * source session id is positive. Missing description fields leave creator, featureId and theme
     * empty.
     */
    private void forwardConferenceChatHistory(LineObj lineObj, int msg) {
        UCMLog.d(TAG, "conference status: "
                + msg + " ending by myself: " + isEndingByMySelf + ", lineObj: " + lineObj);
        if (lineObj != null && lineObj.mConnectType != 0) {
            ConferenceInfo conferenceInfo = lineObj.getConferenceInfo();
            if (msg == 2 /*音频会议结束*/ && isEndingByMySelf) {
                // 主持人结束会议
                String creator = "";
                String featureId = "";
                String theme = "";
                if (conferenceInfo != null) {
                    ConferenceDescription conferenceDescription = conferenceInfo.getConferenceDescription();
                    if (conferenceDescription != null) {
                        creator = conferenceDescription.getCreator();
                        featureId = conferenceDescription.getFeatureId();
                        theme = conferenceDescription.getSubject();
                    }
                }
                String me = UCMConfig.getAccount(0);

                Application applicationContext = UCMConfig.instance().getAppContext();
                SubscribeEntity confSubscribe = IMSDK.instance(applicationContext)
                        .getConfSubscribe();
                IMSession meetingSession = IMSDK.instance(applicationContext)
                        .getMeetingSession();
                String fromSessionName = "";
                if (confSubscribe != null) {
                    fromSessionName = confSubscribe.getFromSessionName();
                }
                long fromSessionId = 0;
                if (confSubscribe != null) {
                    fromSessionId = confSubscribe.getFromSessionId();
                }
                long confSessionId = 0;
                if (meetingSession != null) {
                    confSessionId = meetingSession.getSessionId();
                }
                // 转发聊天记录
                boolean equals = creator.equals(me);
                UCMLog.d(TAG, "creator: " + creator
                        + ",\nme: " + me
                        + ",\nfeatureId: " + featureId
                        + ",\nfromSessionId: " + fromSessionId
                        + ",\nconference sessionId: " + confSessionId
                        + ",\ntheme: " + theme
                        + ",\nthe conference is me create: " + equals);
                // The payload names both the source session and the conference session so the
                // receiver can copy the chat between them.
                if (equals && fromSessionId > 0) {
                    MessageExtra messageExtra = MessageExtra.newExtra()
                            .put("featureId", featureId)
                            .put("theme", theme)
                            .put("sessionId", confSessionId)
                            .put("fromSessionId", fromSessionId)
                            .put("fromSessionName", fromSessionName)
                            .build();
                    MessageBus.getDefault().post("forwardConfChatHistory", messageExtra);
                }
            }
        }
        // Cleared on every call, even for plain calls, so a stale flag never reaches a later
        // conference.
        isEndingByMySelf = false;
    }

    /**
     * Sets SipIMConnectManager's in-call flag true as soon as any slot is not idle, including
     * ending lines, and false otherwise.
     */
    private void setCallFlipStatus() {
        for (LineObj lineObj : mLine) {
            if (lineObj.mState != STATUS_IDLE) {
                SipIMConnectManager.instance().setInCall(true);
                return;
            }
        }
        SipIMConnectManager.instance().setInCall(false);
    }

    /**
     * Routes audio once per call, guarded by a flag that resetLineStatus clears. The ringtone
     * always stops, but routing is handed to AudioRouteManager only when no telecom call controls
     * it.
     */
    private void changeVoiceChannel(int line) {
        LineObj lineObj = mLine[line];
        if (lineObj.mHasChangeVoiceChannel) {
            UCMLog.i(TAG, "has change voice channel");
            return;
        }
        PhoneAudioManager.instance().stopRingtone();
        if (!AudioRouteManager.instance().hasTelecomCall()) {
            AudioRouteManager.instance().routeWhenInCall(new LineObjLineInfoImpl(lineObj));
        }
        lineObj.mHasChangeVoiceChannel = true;
    }

    /**
     * Registers the one native listener. Every signal returns null after handling. Argument lists
     * are logged except for ucm_cei and gs_config, whose payloads are parsed as XML below.
     */
    private void initCallBack() {
        PhoneJNI.instance().addPhoneEventListenerUnBlock((sigName, objArray) -> {
            int len = objArray.length;
            if ("ucm_cei".equals(sigName) || "gs_config".equals(sigName)) {
                UCMLog.d(TAG, "sigName :" + sigName);
            } else {
                StringBuilder stringBuilder = new StringBuilder();
                for (Object obj : objArray) {
                    stringBuilder.append(obj).append("//");
                }
                UCMLog.d(TAG, "sigName :" + sigName + ", results :" + stringBuilder);
            }
            if (sigName.equals("call")) {
                // The "call" arguments are state, line, account, msg, msgcontain and callerName,
                // with an optional failure code at index 6. Malformed signals are dropped, and a
                // negative account is treated as 0.
                if (len < 6 || !(objArray[0] instanceof Integer) || !(objArray[1] instanceof Integer) ||
                        !(objArray[2] instanceof Integer) || !(objArray[3] instanceof Integer) ||
                        !(objArray[4] instanceof String) || !(objArray[5] instanceof String)) {
                    return null;
                }
                int account = (int) objArray[2];
                if (account < 0) {
                    account = 0;
                }
                int callFailCode = -1;
                if (len >= 7 && objArray[6] instanceof Integer) {
                    callFailCode = (int) objArray[6];
                }
                changedLineStatus((int) objArray[0], (int) objArray[1], account,
                        (int) objArray[3], (String) objArray[4], (String) objArray[5], callFailCode);
            } else if (sigName.equals("video_invite") || sigName.equals("open_camera_req")) {
                // An incoming video request and a request to open the camera both go through
                // videoInvite.
                if (len >= 1 && objArray[0] instanceof Integer) {
                    videoInvite((int) objArray[0]);
                }
            } else if (sigName.equals("video_invite_ack")) {
                if (len >= 2 && (objArray[0] instanceof Integer) && (objArray[1] instanceof Integer)) {
                    // showToast is false when declineVideoOn has already shown a reason for this
                    // refusal.
                    videoInviteResp((int) objArray[0], (int) objArray[1], !hasToastNoVideo);
                    hasToastNoVideo = false;
                }
            } else if (sigName.equals("presentation_switch")) {
                // The arguments are line, share type, state and an optional channel id. States 3
                // and 5 are forwarded but not stored on the line. State 2 turns video off when the
                // camera is being shared, and states 0 or 4 on share types 1 or 2 destroy the
                // whiteboard web view cache.
                if (len >= 3 && (objArray[0] instanceof Integer) && (objArray[1] instanceof Integer)) {
                    int line = (int) objArray[0];
                    int shareType = (int) objArray[1];
                    int state = (int) objArray[2];
                    String channelId = objArray.length > 3 ? (String) objArray[3] : "";
                    if (state != 0x3 && state != 5) {
                        mLine[line].mPresentationStatus = state;
                        mLine[line].mShareType = shareType;
                    }
                    if (state == 0x2 && mLine[line].isCameraSharing()) {
                        UCMLog.d(TAG, "auto close camera");
                        PhoneEventHandler.handleEvent(PhoneEventHandler.EventType.VIDEO_OFF, line);
                    }
                    PhoneListenerManager.instance().handlePresent(line, shareType, state, channelId);
                    UCMLog.d(TAG, "presentation_switch  ppp");
                    if ((state == 0x0 || state == 0x4) && (shareType == 0x1 || shareType == 0x2)) {
                        WebViewCache.newCache().destroy();
                    }
                }
            } else if (sigName.equals("external_service_notify")) {
                // Exactly five arguments are expected; indices 0, 2 and 4 become type, GDS type
                // and result.
                if (len == 5 && (objArray[0] instanceof Integer)
                        && (objArray[2] instanceof Integer)
                        && (objArray[4] instanceof Integer)) {
                    gdsResult((int) objArray[0], (int) objArray[2], (int) objArray[4]);
                }
            } else if (sigName.equals("ucm_cei")) {
                // String.valueOf turns a null third element into the text "null". With only two
                // arguments the value stays null.
                String sipValue = len >= 3 ? String.valueOf(objArray[2]) : null;
                changeCEI((int) objArray[0], objArray[1].toString(), sipValue);
            } else if (sigName.equals("channel_id")) {
                // Stores the server channel id; setParking matches lines on it through
                // getChannelId.
                int line = (int) objArray[0];
                mLine[line].mChannelId = (String) objArray[1];
            } else if (sigName.equals("remote_hold")) {
                int line = (int) objArray[0];
                // Remote hold is "1" in the second argument. Both hold and release clear any
                // no-audio indicator.
                boolean isHold = "1".equals(String.valueOf(objArray[1]));
                mLine[line].mIsHeld = isHold;
                PhoneListenerManager.instance().handleHold(line, isHold);
                if (mLine[line].mIsNoSound) {
                    mLine[line].mIsNoSound = false;
                    ManageListener.instance().handlerNoAudioStatus(line, false);
                }
            } else if (sigName.equals("decline_video_on")) {
                if (len > 1) {
                    declineVideoOn((int) objArray[0], objArray[1]);
                }
            } else if (sigName.equals("avs_track_info")) {
                // The line comes from inside the JSON report, not from the signal arguments.
                AVSTrackInfoEntity avsTrackInfoEntity = IMJSONHelper.parseGson(String.valueOf(objArray[0]), AVSTrackInfoEntity.class);
                if (avsTrackInfoEntity == null) {
                    return null;
                }
                AVSTrackInfoEntity.ReportConfInfo reportConfInfo = avsTrackInfoEntity.getReportConfInfo();
                int line = reportConfInfo.getLine();
                mLine[line].setAVSTrackInfo(reportConfInfo);
                if (mLineStatusListener != null) {
                    mLineStatusListener.handleAVSTraceInfo(line);
                }
                PageManager.newInstance().updateSpeakerTrackCache(reportConfInfo);
            } else if (sigName.equals("resp_nway_conf") || sigName.equals("nway_conf")) {
                // The n-way conference arguments are read by index in nwayConf, which needs at
                // least six.
                if (objArray.length >= 6) {
                    nwayConf(objArray);
                }
            } else if (sigName.equals("conf_talk")) {
                // Talk updates are parsed only while a conference line is receiving RTP. Parse
                // errors are logged and dropped.
                if (isActiveConfReceiveRTP()) {
                    try {
                        UCMTalkEntity ucmTalkEntity = IMJSONHelper.parseGson(String.valueOf(objArray[0]), UCMTalkEntity.class);
                        List<UCMTalkEntity.MsgEntity.ConfEntity> listMsgEntity = ucmTalkEntity.getMsg().getConf();
                        if (listMsgEntity == null || listMsgEntity.isEmpty()) {
                            return null;
                        }
                        PhoneListenerManager.instance().handleTalk(listMsgEntity);
                        PageManager.newInstance().updateTalks(listMsgEntity);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        UCMLog.i(TAG, "conf_talk Exception:" + exception);
                    }
                }
            } else if (sigName.equals("sip_conn_stats")) {
                SipNetConnectEntity sipNetConnectEntity = IMJSONHelper.parseGson(String.valueOf(objArray[0]), SipNetConnectEntity.class);
                setSipNetStatus(sipNetConnectEntity);
            } else if (sigName.equals("gds_view")) {
                int line = (int) objArray[0];
                int mGDSType = (int) objArray[2];
                boolean supportGdsPreview = (int) objArray[3] == 1;
                mLine[line].mSupportGDSPreview = supportGdsPreview;
                String callerNumber = (String) objArray[4];
                mLine[line].mGDSType = mGDSType;
                if (mLine[line].mState == STATUS_RINGING && supportGdsPreview) {
                    if (!MediaJNI.instance().isInBackGround() && PermissionManage.instance().hasInitAudio()
                            && !isAnyLineBusyExceptLine(line)) {
                        mLine[line].mPreviewed = true;
                        PhoneEventHandler.handleEvent(PhoneEventHandler.EventType.PREVIEW, line);
                    }
                    if (PermissionManage.instance().hasInitAudio() && !isAnyLineBusyExceptLine(line)) {
                        mLine[line].mPreviewed = true;
                        PhoneEventHandler.handleEvent(PhoneEventHandler.EventType.PREVIEW, line);
                    }
                }
                // An empty number in the signal falls back to the line's caller number for the GDS
                // lookup.
                if (TextUtils.isEmpty(callerNumber)) {
                    callerNumber = mLine[line].mCallerNumber;
                }
                LineStatusBinder.instance().getGDSByNumber(line, callerNumber, null);
                PhoneListenerManager.instance().handleGDSView(line);
            } else if ("mwi".equals(sigName)) {
                // Voicemail counts are handled only for account 0. The unread count is clamped to
                // zero or more. With fewer than five arguments both models stay null and are still
                // passed on.
                Integer accountIdInt = (Integer) objArray[0];
                if (accountIdInt == 0) {
                    VoiceMailNumModel voiceMailNumModel = null;
                    VoiceMailSipModel voiceMailSipModel = null;
                    if (objArray.length >= 5) {
                        Integer unReadUInt = Math.max((Integer) objArray[1], 0);
                        VoiceMailListenerManager.setUnreadNum(unReadUInt);
                        voiceMailNumModel = VoiceMailNumModel.newBuilder().
                                accountId(accountIdInt).
                                unread(unReadUInt).
                                total((Integer) objArray[2]).
                                unreadUrgent((Integer) objArray[3]).
                                totalUrgent((Integer) objArray[4]).build();
                        if (objArray.length >= 6) {
                            voiceMailSipModel = GsonUtils.fromJson(((String) objArray[5]), VoiceMailSipModel.class);
                        }
                    }
                    VoiceMailListenerManager.getInstance().onReceiveSipMsg(voiceMailNumModel, voiceMailSipModel);
                }
            } else if ("conf_schedule".equals(sigName)) {
                // The line is at index 1 and the JSON at index 2. A non-numeric "Countdown" throws
                // inside the try and is only logged.
                int line = (int) objArray[1];
                String sfit = (String) objArray[2];
                try {
                    if (!TextUtils.isEmpty(sfit)) {
                        JSONObject jsonObject = new JSONObject(sfit);
                        String str = jsonObject.optString("Countdown", null);
                        UCMLog.d(TAG, "sigName :" + str);
                        if (!TextUtils.isEmpty(str)) {
                            int i = Integer.parseInt(str);
                            mLine[line].setCountDown(i);
                            PhoneListenerManager.instance().handleMeetingEnd(line, Integer.parseInt(str));
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    UCMLog.e(TAG, "conf_schedule : ");
                }
            } else if ("register_forbidden".equals(sigName)) {
                int account = (int) objArray[0];
                String contact = (String) objArray[1];
                // Only this exact reason, including its quotes, triggers action: a logged-in user
                // is logged out, otherwise the account listener is told.
                if ("\"Max configured contacts reached\"".equals(contact)) {
                    boolean isUserLogin = UCMConfig.isUserLogin();
                    if (isUserLogin) {
                        logoutBySipRegisterMatch();
                    } else {
                        ManageListener.instance().handlerRegisterForbidden(account);
                    }
                }
            } else if ("audio_record".equals(sigName)) {
                AudioRecordStatus entity = IMJSONHelper.parseGson(((String) objArray[0]), AudioRecordStatus.class);
                if (entity == null) {
                    return null;
                }
                int line = entity.getLine();
                boolean record = entity.getStatus() == 1;
                mLine[line].mRecordStatus = record;
                // While recording, the start time is updated only when it changes, so repeated
                // reports do not restart the displayed timer.
                if (record && mLine[line].mRecordStartTime != entity.getStartTime()) {
                    mLine[line].setRecordStartTime(entity.getStartTime(), entity.getCurrentTime());
                }
                PhoneListenerManager.instance().handlerRecord(record, null);
            } else if ("gs_state".equals(sigName)) {
                setMeetingExtend(objArray);
            } else if ("gs_config".equals(sigName)) {
                int line = (int) objArray[0];
                String gs_config = (String) objArray[1];
                GSConfigProvider gsConfigProvider = SAXHelper.saxGSConfigXml(gs_config);
                UCMLog.d(TAG, "gs_config :" + gsConfigProvider);
                if (gsConfigProvider == null) {
                    UCMLog.d(TAG, "gs_config" + gs_config);
                }
                // A parse failure is stored as null for the line as well.
                SipIMConnectManager.instance().setGSConfigProvider(line, gsConfigProvider);
            } else if ("feature_supported".equals(sigName)) {
                int currentLine = (int) objArray[0];
                if (currentLine < 0) {
                    return null;
                }
                if (objArray.length > 2) {
                    // Only the "whiteboard" feature at index 2 is recognised; others are ignored.
                    if ("whiteboard".equals(objArray[2])) {
                        mLine[currentLine].mIsSupportWhiteboard = true;
                        PhoneListenerManager.instance().handlerSupportWhiteboard(true);
                    }
                }
            } else if ("ipc_view".equals(sigName)) {
                int line = (int) objArray[0];
                mLine[line].mIsIPC = true;
                PhoneListenerManager.instance().handleIPCView(line);
            } else if ("updatecid".equals(sigName)) {
                int line = (int) objArray[0];
                String extension = (String) objArray[1];
                mLine[line].setCallerNumber(extension);
                mLine[line].mCallerName = (String) objArray[2];
                // The new extension is looked up first in the LDAP account map, then in the UCM
                // phone-number map.
                UCMContactAccount companyContact = ContactCache.newCache().getAccountLDAPMap().get(extension);
                if (companyContact == null) {
                    companyContact = ContactCache.newCache().getUcmAccountPhoneNumbers().get(extension);
                }
                mLine[line].mCompanyContact = companyContact;
                if (mLineStatusListener != null) {
                    mLineStatusListener.handleUpdateCallInfo(line);
                }
            } else if ("restart_ice".equals(sigName)) {
                int line = (int) objArray[0];
                // ICE is marked as not restarted until request_status reports restartICE with
                // result 1.
                mLine[line].mIsRestartICESuccess = false;
                mLine[line].setRecvRTP(false);
                ManageListener.instance().handlerICEStatus(line, 2);
            } else if ("trnfee_ring".equals(sigName)) {
                if (objArray.length > 1) {
                    // The line id for this signal is at index 1.
                    int line = (int) objArray[1];
                    mLine[line].setOtherSideRinging(true);
                }
            } else if ("open_camera_status".equals(sigName)) {
                if (len > 2 && (objArray[0] instanceof Integer)) {
                    if ((objArray[1] instanceof String)) {
                        // Any status other than "Succeed" is reported as result 0, and a toast is
                        // always allowed.
                        boolean isSuccess = "Succeed".equals(objArray[1]);
                        videoInviteResp((int) objArray[0], isSuccess ? 1 : 0, true);
                        hasToastNoVideo = false;
                    }
                }
            } else if ("in_voicemail_mode".equals(sigName)) {
                if (len > 1) {
                    final int line = (int) objArray[0];
                    final int result = (int) objArray[1];
                    if (result == 1) {
                        String myMailCode = SipIMConnectManager.instance().getMyMailCode(mLine[line].mAccount);
                        UCMLog.d(TAG, "myMailCode :" + myMailCode);
                        // A call to the account's own voicemail code is not flagged as voicemail
                        // mode. Flagged lines are left out of getNWayLines.
                        if (!mLine[line].mCallerNumber.equals(myMailCode)) {
                            mLine[line].mIsVoiceMailMode = true;
                            PhoneListenerManager.instance().handleVoiceMailMode(line);
                        }
                    }
                }
            } else if ("diversion".equals(sigName)) {
                if (len >= 6) {
                    TransferCallEntity transferCallEntity = TransferCallEntity.create(objArray);
                    int line = (int) objArray[0];
                    mLine[line].mTransferCallEntity = transferCallEntity;
                    PhoneListenerManager.instance().handleDiversion(line);
                }
            } else if ("request_status".equals(sigName)) {
                if (len > 3) {
                    int line = (int) objArray[0];
                    int result = (int) objArray[1];
                    // The request key is at index 3. Hold and unhold failures (result 0) raise
                    // toasts. A successful ICE restart resends the mute state when the server's
                    // view of this user differs from the local one.
                    String key = (String) objArray[3];
                    if ("hold".equals(key)) {
                        if (result == 0) {
                            PhoneListenerManager.instance().handleToast(line,
                                    ToastMessageCode.MSG_HOLD_ERROR, null);
                        }
                    } else if ("unhold".equals(key)) {
                        if (result == 0) {
                            PhoneListenerManager.instance().handleToast(line,
                                    ToastMessageCode.MSG_UNHOLD_ERROR, null);
                        }
                    } else if ("restartICE".equals(key)) {
                        if (result == 1) {
                            User me = mLine[line].getMe();
                            mLine[line].mIsRestartICESuccess = true;
                            boolean isMute = mLine[line].mIsMute;
                            if (me != null && isMute != me.isMicMuted()) {
                                PhoneAudioManager.instance().sendCallMuteState(line, mLine[line].mAccount, isMute);
                            }
                        }
                    }
                }
            } else if ("remote_client_info".equals(sigName)) {
                if (len > 2) {
                    // For this signal the line is at index 1 and the client type at index 2.
                    final int line = (int) objArray[1];
                    final String type = (String) objArray[2];
                    if (!TextUtils.isEmpty(type)) {
                        mLine[line].mClientType = type;
                    }
                }
            } else if ("call_line_config".equals(sigName)) {
                if (len > 1) {
                    final int line = (int) objArray[0];
                    final String info = (String) objArray[1];
                    if (!TextUtils.isEmpty(info)) {
                        mLine[line].callLineConfig = SAXHelper.saxCallLineConfig(info);
                    }
                }
            } else if ("status".equals(sigName) && len > 1) {
                // The account index is at position 1.
                final int account = (int) objArray[1];
                ManageListener.instance().handlerAccountRegister(account);
            }
            return null;
        });
    }

    /**
     * Logs out once the home activity exists. Until then it reposts itself every 50 ms through
     * mHandler, and removeLogoutBySipRegisterMatch stops the retries.
     */
    private void logoutBySipRegisterMatch() {
        if (ActivityManage.hasHomeActivity()) {
            HttpManager.instance(UCMConfig.instance().getAppContext()).sendLogout(0, IMLogoutType.CGI_REGISTER_FORBIDDEN);
        } else {
            UCMLog.d(TAG, "logoutBySipRegisterMatch delayed");
            mHandler.sendEmptyMessageDelayed(0, 50);
        }
    }

    /**
     * Runs on the main Looper. Message what 0 is the only one sent and re-enters the logout check.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == 0) {
                logoutBySipRegisterMatch();
            }
        }
    };

    public void removeLogoutBySipRegisterMatch() {
        mHandler.removeMessages(0);
    }

    /**
     * True if any conference line is receiving RTP; conf_talk updates are ignored otherwise.
     */
    private boolean isActiveConfReceiveRTP() {
        for (LineObj lineObj : mLine) {
            if (lineObj.mConnectType != 0 && lineObj.mRecvRTP) {
                return true;
            }
        }
        return false;
    }

    /**
     * The arguments are account, line and state XML. Call flip and parking apply only to account
     * 0. A negative line stores the call flip account-wide in SipIMConnectManager, otherwise on
     * that line. Conference timeouts and record stops apply to every conference line on the
     * account, and a record error code must parse as an integer.
     */
    public void setMeetingExtend(Object[] obj) {
        if (obj.length < 3) {
            UCMLog.d(TAG, "setMeetingExtend len is too small !");
            return;
        }
        int account = (int) obj[0];
        int callline = (int) obj[1];
        String config = (String) obj[2];
        CallStateEntity callStateEntity = SAXHelper.saxCallStateParseXml(config);
        UCMLog.d(TAG, "setMeetingExtend objArray  size :" + obj.length);
        UCMLog.d(TAG, "setMeetingExtend callStateEntity  :" + callStateEntity);
        if (callStateEntity == null) {
            UCMLog.d(TAG, "setMeetingExtend is null  ==========================================>");
            return;
        }
        if (account == 0) {
            CallStateEntity.CallFlip callFlip = callStateEntity.getCallFlip();
            if (callFlip != null) {
                if (callline < 0) {
                    SipIMConnectManager.instance().setCallFlip(callFlip);
                } else {
                    mLine[callline].mCrossCallFlip = callFlip;
                    PhoneListenerManager.instance().handleCrossCallFlip(callline);
                }
            }

            CallStateEntity.Parking parking = callStateEntity.getParking();
            if (parking != null) {
                UCMLog.d(TAG, "parking :" + parking);
                setParking(parking.isEnable(), parking.getChannelId());
            }
        }

        if (callStateEntity.getConfTimeout() != null) {
            CallStateEntity.ConfTimeout confTimeout = callStateEntity.getConfTimeout();
            UCMLog.d(TAG, "gs_state confTimeout :" + confTimeout);
            for (LineObj lineObj : mLine) {
                if (lineObj.mAccount == account && lineObj.mConnectType != 0) {
                    lineObj.setMeetingExtend(confTimeout);
                    PhoneListenerManager.instance().handleMeetingExtend(lineObj.mLineId);
                }
            }
        }

        if (callStateEntity.getRecordEntity() != null) {
            CallStateEntity.RecordEntity recordEntity = callStateEntity.getRecordEntity();
            if ("stop".equals(recordEntity.getState())) {
                for (LineObj lineObj : mLine) {
                    if (lineObj.mAccount == account && lineObj.mConnectType != 0) {
                        mLine[lineObj.mLineId].mRecordStatus = false;
                        if (recordEntity.getErrorCode() != null && !TextUtils.isEmpty(recordEntity.getErrorCode())) {
                            PhoneListenerManager.instance().
                                    handleRecordError(lineObj.mLineId, Integer.parseInt(recordEntity.getErrorCode()));
                        }
                    }
                }
            }
        }
    }

    /**
     * Parking is matched by channel id on non-idle lines; channelId must not be null.
     */
    private void setParking(boolean isOpenParking, String channelId) {
        for (LineObj lineObj : mLine) {
            if (lineObj.mState != STATUS_IDLE && channelId.equals(lineObj.getChannelId())) {
                lineObj.mIsParking = isOpenParking;
            }
        }
    }

    /**
     * Each known refusal text shows its toast and sets hasToastNoVideo so the following ack stays
     * silent. "no video codec" also marks the line so changeCEI can react when someone starts
     * presenting. Unknown texts change nothing.
     */
    private void declineVideoOn(int line, Object sipValue) {
        if ("no video resource".equals(sipValue)) {
            hasToastNoVideo = true;
            PhoneListenerManager.instance().handleToast(line,
                    ToastMessageCode.MSG_NO_VIDEO_RESOURCE, null);
        } else if ("no video codec".equals(sipValue)) {
            mLine[line].mIsNoVideoCodec = true;
            hasToastNoVideo = true;
            PhoneListenerManager.instance().handleToast(line, ToastMessageCode.MSG_NO_VIDEO_CODEC, null);
        } else if ("CPU limit".equals(sipValue)) {
            hasToastNoVideo = true;
            PhoneListenerManager.instance().handleToast(line, ToastMessageCode.MSG_CPU_LIMIT_CAMERA, null);
        } else if ("No slides video reource".equals(sipValue)) {
            hasToastNoVideo = true;
            PhoneListenerManager.instance().handleToast(line, ToastMessageCode.MSG_CPU_LIMIT_DEMO, null);
        } else if ("no video room".equals(sipValue)) {
            hasToastNoVideo = true;
            PhoneListenerManager.instance().handleToast(line, ToastMessageCode.MSG_NO_VIDEO_ROOM, null);
        }
    }

    /**
     * Only "network" reports are used. SipIMConnectManager's connected flag follows reports for
     * account "0" or no account, and only while account 0 is logged in. The same report is then
     * applied to the matching lines.
     */
    private void setSipNetStatus(SipNetConnectEntity sipNetConnectEntity) {
        if (sipNetConnectEntity == null) {
            return;
        }
        if ("network".equals(sipNetConnectEntity.type)) {
            boolean hasLoginAccount = !TextUtils.isEmpty(UCMConfig.getAccount(0));
            String strAccount = String.valueOf(0);

            if ((strAccount.equals(sipNetConnectEntity.acct) || TextUtils.isEmpty(sipNetConnectEntity.acct)) && hasLoginAccount) {
                boolean connectedStatus = "connected".equals(sipNetConnectEntity.status);
                SipIMConnectManager.instance().setSipConnectedStatus(connectedStatus);
            }
        }
        if ("network".equals(sipNetConnectEntity.type)) {
            if (TextUtils.isEmpty(sipNetConnectEntity.acct)) {
                setLineSipConnectStatus(sipNetConnectEntity.status, null);
            } else {
                int sipAccountInt = sipNetConnectEntity.getIntegerAccount();
                setLineSipConnectStatus(sipNetConnectEntity.status, sipAccountInt);
            }
        }
    }

    private void setLineSipConnectStatus(String status, Integer sipAccountInt) {
        for (LineObj lineObj : mLine) {
            if (sipAccountInt != null) {
                if (lineObj.mAccount != sipAccountInt.intValue()) {
                    continue;
                }
            }
            if (lineObj.mState == STATUS_IDLE || lineObj.mState == STATUS_FAILED) {
                continue;
            }
            boolean isConnect = "connected".equals(status);
            if (!isConnect) {
                lineObj.mSipNetConnectStatus = 1;
            }
            handleSipNetStatus(lineObj.mLineId, isConnect ? 0 : 1);
            // no account given means the first account
            if (!isConnect && (sipAccountInt == null || sipAccountInt.intValue() == 0)) {
                UCMLog.d(TAG, "http==================== inBackGround :" +
                        MediaJNI.instance().isInBackGround() + "/" +
                        UCMConfig.instance().isBackGroundMode());
                PingManage.instance(UCMConfig.instance().getAppContext()).handleReLogin(0, true);
            }
        }
    }

    /**
     * The arguments are line, host flag, my channel id at 3, conference number at 4, "audio" at 5
     * and an optional "callflip" at 6. A held line while other lines are live is reported as an
     * error and ended. Otherwise the line becomes a conference: type 1 for call flip and 2
     * otherwise. muteMyself and the msg 251 branch both depend on that type and on mDefaultMute.
     */
    private void nwayConf(Object[] objArray) {
        int line = (int) objArray[0];
        boolean isAudioConf = mLine[line].mState == STATUS_ONHOLD && getActiveLineCount() > 1;
        if (isAudioConf) {
            UCMLog.d(TAG, "handleNWayConfError :" + line);
            mLineStatusListener.handleNWayConfError(line, UCMDialCommon.getCallerName(mLine[line]));
            DialUtils.endCall(line);
            return;
        }
        boolean isAudioConfStatus = "audio".equals(objArray[5]);
        boolean isNWayHost = (int) objArray[1] == 1;
        mLine[line].needNWayMuteStatus = true;
        boolean transferType = objArray.length >= 7 && "callflip".equals(objArray[6]);
        mLine[line].mNWayType = transferType ? 1 : 2;
        if (transferType) {
            // On call flip the user joins muted unless already muted or already decided, and audio
            // is routed for the flip when no telecom call controls it.
            if (!mLine[line].mIsMute && mLine[line].mDefaultMute == null) {
                mLine[line].setOnMute(true);
                UCMLog.d(TAG, "setMuteCallX nwayConf ");
                PhoneAudioManager.instance().setMuteCallX(line, true);
                mLine[line].mDefaultMute = true;
            }
            if (!AudioRouteManager.instance().hasTelecomCall()) {
                AudioRouteManager.instance().routeWhenCallFlip(line);
            }
        } else if (mLine[line].mDefaultMute == null) {
            mLine[line].mDefaultMute = true;
        }
        mLine[line].mNWayHost = isNWayHost;
        mLine[line].mConnectType = isAudioConfStatus ? 2 : 1;
        mLine[line].mSubject = "";
        mLine[line].mMeChannelId = String.valueOf(objArray[3]);

        mLine[line].setCallerNumber((String) objArray[4]);

        // A host who was recording asks changeCEI to restart the recording when the first
        // conference info arrives.
        if (isNWayHost && mLine[line].mRecordStatus) {
            mLine[line].needNWayRecord = true;
        }
        // Video is turned off when the account may not use video in meetings.
        if (mLine[line].mIsVideo && !WavePrivilegeHelper.enableVideoInMeeting(mLine[line].mAccount)) {
            PhoneEventHandler.handleEvent(PhoneEventHandler.EventType.VIDEO_OFF, line);
        }
        mLineStatusListener.handleNWayConf(line, isNWayHost);
        PhoneListenerManager.instance().handleNWayConf(line);
    }

    /**
     * Called after most handled CEI updates. It registers poll chat messages, logs into the IM
     * conference for this line and tells the member listener.
     */
    private void loginIMConf(int account, String confNumber, String meetingName, int callLine) {
        MeetingPollUtil.instance().registerChatMessage();
        LoginIMCommon.loginIMConf(account, confNumber, meetingName, callLine);
        if (this.onConferenceMemberChangeListener != null) {
            this.onConferenceMemberChangeListener.onConferenceMemberChanged();
        }
    }

    /**
     * Notifies when the recording flag flips, or when recording continues with a new start time.
     * Example: local false with "true" sets the time and notifies. Local true, "true" and the same
     * start time does nothing.
     */
    private void setRecordStatus(int currentLine, RecordState record) {
        if (record == null) {
            return;
        }
        boolean recording = "true".equals(record.getRecording());
        String recordingType = record.getType();
        if (mLine[currentLine].mRecordStatus != recording) {
            mLine[currentLine].mRecordStatus = recording;
            if (recording) {
                mLine[currentLine].setRecordStartTime(record.getStartTime(), record.getCurrentTime());
            }
            PhoneListenerManager.instance().handlerRecord(recording, recordingType);
        } else if (recording) {
            if (mLine[currentLine].mRecordStartTime != record.getStartTime()) {
                mLine[currentLine].setRecordStartTime(record.getStartTime(), record.getCurrentTime());
                PhoneListenerManager.instance().handlerRecord(recording, recordingType);
            }
        }
    }

    private void restartAudioDetected(int currentLine) {
        // needWait comes from the dialled CallInfo and is consumed by the first CEI.
        if (mLine[currentLine].needWait) {
            mLine[currentLine].needWait = false;
            UCMBaseCallView.restartAudioDetected(mLine[currentLine]);
        }
    }

    /**
     * An empty XML is treated as an audio conference without event info. A sip value of "admin"
     * makes this user host, the listener gets empty lists, and true tells changeCEI to stop after
     * inviting pending users.
     */
    private boolean isAudioConfWithoutCEI(int currentLine, String ceiXml, String sipValue) {
        if (TextUtils.isEmpty(ceiXml)) {
            if (!TextUtils.isEmpty(sipValue)) {
                mLine[currentLine].mAudioIdentityHost = "admin".equals(sipValue);
            }
            PhoneListenerManager.instance().handleCEI(currentLine, new ArrayList<>(), new ArrayList<>());
            return true;
        }
        return false;
    }

    /**
     * Merges a partial user list into users in place. Disconnected entries are removed and
     * recorded as deleted, known entries are replaced by the new objects with host and hand
     * toasts, and unknown entries are appended as added. It then tracks the focus-video user and
     * reports newly raised hands sorted by hand-up time.
     */
    private void updateUser(int currentLine, List<User> usersCei, List<User> users,
                            List<User> deletedUsers, List<User> addUsers, ArrayList<User> focusUser) {
        List<User> extHandUpUsers = new ArrayList<>();
        for (User userNew : usersCei) {
            List<String> rolesNew = userNew.getRoles().getEntries();
            String userId = userNew.getEndpoint().getEntity();
            String status = userNew.getEndpoint().getStatus();
            if ("disconnected".equals(status)) {
                for (User user : users) {
                    if (userId.equals(user.getEndpoint().getEntity())) {
                        // Removing inside the for-each is followed at once by break, so iteration
                        // never continues over the modified list.
                        users.remove(user);
                        deletedUsers.add(user);
                        break;
                    }
                }
                continue;
            }
            boolean addUser = true;
            // The size is read once. Inside the loop the list is only changed through set,
            // followed by break, and appends happen after the loop.
            for (int j = 0, size = users.size(); j < size; ++j) {
                User user = users.get(j);
                List<String> roles = user.getRoles().getEntries();
                if (userId.equals(user.getEndpoint().getEntity())) {
                    addUser = false;
                    if (userNew.isHandUp() && !user.isHandUp()) {
                        extHandUpUsers.add(userNew);
                    }
                    // The own entry is matched by channel id. Gaining admin names the previous
                    // host when updateUser recorded one, otherwise it shows a plain "you are host"
                    // toast.
                    if (userId.equals(mLine[currentLine].getChannelId())) {
                        if (rolesNew.contains("admin") && !roles.contains("admin")) {
                            if (!TextUtils.isEmpty(mLine[currentLine].mHostTransferName)) {
                                PhoneListenerManager.instance().handleToast(currentLine,
                                        ToastMessageCode.MSG_ME_TOBE_TRANS_HOST,
                                        new String[]{mLine[currentLine].mHostTransferName});
                                UCMLog.d(TAG, mLine[currentLine].mHostTransferName + "  transtr host to me");
                            } else {
                                UCMLog.d(TAG, "me become host");
                                PhoneListenerManager.instance()
                                        .handleToast(currentLine, ToastMessageCode.MSG_ME_TOBE_HOST, null);
                            }
                        }
                        if (!userNew.isHandUp() && user.isHandUp()) {
                            PhoneListenerManager.instance().handleToast(currentLine, ToastMessageCode.MSG_ME_HAND_DOWN, null);
                        }
                    } else {
                        if (rolesNew.contains("admin") && !roles.contains("admin")) {
                            UCMLog.d(TAG, "other become host : " + userNew.getDisplayText());
                            String displayText = ContactHelper.getMemberDisplayName(userNew);
                            PhoneListenerManager.instance()
                                    .handleToast(currentLine, ToastMessageCode.MSG_SOMEBODY_TOBE_TRANS_HOST,
                                            new String[]{displayText});
                        }
                        // When another user loses admin, their name is kept so a later promotion
                        // of this user can say who handed over.
                        if (!rolesNew.contains("admin") && roles.contains("admin")) {
                            mLine[currentLine].mHostTransferName = ContactHelper.getMemberDisplayName(user);
                        }
                    }
                    users.set(j, userNew);
                    break;
                }
            }
            if (addUser) {
                users.add(userNew);
                addUsers.add(userNew);
            }
        }

        boolean stopFocus = true;
        for (User user : users) {
            String channelId = user.getEndpoint().getEntity();
            UCMLog.d(TAG, "focusChannelId: " + mLine[currentLine].mFocusChannelId + ", entity: " + channelId);
            if (user.isFocusVideo()) {
                stopFocus = false;
            }
            if (user.isFocusVideo() && !channelId.equals(mLine[currentLine].mFocusChannelId)) {
                mLine[currentLine].mFocusChannelId = channelId;
                focusUser.add(user);
            }
        }

        // If no user has focus video any more but one was stored, the stored id is cleared and a
        // "focus cancelled" toast is shown.
        if (stopFocus && !TextUtils.isEmpty(mLine[currentLine].mFocusChannelId)) {
            mLine[currentLine].mFocusChannelId = "";
            PhoneListenerManager.instance().handleToast(currentLine,
                    ToastMessageCode.MSG_CANCEL_FOCUS_VIDEO, null);
        }

        extHandUpUsers.sort((a, b) -> (int) (a.getEndpoint().getHandUpTime() - b.getEndpoint().getHandUpTime()));
        PhoneListenerManager.instance().handleHandUp(extHandUpUsers);
    }

    private void sendMuteState(final int currentLine) {
        LineObj lineObj = mLine[currentLine];
        PhoneAudioManager.instance().sendCallMuteState(currentLine, lineObj.mAccount, lineObj.mIsMute);
    }

    /**
     * Runs once per line (hasCGIMute). For n-way type 2 the mute state is simply sent. Otherwise
     * the own entry is found: a host who is locally muted is unmuted first, then the state is
     * sent. With no own entry only the flag is set.
     */
    private void muteMyself(final int currentLine, List<User> users) {
        if (mLine[currentLine].hasCGIMute) {
            return;
        }
        if (mLine[currentLine].mNWayType != 2) {
            for (User me : users) {
                if (!me.isMe()) {
                    continue;
                }
                if (me.isHost() && mLine[currentLine].mIsMute) {
                    mLine[currentLine].setOnMute(false);
                    UCMLog.d(TAG, "setMuteCallX muteMyself");
                    PhoneAudioManager.instance().setMuteCallX(currentLine, false);
                }
                sendMuteState(currentLine);
                break;
            }
        } else {
            sendMuteState(currentLine);
        }
        mLine[currentLine].hasCGIMute = true;
    }


    /**
     * Sends the SDK-supplied name for this user to the server. Both request callbacks are empty,
     * so failures are not reported.
     */
    private void updateName(LineObj lineObj, String newName) {
        UCMLog.d(TAG, "updateName sdk callerName :" + newName);
        String channelId = lineObj.getChannelId();
        HttpManager.instance(UCMConfig.instance().getAppContext())
                .updateName(lineObj.mAccount, newName, channelId, lineObj.mCallerNumber,
                        channelId, new HttpManager.ObjectRequestResult() {
                            @Override
                            public void onRequestSuccess(Object object, int ret) {
                            }

                            @Override
                            public void onRequestError(String error) {
                            }
                        });
    }

    /**
     * Synchronized with changedLineStatus. Until the line has conference info, every update
     * invites pending users and may restart a requested recording. A "full" update replaces the
     * stored info and diffs users, and "partial" merges into it. A partial update before any full
     * one is skipped except for the IM login at the end.
     */
    private synchronized void changeCEI(final int currentLine, String ceiXml, String sipValue) {
        restartAudioDetected(currentLine);
        if (isAudioConfWithoutCEI(currentLine, ceiXml, sipValue)) {
            UCMLog.d(TAG, "isAudioConfWithoutCEI :" + sipValue);
            inviteNWayConfUsers(currentLine);
            return;
        }
        ConferenceInfo info = UCMXMLHelper.getConferenceInfo(ceiXml);
        UCMLog.d(TAG, "changeCEI ConferenceInfo :" + info);
        ConferenceInfo oldScheduleInfo = mLine[currentLine].getConferenceInfo();
        if (oldScheduleInfo == null) {
            inviteNWayConfUsers(currentLine);
        }
        if (oldScheduleInfo == null && mLine[currentLine].needNWayRecord) {
            nWayConfRecord(currentLine);
            PhoneListenerManager.instance().handleContinueRecord();
            mLine[currentLine].needNWayRecord = false;
        }
        if (info == null) {
            UCMLog.d(TAG, "info === null");
            return;
        }

        // The SDK user name is pushed to the server once, then cleared.
        String callerName = mLine[currentLine].mSDKLinkUserName;
        if (!TextUtils.isEmpty(callerName)) {
            updateName(mLine[currentLine], callerName);
            mLine[currentLine].mSDKLinkUserName = null;
        }

        List<User> deleteUser = new ArrayList<>();
        List<User> addUser = new ArrayList<>();
        String hostName = mLine[currentLine].mHostTransferName;
        if ("full".equals(info.getState())) {
            if (info.getConferenceDescription() != null) {
                String theme = info.getConferenceDescription().getSubject();
                if (!TextUtils.isEmpty(theme) && !"NULL".equals(theme)) {
                    mLine[currentLine].mSubject = theme;
                }
            }

            ConferenceState state = info.getConferenceState();
            if (state != null) {
                setRecordStatus(currentLine, state.getRecordState());
            }

            if (info.getUsers() != null) {
                mLine[currentLine].setConferenceInfo(info);
                muteMyself(currentLine, info.getUsers());
            }

            // Users are diffed with List.contains and remove, so the result depends on
            // User.equals. Example: old {A, B} and new {B, C} give deleted [A] and added [C]. The
            // first full update leaves both lists empty.
            if (oldScheduleInfo != null && oldScheduleInfo.getUsers() != null && info.getUsers() != null) {
                String myChannelId = mLine[currentLine].getChannelId();
                deleteUser.addAll(oldScheduleInfo.getUsers());
                User myself = null;
                for (User user : info.getUsers()) {
                    if (myself == null && user.getEndpoint().getEntity().equals(myChannelId)) {
                        myself = user;
                    }
                    if (!deleteUser.contains(user)) {
                        addUser.add(user);
                    } else {
                        deleteUser.remove(user);
                    }

                }

            }

            PhoneListenerManager.instance().handleCEI(currentLine, deleteUser, addUser);

            // The auto-record toast is shown to the host on every full update while auto recording
            // is on.
            if (mLine[currentLine].isMeHost() && mLine[currentLine].isAutoRecord() && mLine[currentLine].isRecord()) {
                PhoneListenerManager.instance().handleToast(currentLine,
                        ToastMessageCode.MSG_SERVER_AUTO_RECORD_ON,
                        null);
            }

            // On the first full update the own channel id is taken from the user whose roles
            // include "you".
            if (oldScheduleInfo == null) {
                for (User tmpuser : info.getUsers()) {
                    if (tmpuser.getRoles() != null && tmpuser.getRoles().getEntries().contains("you")) {
                        mLine[currentLine].mMeChannelId = tmpuser.getEndpoint().getEntity();
                        break;
                    }
                }
            }

            // hostName was read before this update, so only a name that existed before is cleared.
            // A name recorded during this update survives until the next one.
            resetHostTransfer(hostName, currentLine);
            loginIMConf(mLine[currentLine].mAccount, mLine[currentLine].mCallerNumber, mLine[currentLine].getUUID(), currentLine);
            return;
        } else if ("partial".equals(info.getState()) && oldScheduleInfo != null) {
            // A copy of the stored users is edited, then written back after the merge.
            List<User> oldUsers = new ArrayList<>(oldScheduleInfo.getUsers());
            List<User> newUsers = info.getUsers();

            ConferenceState state = info.getConferenceState();
            if (state != null) {
                boolean allMute = state.isMuted();
                // A change of the conference-wide mute is copied onto every non-admin user.
                // Example: muted true after false mutes all non-admins in the copy.
                if (state.isMuted() != oldScheduleInfo.getConferenceState().isMuted()) {
                    for (User oldUser : oldUsers) {
                        if (!oldUser.getRoles().getEntries().contains("admin")) {
                            oldUser.getEndpoint().setMuted(allMute);
                        }
                    }
                }

                // Only when this line lacks a video codec and a presenter appears where there was
                // none before is the listener told that the remote presenter cannot be shown.
                boolean isFocusVideoUser = mLine[currentLine].mIsNoVideoCodec &&
                        !TextUtils.isEmpty(state.getPresentationUser()) &&
                        !"NULL".equals(state.getPresentationUser());
                if (isFocusVideoUser) {
                    ConferenceState oldState = oldScheduleInfo.getConferenceState();
                    if (oldState != null) {
                        boolean isNoFocusUser = (TextUtils.isEmpty(oldState.getPresentationUser())) ||
                                ("NULL".equals(oldState.getPresentationUser()));
                        if (isNoFocusUser) {
                            PhoneListenerManager.instance().handleRemotePresenterNoCodec(currentLine);
                        }
                    }
                }
                oldScheduleInfo.setConferenceState(state);
                setRecordStatus(currentLine, state.getRecordState());
            }

            if (info.getConferenceConfig() != null) {
                oldScheduleInfo.setConferenceConfig(info.getConferenceConfig());
            }

            if (info.getConfPermissions() != null) {
                oldScheduleInfo.setConfPermissions(info.getConfPermissions());
            }

            // A conference event is treated as "all hands down": every raised hand has its time
            // cleared, non-host users get a toast if their own hand was up, and the host gets one
            // summary toast.
            if (info.getConferenceEvent() != null) {
                UCMLog.d(TAG, "getConferenceEvent");
                boolean MeIsHost = mLine[currentLine].isMeHost();
                for (User user : oldUsers) {
                    if (user.isHandUp()) {
                        Endpoint endpoint = user.getEndpoint();
                        if (endpoint != null) {
                            endpoint.setHandUpTime(0);
                        }
                        if (!MeIsHost && user.isMe()) {
                            PhoneListenerManager.instance().handleToast(currentLine, ToastMessageCode.MSG_ME_HAND_DOWN, null);
                        }
                    }
                }
                if (MeIsHost) {
                    PhoneListenerManager.instance().handleToast(currentLine, ToastMessageCode.MSG_ALL_HANDS_DOWN, null);
                }
            }

            if (info.getHostInfo() != null) {
                oldScheduleInfo.setHostInfo(info.getHostInfo());
            }

            if (info.getConferenceDescription() != null) {
                oldScheduleInfo.setConferenceDescription(info.getConferenceDescription());
            }

            // With no user changes the merged info is saved and the listener is notified with
            // empty lists.
            if (newUsers == null || newUsers.isEmpty()) {
                mLine[currentLine].setConferenceInfo(oldScheduleInfo);
                PhoneListenerManager.instance().handleCEI(currentLine, deleteUser, addUser);
                loginIMConf(mLine[currentLine].mAccount, mLine[currentLine].mCallerNumber, mLine[currentLine].getUUID(), currentLine);
                return;
            }

            ArrayList<User> focusUser = new ArrayList<>();
            updateUser(currentLine, newUsers, oldUsers, deleteUser, addUser, focusUser);
            oldScheduleInfo.setUsers(oldUsers);
            mLine[currentLine].setConferenceInfo(oldScheduleInfo);

            PhoneListenerManager.instance().handleCEI(currentLine, deleteUser, addUser);

            focusUserChanged(currentLine, focusUser);

            resetHostTransfer(hostName, currentLine);
        }
        loginIMConf(mLine[currentLine].mAccount, mLine[currentLine].mCallerNumber, mLine[currentLine].getUUID(), currentLine);
    }

    private void nWayConfRecord(int currentLine) {
        final Context context = UCMConfig.instance().getAppContext();
        LineObj lineObj = mLine[currentLine];
        String channelId = lineObj.getChannelId();
        // A nonzero result code shows a record error toast, and request failures go through
        // ErrorCode.
        HttpManager.instance(context).ToggleAutoRecord(lineObj.mAccount,
                channelId,
                lineObj.mCallerNumber,
                new HttpManager.ObjectRequestResult() {
                    @Override
                    public void onRequestSuccess(Object object, int ret) {
                        if (ret != 0) {
                            Toast.makeText(context, R.string.record_error,
                                    Toast.LENGTH_SHORT, true).show();
                        }
                    }

                    @Override
                    public void onRequestError(String error) {
                        ErrorCode.error(context, true);
                    }
                });
    }

    /**
     * Only the first new focus user is announced. The text depends on whether it is this user, and
     * on host status, or names the other user.
     */
    private void focusUserChanged(int currentLine, ArrayList<User> focusUser) {
        if (!focusUser.isEmpty()) {
            User user = focusUser.get(0);
            String newFocusEntry = user.getEndpoint() == null ? null : user.getEndpoint().getEntity();
            boolean isMe = mLine[currentLine].getChannelId().equals(newFocusEntry);
            Context applicationContext = UCMConfig.instance().getLanguageContext();
            String format;
            if (isMe) {
                format = applicationContext.getString(user.isHost()
                        ? R.string.meeting_host_focus_myself_toast
                        : R.string.meeting_focus_video_myself_toast);
            } else {
                format = String.format(applicationContext.getString(R.string.meeting_focus_video_setting_toast),
                        user.getDisplayText());
            }
            PhoneListenerManager.instance().handleToast(currentLine,
                    ToastMessageCode.MSG_CHANGED_FOCUS_VIDEO, new String[]{format});
        }
    }

    /**
     * A stack restart is refused while any line on the account is dialing, calling or ringing.
     */
    public boolean canRestartStack(int account) {
        for (LineObj lineObj : mLine) {
            if (lineObj.mAccount == account &&
                    (lineObj.mState == STATUS_DIALING ||
                            lineObj.mState == STATUS_CALLING ||
                            lineObj.mState == STATUS_RINGING)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Clears the previous host name only when one existed before the current update.
     */
    private void resetHostTransfer(String hostName, int currentLine) {
        if (!TextUtils.isEmpty(hostName)) {
            mLine[currentLine].mHostTransferName = null;
        }
    }

    /**
     * Receives every accepted line transition through handle, plus video, n-way, network, GDS and
     * AVS events. Only one listener is held at a time.
     */
    public interface LineStatusListener {
        void handleAVSTraceInfo(int currentLine);

        void handleUpdateCallInfo(int currentLine);

        void handle(int state, int line, int account, int msg, String msgcontain, String callerName);

        void handleVideoInvite(int line);

        void handleVideoInviteReturn(int line, int res, boolean showToast);

        void handleNWayConf(int line, boolean host);

        void handleSipNetStatus(int line, int status);

        void handleGDSResult(int type, int gdsType, int result);

        void handleNWayConfError(int line, String callerName);
    }

    /**
     * Called each time loginIMConf runs after a conference update.
     */
    public interface OnConferenceMemberChangeListener {
        void onConferenceMemberChanged();
    }
}
