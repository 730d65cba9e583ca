/*
 * Collects the string identifiers that name IM actions. These are three type markers, push, req
 * and resp, followed by action names for messages, sessions, groups, encryption, live chat,
 * favorites, polls and personal contacts. Each constant is an implicit public static final
 * compile-time String, so its value is inlined where used and users must be rebuilt after a value
 * changes. The annotation declares a @Target but no @Retention, so it gets class retention and
 * cannot be read by reflection at run time. Values are case-sensitive and some differ from their
 * constant names, for example updateInActiveTimeOut for ACTION_UPDATE_ACTIVE_TIMEOUT and
 * GroupIconUpload with a capital G, so search by value as well as by name.
 */
package com.cynonex.im.sdk.enums;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ElementType.ANNOTATION_TYPE, ElementType.TYPE, ElementType.FIELD, ElementType.METHOD, ElementType.LOCAL_VARIABLE, ElementType.PARAMETER})
public @interface IMAction {

    // The three type markers, push, req and resp, are short tags that equal none of the action
    // names below, so a type string can never be mistaken for an action string.
    String ACTION_TYPE_PUSH = "push";

    String ACTION_TYPE_REQUEST = "req";

    String ACTION_TYPE_RESPONSE = "resp";

    /**
     * 设置被动状态栏通知
     */
    String ACTION_ALLOW_APP_NOTIFY = "allowAppNotify";

    /**
     * 推送服务信息
     **/
    String ACTION_PUSH_GDMS_PACKAGE_INFO = "pushGdmsPackageInfo";

    /**
     * 更新服务信息
     **/
    String ACTION_UPDATE_GDMS_PACKAGE_INFO = "updateGdmsPackageInfo";

    /**
     * 修改通知可见性
     **/
    String ACTION_SET_APP_ENABLE_NOTIFICATION_READ = "setAppEnableNotificationRead";

    /**
     * 设置不响应推送通知
     **/
    String ACTION_SET_APP_NOTIFY_DISABLE = "setAppNotifyDisable";

    /**
     * 获取当前时区
     */
    String ACTION_GET_TIME_ZONE = "getUserTimeZone";

    /**
     * 更新当前时区
     */
    String ACTION_UPDATE_TIME_ZONE = "updateUserTimeZone";

    /**
     * 检查消息是否可查看
     **/
    String ACTION_CHECK_MSG_VIEWABLE = "checkMsgViewable";

    /**
     * 不再关注的会话
     **/
    String ACTION_NO_FOCUS_SESSION = "noFocusSession";

    /**
     * 更新不活跃超时时间
     **/
    String ACTION_UPDATE_ACTIVE_TIMEOUT = "updateInActiveTimeOut";

    /**
     * 告知服务器关注的会话
     **/
    String ACTION_FOCUS_SESSION = "focusSession";

    /**
     * 告知服务已读消息
     **/
    String ACTION_SESSION_READ = "sessionRead";

    /**
     * 发送消息
     **/
    String ACTION_SEND_MSG = "sendMsg";

    /**
     * 消息已经读取
     **/
    String ACTION_MESSAGE_HAS_READ = "messageHasRead";

    /**
     * 获取已应答的其他呼叫
     **/
    String ACTION_READ_ANSWERED_ELSE_CALLS = "readAnsweredElseCalls";

    /**
     * 推送已应答的其他呼叫
     **/
    String ACTION_PUSH_ANSWERED_ELSE_CALLS = "pushAnsweredElseCalls";

    /**
     * 正在输入
     **/
    String ACTION_INPUTTING = "inputting";

    /**
     * 开始输入
     **/
    String ACTION_START_INPUT = "startInput";

    /**
     * 结束输入
     **/
    String ACTION_STOP_INPUT = "stopInput";

    /**
     * 获取历史消息记录
     **/
    String ACTION_GET_HISTORY_MSG = "getHistoryMsg";

    /**
     * 获取指定id消息
     **/
    String ACTION_GET_SPECIFIED_MSG = "getSpecifiedMsg";

    /**
     * 获取会话信息
     */
    String ACTION_GET_SESSION_INFO = "getSessionInfo";

    /**
     * 获取用户群组会话列表
     */
    String ACTION_GET_USER_GROUP_SESSION_LIST = "getUserGroupSessionList";

