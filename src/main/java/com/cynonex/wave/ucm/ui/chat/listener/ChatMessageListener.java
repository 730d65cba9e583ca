package com.cynonex.wave.ucm.ui.chat.listener;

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
import com.cynonex.im.sdk.entity.CreateUserLiveChat;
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
import com.cynonex.im.sdk.entity.GdmsPackageInfoEntity;
import com.cynonex.im.sdk.entity.GetUserLiveChatEntity;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.IMCreateSession;
import com.cynonex.im.sdk.entity.IMSessionListEntity;
import com.cynonex.im.sdk.entity.IMTimeoutEntity;
import com.cynonex.im.sdk.entity.ImageListEntity;
import com.cynonex.im.sdk.entity.InputEntity;
import com.cynonex.im.sdk.entity.InputtingEntity;
import com.cynonex.im.sdk.entity.LockConfSession;
import com.cynonex.im.sdk.entity.MessageHasReadEntity;
import com.cynonex.im.sdk.entity.ModifyAvatarEntity;
import com.cynonex.im.sdk.entity.MsgFavoriteList;
import com.cynonex.im.sdk.entity.PollBaseEntity;
import com.cynonex.im.sdk.entity.PollListEntity;
import com.cynonex.im.sdk.entity.QrIdDeviceList;
import com.cynonex.im.sdk.entity.ReadFixMsg;
import com.cynonex.im.sdk.entity.ReadSeqEntity;
import com.cynonex.im.sdk.entity.SessionHasRead;
import com.cynonex.im.sdk.entity.SessionInfo;
import com.cynonex.im.sdk.entity.SessionLasSeq;
import com.cynonex.im.sdk.entity.SessionStatusCommonResponse;
import com.cynonex.im.sdk.entity.UnreadStatus;
import com.cynonex.im.sdk.entity.UpdateGroupIconResponse;
import com.cynonex.im.sdk.entity.UpdateUserLiveChat;
import com.cynonex.im.sdk.entity.UserConfigEntity;
import com.cynonex.im.sdk.entity.VPKConfig;
import com.cynonex.im.sdk.entity.VisibleDepartment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Every callback has an empty default body, so an implementer overrides only the events it cares
 * about and ignores the rest; adding a method here breaks no existing implementer.
 */
public interface ChatMessageListener {

    /**
     * 消息历史
     *
     * @param requestId
     * @param sessionId
     * @param list
     */
    default void onMessageHistory(int requestId, long sessionId, List<HistoryMsg.MessageItem> list) {

    }

    /**
     * 合并转发的消息历史
     *
     * @param requestId
     * @param msg
     */
    default void onMergedMessagesHistory(int requestId, HistoryMsg msg) {

    }

    /**
     * 收到消息
     *
     * @param requestId
     * @param msg
     */
    default void onMessageReceived(int requestId, HistoryMsg.MessageItem msg) {

    }

    /**
     * 消息发送成功
     *
     * @param requestId
     * @param msg
     */
    default void onMessageResponse(int requestId, HistoryMsg.MessageItem msg) {

    }

    /**
     * 消息发送失败
     *
     * @param requestId
     * @param msg
     */
    default void onMessageFailed(int requestId, HistoryMsg.MessageItem msg) {

    }


    /**
     * 获取CONF会话内容
     *
     * @param msg
     */
    default void onGetConfSession(IMSession msg) {
    }

    /**
     * 轮询返回的联系人状态
     *
     * @param requestId
     * @param contactStatus
     */
    default void onUpdateAccountStatus(int requestId, List<ExtensionStatusList.ContactStatusList> contactStatus) {

    }


    /**
     * 更新消息的最后的seq
     *
     * @param requestId
     * @param entity
     */
    default void updateSessionLastSeq(int requestId, SessionLasSeq entity) {
    }

    /**
     * 更新同步会话信息是否成功
     *
     * @param requestId
     */
    default void updateAllSessionMemberInfo(int requestId, AllSessionMemberInfo info) {
    }


    /**
     * 离开组
     *
     * @param requestId
     */
    default void onLeaveGroup(int requestId, boolean isSuccess, long sessionId) {
    }


    /**
     * 删除群组返回参数
     *
     * @param requestId
     */
    default void onDeleteGroup(int requestId, boolean isSuccess) {
    }

    /**
     * 添加群成员
     *
     * @param requestId
     * @param entity
     */
    default void onAddGroupMember(int requestId, ChangeSessionMember entity) {
    }

