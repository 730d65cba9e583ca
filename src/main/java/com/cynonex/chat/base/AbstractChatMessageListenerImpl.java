/*
 * Gives a ChatMessageListener in which every callback has an empty body, so a subclass overrides
 * only the events it cares about and inherits do-nothing handling for the rest. It holds no state
 * and needs no call order. Each method returns at once and ignores its arguments, including the
 * request id, the success flags and any response objects. Because the class is abstract it must be
 * subclassed before use, and a subclass that overrides a method gains nothing by calling super.
 */
package com.cynonex.chat.base;

import com.cynonex.chat.listener.ChatMessageListener;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.AllGroupMember;
import com.cynonex.im.sdk.entity.AllSessionMemberInfo;
import com.cynonex.im.sdk.entity.AllowInviteEntity;
import com.cynonex.im.sdk.entity.BaseResponse;
import com.cynonex.im.sdk.entity.BindConf;
import com.cynonex.im.sdk.entity.ChangeSessionMember;
import com.cynonex.im.sdk.entity.ConfInfoEntity;
import com.cynonex.im.sdk.entity.CreateConfSessionEntity;
import com.cynonex.im.sdk.entity.DeleteSessionMember;
import com.cynonex.im.sdk.entity.ExtensionStatusList;
import com.cynonex.im.sdk.entity.FileListEntity;
import com.cynonex.im.sdk.entity.FileParameter;
import com.cynonex.im.sdk.entity.FocusSessionEntity;
import com.cynonex.im.sdk.entity.ForwardConfHistoryEntity;
import com.cynonex.im.sdk.entity.ForwardFileMessage;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.IMCreateSession;
import com.cynonex.im.sdk.entity.IMTimeoutEntity;
import com.cynonex.im.sdk.entity.InputEntity;
import com.cynonex.im.sdk.entity.InputtingEntity;
import com.cynonex.im.sdk.entity.ModifyAvatarEntity;
import com.cynonex.im.sdk.entity.PushBindConf;
import com.cynonex.im.sdk.entity.SessionLasSeq;
import com.cynonex.im.sdk.entity.SessionStatusCommonResponse;
import com.cynonex.im.sdk.entity.UserConfigEntity;
import com.cynonex.im.sdk.entity.VisibleDepartment;

import java.util.List;
import java.util.Map;

/**
 * Declared abstract although it has no abstract methods, which only stops direct instantiation. An
 * anonymous subclass with an empty body is enough to get a listener that ignores all events.
 */
public abstract class AbstractChatMessageListenerImpl implements ChatMessageListener {

    /**
     * The login result arrives as a bare flag rather than a response object, and the empty default
     * drops it, so a failed login goes unnoticed unless a subclass overrides this.
     */
    @Override
    public void onLoginSuccess(int requestId, boolean isSuccess) {

    }

    /**
     * The close code, the reason text and the isClosed flag are all dropped here.
     */
    @Override
    public void onIMClose(int requestId, int code, String reason, boolean isClosed) {

    }

    @Override
    public void onChatGroupIconChanged(int requestId) {


    }

    @Override
    public void onChatOnTop(int requestId, SessionStatusCommonResponse toChatOnTop) {


    }

    @Override
    public void onLoginPlatform(int requestId, List<String> fields) {


    }

    @Override
    public void onAccountsChanged() {

    }

    @Override
    public void onDepartmentChanged(int requestId) {

    }

    @Override
    public void onAccountStatusChanged() {

    }

    @Override
    public void onUpdateAvatar(int requestId, ModifyAvatarEntity response) {

    }

    @Override
    public void onDepartmentVisibleChanged(int requestId, VisibleDepartment visibleDepartment) {

    }

    @Override
    public void onInputting(int requestId, InputtingEntity input) {

    }

    @Override
    public void onOtherInviteChanged(int requestId, AllowInviteEntity otherInviteEntity) {

    }

    @Override
    public void onInputEnableChanged(int requestId, InputEntity input) {

    }

    /**
     * Errors arrive as a bare request code with no exception or message. The default discards
     * them, so a subclass that must surface failures has to override this method.
     */
    @Override
    public void onError(int requestId, int requestCode) {

    }

    @Override
    public void onUpdateUserConfig(int requestId, UserConfigEntity response) {

    }

    @Override
    public void onUpdateWorkStatus(int requestId, UserConfigEntity response) {

    }

    /**
     * Takes either a new session object or a plain sessionId, together with the isChat, input and
     * isJump values. The default reads none of them, so nothing happens on this call unless a
     * subclass acts on them.
     */
    @Override
    public void toChatConversation(int requestId, IMCreateSession newSession, long sessionId, boolean isChat,
                                   String input, boolean isJump) {

    }

