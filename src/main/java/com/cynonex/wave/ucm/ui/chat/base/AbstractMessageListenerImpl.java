/*
 * Gives the callbacks it overrides from IMMessageListener and IMContactsTimezoneListener empty
 * bodies, so a concrete subclass overrides only the events it needs and inherits no-ops for the
 * rest. The class keeps no instance fields, so the callbacks share no state and need no particular
 * call order. Among its helpers, isSuccess compares a result code with SUCCESS_CODE. pushGroup is
 * the one callback whose default does anything: it hands TAG and a marker string to L.e.
 */
package com.cynonex.wave.ucm.ui.chat.base;

import com.cynonex.contact.entity.ContactsTimeZone;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.callback.IMContactsTimezoneListener;
import com.cynonex.im.sdk.callback.IMMessageListener;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.db.entity.PushMissedCallsEntity;
import com.cynonex.im.sdk.entity.AddMsgFavorite;
import com.cynonex.im.sdk.entity.AllGroupMember;
import com.cynonex.im.sdk.entity.AllSessionMemberInfo;
import com.cynonex.im.sdk.entity.AllowInviteEntity;
import com.cynonex.im.sdk.entity.AtReadStatusResponseEntity;
import com.cynonex.im.sdk.entity.BaseResponse;
import com.cynonex.im.sdk.entity.BindConf;
import com.cynonex.im.sdk.entity.ChangeConfigEntity;
import com.cynonex.im.sdk.entity.ChangeSessionMember;
import com.cynonex.im.sdk.entity.ConfInfoEntity;
import com.cynonex.im.sdk.entity.ConfSessionEntity;
import com.cynonex.im.sdk.entity.CreateConfSessionEntity;
import com.cynonex.im.sdk.entity.CreateUserLiveChat;
import com.cynonex.im.sdk.entity.DeleteMsgFavoritePush;
import com.cynonex.im.sdk.entity.DeleteMsgFavoriteResp;
import com.cynonex.im.sdk.entity.DeleteSessionMember;
import com.cynonex.im.sdk.entity.E2eeGetBundleEntity;
import com.cynonex.im.sdk.entity.ExtensionStatusList;
import com.cynonex.im.sdk.entity.FileListEntity;
import com.cynonex.im.sdk.entity.FileParameter;
import com.cynonex.im.sdk.entity.FixMsgResp;
import com.cynonex.im.sdk.entity.FixMsgResult;
import com.cynonex.im.sdk.entity.FocusSessionEntity;
import com.cynonex.im.sdk.entity.ForwardConfHistoryEntity;
import com.cynonex.im.sdk.entity.ForwardFileMessage;
import com.cynonex.im.sdk.entity.FwdMsgFavorite;
import com.cynonex.im.sdk.entity.GetUserLiveChatEntity;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.IMBaseEntity;
import com.cynonex.im.sdk.entity.IMCreateSession;
import com.cynonex.im.sdk.entity.IMLoginResultEntity;
import com.cynonex.im.sdk.entity.IMSessionListEntity;
import com.cynonex.im.sdk.entity.IMTimeoutEntity;
import com.cynonex.im.sdk.entity.ImageListEntity;
import com.cynonex.im.sdk.entity.InputEntity;
import com.cynonex.im.sdk.entity.InputtingEntity;
import com.cynonex.im.sdk.entity.JoinSession;
import com.cynonex.im.sdk.entity.LivechatVisitorInfo;
import com.cynonex.im.sdk.entity.LockConfSession;
import com.cynonex.im.sdk.entity.MessageHasReadEntity;
import com.cynonex.im.sdk.entity.ModifyAvatarEntity;
import com.cynonex.im.sdk.entity.MsgFavoriteList;
import com.cynonex.im.sdk.entity.PollBaseEntity;
import com.cynonex.im.sdk.entity.PollListEntity;
import com.cynonex.im.sdk.entity.PushBindConf;
import com.cynonex.im.sdk.entity.QrIdDeviceList;
import com.cynonex.im.sdk.entity.ReadFixMsg;
import com.cynonex.im.sdk.entity.ReadSeqEntity;
import com.cynonex.im.sdk.entity.SendJoinConfLiveChat;
import com.cynonex.im.sdk.entity.SessionHasRead;
import com.cynonex.im.sdk.entity.SessionInfo;
import com.cynonex.im.sdk.entity.SessionLasSeq;
import com.cynonex.im.sdk.entity.SessionLastReadSeq;
import com.cynonex.im.sdk.entity.SessionStatusCommonResponse;
import com.cynonex.im.sdk.entity.UnFixMsg;
import com.cynonex.im.sdk.entity.UnreadStatus;
import com.cynonex.im.sdk.entity.UpdateGroupIconResponse;
import com.cynonex.im.sdk.entity.UpdateUserCDREntity;
import com.cynonex.im.sdk.entity.UpdateUserLiveChat;
import com.cynonex.im.sdk.entity.UserConfigEntity;
import com.cynonex.im.sdk.entity.VPKConfig;
import com.cynonex.im.sdk.entity.VisibleDepartment;
import com.cynonex.im.sdk.entity.VoiceMailImModel;
import com.cynonex.wave.ucm.ui.chat.util.L;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Declared abstract, so it is only used through a subclass; one subclass object can serve as both
 * listener types.
 */
