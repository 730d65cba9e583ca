/*
 * Base for chat fragments that react to chat events: it adds itself to the ChatManager listener
 * list once its view is created and removes itself when the view is destroyed. It gives every
 * ChatMessageListener callback an empty body, so a subclass overrides only the events it handles
 * and leaves the rest silent. The listener is registered only while the fragment's view exists,
 * which lets a subclass touch its views from the callbacks it overrides.
 */
package com.cynonex.chat.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.cynonex.chat.listener.ChatMessageListener;
import com.cynonex.chat.manager.ChatManager;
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
import com.cynonex.wave.ucm.ui.call.AbstractLazyFragment;

import java.util.List;
import java.util.Map;

public abstract class ChatLazyFragment extends AbstractLazyFragment implements ChatMessageListener {

    /**
     * Registers after the superclass call, so the views built in onCreateView already exist when
     * the first event can arrive.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ChatManager.newInstance().registerChatMessageListener(this);
    }

    /**
     * Pairs with onViewCreated, so each view lifecycle registers and unregisters exactly once; a
     * fragment whose view is rebuilt registers again in the next onViewCreated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ChatManager.newInstance().unregisterChatMessageListener(this);
    }

    /**
     * Each callback from here on has an empty body. A subclass may call super before its own
     * handling, as the image viewer does for file tasks, without any side effect.
     */
    @Override
    public void onIMClose(int account, int closeCode, String msg, boolean reconnected) {
    }

    @Override
    public void onUCMEvent(int account, int ucmEvent) {

    }

    /**
     * Incoming messages are ignored unless a subclass overrides this; the account argument lets an
     * override drop events for accounts it does not show.
     */
    @Override
    public void onMessageReceived(int account, HistoryMsg.MessageItem incomingMessage) {

    }

    @Override
    public void onMessageReadReceipt(int account) {

    }

    @Override
    public void onUnreadConversations(int account, Map<Long, Long> conv, long totalUnread) {

    }

    @Override
    public void onLoginSuccess(int account, boolean isReconnect) {

    }

    /**
     * Errors are swallowed here; a subclass that must surface them has to override this.
     */
    @Override
    public void onError(int account, int errorCode) {

    }

    /**
     * A subclass holding per-account state can override this to clear it; the base keeps no state
     * to clear.
     */
    @Override
    public void onLogout(int account) {
    }

    @Override
    public void onChangedGroupMembers(int account) {

    }

    @Override
    public void onTimeout(int account, Map<Long, IMTimeoutEntity> timeoutEntities) {

    }

    @Override
    public void onKickOutGroup(int account, String groupName) {
    }

    @Override
    public void onDeleteGroup(int account, boolean delete) {

    }

    @Override
    public void onLeaveGroup(int account, boolean leave, long sessionId) {
    }

    @Override
    public void onConferenceInfo(int account, ConfInfoEntity confInfo) {

    }

    @Override
    public void onUpdateAccountStatus(int account, List<ExtensionStatusList.ContactStatusList> extensionData) {

    }

    @Override
    public void onMessageRefresh(int account, long lastSeq) {
    }

    /**
     * Comes with a session id, unlike onMergedMessagesHistory below, whose items arrive without
     * one.
     */
    @Override
    public void onMessageHistory(int account, long sessionId, List<HistoryMsg.MessageItem> items) {

    }

    @Override
    public void onMergedMessagesHistory(int account, List<HistoryMsg.MessageItem> itemList) {

    }

    @Override
    public void onAllConversations(int account, List<IMSession> imSessions) {
    }

    @Override
    public void onCreateSession(int account, IMCreateSession session) {

    }

    @Override
    public void updateAllSessionMemberInfo(int account, AllSessionMemberInfo allSessionMemberInfo) {

    }

    @Override
    public void updateSessionLastSeq(int account, SessionLasSeq sessionLasSeq) {

    }

    @Override
    public void toChatConversation(int account, IMCreateSession imCreateSession, long sessionId, boolean isChanged,
                                   String sessionName, boolean notice) {

    }

    @Override
    public void onChatOnTop(int account, SessionStatusCommonResponse sessionStatusCommonResponse) {

    }

    @Override
    public void onBoundConferenceReceived(int account, boolean bindFinish, PushBindConf pushBindConf) {

    }

