/*
 * Callback contract for IM responses and server pushes covering login and logout, sessions and
 * groups, messages and history, favorites, polls, fixed messages, conference binding, LiveChat,
 * E2EE and user configuration. Nearly every method takes an int requestId first; onGetConfSession
 * and onFileTaskStatusUpdate are the two exceptions. Seven methods are empty defaults and all
 * others are abstract, so a concrete implementation must define dozens of handlers even for events
 * it ignores. As an IListener, an implementation can be kept in ListenerList alongside the other
 * listener types.
 */
package com.cynonex.im.sdk.callback;

import com.cynonex.contact.entity.UCMContactAccount;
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
import com.cynonex.im.sdk.entity.GdmsPackageInfoEntity;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * updateGroupIcon is overloaded, one form taking UpdateGroupIconResponse and the other
 * SessionLasSeq; the compiler picks by the static type of the second argument, so
 * updateGroupIcon(id, null) without a cast is ambiguous and does not compile. onCreateConfSession
 * and createConfSession both receive CreateConfSessionEntity, so that type reaches an
 * implementation through two separate methods.
 */
public interface IMMessageListener extends IListener {

    /**
     * Delivers the login outcome as an IMLoginResultEntity; unlike logout, it carries a payload
     * alongside the requestId.
     */
    void login(int requestId, IMLoginResultEntity imLoginResultEntity);

    /**
     * The payload is declared only as IMBaseEntity, so the static type does not say which concrete
     * response arrived; the owner string comes with it.
     */
    void onResponse(int requestId, IMBaseEntity imBaseEntity, String owner);

    /**
     * Overloaded with onError(int, int): a call passing an Exception lands here, a call passing an
     * int code lands in the other, and onError(id, null) also resolves here because null cannot be
     * an int.
     */
    void onError(int requestId, Exception e);

    /**
     * Carries only the requestId; no payload describes the logout.
     */
    void logout(int requestId);

    /**
     * 用户创建会议回调
     */
    void onCreateConfSession(int requestId, CreateConfSessionEntity createConfSessionEntity);

    /**
     * Integer error code variant; both onError overloads are abstract, so every implementation
     * must handle both forms.
     */
    void onError(int requestId, int error);

    /**
     * 会议会话回调
     */
    void onConfSession(int requestId, ConfSessionEntity confSessionEntity);

    /**
     * 锁定会议会话回调
     */
    void onLockConfSession(int requestId, LockConfSession lockConfSession);

    /**
     * im通知创建会议session
     */
    void onGetConfSession(IMSession imSession);

    /**
     * 转让群主
     */
    void ownerTransfer(int requestId, BaseResponse baseResponse);

    /**
     * 会议信息回调
     */
    void onConferenceInfo(int requestId, ConfInfoEntity confInfoEntity);

    //****************************************************************************************************************************************************************
    //****************************************************IM消息相关**************************************************************************************************
    //****************************************************************************************************************************************************************

    /**
     * UCM事件回调
     */
    void ucmEvent(int requestId, int action);

    /**
     * 获取所有会话列表
     */
    void sessionList(int requestId, boolean success, IMSessionListEntity imSessionListEntity);

    /**
     * 获取用户群组会话列表
     */
    void getUserGroupSessionList(int requestId, IMSessionListEntity imSessionListEntity);

    /**
     * 获取媒体文件数据
     */
    void onChatFiles(int requestId, FileListEntity fileListEntity);

    /**
     * 获取图片列表信息
     */
    void onChatImageList(int requestId, ImageListEntity imageListEntity);

    /**
     * 创建会话回调
     */
    void createSession(int requestId, IMCreateSession imCreateSession);

    /**
     * 更新会话最后的消息seq
     */
    void updateSessionLastSeq(int requestId, boolean isSuccess, SessionLasSeq sessionLasSeq);

    /**
     * 推送会话最后一条消息
     */
    void pushNotifySessionLastMsg(int requestId, List<IMSession> imSessions);