public abstract class AbstractMessageListenerImpl implements IMMessageListener, IMContactsTimezoneListener {
    /**
     * Bound to this class's simple name, AbstractMessageListenerImpl, so calls made from inherited
     * code keep that tag even when the runtime object is a subclass.
     */
    private static final String TAG = AbstractMessageListenerImpl.class.getSimpleName();

    /**
     * Result code that isSuccess treats as success; no other code value is named here.
     */
    protected static final int SUCCESS_CODE = 0;

    /**
     * True only for an exact match: isSuccess(0) is true, while isSuccess(1) and isSuccess(-1) are
     * both false.
     */
    protected boolean isSuccess(int code) {
        return code == SUCCESS_CODE;
    }

    protected boolean isConfChat(int code) {
        return code != SUCCESS_CODE;
    }

    /**
     * This callback and createConfSession below both default to doing nothing; overriding one does
     * not affect the other.
     */
    @Override
    public void onCreateConfSession(int code, CreateConfSessionEntity createConferenceSessionEntity) {

    }

    @Override
    public void createConfSession(int code, CreateConfSessionEntity createConferenceSessionEntity) {

    }

    @Override
    public void getBindConf(int code, BindConf bindConf) {

    }

    /**
     * The isBind flag arrives alongside the code here and in bindConfSession; the default ignores
     * both values.
     */
    @Override
    public void pushBindConfSession(int code, boolean isBind, PushBindConf confPush) {

    }

    @Override
    public void bindConfSession(int code, boolean isBind, BaseResponse baseResponse) {

    }

    /**
     * The two onError overloads differ only in the second parameter, an Exception or an int, and
     * each is a separate override point; with the empty defaults, an error sent to a subclass that
     * overrides neither is dropped without trace.
     */
    @Override
    public void onError(int code, Exception e) {
    }

    @Override
    public void onError(int code, int errorCode) {

    }

    /**
     * Generic response hook taking an IMBaseEntity and a String; the default discards them, so any
     * handling belongs in a subclass.
     */
    @Override
    public void onResponse(int code, IMBaseEntity imBaseEntity, String s) {

    }

    @Override
    public void onLocalSessionList(int code, IMSessionListEntity imSessionListEntity) {

    }

    /**
     * The session list is passed through untouched; a null or empty list causes no error here
     * because the body never reads it.
     */
    @Override
    public void pushNotifySessionLastMsg(int code, List<IMSession> imSessionList) {

    }

