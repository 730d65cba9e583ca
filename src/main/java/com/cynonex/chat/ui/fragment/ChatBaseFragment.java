/*
 * Gives chat screens one ChatMessageListener implementation whose callbacks all do nothing, so a
 * subclass overrides only the events it handles. The fragment registers itself with ChatManager
 * when its view is created and unregisters in onDestroy, so callbacks can reach it during that
 * whole span. It also re-declares TAG and mActivity, hiding the BaseFragment fields of the same
 * names, and onAttach fills both copies.
 */
package com.cynonex.chat.ui.fragment;

import android.app.Activity;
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

import java.util.List;
import java.util.Map;

public abstract class ChatBaseFragment extends BaseFragment implements ChatMessageListener {

    /**
     * Hides BaseFragment.TAG. Code in this class and its subclasses sees this field,
     * BaseFragment's own code sees its own, and both hold the same text.
     */
    protected static final String TAG = "CHAT";
    /**
     * volatile makes a write on one thread visible to reads on any other thread without locking.
     * This class itself never reads or writes it.
     */
    protected volatile boolean isInit;
    /**
     * Hides BaseFragment.mActivity, so both fields must be set. goBack in BaseFragment reads the
     * superclass copy, not this one.
     */
    protected Activity mActivity;

    @Override
    public void onAttach(Activity activity) {
        // super.onAttach stores the activity in BaseFragment's mActivity, and the next line fills
        // this class's hidden copy. Dropping either line would leave that copy null.
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // super.onViewCreated already runs immersionMode(view), so the status bar setup is applied
        // twice with the same arguments before registration.
        super.onViewCreated(view, savedInstanceState);
        immersionMode(view);
        // Registration happens only once the view exists and is matched by the unregister in
        // onDestroy, not onDestroyView. Callbacks may therefore still come after the view has been
        // torn down.
        ChatManager.newInstance().registerChatMessageListener(this);
    }

    @Override
    public void onDestroy() {
        // super.onDestroy runs first, so the listener stays registered during it and is removed
        // only afterwards.
        super.onDestroy();
        ChatManager.newInstance().unregisterChatMessageListener(this);
    }

    /**
     * Each empty body ignores its event. An override that replaces one need not call super, since
     * there is nothing to inherit.
     */
    @Override
    public void onMessageRefresh(int requestId, long groupId) {

    }

    @Override
    public void onMessageReceived(int requestId, HistoryMsg.MessageItem messageItem) {

    }

    @Override
    public void onMessageHistory(int requestId, long groupId, List<HistoryMsg.MessageItem> messageList) {

    }

    @Override
    public void onMergedMessagesHistory(int requestId, List<HistoryMsg.MessageItem> messageList) {

    }

    @Override
    public void onDeleteGroup(int requestId, boolean success) {

    }

    @Override
    public void onLeaveGroup(int requestId, boolean isSelf, long groupId) {

    }

    @Override
    public void onUnreadConversations(int requestId, Map<Long, Long> unread, long time) {

    }

    @Override
    public void onSameGroupConversations(int requestId, List<IMSession> conversationList) {

    }

    @Override
    public void onAllConversations(int requestId, List<IMSession> conversationList) {

    }

    @Override
    public void onGroupMembers(int requestId, List<AllGroupMember.GroupMember> memberList) {

    }

    @Override
    public void toChatConversation(int requestId, IMCreateSession createSession, long groupId, boolean find, String other, boolean forwardFile) {

    }

    @Override
    public void updateSessionLastSeq(int requestId, SessionLasSeq lasSeq) {

    }

    @Override
    public void updateAllSessionMemberInfo(int requestId, AllSessionMemberInfo memberInfo) {

    }

    @Override
    public void onInputting(int requestId, InputtingEntity inputtingEntity) {

    }

    /**
     * Unlike most callbacks here, this one carries no requestId, only the file task parameter.
     */
    @Override
    public void onFileTaskStatusUpdate(FileParameter fileParameter) {

    }

    @Override
    public void onCreateSession(int requestId, IMCreateSession createSession) {

    }

    @Override
    public void onBoundConference(int requestId, boolean success, BindConf bindConf) {

    }

    @Override
    public void onCreateConfSession(int requestId, CreateConfSessionEntity confSessionResult) {

    }

    @Override
    public void onLogout(int requestId) {

    }

    @Override
    public void onLoginPlatform(int requestId, List<String> loginPlatform) {

    }