    /**
     * 踢出群组
     *
     * @param requestId
     * @param entity
     */
    default void onKickOutMember(int requestId, boolean isSuccess, List<DeleteSessionMember.DeleteMemberList> entity) {
    }

    /**
     * 轮询返回的未读数量
     *
     * @param requestId
     * @param unreadStatusMap
     */
    default void onSessionUnread(int requestId, Map<Long, UnreadStatus.UnreadList> unreadStatusMap) {

    }

    /**
     * 轮询返回的未读消息
     *
     * @param requestId
     * @param list
     */
    default void onUpdateSessionMsgSeq(int requestId, List<Long> list) {
    }

    /**
     * 群名变换
     *
     * @param requestId
     * @param entity
     */
    default void onChangedGroupName(int requestId, long sessionId, String entity) {
    }

    /**
     * 变更群组头像
     *
     * @param requestId
     * @param entity
     */
    default void onChatGroupIconChanged(int requestId, UpdateGroupIconResponse entity) {
    }


    /**
     * 客户端登录回调
     *
     * @param requestId
     */
    default void onLoginSuccess(int requestId, boolean isSuccess) {
    }

    /**
     * 登出
     *
     * @param requestId
     */
    default void onLogout(int requestId) {
    }


    /**
     * 开启轮询返回的最后更新的时间
     *
     * @param requestId
     */
    default void onPollStatusUpdate(int requestId, Map<Long, SessionLasSeq.SessionLastList> listMap) {

    }

    /**
     * 开启轮询获取最新消息
     *
     * @param requestId
     * @param entity
     */
    default void onPollSubmit(int requestId, PollBaseEntity entity) {
    }

    /**
     * 轮询结束时触发
     *
     * @param requestId
     * @param pollBaseEntity
     */
    default void onPollEnd(int requestId, PollBaseEntity pollBaseEntity) {
    }

    /** A chat's polls came (getPollList) and are in VoteCache. */
    default void onPollList(int requestId, PollListEntity entity) {
    }

    /**
     * 获取聊天列表
     *
     * @param requestId
     * @param sessions
     */
    default void onSessionList(int requestId, List<IMSession> sessions) {
    }

    /**
     * 获取聊天范围内的seq相关信息
     *
     * @param requestId
     * @param sessions
     */
    default void onSessionInfo(int requestId, List<SessionInfo.SessionList> sessions) {
    }

    /**
     * 获取单独的群成员列表数据
     *
     * @param requestId
     * @param sessionId
     */
    default void onGroupMembersChanged(int requestId, long sessionId) {
    }

    /**
     * 聊天群解散通知
     *
     * @param requestId
     * @param session
     * @param message
     */
    default void onChatGroupDisbandNotify(int requestId, IMSession session, HistoryMsg.MessageItem message) {
    }


    /**
     * 更新联系人展示内容
     *
     * @param requestId
     */
    default void onUpdateContactsTimezone(int requestId, int status, List<ContactsTimeZone> contactsTimeZoneList) {
    }

    /**
     * 获取联系人的时区列表
     *
     * @param requestId
     */
    default void onContactsTimezoneList(int requestId, int status, List<ContactsTimeZone> contactsTimeZones) {
    }

    /**
     * The stray semicolons between members are empty declarations that Java allows in an interface
     * body; removing them changes nothing.
     */
    ;

    /**
     * 获取用户配置状态
     *
     * @param requestId
     * @param entity
     */
    default void onUpdateUserConfig(int requestId, UserConfigEntity entity) {
    }

    ;

    /**
     * 获取用户配置状态
     *
     * @param requestId
     * @param entity
     */
    default void onUpdateModifyUserConfig(int requestId, UserConfigEntity entity) {
    }

    ;


    /**
     * 获取用户工作状态
     *
     * @param requestId
     * @param entity
     */
    default void onUpdateWorkStatus(int requestId, UserConfigEntity entity) {
    }

    ;

    /**
     * 更新自己的头像或者个性签名
     *
     * @param requestId
     * @param entity
     */
    default void onUpdateAvatar(int requestId, ModifyAvatarEntity entity) {
    }

    ;

    /**
     * 获取个人联系人列表
     *
     * @param requestId
     * @param list
     */
    default void onPersonalContactsList(int requestId, int status, List<UCMContactAccount> list) {
    }

    /**
     * 添加联系人
     *
     * @param requestId
     * @param entity
     */
    default void onPersonalContactsAdd(int requestId, ContactsBaseResponse entity) {
    }

    ;