    @Override
    public void onSearchMessage(int code, List<HistoryMsg.MessageItem> messageItemList) {

    }

    /**
     * Carries the session id as a long together with the matching message items; nothing is read
     * by default.
     */
    @Override
    public void getSearchDetail(int code, long sessionId, List<HistoryMsg.MessageItem> messageItemList) {

    }

    /**
     * The login result is ignored by default; a subclass override can pass code to isSuccess
     * before reading imLoginResultEntity.
     */
    @Override
    public void login(int code, IMLoginResultEntity imLoginResultEntity) {
    }

    @Override
    public void onUpdateAvatar(int code, ModifyAvatarEntity modifyAvatarEntity) {

    }

    @Override
    public void logout(int code) {

    }

    @Override
    public void onReadAnsweredElseCalls(int code, String historyId) {

    }

    /**
     * The isChat flag is the only difference from the signature of getUserGroupSessionList; the
     * default reads neither value.
     */
    @Override
    public void sessionList(int code, boolean isChat, IMSessionListEntity imSessionListEntity) {

    }

    @Override
    public void getUserGroupSessionList(int code, IMSessionListEntity imSessionListEntity) {

    }

    @Override
    public void createSession(int code, IMCreateSession imCreateSession) {

    }


    /**
     * Unlike the surrounding defaults, this body is not empty: it calls L.e with TAG and a fixed
     * marker string. An override that skips super.pushGroup drops that call, and code and
     * messageItem are never read here.
     */
    @Override
    public void pushGroup(int code, HistoryMsg.MessageItem messageItem) {
        L.e(TAG, "pushGroup ************* ");
    }

    /**
     * Receives the group session and a message item; both are ignored by default.
     */
    @Override
    public void notifySessionGroupDisband(int code, IMSession groupSession, HistoryMsg.MessageItem messageItem) {

    }

    @Override
    public void getGroupMember(int code, AllGroupMember allGroupMember) {

    }

    @Override
    public void updateAccountDetailStatus(int code, List<ExtensionStatusList.ContactStatusList> info) {

    }

    @Override
    public void getVPKConfig(int code, VPKConfig config) {

    }

    @Override
    public void setVPKConfig(int code, VPKConfig config) {

    }

    /**
     * getHistoryMsg and getSpecifiedMsg both deliver a HistoryMsg, but each must be overridden
     * separately to be handled.
     */
    @Override
    public void getHistoryMsg(int code, HistoryMsg historyMsg) {

    }

    @Override
    public void getSpecifiedMsg(int code, HistoryMsg specifiedMsg) {

    }

    @Override
    public void readMessage(int code, BaseResponse baseResponse) {

    }

    @Override
    public void onMessageHasRead(int code, MessageHasReadEntity messageHasReadEntity) {

    }

    /**
     * Delivers a single HistoryMsg.MessageItem rather than a wrapper entity; the default ignores
     * it.
     */
    @Override
    public void sendMsgResponse(int code, HistoryMsg.MessageItem sendMsgResultEntity) {

    }

    @Override
    public void sessionHasRead(int code, SessionHasRead sessionHasRead) {

    }

    @Override
    public void deleteSessionMember(int code, DeleteSessionMember deleteSessionMember) {

    }

    @Override
    public void updateAllSessionMemberInfo(int code, AllSessionMemberInfo allUpdateSessionMember) {

    }

    @Override
    public void onResetGroupIcon(int code, BaseResponse baseResponse) {

    }

    @Override
    public void leaveGroup(int code, BaseResponse baseResponse) {

    }

    @Override
    public void ownerTransfer(int code, BaseResponse baseResponse) {

    }

    @Override
    public void changeGroupName(int code, BaseResponse baseResponse) {

    }

    @Override
    public void changeGroupMember(int code, ChangeSessionMember changeSessionMember) {

    }

    @Override
    public void hideSession(int code, BaseResponse baseResponse) {

    }