    /**
     * 更新会话消息seq
     */
    void onUpdateSessionMsgSeq(int requestId, ArrayList<Long> imUnReadLastMsgList);

    /**
     * 强制踢出会话回调
     */
    void kickedOutSession(int requestId, String owner, BaseResponse imBaseEntity);

    /**
     * 筛选群组
     */
    void onFocusSession(int requestId, FocusSessionEntity focusSessionEntity);


    /**
     * 本地会话列表
     */
    void onLocalSessionList(int requestId, IMSessionListEntity imSessionListEntity);


    /**
     * 投票列表
     */
    void onPollList(int requestId, PollListEntity pollListEntity);

    /**
     * Poll state arrives as a map from Long keys to SessionLasSeq.SessionLastList, a nested type
     * of SessionLasSeq, which updateSessionLastSeq and one updateGroupIcon overload also receive.
     */
    void onPollState(int requestId, Map<Long, SessionLasSeq.SessionLastList> lastListMap);

    /**
     * 正在输入
     */
    void onInputting(int requestId, InputtingEntity inputtingEntity);

    /**
     * 输入内容变化
     */
    void onInputChanged(int requestId, InputEntity inputEntity);

    /**
     * 群通知
     */
    void pushGroup(int requestId, HistoryMsg.MessageItem messageItem);


    /**
     * 群组解散通知
     */
    void notifySessionGroupDisband(int requestId, IMSession imSession, HistoryMsg.MessageItem messageItem);

    /**
     * 投票推送提醒
     */
    void onPollSubmit(int requestId, PollBaseEntity pollBaseEntity);

    /**
     * 投票结束
     */
    void onPollEnd(int requestId, PollBaseEntity pollBaseEntity);

    /**
     * 发送消息回调
     */
    void sendMsgResponse(int requestId, HistoryMsg.MessageItem imReceiveMessageItem);


    /**
     * 搜索消息回调
     */
    void onSearchMessage(int requestId, List<HistoryMsg.MessageItem> imReceiveMessageItem);

    /**
     * 请求超时
     */
    void onRequestTimeout(int requestId, Map<Long, IMTimeoutEntity> stringStringMap);


    /**
     * 获取历史消息
     */
    void getHistoryMsg(int requestId, HistoryMsg historyMsg);

    /**
     * 转发信息
     */
    void fwdSend(int requestId, BaseResponse imBaseEntity);

    /**
     * 转发收藏信息
     */
    void fwdMsgFavorite(int requestId, FwdMsgFavorite fwdMsgFavorite);

    /**
     * 转发-合并-历史信息
     */
    void onForwardMergeMsgHistory(int requestId, HistoryMsg historyMsg);

    /**
     * 重置群头像
     */
    void onResetGroupIcon(int requestId, BaseResponse imBaseEntity);

    /**
     * 转发会议历史信息
     */
    void onForwardConfHistory(int requestId, ForwardConfHistoryEntity forwardConfHistoryEntity);

    /**
     * 搜索详情
     */
    void getSearchDetail(int requestId, long imTaskId, List<HistoryMsg.MessageItem> imReceiveMessageItem);

    /**
     * 获取群成员
     */
    void getGroupMember(int requestId, AllGroupMember imGroupMember);


    /**
     * 消息已读回调
     */
    void onMessageHasRead(int requestId, MessageHasReadEntity messageHasReadEntity);

    /**
     * 读消息回调
     */
    void readMessage(int requestId, BaseResponse baseResponse);

    /**
     * 获取session的所有member回调
     */
    void updateAllSessionMemberInfo(int requestId, AllSessionMemberInfo memberInfoEntity);

    /**
     * 获取会话信息
     */
    void getSessionInfo(int requestId, List<SessionInfo.SessionList> sessionInfoList);