    /**
     * 设置允许邀请群成员
     */
    String ACTION_ALLOW_OTHER_INVITE_GROUP_MEMBER = "setAllowOtherInviteGroupMember";

    /**
     * 创建会话
     */
    String ACTION_CREATE_SESSION = "createSession";

    /**
     * 创建会议会话
     */
    String ACTION_CREATE_CONF_SESSION = "createConfSession";

    /**
     * 改变会话名称
     */
    String ACTION_CHANGE_SESSION_NAME = "changeSessionName";

    /**
     * 绑定会议ID
     */
    String ACTION_BIND_CONF_SESSION = "bindConfSession";

    /**
     * 创建用户livechat
     */
    String ACTION_CREATE_USER_LIVE_CHAT = "createUserLiveChat";

    /**
     * 更新用户livechat
     */
    String ACTION_UPDATE_USER_LIVE_CHAT = "updateUserLiveChat";

    /**
     * 更新用户livechat图标
     */
    String ACTION_UPDATE_USER_LIVE_CHAT_ICON = "updateUserLiveChatIcon";

    /**
     * 获取用户livechat
     */
    String ACTION_GET_USER_LIVE_CHAT = "getUserLiveChat";

    /**
     * 设置用户livechat是否启用
     */
    String ACTION_SET_USER_LIVE_CHAT_ENABLE = "setUserLiveChatEnable";

    /**
     * 锁定指定会议会话
     **/
    String ACTION_LOCK_CONF_SESSION = "lockConfSession";

    /**
     * 广播会话：查询广播的可见部门
     * */
    String ACTION_VISIBLE_DEPARTMENT = "visibleDepartment";

    /**
     * 获取群成员信息
     */
    String ACTION_GET_SESSION_MEMBER_INFO = "getSessionMemberInfo";

    /**
     * 获取所有群成员信息
     */
    String ACTION_GET_ALL_SESSION_MEMBER_INFO = "getAllSessionMemberInfo";

    /**
     * 启用E2EE
     */
    String ACTION_E2EE_REGISTER = "e2eeRegister";

    /**
     * 获取E2EE密钥信息
     */
    String ACTION_E2EE_GET_BUNDLE = "e2eeGetBundle";

    /**
     * 获取已读状态
     */
    String ACTION_GET_READ_STATUS = "getReadStatus";

    /**
     * 获取已读序号
     */
    String ACTION_GET_READ_SEQ = "getReadSeq";

    /**
     * 转发消息
     */
    String ACTION_FWD_SEND = "fwdSend";

    /**
     * 获取转发消息
     */
    String ACTION_GET_FWD_MSG = "getFwdMsg";

    /**
     * 固定消息
     */
    String ACTION_FIX_MSG = "fixMsg";

    /**
     * 取消固定消息
     */
    String ACTION_UNFIX_MSG = "unFixMsg";

    /**
     * 获取固定消息
     */
    String ACTION_GET_FIX_MSG = "getFixMsg";

    /**
     * 读取固定消息
     */
    String ACTION_READ_FIX_MSG = "readFixMsg";

    /**
     * 查询是否是群主
     */
    String ACTION_IS_GROUP_OWNER = "isGroupOwner";

    /**
     * 设置允许固定消息
     */
    String ACTION_SET_ALLOW_FIX_MSG = "setAllowFixMsg";

    /**
     * 转发livechat
     */
    String ACTION_FWD_LIVE_CHAT = "fwdLiveChat";

    /**
     * 获取设备列表
     */
    String ACTION_GET_DEVICE_LIST = "getDeviceList";

    /**
     * 获取收藏
     */
    String ACTION_GET_MSG_FAVORITE_LIST = "getMsgFavoriteList";

    /**
     * 获取收藏提醒列表
     */
    String ACTION_GET_MSG_FAVORITE_REMIND_LIST = "getMsgFavoriteRemindList";

    /**
     * 修改收藏提醒
     */
    String ACTION_MODIFY_MSG_FAVORITE_REMIND = "modifyMsgFavoriteRemind";

    /**
     * 添加收藏消息
     */
    String ACTION_ADD_MSG_FAVORITE = "addMsgFavorite";

