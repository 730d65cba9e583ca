/*
 * Gives an empty body to every ChatMessageListener callback it overrides, so a subclass overrides
 * only the events it handles and the rest are dropped. No method here keeps state, returns a value
 * or calls anything, so the order in which callbacks arrive makes no difference to this class.
 * Every method carries @Override, so renaming or retyping a parameter in the interface makes the
 * matching method here a compile error instead of a stray overload. The class is abstract while
 * declaring no abstract methods of its own, so only a subclass can be instantiated.
 */
package com.cynonex.wave.ucm.ui.chat.base;

import com.cynonex.contact.entity.ContactsTimeZone;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.AddMsgFavorite;
import com.cynonex.im.sdk.entity.AllSessionMemberInfo;
import com.cynonex.im.sdk.entity.AllowInviteEntity;
import com.cynonex.im.sdk.entity.BaseResponse;
import com.cynonex.im.sdk.entity.BindConf;
import com.cynonex.im.sdk.entity.ChangeConfigEntity;
import com.cynonex.im.sdk.entity.ChangeSessionMember;
import com.cynonex.im.sdk.entity.ConfInfoEntity;
import com.cynonex.im.sdk.entity.ConfSessionEntity;
import com.cynonex.im.sdk.entity.ContactsBaseResponse;
import com.cynonex.im.sdk.entity.CreateConfSessionEntity;
import com.cynonex.im.sdk.entity.DeleteMsgFavoritePush;
import com.cynonex.im.sdk.entity.DeleteSessionMember;
import com.cynonex.im.sdk.entity.E2eeGetBundleEntity;
import com.cynonex.im.sdk.entity.ExtensionStatusList;
import com.cynonex.im.sdk.entity.FileListEntity;
import com.cynonex.im.sdk.entity.FileParameter;
import com.cynonex.im.sdk.entity.FixMsgResult;
import com.cynonex.im.sdk.entity.FocusSessionEntity;
import com.cynonex.im.sdk.entity.ForwardConfHistoryEntity;
import com.cynonex.im.sdk.entity.ForwardFileMessage;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.IMCreateSession;
import com.cynonex.im.sdk.entity.IMSessionListEntity;
import com.cynonex.im.sdk.entity.IMTimeoutEntity;
import com.cynonex.im.sdk.entity.InputEntity;
import com.cynonex.im.sdk.entity.InputtingEntity;
import com.cynonex.im.sdk.entity.LockConfSession;
import com.cynonex.im.sdk.entity.MessageHasReadEntity;
import com.cynonex.im.sdk.entity.ModifyAvatarEntity;
import com.cynonex.im.sdk.entity.PollBaseEntity;
import com.cynonex.im.sdk.entity.QrIdDeviceList;
import com.cynonex.im.sdk.entity.ReadFixMsg;
import com.cynonex.im.sdk.entity.ReadSeqEntity;
import com.cynonex.im.sdk.entity.SessionHasRead;
import com.cynonex.im.sdk.entity.SessionInfo;
import com.cynonex.im.sdk.entity.SessionLasSeq;
import com.cynonex.im.sdk.entity.SessionStatusCommonResponse;
import com.cynonex.im.sdk.entity.UnreadStatus;
import com.cynonex.im.sdk.entity.UpdateGroupIconResponse;
import com.cynonex.im.sdk.entity.UserConfigEntity;
import com.cynonex.im.sdk.entity.VPKConfig;
import com.cynonex.im.sdk.entity.VisibleDepartment;
import com.cynonex.wave.ucm.ui.chat.listener.ChatMessageListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Every body below is empty, so an override gets the same effect whether or not it calls super.
 */
public abstract class AbstractChatMessageListenerImpl implements ChatMessageListener {


    /**
     * Both requestId and status are ignored here; a subclass that must act differently for true
     * and false has to override this and branch on status itself.
     */
    @Override
    public void onLoginSuccess(int requestId, boolean status) {

    }

    @Override
    public void onLoginPlatform(int requestId, List<String> platformList) {

    }

    @Override
    public void onLogout(int requestId) {

    }

    /**
     * The code, reason and initiativeClose arguments are neither read nor altered here, so an
     * override receives them exactly as the caller passed them.
     */
    @Override
    public void onIMClose(int requestId, int code, String reason, boolean initiativeClose) {

    }