    /**
     * Both parameters are plain ints, with the event value itself second; nothing is done with
     * them here.
     */
    @Override
    public void ucmEvent(int code, int ucmEvent) {

    }

    @Override
    public void deleteGroup(int code, BaseResponse baseResponse) {

    }

    @Override
    public void deleteMsg(int code, BaseResponse baseResponse) {

    }

    /**
     * The session id arrives here as a String, unlike the long ids used by getSearchDetail and
     * onDeleteChatWindow.
     */
    @Override
    public void kickedOutSession(int code, String sessionId, BaseResponse baseResponse) {

    }

    @Override
    public void setSessionOnTop(int code, SessionStatusCommonResponse sessionStatusCommonResponse) {

    }

    @Override
    public void getSessionInfo(int code, List<SessionInfo.SessionList> sessionInfoList) {

    }

    @Override
    public void sessionDoNotDisturb(int code, SessionStatusCommonResponse sessionStatusCommonResponse) {

    }

    @Override
    public void getSessionLastReadSeq(int code, SessionLastReadSeq sessionLastReadSeq) {

    }

    /**
     * The unread map is keyed by Long; the default neither reads nor copies it, so the caller's
     * map is left as passed.
     */
    @Override
    public void pushUnRead(int code, Map<Long, UnreadStatus.UnreadList> updateUnRead) {

    }

    @Override
    public void sendJoinConfLiveChat(int code, SendJoinConfLiveChat changeOccupiedEntity) {

    }

    @Override
    public void getUserLiveChat(int code, GetUserLiveChatEntity getUserLiveChat) {

    }

    @Override
    public void createUserLiveChat(int code, CreateUserLiveChat createUserLiveChat) {

    }

    @Override
    public void updateUserLiveChat(int code, UpdateUserLiveChat updateUserLiveChat) {

    }

    @Override
    public void updateUserCDR(int code, UpdateUserCDREntity updateUserCDREntity) {

    }

    @Override
    public void updateSessionLastSeq(int code, boolean updateSessionMsgEntity, SessionLasSeq sessionLasSeqEntity) {

    }

    @Override
    public void pushJoinGroupSession(int code, JoinSession joinSession) {

    }

    /**
     * updateGroupIcon is overloaded on its second parameter type, SessionLasSeq here and
     * UpdateGroupIconResponse below. Java picks the overload from the argument's declared type at
     * the call site, so a subclass must override the one actually invoked.
     */
    @Override
    public void updateGroupIcon(int code, SessionLasSeq sessionLasSeqEntity) {

    }

    @Override
    public void updateGroupIcon(int code, UpdateGroupIconResponse updateGroupIconResponse) {

    }

    @Override
    public void readSeq(int code, ReadSeqEntity readSeqEntity) {

    }

    @Override
    public void modifyMsgFavoriteRemind(int code, AddMsgFavorite baseResponse) {

    }

    @Override
    public void deleteMsgFavoriteResp(int code, DeleteMsgFavoriteResp baseResponse) {

    }


    /**
     * Only a code and the isAccResp flag are passed; the default ignores both.
     */
    @Override
    public void cleanUserChat(int code, boolean isAccResp) {

    }

    @Override
    public void deviceList(int code, List<String> userDevice) {

    }

    @Override
    public void qrIdDevice(int code, List<QrIdDeviceList.Device> deviceList) {

    }

    /**
     * Takes reason, ext, reasonDescription and isByRemote instead of a leading code; none is read
     * by default.
     */
    @Override
    public void close(int reason, int ext, String reasonDescription, boolean isByRemote) {

    }

    @Override
    public void onPollList(int code, PollListEntity pollListEntity) {

    }

    @Override
    public void onPollEnd(int code, PollBaseEntity pollBaseEntity) {

    }

    @Override
    public void onPollSubmit(int code, PollBaseEntity pollBaseEntity) {

    }

