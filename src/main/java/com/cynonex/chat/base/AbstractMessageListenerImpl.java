/*
 * Supplies an IMMessageListener whose callbacks do nothing by default, plus two small helpers that
 * classify a request code, so a subclass overrides only the SDK events it handles. Every callback
 * body is empty except pushGroup, which writes one error-level log line and nothing else. The only
 * shared state is the static TAG and SUCCESS_CODE constants, and there are no instance fields, so
 * instances carry no state and callbacks may arrive in any order. onError and updateGroupIcon are
 * each overloaded, and the compiler picks between the two forms by the static type of the second
 * argument.
 */
package com.cynonex.chat.base;

import com.cynonex.chat.util.L;
import com.cynonex.im.sdk.callback.IMMessageListener;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.db.entity.PushMissedCallsEntity;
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
import com.cynonex.im.sdk.entity.IMLoginEntity;
import com.cynonex.im.sdk.entity.IMSessionListEntity;
import com.cynonex.im.sdk.entity.IMTimeoutEntity;
import com.cynonex.im.sdk.entity.ImageListEntity;
import com.cynonex.im.sdk.entity.InputEntity;
import com.cynonex.im.sdk.entity.InputtingEntity;
import com.cynonex.im.sdk.entity.JoinSession;
import com.cynonex.im.sdk.entity.ModifyAvatarEntity;
import com.cynonex.im.sdk.entity.PushBindConf;
import com.cynonex.im.sdk.entity.SessionLasSeq;
import com.cynonex.im.sdk.entity.SessionLastReadSeq;
import com.cynonex.im.sdk.entity.SessionStatusCommonResponse;
import com.cynonex.im.sdk.entity.UnreadStatus;
import com.cynonex.im.sdk.entity.UpdateGroupIconResponse;
import com.cynonex.im.sdk.entity.UpdateUserCDREntity;
import com.cynonex.im.sdk.entity.UserConfigEntity;
import com.cynonex.im.sdk.entity.VisibleDepartment;
import com.cynonex.im.sdk.entity.VoiceMailImModel;

import java.util.List;
import java.util.Map;

/**
 * <p>Description:基础聊天监听实现类</p>
 */
public abstract class AbstractMessageListenerImpl implements IMMessageListener {
    /**
     * getSimpleName is taken from this class literal once, so the tag stays
     * "AbstractMessageListenerImpl" even when a subclass instance does the logging.
     */
    private static final String TAG = AbstractMessageListenerImpl.class.getSimpleName();
    /**
     * Holds 0, the same value that isSuccess and isConfChat compare against, but neither helper
     * reads this constant, so changing it alone does not change their results.
     */
    protected static final int SUCCESS_CODE = 0;


    /**
     * True for any nonzero code and false for 0, which makes it the exact negation of isSuccess:
     * code 0 gives false, while 7 or -1 gives true. Calling both helpers on the same code always
     * yields one true and one false.
     */
    protected boolean isConfChat(int requestCode) {
        return requestCode != 0;
    }

    /**
     * Only a code of exactly 0 counts as success; every other value, negative or positive, returns
     * false.
     */
    protected boolean isSuccess(int requestCode) {
        return requestCode == 0;
    }

    @Override
    public void login(int requestCode, IMLoginEntity imLoginEntity) {

    }

    @Override
    public void logout(int requestCode) {

    }

    @Override
    public void close(int requestCode, int event, String desc, boolean remote) {

    }

    /**
     * Overloaded with the Exception form below, and both are empty. An error reported by either
     * route is dropped unless a subclass overrides the matching overload, and overriding one
     * leaves the other silent.
     */
    @Override
    public void onError(int method, int errorCode) {

    }

    @Override
    public void onError(int method, Exception exception) {

    }

    @Override
    public void createSession(int requestCode, IMCreateSession response) {

    }

    /**
     * Logs a fixed marker at error level under TAG and drops the pushed message item. A subclass
     * must override this to show or store the item.
     */
    @Override
    public void pushGroup(int requestCode, HistoryMsg.MessageItem item) {
        L.e(TAG, "pushGroup ************* ");
    }

    @Override
    public void hideSession(int requestCode, BaseResponse response) {

    }

    @Override
    public void sessionList(int requestCode, IMSessionListEntity response) {
    }

    @Override
    public void pushUnRead(int requestCode, Map<Long, UnreadStatus.UnreadList> response) {

    }

    @Override
    public void onModifyUserConfig(int requestCode, UserConfigEntity userConfigEntity) {

    }

    @Override
    public void getHistoryMsg(int requestCode, HistoryMsg historyMsg) {

    }

    @Override
    public void getSpecifiedMsg(int requestCode, HistoryMsg historyMsg) {

    }

    @Override
    public void pushJoinGroupSession(int requestCode, JoinSession response) {

    }

    @Override
    public void changeGroupMember(int requestCode, ChangeSessionMember response) {

    }

    @Override
    public void getSessionLastReadSeq(int requestCode, SessionLastReadSeq response) {

    }

    @Override
    public void readMessage(int requestCode, BaseResponse response) {

    }

    @Override
    public void setSessionOnTop(int requestCode, SessionStatusCommonResponse response) {

    }

    @Override
    public void sessionDoNotDisturb(int requestCode, SessionStatusCommonResponse response) {

    }

    @Override
    public void getBindConf(int requestCode, BindConf response) {

    }

    @Override
    public void getGroupMember(int requestCode, AllGroupMember response) {

    }