    @Override
    public void onLockConfSession(int requestId, LockConfSession entity) {

    }

    @Override
    public void onQueryBoundConference(int requestId, BindConf entity) {

    }

    @Override
    public void onBindConference(int requestId, BaseResponse entity, boolean success) {

    }

    /**
     * Errors arrive only as a requestId plus an int eventCode; with this empty body, an error has
     * no effect unless a subclass overrides it.
     */
    @Override
    public void onError(int requestId, int eventCode) {

    }

    /**
     * The map is keyed by Long with IMTimeoutEntity values; it is not read or changed here.
     */
    @Override
    public void onTimeout(int requestId, Map<Long, IMTimeoutEntity> entityMap) {

    }

    @Override
    public void onSessionList(int requestId, List<IMSession> sessionList) {

    }

    @Override
    public void onCreateSession(int requestId, IMCreateSession entity) {

    }

    @Override
    public void updateAllSessionMemberInfo(int requestId, AllSessionMemberInfo allSessionMemberInfo) {

    }

    @Override
    public void onMergedMessagesHistory(int requestId, HistoryMsg historyMsg) {

    }

    /**
     * The two timezone callbacks share one parameter shape (requestId, timezoneType, list), yet
     * overriding one does not cover the other; each must be overridden separately.
     */
    @Override
    public void onContactsTimezoneList(int requestId, int timezoneType, List<ContactsTimeZone> contactsTimeZoneList) {

    }

    @Override
    public void onUpdateContactsTimezone(int requestId, int timezoneType, List<ContactsTimeZone> contactsTimeZoneList) {

    }

    /**
     * onAccountStatusChanged and onAccountsChanged take no arguments at all, so an override learns
     * only that the event happened.
     */
    @Override
    public void onAccountStatusChanged() {
    }

    /**
     * The personal-contacts callbacks take a List of accounts for the listing, but a
     * ContactsBaseResponse for add, delete and modify; all four are no-ops here.
     */
    @Override
    public void onPersonalContactsList(int requestId, int personalContactsType, List<UCMContactAccount> accounts) {
    }

    @Override
    public void onPersonalContactsAdd(int requestId, ContactsBaseResponse response) {
    }

    @Override
    public void onPersonalContactsDelete(int requestId, ContactsBaseResponse response) {
    }

    @Override
    public void onPersonalContactsModify(int requestId, ContactsBaseResponse response) {
    }

    @Override
    public void onAccountsChanged() {

    }

    /**
     * onModifyContacts and onAddContacts declare ArrayList rather than List, so an override must
     * use ArrayList in its signature or it will not override.
     */
    @Override
    public void onModifyContacts(int requestId, ArrayList<UCMContactAccount> accounts) {

    }

    @Override
    public void onAddContacts(int requestId, ArrayList<UCMContactAccount> accounts) {

    }

    /**
     * Keys are Long and values are the nested SessionLasSeq.SessionLastList type; the map is
     * ignored here.
     */
    @Override
    public void onPollStatusUpdate(int requestId, Map<Long, SessionLasSeq.SessionLastList> lastMap) {

    }

    /**
     * Unlike the single-message callbacks that follow, this one passes a sessionId and a whole
     * list of items; an empty list would reach a subclass as is.
     */
    @Override
    public void onMessageHistory(int requestId, long sessionId, List<HistoryMsg.MessageItem> messageList) {

    }

    /**
     * onMessageResponse, onMessageFailed and onMessageReceived share one signature (requestId,
     * MessageItem), so a subclass can route all three into one helper; here each does nothing.
     */
    @Override
    public void onMessageResponse(int requestId, HistoryMsg.MessageItem message) {

    }

    @Override
    public void onMessageFailed(int requestId, HistoryMsg.MessageItem message) {

    }

    @Override
    public void onMessageReceived(int requestId, HistoryMsg.MessageItem message) {

    }

    /**
     * This callback has no requestId, so the FileParameter is all an override receives.
     */
    @Override
    public void onFileTaskStatusUpdate(FileParameter fileParameter) {

    }

    @Override
    public void onMessageRead(int requestId, BaseResponse entity) {

    }