    /**
     * Although it sits among the poll callbacks, this one receives a map of
     * SessionLasSeq.SessionLastList keyed by Long rather than a poll entity.
     */
    @Override
    public void onPollState(int code, Map<Long, SessionLasSeq.SessionLastList> updateSessionMsgEntity) {

    }

    @Override
    public void onChatFiles(int code, FileListEntity history) {

    }

    @Override
    public void pushVoiceMail(int code, VoiceMailImModel voiceMailPush) {

    }

    @Override
    public void onChatImageList(int code, ImageListEntity imageListEntity) {

    }

    /**
     * Passes two ints and a long sequence; the empty default treats a non-zero error no
     * differently from zero.
     */
    @Override
    public void e2eeRegister(int code, int error, long sequence) {
    }

    @Override
    public void e2eeGetBundle(int code, E2eeGetBundleEntity e2eeGetBundleEntity) {
    }

    @Override
    public void pushMissedCalls(int code, PushMissedCallsEntity pushMissedCallsEntity) {
    }

    /**
     * These three user-config callbacks name their first parameter requestCode and share the
     * UserConfigEntity type; each needs its own override.
     */
    @Override
    public void onGetUserConfig(int requestCode, UserConfigEntity imModifyUserConfigEntity) {
    }

    @Override
    public void onModifyUserConfig(int requestCode, UserConfigEntity imModifyUserConfigEntity) {
    }

    @Override
    public void onUpdateWorkStatus(int requestCode, UserConfigEntity imModifyUserConfigEntity) {
    }

    @Override
    public void onChangeConfig(int code, ChangeConfigEntity changeConfigEntity) {
    }

    /**
     * Identifies the window by sessionType and a long sessionId; both are ignored by default.
     */
    @Override
    public void onDeleteChatWindow(int code, int sessionType, long sessionId) {
    }

    @Override
    public void onDeleteContactsTimeZone(int code, List<Long> contactTimezoneUidList) {
    }

    /**
     * Receives an IMSession with no code at all, so there is nothing for isSuccess to check.
     */
    @Override
    public void onGetConfSession(IMSession imSession) {
    }

    /**
     * Here the session id is an int and the sequence list is a concrete ArrayList<Long>, unlike
     * the long session ids used elsewhere in this class.
     */
    @Override
    public void onUpdateSessionMsgSeq(int sessionId, ArrayList<Long> sessionLastReadSeqEntity) {
    }

    /**
     * Only a requestCode is passed, with no payload.
     */
    @Override
    public void onLoginExpiredRemindList(int requestCode) {

    }

    @Override
    public void onMsgFavoriteList(int code, MsgFavoriteList msgFavoriteList) {

    }

    /**
     * onMsgFavoriteRemindList and onShowRemindList share the same signature, a code and a list of
     * MsgFavoriteList.MsgFavoriteItem, yet each is a separate override point.
     */
    @Override
    public void onMsgFavoriteRemindList(int code, List<MsgFavoriteList.MsgFavoriteItem> records) {

    }

    @Override
    public void onShowRemindList(int code, List<MsgFavoriteList.MsgFavoriteItem> records) {

    }

    @Override
    public void addMsgFavorite(int code, AddMsgFavorite favoriteResponse) {

    }

    @Override
    public void deleteMsgFavoritePush(int code, DeleteMsgFavoritePush deleteMsgFavoritePush) {

    }

    /**
     * The fixed-message callbacks unFixMsg, getFixMsg, fixMsg and readFixMsg each take a different
     * entity type and all default to no-ops.
     */
    @Override
    public void unFixMsg(int code, UnFixMsg msg) {

    }

    @Override
    public void getFixMsg(int code, FixMsgResult msg) {

    }

    @Override
    public void fixMsg(int code, FixMsgResp fixMsg) {

    }

    @Override
    public void readFixMsg(int code, ReadFixMsg msg) {

    }

    @Override
    public void setUserLiveChatEnable(int code, GetUserLiveChatEntity getUserLiveChatEntity) {

    }