    /**
     * 删除收藏消息
     */
    String ACTION_DELETE_MSG_FAVORITE = "deleteMsgFavorite";

    /**
     * 转发收藏消息
     */
    String ACTION_FWD_MSG_FAVORITE = "fwdMsgFavorite";

    /**
     * 更新群头像
     */
    String ACTION_GROUP_ICON_UPDATE = "updateGroupIcon";

    /**
     * 上传群头像
     */
    String ACTION_GROUP_ICON_UPLOAD = "GroupIconUpload";

    /**
     * 重置群头像
     */
    String ACTION_GROUP_ICON_RESET = "resetGroupIcon";

    /**
     * livechat
     */
    String ACTION_UPDATE_LIVE_CHAT = "updateLiveChat";

    // This unlabeled run continues the group begun under the livechat heading above and reaches
    // the im heading. It also holds file, image, poll and config actions.
    String ACTION_TRANSFER_MANUAL_CUSTOMER_SERVICE = "transferManualCustomerService";

    String ACTION_ANSWER_VISITOR_CALL = "answerVisitorCall";

    String ACTION_FINISH_LIVE_CHAT = "finishLiveChat";

    String ACTION_GET_FILE_LIST = "getFileList";

    String ACTION_GET_IMAGE_LIST = "getImageList";

    String ACTION_GET_LIVE_CHAT_INFO = "getLiveChatInfo";

    // The value is receiveVisitor and carries none of the live chat wording in the constant name.
    String ACTION_RECEIVE_LIVE_CHAT_VISITOR = "receiveVisitor";

    String ACTION_SEND_JOIN_CONF_LIVE_CHAT = "sendJoinConfLiveChat";

    // The value shortens request to Req, so a search for the full word will not find it.
    String ACTION_SEND_CALL_REQUEST_LIVE_CHAT = "sendCallReqLiveChat";

    String ACTION_DELETE_CHAT_WINDOW = "deleteChatWindow";

    // Although the name says update, the value is setVisitorInfo, which pairs with getVisitorInfo
    // below.
    String ACTION_UPDATE_LIVE_CHAT_VISITOR = "setVisitorInfo";

    String ACTION_GET_VISITOR_INFO = "getVisitorInfo";

    String ACTION_GET_POLL_LIST = "getPollList";

    String ACTION_GET_POLL_INFO = "getPollInfo";

    String ACTION_SUBMIT_POLL = "submitPoll";

    String ACTION_END_POLL = "endPoll";

    String ACTION_UPDATE_POLL = "updatePoll";

    // Differs from updatePoll only by the Stat suffix, so the two strings must stay distinct.
    String ACTION_UPDATE_POLLSTAT = "updatePollStat";

    // VPK stays in capitals in both the get and set values, and matching is exact.
    String ACTION_GET_VPK_CONFIG = "getVPKConfig";

    String ACTION_SET_VPK_CONFIG = "setVPKConfig";

    /**
     * im
     */
    String ACTION_ADD_PERSONAL_CONTACT = "addPersonalContactUser";

    // Modify and update are separate actions with distinct values, modifyPersonalContactUser and
    // updatePersonalContactUser.
    String ACTION_MODIFY_PERSONAL_CONTACT = "modifyPersonalContactUser";

    String ACTION_UPDATE_PERSONAL_CONTACT = "updatePersonalContactUser";

    String ACTION_GET_PERSONAL_CONTACT = "getPersonalContactUser";

    String ACTION_DELETE_PERSONAL_CONTACT = "deletePersonalContactUser";

    // The value is searchChat rather than a word built from the constant name.
    String ACTION_SEARCH_MESSAGE = "searchChat";

    String ACTION_GET_SEARCH_DETAIL = "getSearchDetail";

    String ACTION_GET_CONF_SESSION = "getConfSession";

    String ACTION_GET_BIND_CONF = "getBindConf";

    // The value, getConfChatInfo, contains Chat even though the constant name does not.
    String ACTION_GET_CONF_INFO = "getConfChatInfo";

    // The value is forwardConfChat, and nothing in it mentions history.
    String ACTION_FORWARD_CONF_HISTORY = "forwardConfChat";

    String ACTION_FORWARD_FILE_MESSAGE = "forwardFileMessage";

    String ACTION_HIDE_SESSION = "hideSession";

}
