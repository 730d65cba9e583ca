/*
 * Callback contract for chat events. Most methods take the id of the request that produced them,
 * plus parsed result entities for history, sessions, groups, files, conferences, login and user
 * settings. Implementers must provide every method except getSearchDetail, onChatImageList and
 * onSearchMessage, which default to doing nothing. A few callbacks, such as onGetConfSession,
 * onAccountsChanged, onAccountStatusChanged and onFileTaskStatusUpdate, carry no request id and so
 * cannot be matched to one request.
 */
package com.cynonex.chat.listener;

import androidx.annotation.Size;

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
import com.cynonex.im.sdk.entity.ImageListEntity;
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

public interface ChatMessageListener {
    /**
     * Reports a failed request by its id with an int error code; no result entity comes with it.
     */
    void onError(int requestId, int error);

    /**
     * Timeouts come as a map from a long key to IMTimeoutEntity, so several items can time out in
     * one call.
     */
    void onTimeout(int requestId, Map<Long, IMTimeoutEntity> timeout);

    /**
     * This has an empty default, so implementers that ignore search details can leave it out.
     */
    default void getSearchDetail(int requestId, long sessionId, List<HistoryMsg.MessageItem> messages) {}

    default void onChatImageList(int requestId, ImageListEntity imageListEntity) {}

    /**
     * Delivers a list of messages for the session given by conversationId.
     */
    void onMessageHistory(int requestId,
                          long conversationId, List<HistoryMsg.MessageItem> messages);

    void onMergedMessagesHistory(int requestId,
                                 List<HistoryMsg.MessageItem> messages);

    void onChatFiles(int requestId,
                     FileListEntity entity);

    /**
     * Member lists come as AllGroupMember.GroupMember items for the given request.
     */
    void onGroupMembers(int requestId,
                        List<AllGroupMember.GroupMember> returnsItems);

    void onCreateSession(int requestId, IMCreateSession sessionBean);

    void onCreateConfSession(int requestId, CreateConfSessionEntity response);

    /**
     * Carries an outcome flag and a uid along with the request id.
     */
    void onLeaveGroup(int requestId, boolean isSuccess, long uid);

    void onUpdateAvatar(int requestId, ModifyAvatarEntity fileId);

    void onMessageRefresh(int requestId, long sessionId);

    void onMessageReadReceipt(int requestId);

    void onMessageReceived(int requestId, HistoryMsg.MessageItem message);

    void onUCMEvent(int requestId, int event);

    /**
     * Carries both the created session entity and the separate sessionId, group flag, userName and
     * enterChat flag.
     */
    void toChatConversation(int requestId, IMCreateSession newOne, long sessionId, boolean group, String userName, boolean enterChat);

    void onLoginSuccess(int requestId, boolean isSuccess);

    void onLoginPlatform(int submittedRequest, List<String> platforms);

    void onKickOutGroup(int requestId, String message);

    /**
     * Reports a success flag together with the per-member results.
     */
    void onAddGroupMember(
            int requestId, boolean isSuccess, List<ChangeSessionMember.MemberResult> members);

    void onKickOutMember(
            int requestId, boolean isSuccess, List<DeleteSessionMember.DeleteMemberList> members);

    void updateSessionLastSeq(int requestId, SessionLasSeq sessionLastSeq);

    void onInputting(int requestId, InputtingEntity inputtingEntity);

    void onUnreadConversations(int requestId, @Size(min = 0) Map<Long,Long> conversations, long total);

    /**
     * Reports the close with a code, a reason string and a remote flag.
     */
    void onIMClose(int requestId, int code, String reason, boolean remote);

    void onInputEnableChanged(int requestId, InputEntity inputEntity);

    void onUpdateAccountStatus(
            int requestId, List<ExtensionStatusList.ContactStatusList> contactStatusLists);

    /**
     * Carries only the session, with no request id.
     */
    void onGetConfSession(IMSession conversation);

    void onAllConversations(
            int requestId, List<IMSession> conversations);

    void onSameGroupConversations(
            int requestId, List<IMSession> conversations);

    void updateAllSessionMemberInfo(int requestId, AllSessionMemberInfo allSessionMemberInfo);

    void updateFavoriteContact(int requestId, BaseResponse baseResponse);

    void onBindConference(int requestId, boolean isSuccess, boolean isReceiveDialog);

    void onForwardFileMessage(int requestId, ForwardFileMessage fileMessage);

    void onForwardConfHistory(int requestId, ForwardConfHistoryEntity response);

    void onForwardMessage(int requestId, BaseResponse response);

    /**
     * This callback and the next have no arguments at all.
     */
    void onAccountsChanged();

    void onAccountStatusChanged();

    /**
     * Reports a file task through its FileParameter, with no request id.
     */
    void onFileTaskStatusUpdate(FileParameter parameter);

    void onUpdateUserConfig(int requestId, UserConfigEntity userConfigEntity);

    void onUpdateModifyUserConfig(int requestId, UserConfigEntity userConfigEntity);

    void onUpdateWorkStatus(int requestId, UserConfigEntity userConfigEntity);

    void onUpdateCompanyName(int requestId, String companyName);

    void onDeleteGroup(int submittedRequest, boolean isSuccess);
    void onChatOnTop(int submittedRequest, SessionStatusCommonResponse sessionStatusCommonResponse);

    void onDepartmentChanged(int submittedRequest);

    void onBoundConference(int submittedRequest, boolean isSuccess, BindConf bindConf);

    void onBoundConferenceReceived(int submittedRequest,boolean isSuccess, PushBindConf pushBindConf);

    void onQueryBoundConference(int submittedRequest,boolean isSuccess, String method, boolean isBind);

    void onOtherInviteChanged(int submittedRequest, AllowInviteEntity allowInviteEntity);

    void onConferenceInfo(int submittedRequest, ConfInfoEntity confInfoEntity);

    void onUpdateGroupsIcon(int submittedRequest, SessionLasSeq sessionLasSeq);

    void onGroupMembersChanged(int submittedRequest, long sessionId);

    void onChangedGroupMembers(int submittedRequest);

    void onChangedGroupName(int requestId, long sessionId, String providedNewName);

    void onChatGroupIconChanged(int requestId);

    void onLogout(int requestId);

    void onDepartmentVisibleChanged(int submittedRequest, VisibleDepartment visibleDepartment);

    void onChangedDraft(int submittedRequest);

    void onFocusSession(int requestId, FocusSessionEntity entity);

    /**
     * This has an empty default, so only listeners that search need to implement it.
     */
    default void onSearchMessage(int requestId, List<HistoryMsg.MessageItem> allMessageItems) {}
}