    /**
     * The two timezone callbacks share a code, an int type and a List<ContactsTimeZone>; the
     * default body does not branch on type.
     */
    @Override
    public void onUpdateContactsTimezone(int code, int type, List<ContactsTimeZone> contactsTimezoneList) {

    }

    @Override
    public void onContactsTimezoneList(int code, int type, List<ContactsTimeZone> contactsTimezoneList) {
    }

    @Override
    public void onInputting(int code, InputtingEntity inputtingEntity) {

    }

    @Override
    public void onInputChanged(int code, InputEntity enable) {

    }

    @Override
    public void resetE2eeRegister(int code) {

    }

    @Override
    public void onPlanSupportLiveChat(int code, boolean supportLiveChat) {

    }

    /**
     * The three live-chat status callbacks all receive a plain BaseResponse, so a subclass tells
     * them apart only by which method is called.
     */
    @Override
    public void onLivechatReceived(int code, BaseResponse imBaseEntity) {

    }

    @Override
    public void onLivechatTransfer(int code, BaseResponse imBaseEntity) {

    }

    @Override
    public void onLivechatFinish(int code, BaseResponse imBaseEntity) {

    }

    @Override
    public void onOtherInviteChanged(int code, AllowInviteEntity inviteEntity) {

    }

    @Override
    public void onLivechatVisitorInfo(int code, LivechatVisitorInfo info) {

    }

    /**
     * Timeout entries come as a map keyed by Long; the default ignores the map, so unhandled
     * timeouts leave no trace from this class.
     */
    @Override
    public void onRequestTimeout(int code, Map<Long, IMTimeoutEntity> timeoutMap) {

    }

    @Override
    public void onConfSession(int code, ConfSessionEntity confSessionEntity) {

    }

    @Override
    public void onFocusSession(int code, FocusSessionEntity focusSessionEntity) {
    }

    @Override
    public void onForwardConfHistory(int code, ForwardConfHistoryEntity result) {

    }

    @Override
    public void onVisibleDepartment(int requestCode, VisibleDepartment info) {

    }

    @Override
    public void onLockConfSession(int code, LockConfSession lockConfEntity) {

    }

    @Override
    public void onConferenceInfo(int code, ConfInfoEntity confInfoEntity) {

    }

    @Override
    public void onForwardMergeMsgHistory(int code, HistoryMsg msgHistory) {

    }

    @Override
    public void forwardFileMessage(int code, ForwardFileMessage entity) {
    }

    @Override
    public void fwdMsgFavorite(int code, FwdMsgFavorite msgFavorite) {
    }

    @Override
    public void fwdSend(int code, BaseResponse baseResponse) {
    }

    @Override
    public void onGetReadStatus(int code, AtReadStatusResponseEntity atReadStatusResponseEntity) {
    }

    /**
     * Receives only a FileParameter, with no code; ignored by default.
     */
    @Override
    public void onFileTaskStatusUpdate(FileParameter fileParameter) {

    }


    @Override
    public void favoriteContactUser(int requestCode, BaseResponse entity) {

    }

    /**
     * onAddContacts and onModifyContacts take an int named i and a list of UCMContactAccount;
     * neither list is read here.
     */
    @Override
    public void onAddContacts(int i, ArrayList<UCMContactAccount> list) {

    }

    @Override
    public void onModifyContacts(int i, ArrayList<UCMContactAccount> list) {

    }

    /**
     * The view-chat-history setter and getter callbacks both receive a BaseResponse and default to
     * no-ops.
     */
    @Override
    public void setViewChatHistory(int code, BaseResponse entity) {
    }

    @Override
    public void getViewChatHistory(int code, BaseResponse entity) {
    }

    /**
     * Passes a long messageId and an int hasViewedReadInfo alongside the code; the default ignores
     * all three.
     */
    @Override
    public void checkMsgViewable(int code, long messageId, int hasViewedReadInfo) {
    }
}