    @Override
    public void onOwnerTransfer(int requestId, BaseResponse entity) {

    }

    /**
     * Receives both the entity and a map from Long to List<Long>; neither is read here.
     */
    @Override
    public void onMessageHasRead(int requestId, MessageHasReadEntity entity, Map<Long, List<Long>> map) {

    }

    @Override
    public void onMessageReadReceipt(int requestId, SessionHasRead entity) {

    }

    @Override
    public void onSessionUnread(int requestId, Map<Long, UnreadStatus.UnreadList> statusList) {

    }

    @Override
    public void onChangeConfig(int requestId, ChangeConfigEntity entity) {

    }

    @Override
    public void onForwardMessage(int requestId, BaseResponse entity) {

    }


    @Override
    public void onChangedDraft(int requestId, long sessionId) {

    }

    @Override
    public void onChatOnTop(int requestId, SessionStatusCommonResponse entity) {

    }

    @Override
    public void onHiddenChat(int requestId, BaseResponse entity) {

    }


    @Override
    public void onMessageReadSeq(int requestId, ReadSeqEntity entity) {

    }

    @Override
    public void onInputting(int requestId, InputtingEntity entity) {

    }

    @Override
    public void onGroupMembersChanged(int requestId, long sessionId) {

    }

    /**
     * Passes a sessionId and a reason string; leaving this method as is means the event has no
     * effect.
     */
    @Override
    public void onKickOutGroup(int requestId, long sessionId, String reason) {

    }

    @Override
    public void onUpdateAvatar(int requestId, ModifyAvatarEntity entity) {

    }

    @Override
    public void onCreateConfSession(int requestId, CreateConfSessionEntity entity) {

    }

    @Override
    public void onUpdateSessionMsgSeq(int requestId, List<Long> sessionId) {

    }

    @Override
    public void onInputEnableChanged(int requestId, InputEntity entity) {

    }

    /**
     * The first argument is named roleId here rather than requestId; parameter names do not take
     * part in overriding, so this changes nothing about what value arrives.
     */
    @Override
    public void updateFavoriteContact(int roleId, BaseResponse response) {

    }


    /**
     * Takes the whole SessionLasSeq entity, while onPollStatusUpdate takes a map of its nested
     * SessionLastList values; the two are separate callbacks with separate empty bodies.
     */
    @Override
    public void updateSessionLastSeq(int requestId, SessionLasSeq entity) {

    }

    @Override
    public void onSessionInfo(int requestId, List<SessionInfo.SessionList> sessionList) {

    }


    @Override
    public void onChangedGroupName(int requestId, long sessionId, String groupName) {

    }

    @Override
    public void onDeleteChat(int requestId, int sessionType, long sessionId) {

    }

    @Override
    public void onAddGroupMember(int requestId, ChangeSessionMember entity) {

    }

    /**
     * onKickOutMember, onLeaveGroup and onDeleteGroup carry a boolean status; the bodies ignore
     * it, so true and false alike do nothing here.
     */
    @Override
    public void onKickOutMember(int requestId, boolean status, List<DeleteSessionMember.DeleteMemberList> deleteSessionMemberList) {

    }

    @Override
    public void onLeaveGroup(int requestId, boolean status, long sessionId) {

    }

    @Override
    public void onDeleteGroup(int requestId, boolean status) {

    }


    /**
     * Has the same List<IMSession> argument as onSessionList, but it is a distinct method, so
     * overriding one leaves the other a no-op.
     */
    @Override
    public void onSessionLivechatList(int requestId, List<IMSession> entity) {

    }

    /**
     * getVPKConfig and setVPKConfig both take (subCode, VPKConfig) and return void; neither body
     * does anything, so each must be overridden on its own to see its event.
     */
    @Override
    public void getVPKConfig(int subCode, VPKConfig vpkConfig) {

    }


    /**
     * Takes a SessionLasSeq, while onChatGroupIconChanged further down takes an
     * UpdateGroupIconResponse; they are separate overrides.
     */
    @Override
    public void onUpdateGroupsIcon(int requestId, SessionLasSeq data) {


    }

    @Override
    public void onPollSubmit(int requestId, PollBaseEntity entity) {

    }

    @Override
    public void onPollEnd(int requestId, PollBaseEntity entity) {

    }