    /**
     * 修改联系人名称
     *
     * @param requestId
     * @param entity
     */
    default void onPersonalContactsModify(int requestId, ContactsBaseResponse entity) {
    }

    ;

    /**
     * 删除联系人
     *
     * @param requestId
     * @param entity
     */
    default void onPersonalContactsDelete(int requestId, ContactsBaseResponse entity) {
    }

    ;

    /**
     * 关注的会话列表
     *
     * @param requestId
     */
    default void onFocusSession(int requestId, FocusSessionEntity readMessageEntity) {
    }

    ;

    /**
     * 创建一个如果存在的话新建一个聊天界面
     *
     * @param requestId
     * @param entity
     */
    default void onCreateSession(int requestId, IMCreateSession entity) {
    }

    /**
     * 创建一个CONF的会议群聊
     *
     * @param requestId
     * @param entity
     */
    default void onCreateConfSession(int requestId, CreateConfSessionEntity entity) {
    }


    /**
     * 邀请人限制能力
     *
     * @param requestId
     * @param entity
     */
    default void onOtherInviteChanged(int requestId, AllowInviteEntity entity) {
    }

    /**
     * 删除一个历史消息
     *
     * @param requestId
     */
    default void onDeleteChat(int requestId, int deleteType, long entity) {
    }

    /**
     * 点击群聊名创建新的聊天记录，跳转到聊天历史记录
     */
    default void toChatConversation(int requestId, IMCreateSession createSession, long sessionId, boolean isSolid, String name, boolean isUpdateSession) {
    }

    ;

    /**
     * Reports the IM connection closing; isUserRequest separates a close asked for by the user
     * from one that happened on its own, and retryCount carries the attempt count.
     */
    default void onIMClose(int requestId, int retryCount, String reason, boolean isUserRequest) {
    }

    ;


    default void onSearchMessage(int requestId, List<HistoryMsg.MessageItem> items) {
    }

    ;

    /**
     * Unlike onSearchMessage, this result is tied to one sessionId, so implementers can drop
     * results meant for a session that is no longer shown.
     */
    default void getSearchDetail(int requestId, long sessionId, List<HistoryMsg.MessageItem> items) {
    }

    ;

    default void onSessionLivechatList(int requestId, List<IMSession> list) {
    }

    ;

    /**
     * 聊天文件列表
     */
    default void onChatFiles(int requestId, FileListEntity list) {
    }

    ;


    /**
     * 聊天图片列表
     *
     * @param requestId
     * @param list
     */
    default void onChatImageList(int requestId, ImageListEntity list) {
    }

    ;


    /**
     * Pinning a chat to the top reports back through the shared session status response type.
     */
    default void onChatOnTop(int requestId, SessionStatusCommonResponse sessionStatusCommonResponse) {
    }

    ;


    /**
     * 修改聊天群组icon
     *
     * @param requestId
     * @param updateGroupIconResponse
     */
    default void onUpdateGroupsIcon(int requestId, SessionLasSeq updateGroupIconResponse) {
    }

    ;

    /**
     * 会话消息已读请求返回
     *
     * @param requestId
     * @param response
     */
    default void onMessageRead(int requestId, BaseResponse response) {
    }

    ;

    /**
     * 群组持有者转移群主
     *
     * @param requestId
     * @param response
     */
    default void onOwnerTransfer(int requestId, BaseResponse response) {
    }

    ;

    /**
     * 聊天的草稿是否发生改变
     *
     * @param requestId
     * @param sessionId
     */
    default void onChangedDraft(int requestId, long sessionId) {
    }

    ;

    /**
     * 消息回复已读回执
     *
     * @param requestId
     * @param response
     */
    default void onMessageReadReceipt(int requestId, SessionHasRead response) {
    }

    ;

    /**
     * 消息已读信息事件
     *
     * @param requestId
     * @param messageHasReadEntity
     */
    default void onMessageHasRead(int requestId, MessageHasReadEntity messageHasReadEntity, Map<Long, List<Long>> itemStatusMap) {
    }

    ;


    /**
     * 获取已读的消息seq
     *
     * @param requestId
     * @param messageHasReadEntity
     */
    default void onMessageReadSeq(int requestId, ReadSeqEntity messageHasReadEntity) {
    }

    ;


    /**
     * 多人输入
     */
    default void onInputting(int requestId, InputtingEntity entity) {
    }

    ;

    /**
     * 输入者使能
     */
    default void onInputEnableChanged(int requestId, InputEntity entity) {
    }