    @Override
    public void onDepartmentVisibleChanged(int requestId, VisibleDepartment visibleDepartment) {

    }

    @Override
    public void onChatFiles(int requestId, FileListEntity fileList) {

    }

    @Override
    public void onAddGroupMember(int requestId, boolean success, List<ChangeSessionMember.MemberResult> successfulList) {

    }

    @Override
    public void onChangedGroupName(int requestId, long groupId, String sessName) {

    }

    @Override
    public void onChangedDraft(int requestId) {

    }

    @Override
    public void onChangedGroupMembers(int requestId) {

    }

    @Override
    public void onKickOutGroup(int requestId, String sessionName) {

    }

    @Override
    public void onForwardMessage(int requestId, BaseResponse response) {

    }

    @Override
    public void onKickOutMember(int requestId, boolean success, List<DeleteSessionMember.DeleteMemberList> successfulList) {

    }

    @Override
    public void onUpdateModifyUserConfig(int requestId, UserConfigEntity userConfigEntity) {

    }

    @Override
    public void onUpdateUserConfig(int requestId, UserConfigEntity userConfigEntity) {

    }

    @Override
    public void onChatGroupIconChanged(int requestId) {

    }

    @Override
    public void onUpdateGroupsIcon(int requestId, SessionLasSeq lasSeq) {

    }

    /**
     * This callback and onAccountStatusChanged take no arguments, so an override must fetch any
     * state it needs itself.
     */
    @Override
    public void onAccountsChanged() {

    }

    @Override
    public void onAccountStatusChanged() {

    }

    @Override
    public void onDepartmentChanged(int requestId) {

    }

    @Override
    public void onBindConference(int requestId, boolean success, boolean isBind) {

    }

    @Override
    public void onQueryBoundConference(int requestId, boolean success, String extension, boolean isBind) {

    }

    @Override
    public void onBoundConferenceReceived(int requestId, boolean success, PushBindConf bindConf) {

    }

    @Override
    public void onFocusSession(int requestId, FocusSessionEntity focusSessionEntity) {

    }

    @Override
    public void updateFavoriteContact(int requestId, BaseResponse baseResponse) {

    }

    @Override
    public void onTimeout(int requestId, Map<Long, IMTimeoutEntity> imTimeoutEntityMap) {

    }

    @Override
    public void onForwardFileMessage(int requestId, ForwardFileMessage forwardFileMessage) {

    }

    @Override
    public void onUpdateAvatar(int requestId, ModifyAvatarEntity modifyAvatarEntity) {

    }

    @Override
    public void onChatOnTop(int requestId, SessionStatusCommonResponse response) {

    }

    @Override
    public void onUpdateCompanyName(int requestId, String name) {
    }

    @Override
    public void onUpdateAccountStatus(int requestId, List<ExtensionStatusList.ContactStatusList> contactStatusLists) {

    }

    @Override
    public void onOtherInviteChanged(int requestId, AllowInviteEntity allowInviteEntity) {

    }

    @Override
    public void onMessageReadReceipt(int requestId) {

    }

    @Override
    public void onLoginSuccess(int requestId, boolean success) {

    }

    @Override
    public void onUpdateWorkStatus(int requestId, UserConfigEntity workStatus) {

    }

    @Override
    public void onInputEnableChanged(int requestId, InputEntity input) {

    }

    @Override
    public void onForwardConfHistory(int requestId, ForwardConfHistoryEntity forwardConfHistoryEntity) {

    }

    /**
     * Takes only the IMSession, with no requestId, unlike the callbacks around it.
     */
    @Override
    public void onGetConfSession(IMSession conversation) {

    }

    @Override
    public void onGroupMembersChanged(int requestId, long groupId) {

    }

    /**
     * Carries a close code, reason text and TLS flag. An override that must react to the
     * connection closing has to replace this no-op.
     */
    @Override
    public void onIMClose(int requestId, int data, String reason, boolean tls) {

    }

    /**
     * Errors are dropped by default as well, so a subclass that wants to react to errorCode must
     * override this.
     */
    @Override
    public void onError(int requestId, int errorCode) {

    }

    @Override
    public void onConferenceInfo(int requestId, ConfInfoEntity info) {

    }

    /**
     * The event arrives as a bare int code, which this default discards like every other payload.
     */
    @Override
    public void onUCMEvent(int requestId, int event) {

    }
}