    /**
     * 获取会话最后已读seq
     */
    void getSessionLastReadSeq(int requestId, SessionLastReadSeq sessionLastReadSeq);

    /**
     * 账号在线状态
     */
    void updateAccountDetailStatus(int requestId, List<ExtensionStatusList.ContactStatusList> mStatusLists);

    /**
     * 转发文件
     */
    void forwardFileMessage(int requestId, ForwardFileMessage forwardFileMessage);

    /**
     * 获取用户配置
     */
    void onGetUserConfig(int requestId, UserConfigEntity userConfigEntity);

    /**
     * 获取已读状态回调
     */
    void onGetReadStatus(int requestId, AtReadStatusResponseEntity atReadStatusResponseEntity);


    /**
     * 修改头像回调
     */
    void onUpdateAvatar(int requestId, ModifyAvatarEntity modifyAvatarEntity);

    /**
     * 清除聊天记录
     */
    void cleanUserChat(int requestId, boolean isSuccess);

    /**
     * 修改组名
     */
    void changeGroupName(int requestId, BaseResponse baseResponse);

    /**
     * 修改群头像
     */
    void updateGroupIcon(int requestId, UpdateGroupIconResponse baseResponse);

    /**
     * 修改群成员
     */
    void changeGroupMember(int requestId, ChangeSessionMember imGroupMember);

    /**
     * 隐藏会话
     */
    void hideSession(int requestId, BaseResponse baseResponse);

    /**
     * 删除聊天窗口
     */
    void onDeleteChatWindow(int requestId, int status, long sessionId);

    /**
     * 删除群组
     */
    void deleteGroup(int requestId, BaseResponse baseResponse);

    /**
     * 退出群组
     */
    void leaveGroup(int requestId, BaseResponse baseResponse);

    /**
     * 删除群成员
     */
    void deleteSessionMember(int requestId, DeleteSessionMember imGroupMember);

    /**
     * 可见部门
     */
    void onVisibleDepartment(int requestId, VisibleDepartment visibleDepartment);

    /**
     * 是否允许他人拉群聊
     */
    void onOtherInviteChanged(int requestId, AllowInviteEntity allowInviteEntity);

    /**
     * 收藏联系人
     */
    void favoriteContactUser(int requestId, BaseResponse baseResponse);

    /**
     * push新增联系人
     */
    void onAddContacts(int requestId, ArrayList<UCMContactAccount> contactAccounts);

    /**
     * push修改联系人
     */
    void onModifyContacts(int requestId, ArrayList<UCMContactAccount> contactAccounts);

    /**
     * 修改用户配置回调
     */
    void onModifyUserConfig(int requestId, UserConfigEntity userConfigEntity);

    /**
     * 配置变更
     */
    void onChangeConfig(int requestId, ChangeConfigEntity changeConfigEntity);

    /**
     * 绑定会议
     */
    void bindConfSession(int requestId, boolean bind, BaseResponse baseResponse);


    /**
     * push绑定会议
     */
    void pushBindConfSession(int requestId, boolean bind, PushBindConf pushBindConf);


    /**
     * 勿打扰状态改变
     */
    void sessionDoNotDisturb(int requestId, SessionStatusCommonResponse commonResponse);

    /**
     * 推送语音信箱
     */
    void pushVoiceMail(int requestId, VoiceMailImModel voiceMailImModel);


    /**
     * 置顶
     */
    void setSessionOnTop(int requestId, SessionStatusCommonResponse commonResponse);


    /**
     * 客户端已接其它通话IM广播通知
     */
    void onReadAnsweredElseCalls(int requestId, String callId);

    /**
     * 收藏信息
     */
    void addMsgFavorite(int requestId, AddMsgFavorite imAddFavorite);

    /**
     * 显示收藏消息列表
     */
    void onMsgFavoriteList(int requestId, MsgFavoriteList msgFavoriteListEntity);

    /**
     * 修改设置Remind
     */
    void modifyMsgFavoriteRemind(int requestId, AddMsgFavorite imAddFavorite);