    /**
     * Takes no account id, unlike most callbacks here, so an override cannot filter by account
     * from its arguments alone.
     */
    @Override
    public void onGetConfSession(IMSession imSession) {

    }

    /**
     * Carries no arguments at all, like onAccountStatusChanged, so an override must query the
     * current state itself.
     */
    @Override
    public void onAccountsChanged() {
    }

    @Override
    public void onAccountStatusChanged() {

    }

    @Override
    public void onDepartmentChanged(int account) {
    }


    @Override
    public void onBoundConference(int account, boolean boundFinish, BindConf bindConf) {
    }

    /**
     * Keyed by a request id rather than an account, as are onForwardMessage and onChatFiles, so an
     * override correlates the reply through that id.
     */
    @Override
    public void onBindConference(int requestId, boolean successfully, boolean isNotifyUser) {

    }

    @Override
    public void onQueryBoundConference(int account, boolean queryConferenceFinish, String queryBoundConf, boolean isNotifyUser) {
    }

    @Override
    public void onFocusSession(int account, FocusSessionEntity focus) {

    }

    @Override
    public void onCreateConfSession(int account, CreateConfSessionEntity confSessionEntity) {
    }

    @Override
    public void onForwardMessage(int requestId, BaseResponse baseResponse) {

    }

    @Override
    public void onForwardConfHistory(int account, ForwardConfHistoryEntity forwardConfHistoryEntity) {

    }

    @Override
    public void onChatFiles(int requestId, FileListEntity fileList) {

    }

    @Override
    public void onForwardFileMessage(int account, ForwardFileMessage forwardFileMessage) {

    }

    @Override
    public void onChangedGroupName(int account, long sessionId, String newGroupName) {

    }

    @Override
    public void onAddGroupMember(int account, boolean addFinish, List<ChangeSessionMember.MemberResult> succAddMemberList) {

    }

    @Override
    public void onKickOutMember(int account, boolean kickOutFinish, List<DeleteSessionMember.DeleteMemberList> deleteMemberList) {

    }

    @Override
    public void onGroupMembers(int account, List<AllGroupMember.GroupMember> groupMemberList) {

    }

    /**
     * The int parameter is named accounts here and in the next two callbacks, but it is a single
     * int value like account elsewhere.
     */
    @Override
    public void onInputting(int accounts, InputtingEntity inputtingEntity) {

    }

    @Override
    public void onInputEnableChanged(int accounts, InputEntity inputEntity) {

    }

    @Override
    public void onUpdateGroupsIcon(int accounts, SessionLasSeq sessionLasSeq) {

    }

    @Override
    public void onSameGroupConversations(int account, List<IMSession> sameConversations) {

    }

    /**
     * The first int here is a type, not an account, so account filtering does not apply to it.
     */
    @Override
    public void onDepartmentVisibleChanged(int type, VisibleDepartment visibleDepartment) {

    }

    @Override
    public void onOtherInviteChanged(int account, AllowInviteEntity allowInviteEntity) {

    }

    @Override
    public void onChatGroupIconChanged(int account) {

    }

    @Override
    public void onChangedDraft(int account) {

    }

    @Override
    public void onUpdateWorkStatus(int account, UserConfigEntity userConfigEntity) {

    }

    @Override
    public void onUpdateAvatar(int account, ModifyAvatarEntity modifyAvatarEntity) {

    }

    @Override
    public void onUpdateCompanyName(int account, String companyName) {

    }

    @Override
    public void onUpdateModifyUserConfig(int account, UserConfigEntity configEntity) {

    }

    @Override
    public void onUpdateUserConfig(int account, UserConfigEntity configEntity) {

    }

    @Override
    public void onGroupMembersChanged(int account, long sessionId) {

    }

    @Override
    public void onLoginPlatform(int account, List<String> serverNameList) {

    }


    @Override
    public void updateFavoriteContact(int account, BaseResponse baseResponse) {

    }

    /**
     * Receives upload and download task updates alike, told apart by the task's isUpload flag. The
     * image viewer overrides this and calls super first, which has no effect because the body is
     * empty.
     */
    @Override
    public void onFileTaskStatusUpdate(FileParameter task) {

    }
}