    ;


    /**
     * UCM事件触发
     */
    default void onUCMEvent(int requestId, int voipMsgType) {
    }

    ;


    /**
     * 获取E2EE密钥
     *
     * @param requestId
     * @param e2eeGetBundleEntity
     */
    default void onE2eeUserBundle(int requestId, E2eeGetBundleEntity e2eeGetBundleEntity) {
    }

    ;


    /**
     * E2ee 用户注册返回结果
     *
     * @param requestId
     * @param e2eeUserRegisterEntity
     */
    default void onE2eeUserBundleRegister(int requestId, BaseResponse e2eeUserRegisterEntity) {
    }

    ;

    /**
     * 查询转换后的最大附件大小
     *
     * @param requestId
     * @param maxSize
     */
    default void onSendMaxFileSizeChanged(int requestId, String maxSize) {
    }

    ;

    /**
     * 消息回复列表
     *
     * @param requestId
     * @param list
     */
    default void onMessageReminderList(int requestId, List<MsgFavoriteList.MsgFavoriteItem> list) {
    }

    ;

    /**
     * 消息取消回复与回复
     *
     * @param requestId
     * @param msg
     */
    default void onMessageReminderModify(int requestId, AddMsgFavorite msg) {
    }

    ;

    /**
     * 消息回复列表展示
     *
     * @param requestId
     * @param msg
     */
    default void onMessageReminderShowList(int requestId, List<MsgFavoriteList.MsgFavoriteItem> msg) {
    }

    ;

    /**
     * 转发文件消息
     *
     * @param requestId
     * @param msg
     */
    default void onForwardFileMessage(int requestId, ForwardFileMessage msg) {
    }

    ;

    /**
     * 转发消息通知
     *
     * @param requestId
     * @param msg
     */
    default void onForwardMessage(int requestId, BaseResponse msg) {
    }

    ;

    /**
     * 设备注册listener
     *
     * @param requestId
     * @param msg
     */
    default void onLoginPlatform(int requestId, List<String> msg) {
    }

    ;

    /**
     * 设备的LIst
     *
     * @param requestId
     * @param datas
     */
    default void onQrIdLoginDeviceList(int requestId, List<QrIdDeviceList.Device> datas) {
    }

    ;

    /**
     * 标记消息为已读通知
     *
     * @param requestId
     * @param msgRead
     */
    default void onFixedMessageRead(int requestId, ReadFixMsg msgRead) {
    }

    ;

    /**
     * 创建直播消息
     *
     * @param requestId
     * @param createUserLiveChat
     */
    default void createUserLiveChat(int requestId, CreateUserLiveChat createUserLiveChat) {
    }

    ;

    /**
     * 修改直播消息
     *
     * @param requestId
     * @param msg
     */
    default void updateUserLiveChat(int requestId, UpdateUserLiveChat msg) {
    }

    ;

    /**
     * 修改直播封面
     *
     * @param requestId
     * @param updateUserLiveChat
     */
    default void updateUserLiveChatIcon(int requestId, UpdateUserLiveChat updateUserLiveChat) {
    }

    ;

    /**
     * 获取直播信息
     *
     * @param requestId
     * @param liveChatEntity
     */
    default void getUserLiveChat(int requestId, GetUserLiveChatEntity liveChatEntity) {
    }

    ;

    /**
     * Switching live chat on or off returns the same entity type as getUserLiveChat, so one
     * handler can refresh both.
     */
    default void setUserLiveChatEnable(int requestId, GetUserLiveChatEntity msg) {
    }

    ;

    /**
     * 移出群组
     *
     * @param requestId
     * @param msg1
     * @param msg2
     */
    default void onKickOutGroup(int requestId, long msg1, String msg2) {
    }

    ;

    /**
     * 当前群组直播是否存在
     *
     * @param requestId
     */
    default void onLiveChatSupport(int requestId, boolean isSuccess) {
    }

    ;

    /**
     * 获取文件服务状态
     *
     * @param requestId
     * @param forwardEntity
     */
    default void getVPKConfig(int requestId, VPKConfig forwardEntity) {
    }

    ;

    /**
     * Shares VPKConfig with getVPKConfig, so a read and a write produce the same payload shape.
     */
    default void setVPKConfig(int requestId, VPKConfig forwardEntity) {
    }

    ;

    /**
     * Conference history forwarding has its own entity, separate from onForwardMessage's
     * BaseResponse.
     */
    default void onForwardConfHistory(int requestId, ForwardConfHistoryEntity forwardEntity) {
    }