    @Override
    public void getUserGroupSessionList(int requestCode, IMSessionListEntity response) {

    }

    @Override
    public void pushVoiceMail(int requestCode, VoiceMailImModel response) {

    }

    @Override
    public void updateAccountDetailStatus(int requestCode, List<ExtensionStatusList.ContactStatusList> response) {

    }

    /**
     * This overload takes a SessionLasSeq, and the other takes an UpdateGroupIconResponse. A
     * subclass must override whichever one the SDK calls, since overriding one does not cover the
     * other.
     */
    @Override
    public void updateGroupIcon(int requestCode, SessionLasSeq response) {

    }

    @Override
    public void pushMissedCalls(int requestCode, PushMissedCallsEntity response) {

    }

    @Override
    public void pushNotifySessionLastMsg(int requestCode, List<IMSession> response) {

    }

    @Override
    public void leaveGroup(int requestCode, BaseResponse response) {

    }


    /**
     * The outcome arrives both as a boolean and inside the response, and the default inspects
     * neither.
     */
    @Override
    public void bindConfSession(int requestCode, boolean isSuccess, BaseResponse response) {

    }

    @Override
    public void pushBindConfSession(int requestCode, boolean isBindConf, PushBindConf bindConf) {

    }

    @Override
    public void fwdSend(int requestCode, BaseResponse response) {

    }

    @Override
    public void updateGroupIcon(int requestCode, UpdateGroupIconResponse response) {

    }

    @Override
    public void changeGroupName(int requestCode, BaseResponse response) {

    }

    @Override
    public void deleteSessionMember(int requestCode, DeleteSessionMember response) {

    }

    @Override
    public void ownerTransfer(int requestCode, BaseResponse response) {

    }

    @Override
    public void deleteGroup(int requestCode, BaseResponse response) {

    }

    @Override
    public void createConfSession(int requestCode, CreateConfSessionEntity response) {

    }

    @Override
    public void forwardFileMessage(int requestCode, ForwardFileMessage response) {

    }

    @Override
    public void onCreateConfSession(int requestCode, CreateConfSessionEntity createConfSessionEntity) {
    }

    @Override
    public void onGetConfSession(IMSession imSession) {
    }

    @Override
    public void deviceList(int requestCode, List<String> response) {

    }

    /**
     * Search results come with a taskNum instead of a request code and are ignored by default.
     */
    @Override
    public void onSearchMessage(int taskNum, List<HistoryMsg.MessageItem> messagesList) {

    }

    @Override
    public void onGetUserConfig(int taskNum, UserConfigEntity userConfigEntity) {

    }

    @Override
    public void onVisibleDepartment(int taskNum, VisibleDepartment visibleDepartment) {

    }

    @Override
    public void onInputting(int requestCode, InputtingEntity input) {
    }

    @Override
    public void onOtherInviteChanged(int requestCode, AllowInviteEntity otherInviteEntity) {

    }

    @Override
    public void onInputChanged(int requestCode, InputEntity input) {

    }

    @Override
    public void onConferenceInfo(int requestCode, ConfInfoEntity response) {

    }

    /**
     * Timeouts arrive as a map keyed by long ids, and nothing in it is read here.
     */
    @Override
    public void onRequestTimeout(int requestCode, Map<Long, IMTimeoutEntity> response) {

    }

    @Override
    public void onChatFiles(int requestCode, FileListEntity response) {

    }

    @Override
    public void onChatImageList(int requestCode, ImageListEntity response) {

    }

    @Override
    public void onFileTaskStatusUpdate(FileParameter fileData) {
    }

    @Override
    public void ucmEvent(int requestCode, int event) {

    }

    @Override
    public void onFocusSession(int requestCode, FocusSessionEntity response) {
    }

    @Override
    public void onForwardMergeMsgHistory(int requestCode, HistoryMsg response) {

    }

    @Override
    public void getViewChatHistory(int requestCode, BaseResponse baseResponse) {

    }

    @Override
    public void setViewChatHistory(int requestCode, BaseResponse baseResponse) {

    }

    @Override
    public void deleteMsg(int requestCode, BaseResponse baseResponse) {

    }

    /**
     * Carries both a text message and a response object, and the default discards both.
     */
    @Override
    public void kickedOutSession(int requestCode, String message, BaseResponse baseResponse) {

    }

    @Override
    public void getSearchDetail(int requestCode, long sessionId, List<HistoryMsg.MessageItem> detailMessages) {

    }

    @Override
    public void favoriteContactUser(int requestCode, BaseResponse baseResponse) {

    }

    @Override
    public void onForwardConfHistory(int requestCode, ForwardConfHistoryEntity forwardConfHistoryEntity) {
    }

    @Override
    public void onUpdateWorkStatus(int requestCode, UserConfigEntity response) {

    }

    @Override
    public void updateCompanyName(int requestCode, String response) {

    }

    @Override
    public void updateSessionLastSeq(int requestCode, SessionLasSeq response) {

    }

    @Override
    public void updateAllSessionMemberInfo(int requestCode, AllSessionMemberInfo response) {

    }

    @Override
    public void onUpdateAvatar(int requestCode, ModifyAvatarEntity response) {

    }

    /**
     * Apart from pushGroup, every callback body in this class is empty, this one included.
     */
    @Override
    public void updateUserCDR(int requestCode, UpdateUserCDREntity updateUserCDREntity) {

    }

}