    /**
     * 显示Remind提醒
     */
    void onShowRemindList(int requestId, List<MsgFavoriteList.MsgFavoriteItem> msgFavoriteItems);

    /**
     * 收藏提醒列表
     */
    void onMsgFavoriteRemindList(int requestId, List<MsgFavoriteList.MsgFavoriteItem> msgFavoriteItems);

    /**
     * 删除消息
     */
    void deleteMsg(int requestId, BaseResponse baseResponse);

    /**
     * 删除收藏
     */
    void deleteMsgFavoritePush(int requestId, DeleteMsgFavoritePush toString);

    /**
     * 删除收藏
     */
    void deleteMsgFavoriteResp(int requestId, DeleteMsgFavoriteResp json);


    /**
     * 登录过期提醒
     */
    void onLoginExpiredRemindList(int requestId);

    /**
     * 是否支持LiveChat
     */
    void onPlanSupportLiveChat(int requestId, boolean isSupport);

    /**
     * 更新LiveChat
     */
    void updateUserLiveChat(int requestId, UpdateUserLiveChat updateUserLiveChat);

    /**
     * 更新LiveChat图标
     */
    default void updateUserLiveChatIcon(int requestId, UpdateUserLiveChat updateUserLiveChat) {
    }

    /**
     * 创建LiveChat
     */
    void createUserLiveChat(int requestId, CreateUserLiveChat createUserLiveChat);

    /**
     * 更新用户CDR
     */
    void updateUserCDR(int requestId, UpdateUserCDREntity updateUserCDREntity);

    /**
     * LiveChat转接
     */
    void onLivechatTransfer(int requestId, BaseResponse sessionId);

    /**
     * 顾问接收
     */
    void onLivechatReceived(int requestId, BaseResponse baseResponse);

    /**
     * 顾问结束
     */
    void onLivechatFinish(int requestId, BaseResponse baseResponse);

    /**
     * 显示访客信息
     */
    void onLivechatVisitorInfo(int requestId, LivechatVisitorInfo livechatVisitorInfo);

    /**
     * 获取LiveChat设置
     */
    void getUserLiveChat(int requestId, GetUserLiveChatEntity getUserLiveChatEntity);

    /**
     * 设置LiveChat启用
     */
    void setUserLiveChatEnable(int requestId, GetUserLiveChatEntity getUserLiveChatEntity);

    /**
     * 设备列表
     */
    void deviceList(int requestId, List<String> list);

    /**
     * 固定消息
     */
    void fixMsg(int requestId, FixMsgResp json);

    /**
     * 取消固定消息
     */
    void unFixMsg(int requestId, UnFixMsg unFixMsg);

    /**
     * 查看固定消息
     */
    void getFixMsg(int requestId, FixMsgResult messageItem);


    /**
     * 已读固定消息
     */
    void readFixMsg(int requestId, ReadFixMsg readFixMsg);


    /**
     * Takes structured QrIdDeviceList.Device entries, whereas deviceList receives plain strings;
     * the two are separate callbacks with different payloads.
     */
    void qrIdDevice(int requestId, List<QrIdDeviceList.Device> deviceList);

    /**
     * Receives a whole HistoryMsg, the same type as getHistoryMsg and onForwardMergeMsgHistory,
     * rather than a single MessageItem.
     */
    void getSpecifiedMsg(int requestId, HistoryMsg imReceiveMessageItem);


    /**
     * 更新工作状态
     */
    void onUpdateWorkStatus(int requestId, UserConfigEntity userConfigEntity);

    /**
     * 获取VPK配置
     */
    void getVPKConfig(int requestId, VPKConfig vpkConfig);

    /**
     * 设置VPK配置
     */
    void setVPKConfig(int requestId, VPKConfig vPKConfig);

    /**
     * Empty default: an implementation that does not override it ignores this event, with no
     * compile-time warning.
     */
    default void allowAppNotify(int requestId, int status) {
    }