    @Override
    public void onFocusSession(int requestId, FocusSessionEntity response) {

    }

    @Override
    public void onChatFiles(int requestId, FileListEntity response) {

    }

    /**
     * Unlike most callbacks here it carries no request id, so a subclass can only match the update
     * through the FileParameter itself.
     */
    @Override
    public void onFileTaskStatusUpdate(FileParameter fileData) {

    }

    @Override
    public void onForwardConfHistory(int requestId, ForwardConfHistoryEntity response) {

    }

    @Override
    public void onConferenceInfo(int requestId, ConfInfoEntity response) {

    }

    @Override
    public void updateAllSessionMemberInfo(int requestId, AllSessionMemberInfo response) {

    }

    @Override
    public void updateFavoriteContact(int requestId, BaseResponse response) {

    }

    @Override
    public void onChangedGroupMembers(int requestId) {

    }

    /**
     * There are two member-change callbacks: onChangedGroupMembers carries only a request id,
     * while this one also passes a sessionId, so a subclass can tell which session changed.
     */
    @Override
    public void onGroupMembersChanged(int requestId, long sessionId) {

    }

    @Override
    public void onChangedDraft(int requestId) {

    }

    @Override
    public void updateSessionLastSeq(int requestId, SessionLasSeq response) {

    }


    @Override
    public void onDeleteGroup(int requestId, boolean isSuccess) {

    }

    @Override
    public void onLeaveGroup(int requestId, boolean isSuccess, long sessionId) {

    }

    @Override
    public void onMessageRefresh(int requestId, long sessionId) {

    }

    /**
     * unreadMapList maps a long key to a long count, and totalUnread carries an overall figure
     * separately; the default reads neither value.
     */
    @Override
    public void onUnreadConversations(int requestId, Map<Long, Long> unreadMapList, long totalUnread) {

    }

    @Override
    public void onAddGroupMember(int requestId, boolean isSuccess, List<ChangeSessionMember.MemberResult> members) {

    }


    @Override
    public void onGroupMembers(int requestId, List<AllGroupMember.GroupMember> response) {

    }

    @Override
    public void onKickOutMember(int requestId, boolean isSuccess, List<DeleteSessionMember.DeleteMemberList> members) {

    }

    @Override
    public void onBindConference(int requestId, boolean isSuccess, boolean isShowConf) {

    }

    @Override
    public void onBoundConference(int requestId, boolean isSuccess, BindConf response) {

    }

    @Override
    public void onBoundConferenceReceived(int requestId, boolean isSuccess, PushBindConf response) {

    }

    @Override
    public void onQueryBoundConference(int requestId, boolean isSuccess, String response, boolean isShowConf) {

    }

    @Override
    public void onKickOutGroup(int requestId, String message) {

    }

    @Override
    public void onChangedGroupName(int requestId, long sessionId, String newGroupName) {

    }

    @Override
    public void onUpdateGroupsIcon(int requestId, SessionLasSeq response) {

    }

    @Override
    public void onCreateSession(int requestId, IMCreateSession response) {

    }

    @Override
    public void onUCMEvent(int requestId, int requestCode) {

    }

    @Override
    public void onMergedMessagesHistory(int requestId, List<HistoryMsg.MessageItem> list) {

    }

    @Override
    public void onMessageHistory(int requestId, long sessionId, List<HistoryMsg.MessageItem> sessionMessages) {

    }

    @Override
    public void onForwardFileMessage(int requestId, ForwardFileMessage response) {

    }

    @Override
    public void onForwardMessage(int requestId, BaseResponse response) {

    }

    @Override
    public void onCreateConfSession(int requestId, CreateConfSessionEntity createConfSessionEntity) {

    }

    /**
     * Carries only the session, with no request id, and is empty like the rest.
     */
    @Override
    public void onGetConfSession(IMSession imSession) {
    }

    /**
     * The first argument is named taskNum rather than requestId, yet it goes unused just like the
     * others.
     */
    @Override
    public void onSameGroupConversations(int taskNum, List<IMSession> sessionList) {

    }

    @Override
    public void onMessageReceived(int requestId, HistoryMsg.MessageItem imMessage) {

    }

    @Override
    public void onMessageReadReceipt(int requestId) {

    }

    @Override
    public void onTimeout(int requestId, Map<Long, IMTimeoutEntity> response) {

    }

    @Override
    public void onAllConversations(int requestId, List<IMSession> response) {

    }

    @Override
    public void onLogout(int requestId) {

    }

    @Override
    public void onUpdateAccountStatus(int requestId, List<ExtensionStatusList.ContactStatusList> response) {

    }

    @Override
    public void onUpdateCompanyName(int requestId, String response) {

    }

    @Override
    public void onUpdateModifyUserConfig(int requestId, UserConfigEntity response) {

    }


}