    /**
     * Only an int eventType arrives with the requestId; any meaning given to those values is left
     * to a subclass.
     */
    @Override
    public void onUCMEvent(int requestId, int eventType) {

    }

    @Override
    public void setVPKConfig(int subCode, VPKConfig vpkConfig) {

    }

    @Override
    public void onFocusSession(int requestId, FocusSessionEntity entity) {

    }


    /**
     * onUpdateModifyUserConfig, onUpdateUserConfig and onUpdateWorkStatus all pass a
     * UserConfigEntity, so one subclass helper can take all three.
     */
    @Override
    public void onUpdateModifyUserConfig(int requestId, UserConfigEntity userConfig) {

    }

    @Override
    public void onUpdateUserConfig(int requestId, UserConfigEntity entity) {

    }

    @Override
    public void onUpdateWorkStatus(int requestId, UserConfigEntity entity) {

    }

    /**
     * The list holds the nested ExtensionStatusList.ContactStatusList type and is ignored here.
     */
    @Override
    public void onUpdateAccountStatus(int requestId, List<ExtensionStatusList.ContactStatusList> statusList) {

    }

    @Override
    public void onDepartmentVisibleChanged(int requestId, VisibleDepartment department) {

    }

    @Override
    public void onDepartmentChanged(int requestId) {

    }


    @Override
    public void onClearUserChatData(int requestId, boolean status) {

    }

    @Override
    public void onOtherInviteChanged(int requestId, AllowInviteEntity entity) {

    }

    /**
     * Passes both the IMSession and a MessageItem in one call; both are dropped here.
     */
    @Override
    public void onChatGroupDisbandNotify(int requestId, IMSession session, HistoryMsg.MessageItem messageItem) {

    }


    @Override
    public void onChatGroupIconChanged(int requestId, UpdateGroupIconResponse entity) {

    }


    @Override
    public void onSameGroupConversations(int requestId, IMSessionListEntity entity) {

    }

    /**
     * onFixedMessageList and onFixedMessageRead take different entity types, FixMsgResult and
     * ReadFixMsg, so they cannot share one override.
     */
    @Override
    public void onFixedMessageList(int requestId, FixMsgResult entity) {

    }

    @Override
    public void onFixedMessageRead(int requestId, ReadFixMsg entity) {

    }

    @Override
    public void onForwardFileMessage(int requestId, ForwardFileMessage entity) {

    }

    @Override
    public void onChatFiles(int requestId, FileListEntity entity) {

    }

    @Override
    public void onForwardConfHistory(int requestId, ForwardConfHistoryEntity responseEntity) {

    }


    /**
     * The add and cancel callbacks take different entity types, AddMsgFavorite and
     * DeleteMsgFavoritePush; both are no-ops.
     */
    @Override
    public void onFavMessageAdd(int requestId, AddMsgFavorite entity) {

    }

    @Override
    public void onFavMessageCancel(int requestId, DeleteMsgFavoritePush entity) {

    }


    @Override
    public void onConferenceInfo(int requestId, ConfInfoEntity entity) {

    }

    @Override
    public void onE2eeUserBundle(int requestId, E2eeGetBundleEntity entity) {

    }

    @Override
    public void onE2eeUserBundleRegister(int requestId, BaseResponse entity) {

    }

    /**
     * Unlike the two bundle callbacks above it, this one receives only a requestId.
     */
    @Override
    public void onE2eeSecretReset(int requestId) {

    }

    @Override
    public void onConfSession(int requestId, ConfSessionEntity entity) {

    }

    /**
     * Receives just the IMSession, with no requestId.
     */
    @Override
    public void onGetConfSession(IMSession session) {

    }

    /**
     * The widest signature in the class: a session entity, a sessionId, two boolean flags and an
     * addresses string, all unused here; an override that needs only some of them must still
     * declare all six parameters.
     */
    @Override
    public void toChatConversation(int requestId, IMCreateSession session, long sessionId, boolean isModifyName, String addresses, boolean isNeedGetMessage) {

    }

    /**
     * The list of QrIdDeviceList.Device entries is ignored like every other argument in this
     * class.
     */
    @Override
    public void onQrIdLoginDeviceList(int requestId, List<QrIdDeviceList.Device> deviceList) {

    }


}