    /**
     * Empty default; status1 and status are both int, so swapped arguments still compile, and its
     * parameter list matches setNotifyMsgNotify exactly.
     */
    default void setAppNotifyDisable(int requestId, String defaultServer, int status1, int status) {
    }

    /**
     * Same parameter list as setAppNotifyDisable and likewise a no-op unless overridden.
     */
    default void setNotifyMsgNotify(int requestId, String defaultServer, int status1, int status) {
    }

    /**
     * 发送文件大小上限变更
     */
    default void onSendMaxFileSizeChanged(int requestId, String sendMaxFileSize) {
    }

    /**
     * 获取绑定会议
     */
    void getBindConf(int requestId, BindConf bindConf);

    /**
     * 更新群头像
     */
    void updateGroupIcon(int requestId, SessionLasSeq sessionLasSeq);

    /**
     * E2EE注册
     *
     */
    void e2eeRegister(int requestId, int status, long userID);

    /**
     * E2EE获取bundle
     *
     */
    void e2eeGetBundle(int requestId, E2eeGetBundleEntity e2eeGetBundleEntity);

    /**
     * 重置E2EE注册
     *
     */
    void resetE2eeRegister(int requestId);

    /**
     * 更新非活跃超时
     */
    default void updateInActiveTimeout(int requestId, int requestId1, long imTimeoutEntity) {
    }


    /**
     * 检查消息是否可查看
     */
    void checkMsgViewable(int requestId, long msgId, int status);

    /**
     * Abstract, unlike the notification defaults above, so every implementation must provide it;
     * the outcome arrives as a plain BaseResponse.
     */
    void getViewChatHistory(int requestId, BaseResponse baseResponse);

    /**
     * Also receives a BaseResponse, so it and getViewChatHistory are told apart only by which
     * method is called, not by payload type.
     */
    void setViewChatHistory(int requestId, BaseResponse baseResponse);


    /**
     * Another empty default; only implementations that consume GdmsPackageInfoEntity need to
     * override it.
     */
    default void updateGdmsPackageInfo(int requestId, GdmsPackageInfoEntity gdmsPackageInfoEntity) {
    }

    /**
     * 会话已读
     *
     */
    void sessionHasRead(int requestId, SessionHasRead sessionHasRead);

    /**
     * Abstract; receives a JoinSession entity with the requestId.
     */
    void pushJoinGroupSession(int requestId, JoinSession entity);

    /**
     * PushMissedCallsEntity comes from the db.entity package, like IMSession, rather than the
     * entity package most other payloads use.
     */
    void pushMissedCalls(int requestId, PushMissedCallsEntity pushMissedCallsEntity);

    /**
     * Unread data arrives as a map from Long keys to UnreadStatus.UnreadList; the signature places
     * no limit on its size.
     */
    void pushUnRead(int requestId, Map<Long, UnreadStatus.UnreadList> unMap);

    /**
     * Receives a ReadSeqEntity; distinct from getSessionLastReadSeq, which takes
     * SessionLastReadSeq.
     */
    void readSeq(int requestId, ReadSeqEntity readSeqEntity);

    /**
     * One of the two methods without a requestId, so the FileParameter itself is the only context
     * an implementation receives.
     */
    void onFileTaskStatusUpdate(FileParameter fileParameter);

    /******************************************************************************************SessionClient的接口*******************************************************************************************/
    void createConfSession(int requestId, CreateConfSessionEntity createConfSessionEntity);




    /**
     * Abstract; receives a SendJoinConfLiveChat entity with the requestId.
     */
    void sendJoinConfLiveChat(int requestId, SendJoinConfLiveChat sendJoinConfLiveChat);

    /**
     * Receives a numeric code, a reason string and an isClose flag together with the requestId.
     */
    void close(int requestId, int code, String reason, boolean isClose);
}