    ;

    /**
     * 获取会议信息
     *
     * @param requestId
     * @param liveChatEntity
     */
    default void onConferenceInfo(int requestId, ConfInfoEntity liveChatEntity) {
    }

    ;

    /**
     * Delivered with a request id, unlike onGetConfSession, which takes only the IMSession.
     */
    default void onConfSession(int requestId, ConfSessionEntity forwardEntity) {
    }

    ;


    /**
     * The sessions come wrapped in IMSessionListEntity rather than a plain List as in
     * onSessionList.
     */
    default void onSameGroupConversations(int requestId, IMSessionListEntity list) {
    }

    ;

    /**
     * Conference session locking reports its result through LockConfSession.
     */
    default void onLockConfSession(int requestId, LockConfSession forwardEntity) {
    }

    ;


    /**
     * Adding a favorite reuses AddMsgFavorite, the same type used by onMessageReminderModify.
     */
    default void onFavMessageAdd(int requestId, AddMsgFavorite msgFavoriteList) {
    }

    ;

    /**
     * Cancelling a favorite arrives as a push entity and is not paired with the add type.
     */
    default void onFavMessageCancel(int requestId, DeleteMsgFavoritePush msgFavoriteList) {
    }

    ;

    /**
     * The parameter name does not match its type; go by BaseResponse.
     */
    default void onHiddenChat(int requestId, BaseResponse msgFavoriteList) {
    }

    ;

    /**
     * 绑定会议群聊
     *
     * @param requestId
     * @param msgFavoriteList
     */
    default void onBindConference(int requestId, BaseResponse msgFavoriteList, boolean isSuccess) {
    }

    ;

    /**
     * 查询绑定会议群聊
     *
     * @param requestId
     * @param conference
     */
    default void onQueryBoundConference(int requestId, BindConf conference) {
    }

    ;

    /**
     * 获取收藏联系人
     *
     * @param requestId
     * @param msgFavoriteList
     */
    default void updateFavoriteContact(int requestId, BaseResponse msgFavoriteList) {
    }

    ;


    /**
     * The boolean reports whether clearing the user's chat data succeeded.
     */
    default void onClearUserChatData(int requestId, boolean baseResponse) {
    }

    ;

    /**
     * Only the changed visibility is delivered here, while onDepartmentChanged carries no data at
     * all.
     */
    default void onDepartmentVisibleChanged(int requestId, VisibleDepartment departmentVisibleEntity) {
    }

    ;


    /**
     * 更新插件信息
     *
     * @param requestId
     * @param baseResponse
     */
    default void updateGdmsPackageInfo(int requestId, GdmsPackageInfoEntity baseResponse) {
    }


    /**
     * 部门改变通知
     *
     * @param requestId
     */
    default void onDepartmentChanged(int requestId) {
    }

    /**
     * 配置变更
     *
     * @param requestId
     * @param entity
     */
    default void onChangeConfig(int requestId, ChangeConfigEntity entity) {
    }

    /**
     * e2e 密钥重置
     *
     * @param id
     */
    default void onE2eeSecretReset(int id) {

    }

    /**
     * The E2EE reset callback takes a single id and has no request id parameter.
     */
    ;

    /**
     * 用户账号改变
     */
    default void onAccountsChanged() {

    }

    /**
     * Timeouts are keyed by a Long id, so several pending items can time out in one call.
     */
    default void onTimeout(int requestId, Map<Long, IMTimeoutEntity> itemTimeoutMap) {

    }

    /**
     * 错误的请求
     *
     * @param requestId
     * @param id
     */
    default void onError(int requestId, int id) {
    }

    /**
     * 用户账号状态改变
     */
    default void onAccountStatusChanged() {

    }

    /**
     * Takes a concrete ArrayList rather than List, so callers must pass that type.
     */
    default void onAddContacts(int requestId, ArrayList<UCMContactAccount> result) {

    }

    /**
     * Also requires an ArrayList, like onAddContacts.
     */
    default void onModifyContacts(int requestId, ArrayList<UCMContactAccount> result) {

    }

    /**
     * File task progress has no request id, so implementers match the event by the FileParameter
     * itself.
     */
    default void onFileTaskStatusUpdate(FileParameter fileParameter) {

    }

    /**
     * Result of listing fixed messages; marking one as read is reported through
     * onFixedMessageRead.
     */
    default void onFixedMessageList(int requestId, FixMsgResult entity) {

    }

}
