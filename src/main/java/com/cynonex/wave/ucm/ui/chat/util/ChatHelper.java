/*
 * Static lookups that answer chat screen questions from shared caches and the IM SDK. Session kind
 * and state come from SessionCache by session id, and names come from ContactCache and the
 * session's own fields. Server features come from the API version in the IMSDK info of an account,
 * and file bodies, link lists and key bundles are parsed with Gson. Many methods accept a null or
 * unknown argument and return false, 0 or an empty string instead of failing. Answers reflect
 * whatever the caches hold at the time of the call, and the only state kept here is the media flag
 * and one shared Gson.
 */
package com.cynonex.wave.ucm.ui.chat.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.common.MessageBodyUtil;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.BroadcastAssistantEntity;
import com.cynonex.im.sdk.entity.FileMessageEntity;
import com.cynonex.im.sdk.entity.GetUserLiveChatEntity;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.IMInfoEntity;
import com.cynonex.im.sdk.entity.IMRequestEntity;
import com.cynonex.im.sdk.entity.LivechatVisitorInfo;
import com.cynonex.im.sdk.entity.MessageNotifyEntity;
import com.cynonex.im.sdk.entity.SessionEntity;
import com.cynonex.im.sdk.entity.URLLink;
import com.cynonex.im.sdk.enums.E2eeStatus;
import com.cynonex.im.sdk.enums.IMApiVersion;
import com.cynonex.im.sdk.enums.LivechatStatus;
import com.cynonex.im.sdk.enums.MessageMerged;
import com.cynonex.im.sdk.enums.SessionStatus;
import com.cynonex.im.sdk.enums.SessionType;
import com.cynonex.im.sdk.manager.MessageManager;
import com.cynonex.protacol.signal.SignalJNI;
import com.cynonex.wave.ucm.common.ChatTimeUtils;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.manager.MessageDraftCache;
import com.cynonex.wave.ucm.ui.chat.manager.MessageUnreadCache;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.setting.e2ee.E2eeImportBean;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import okhttp3.HttpUrl;

/**
 * Static helpers for chat sessions, names, file messages, live chat, E2EE and server API version
 * checks.
 */
public class ChatHelper {
    public static final String TAG = "ChatHelper";

    /**
     * String.format(MERGE_TITLE, "Team") gives "[Team]".
     */
    public static final String MERGE_TITLE = "[%s]";

    /** Account index of the user's own IM server; 1 is the meeting account. */
    private static final int ACCOUNT_USER = 0;

    /**
     * Kept for the whole process; only the two isMediaDisable overloads read and write it.
     */
    private static boolean isMediaDisable;
    /**
     * One Gson instance serves every parser in this class; a Gson instance can be shared across
     * threads.
     */
    protected static Gson gson = new Gson();

    // ---------------------------------------------------------------- server api versions

    private static double apiVersion(Context context, int account) {
        // A null context, a missing info entry or a missing version range all give 0 instead of
        // failing.
        if (context == null) {
            return 0;
        }
        IMInfoEntity info = IMSDK.instance(context).getInfo(account);
        if (info != null && info.getApiVersion() != null) {
            // Only the highest version the server reports is compared with each feature threshold.
            return info.getApiVersion().getMax();
        }
        return 0;
    }

    /**
     * FP7 needs API 1.2 and each later feature pack one step more, up to FP14 at 1.9.
     */
    public static boolean isFP7(Context context) {
        return isFP7(context, ACCOUNT_USER);
    }

    /**
     * The one-argument form of each check uses ACCOUNT_USER; these forms let a caller ask about
     * another account.
     */
    public static boolean isFP7(Context context, int account) {
        return apiVersion(context, account) >= IMApiVersion.API_VERSION_1_2;
    }

    public static boolean isFP8(Context context) {
        return isFP8(context, ACCOUNT_USER);
    }

    public static boolean isFP8(Context context, int account) {
        return apiVersion(context, account) >= IMApiVersion.API_VERSION_1_3;
    }

    public static boolean isFP10(Context context) {
        return isFP10(context, ACCOUNT_USER);
    }

    public static boolean isFP10(Context context, int account) {
        return apiVersion(context, account) >= IMApiVersion.API_VERSION_1_5;
    }

    public static boolean isFP13(Context context) {
        return isFP13(context, ACCOUNT_USER);
    }

    public static boolean isFP13(Context context, int account) {
        return apiVersion(context, account) >= IMApiVersion.API_VERSION_1_8;
    }

    public static boolean isFP14(Context context) {
        return isFP14(context, ACCOUNT_USER);
    }

    public static boolean isFP14(Context context, int account) {
        return apiVersion(context, account) >= IMApiVersion.API_VERSION_1_9;
    }

    // ---------------------------------------------------------------- session kinds

    private static IMSession session(long sessionId) {
        // Looks up by id only, so a session that is not cached gives null, and every check built
        // on it treats that as a missing session.
        return SessionCache.newCache().getSession(sessionId);
    }

    private static int sessionType(IMSession session) {
        // A null session maps to type 0 instead of throwing.
        return session == null ? 0 : session.getSessionType();
    }

    public static boolean isChatSingle(IMSession session) {
        return SessionType.SESSION_SINGLE == sessionType(session);
    }

    /**
     * A session type of 2 marks a group chat; a null session is not a group.
     */
    public static boolean isChatGroup(IMSession session) {
        return SessionType.SESSION_GROUP == sessionType(session);
    }

    public static boolean isChatGroup(long sessionId) {
        return isChatGroup(session(sessionId));
    }

    public static boolean isChatMeetingAssistant(IMSession session) {
        return SessionType.SESSION_MEETING == sessionType(session);
    }

    public static boolean isChatMeetingAssistant(long sessionId) {
        return isChatMeetingAssistant(session(sessionId));
    }

    public static boolean isChatBroadcastAssistant(IMSession session) {
        return SessionType.SESSION_BROADCAST == sessionType(session);
    }

    public static boolean isChatBroadcastAssistant(long sessionId) {
        return isChatBroadcastAssistant(session(sessionId));
    }

    public static boolean isChatBroadcastAssistantMessage(HistoryMsg.MessageItem item) {
        // A message counts either by its own type 17 or by the broadcast session it belongs to, so
        // the type check alone is enough even when the session is not cached.
        return item != null && (17 == item.getMsgType() || isChatBroadcastAssistant(item.getSessionId()));
    }

    public static boolean isChatLiveChat(IMSession session) {
        return SessionType.SESSION_LIVE_CHAT == sessionType(session);
    }

    public static boolean isChatLiveChat(long sessionId) {
        return isChatLiveChat(session(sessionId));
    }

    public static boolean isUserLiveChat(IMSession session) {
        return SessionType.SESSION_USER_LIVE_CHAT == sessionType(session);
    }

    public static boolean isUserLiveChat(long sessionId) {
        return isUserLiveChat(session(sessionId));
    }

    /**
     * A session whose type this client does not know how to show.
     */
    public static boolean isUnknownSession(IMSession session) {
        // Null is not treated as unknown, so a missing session gives false.
        if (session == null) {
            return false;
        }
        // The known types are listed one by one, so any type the server adds later falls to
        // default and counts as unknown.
        switch (session.getSessionType()) {
            case SessionType.SESSION_SINGLE:
            case SessionType.SESSION_GROUP:
            case SessionType.SESSION_MEETING:
            case SessionType.SESSION_LIVE_CHAT:
            case SessionType.SESSION_BROADCAST:
            case SessionType.SESSION_CONF_CHAT:
            case SessionType.SESSION_USER_LIVE_CHAT:
                return false;
            default:
                return true;
        }
    }

    public static boolean isDeletedSession(long sessionId) {
        // The status is always read for account 0. Calling equals on the constant means a missing
        // status gives false instead of throwing.
        return SessionStatus.STATUS_DELETED.equals(SessionCache.newCache().getSessionStatus(ACCOUNT_USER, sessionId));
    }

    public static boolean isKickedOutSession(long sessionId) {
        return SessionStatus.STATUS_KICKED.equals(SessionCache.newCache().getSessionStatus(ACCOUNT_USER, sessionId));
    }

    public static boolean isMessageDnd(IMSession session) {
        return session != null && session.getDnd() == 1;
    }

    /**
     * Muted sessions and the assistants show a dot instead of the unread count.
     */
    public static boolean isHideUnreadCount(IMSession session) {
        return isMessageDnd(session) || isChatMeetingAssistant(session) || isChatBroadcastAssistant(session);
    }

    public static boolean isChatE2EE(IMSession session) {
        return session != null && E2eeStatus.E2EE == session.getE2ee();
    }

    public static boolean isE2eeChat(long sessionId) {
        return isChatE2EE(session(sessionId));
    }

    public static boolean isE2eeMessage(HistoryMsg.MessageItem item) {
        return item != null && E2eeStatus.E2EE == item.getE2ee();
    }

    public static boolean isFixMessageEnable(int account, long sessionId) {
        IMSession session = SessionCache.newCache().getSession(sessionId);
        if (session == null) {
            return false;
        }
        // An allowFixMsg of 1 gives true for anyone; otherwise the answer depends on whether the
        // current user is the owner SessionCache reports for this account and session.
        if (session.getAllowFixMsg() == 1) {
            return true;
        }
        return ChatManager.newInstance().isMe(SessionCache.newCache().getGroupOwner(account, sessionId));
    }

    public static boolean hasSessionIcon(long sessionId) {
        IMSession session = session(sessionId);
        // An icon value of 0 is treated as no icon, the same rule sessionIconUrl uses.
        return session != null && session.getIcon() != 0;
    }

    // ---------------------------------------------------------------- live chat

    private static int liveChatStatus(long sessionId) {
        IMSession session = session(sessionId);
        // A missing session gives -1 instead of throwing.
        return session == null ? -1 : session.getLiveChatStatus();
    }

    public static boolean isLivechatProcessed(long sessionId) {
        return LivechatStatus.STATUS_PROCESSED == liveChatStatus(sessionId);
    }

    public static boolean isLivechatEnd(long sessionId) {
        return LivechatStatus.STATUS_END == liveChatStatus(sessionId);
    }

    public static boolean isLiveChatNotReceiver(long sessionId) {
        return LivechatStatus.STATUS_NOT_RECEIVED == liveChatStatus(sessionId);
    }

    public static boolean isLivechatReceiverByOthers(long sessionId) {
        IMSession session = session(sessionId);
        // A receiver id of 0 or below gives false, so a chat nobody has taken is not counted as
        // taken by others.
        if (session == null || session.getLiveChatReceiver() <= 0) {
            return false;
        }
        return !ChatManager.newInstance().isMe(session.getLiveChatReceiver());
    }

    public static boolean isChatLiveReceivedMyself(IMSession session) {
        // isChatLiveChat is checked first and returns false for null, so the fields after it are
        // read only on a real live chat session.
        return isChatLiveChat(session)
                && session.getLiveChatStatus() == LivechatStatus.STATUS_RECEIVED
                && ChatManager.newInstance().isMe(session.getLiveChatReceiver());
    }

    /**
     * Node messages and messages with no sender id in a live chat come from the service robot.
     */
    public static boolean isLiveChatRobot(HistoryMsg.MessageItem item) {
        if (item == null) {
            return false;
        }
        int msgType = item.getMsgType();
        // Types 18 and 21 count as robot messages wherever they appear, with no session lookup.
        if (18 == msgType || 21 == msgType) {
            return true;
        }
        // Type 4 is excluded even when it has no sender. The session lookups come last, so they
        // run only for a message without a sender.
        return 4 != msgType && item.getFromToLong() <= 0
                && (isChatLiveChat(item.getSessionId()) || isUserLiveChat(item.getSessionId()));
    }

    public static String livechatVisitorName(long sessionId) {
        // The order is visitor full name, then user name, then email; after those come the contact
        // name of the session's visitor id, then the group name, then "".
        LivechatVisitorInfo info = SessionCache.newCache().getLivechatVisitor(sessionId);
        if (info != null) {
            if (!TextUtils.isEmpty(info.getFullName())) {
                return info.getFullName();
            }
            if (!TextUtils.isEmpty(info.getUserName())) {
                return info.getUserName();
            }
            if (!TextUtils.isEmpty(info.getEmail())) {
                return info.getEmail();
            }
        }
        IMSession session = session(sessionId);
        if (session == null) {
            return "";
        }
        String name = chatUsername(ChatManager.newInstance().getApplication(), session.getLiveChatVisitor());
        return TextUtils.isEmpty(name) ? safe(session.getGroupName()) : name;
    }

    public static boolean isLivechatVisitor(UCMContactAccount account) {
        // Only a userType of 2 counts.
        return account != null && account.getUserType() == 2;
    }

    public static boolean isUserLivechatEnable(Context context) {
        // context is not used; the flag is read from ChatManager.
        return ChatManager.newInstance().getUserLivechatEnable() == 1;
    }

    // ---------------------------------------------------------------- names

    /**
     * 获取当前登录用户所聊对象
     */
    public static String chatUsername(Context mContext, long userId) {
        // Ids of zero or below never resolve to an account and give an empty name.
        if (userId <= 0) {
            return "";
        }
        // The IM account map is keyed by user id; an id it does not hold logs an error and gives
        // "".
        UCMContactAccount account = ContactCache.newCache().getImAccounts().get(userId);
        if (account == null) {
            L.e(TAG, "account is null !!! ");
            return "";
        }
        return fullName(mContext, account);
    }

    /**
     * get the target username of current.
     */
    public static String chatUsername(Context mContext, IMSession session) {
        if (session == null) {
            return "";
        }
        // Every session that is not a single chat, group or otherwise, shows the stored group
        // name.
        if (!isChatSingle(session)) {
            return safe(session.getGroupName());
        }
        // Falls back to the name stored in the session when the contact cache has no usable name.
        String chatUserName = chatUsername(mContext, chatId(session));
        if (!TextUtils.isEmpty(chatUserName)) {
            return chatUserName;
        }
        return chatUserName(session);
    }

    /**
     * Sender name of a message: the contact name for the user's own server, the meeting member
     * name for the meeting account; the name carried by the message is the fallback.
     */
    public static String chatUsername(Context context, int account, HistoryMsg.MessageItem item) {
        if (item == null) {
            return "";
        }
        String name;
        if (account == ACCOUNT_USER) {
            name = chatUsername(context, item.getFromToLong());
        } else {
            name = ChatManager.newInstance().confUsername(item);
        }
        return TextUtils.isEmpty(name) ? safe(item.getName()) : name;
    }

    /**
     * Name of the other party as stored in the session; throws on a null session.
     */
    public static String chatUserName(IMSession session) {
        ChatManager manager = ChatManager.newInstance();
        // Each session stores its two parties as a bigger and a smaller id. If the current user is
        // the bigger one, the smaller party's name is returned; otherwise the bigger party's name
        // is.
        return manager.isMe(session.getUserIDBigger()) ? session.getUserNameSmaller() : session.getUserNameBigger();
    }

    /**
     * 根据session判断是否是自己，不是自己就是对方
     */
    public static long chatId(IMSession session) {
        if (session == null) {
            return 0;
        }
        boolean isMe = ChatManager.newInstance().isMe(session.getUserIDBigger());
        // With ids 10 and 25 and the current user 25, the result is 10; for any current user other
        // than 25 it is 25.
        return isMe ? session.getUserIDSmaller() : session.getUserIDBigger();
    }

    /**
     * Contact display name, then account full name, then extension; never null.
     */
    public static String fullName(Context mContext, UCMContactAccount account) {
        if (account == null) {
            return "";
        }
        // Empty strings also fall through, so an account that has only an extension shows that
        // extension.
        String fullname = ContactHelper.fullName(mContext, account);
        if (TextUtils.isEmpty(fullname)) {
            fullname = account.getFullname();
        }
        if (TextUtils.isEmpty(fullname)) {
            fullname = account.getExtension();
        }
        return fullname == null ? "" : fullname;
    }

    /**
     * True when the message was sent by someone other than the current user.
     */
    public static boolean isFrom(long sessionId, long from) {
        // sessionId is not used; only the sender id is compared with the current user.
        return !ChatManager.newInstance().isMe(from);
    }

    /**
     * A join notice (type 4, subtype 1) that names the current user among the joined members.
     */
    public static boolean isJoinSessionMyself(HistoryMsg.MessageItem item) {
        if (item == null || 4 != item.getMsgType() || 1 != item.getMsgSubType()) {
            return false;
        }
        // Any parse failure, including a body that is not JSON, is logged and treated as not
        // joined.
        try {
            MessageNotifyEntity notify = gson.fromJson(item.getMsgBody(), MessageNotifyEntity.class);
            if (notify == null || notify.getMemberList() == null) {
                return false;
            }
            for (MessageNotifyEntity.MemberListBean member : notify.getMemberList()) {
                // Each member account is turned into a long with safeLong before it is compared
                // with the current user.
                if (ChatManager.newInstance().isMe(ContactHelper.safeLong(member.getAccount()))) {
                    return true;
                }
            }
        } catch (Exception e) {
            L.e(TAG, "isJoinSessionMyself: %s", e.toString());
        }
        return false;
    }

    /**
     * Sending is disabled in a single chat whose other party is no longer a contact.
     */
    public static boolean disableSendMessage(HistoryMsg.MessageItem item) {
        if (item == null) {
            return false;
        }
        IMSession session = session(item.getSessionId());
        // isChatSingle returns false for null, so chatId and the contact check are reached only
        // for a real single chat.
        return isChatSingle(session) && !ContactHelper.isExist(chatId(session));
    }

    public static String getMergeMessageTitle(Context context, String title) {
        // safe turns a null title into "", so the format never prints the word null.
        return String.format(context.getString(R.string.chat_merge_message_title_group), safe(title));
    }

    public static String getMergeMessageTitle(Context context, String firstName, String secondName) {
        return String.format(context.getString(R.string.chat_merge_message_title_single), safe(firstName), safe(secondName));
    }

    // ---------------------------------------------------------------- messages

    public static boolean isTextMessage(HistoryMsg.MessageItem item) {
        return item != null && item.getMsgType() == 1;
    }

    public static boolean isVoteMessage(HistoryMsg.MessageItem item) {
        return item != null && MessageBodyUtil.isVoteType(item.getMsgType());
    }

    public static boolean isMergedMessage(int msgType) {
        // Type 5 is the merged kind; isMeetingHistoryMergedMessage narrows it further by subtype.
        return 5 == msgType;
    }

    public static boolean isMeetingHistoryMergedMessage(HistoryMsg.MessageItem item) {
        return item != null && isMergedMessage(item.getMsgType())
                && MessageMerged.MESSAGE_MERGED_MEETING == item.getMsgSubType();
    }

    /**
     * Favorites that are shown as ordinary saved messages: the kinds of message the list can draw.
     */
    public static boolean isNormalFavMsg(HistoryMsg.MessageItem item) {
        if (item == null) {
            return false;
        }
        // Any type not listed, the notice type 4 among them, returns false.
        switch (item.getMsgType()) {
            case 1:
            case 2:
            case 3:
            case 5:
            case 8:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                return true;
            default:
                return false;
        }
    }

    /**
     * Message types 2, 3 and 8 carry a file.
     */
    public static boolean isFileMsg(int msgType) {
        return MessageBodyUtil.isFileType(msgType);
    }

    public static boolean isFileMsg(HistoryMsg.MessageItem message) {
        return message != null && isFileMsg(message.getMsgType());
    }

    /**
     * 文件消息实体的获取. Body text that is not JSON becomes an entity whose file name is the raw
     * body, so callers always get an object.
     */
    public static FileMessageEntity fileMessage(String body) {
        // A null or empty body gives an empty entity instead of one whose file name is an empty
        // string.
        if (TextUtils.isEmpty(body)) {
            return new FileMessageEntity();
        }
        FileMessageEntity fileMessageEntity;
        try {
            // The body is trimmed so surrounding whitespace does not break the JSON; the untrimmed
            // body is what becomes the file name below.
            fileMessageEntity = gson.fromJson(body.trim(), FileMessageEntity.class);
        } catch (Exception e) {
            // A parse error and a null result from Gson are handled the same way below.
            fileMessageEntity = null;
        }
        if (fileMessageEntity == null) {
            fileMessageEntity = new FileMessageEntity();
            // A body of report.pdf is not a JSON object, so Gson throws, and the result is an
            // entity named report.pdf.
            fileMessageEntity.setFileName(body);
        }
        return fileMessageEntity;
    }

    /**
     * The message's (or its replied message's) file entity, parsed once; never null.
     */
    public static FileMessageEntity dealFileMessage(HistoryMsg.MessageItem item) {
        FileMessageEntity entity = MessageBodyUtil.getFile(item);
        // When getFile gives null, the body is parsed directly, which needs a non-null item.
        return entity != null ? entity : fileMessage(item.getMsgBody());
    }

    public static String getSmallImgUrl(Context mContext, HistoryMsg.MessageItem messageItem, int account) {
        FileMessageEntity entity = dealFileMessage(messageItem);
        return getSmallImgUrl(mContext, account, messageItem.getSessionId(), entity.getFileId());
    }

    public static String getSmallImgUrl(Context mContext, int account, long sessionId, long fileId) {
        return MessageManager.instance(mContext).getSmallImagePath(account, sessionId, fileId);
    }

    public static List<URLLink> getURLLinks(String urlBrief) {
        List<URLLink> urls = null;
        if (!TextUtils.isEmpty(urlBrief)) {
            try {
                // The anonymous TypeToken subclass keeps the generic List<URLLink> type so Gson
                // can build the list.
                urls = gson.fromJson(urlBrief, new TypeToken<List<URLLink>>() {
                }.getType());
            } catch (Exception e) {
                L.e(TAG, "getURLLinks: %s", e.toString());
            }
            if (urls != null) {
                for (URLLink link : urls) {
                    // Each parsed link gets status 1 before it is returned.
                    link.setStatus(1);
                }
            }
        }
        // Null or empty input, a parse error or a JSON null all give a new empty list, so callers
        // can iterate without a check.
        return urls == null ? new ArrayList<>() : urls;
    }

    public static boolean isBroadcastPlugin(BroadcastAssistantEntity entity) {
        return entity != null && !TextUtils.isEmpty(entity.getPluginData());
    }

    public static boolean isBroadcastPlugin(HistoryMsg.MessageItem item) {
        // Only messages of type 17 are parsed for broadcast data.
        return item != null && 17 == item.getMsgType() && isBroadcastPlugin(MessageBodyUtil.getBroadcast(item));
    }

    public static boolean isEnableReadReceipt(Context context, int account) {
        IMInfoEntity info = IMSDK.instance(context).getInfo(account);
        return info != null && info.getReadReceipt() == 1;
    }

    /**
     * Maps assistant notice types to titles; any type not listed gives "".
     */
    public static String getMeetingTitleFromType(int assistantType, Context mContext) {
        String title = "";
        // Cases 1, 2, 4, 7 and 8 share the invitation title, and 3, 5 and 6 each have their own.
        switch (assistantType) {
            case 3:
                title = mContext.getResources().getString(R.string.assistant_meeting_start);
                break;
            case 6:
                title = mContext.getResources().getString(R.string.assistant_meeting_ending);
                break;
            case 5:
                title = mContext.getResources().getString(R.string.assistant_meeting_canceled);
                break;
            case 1:
            case 2:
            case 4:
            case 7:
            case 8:
                title = mContext.getResources().getString(R.string.assistant_meeting_invitation);
                break;
        }
        return title;
    }

    /**
     * Times are in seconds: a span over a day shows full start and end, an end of 0 shows the
     * start only, otherwise the end is shown as time of day.
     */
    public static String getAssistantTime(Context mContext, long meetingStartTime, long meetingEndTime, boolean isHourFormat) {
        // A start of 1000 and an end of 90000 differ by 89000 s, which is over 86400, so both
        // times are formatted in full. An end of 0 with a positive start gives a negative
        // difference, so it never takes this branch and reaches the check below.
        if ((meetingEndTime - meetingStartTime) > 24 * 60 * 60L) {
            return ChatTimeUtils.timeStamp2Date(mContext, meetingStartTime, isHourFormat) + "-" + ChatTimeUtils
                    .timeStamp2Date(mContext, meetingEndTime, isHourFormat);
        } else if (meetingEndTime == 0) {
            return ChatTimeUtils.timeStamp2Date(mContext, meetingStartTime, isHourFormat);
        } else {
            // The end is always formatted with isHourFormat false, whatever the caller passed.
            return ChatTimeUtils.timeStamp2Date(mContext, meetingStartTime, isHourFormat) + "-" + ChatTimeUtils
                    .timeStamp2Date(mContext, meetingEndTime, false);
        }
    }

    // ---------------------------------------------------------------- reminders

    /**
     * remindTs is in seconds; 0 means no reminder time.
     */
    public static boolean isReminderOverdue(long remindTs) {
        // Seconds are scaled to milliseconds before the comparison with the clock; a reminder set
        // for exactly now counts as overdue.
        return remindTs > 0 && remindTs * 1000L <= System.currentTimeMillis();
    }

    public static String messageReminderTime(Context context, long remindTs) {
        // Both reminder strings scale seconds to milliseconds for formatMessageTime.
        return String.format(context.getString(R.string.chat_message_reminder_time),
                ChatTimeUtils.formatMessageTime(context, remindTs * 1000L));
    }

    public static String messageOverdueTime(Context context, long remindTs) {
        return String.format(context.getString(R.string.chat_message_overdue_time),
                ChatTimeUtils.formatMessageTime(context, remindTs * 1000L));
    }

    // ---------------------------------------------------------------- session list

    /**
     * Time of the last message, or of the last draft when that is later.
     */
    public static long lastMsgTime(IMSession session) {
        if (session == null) {
            return 0;
        }
        long draftTime = MessageDraftCache.newCache().getLastDraftTime(session.getSessionId());
        // With a last message at 500 and a draft at 700, the session sorts by 700.
        return Math.max(session.getLastMsgCreateTime(), draftTime);
    }

    public static long lastMsgTime(Context context, IMSession session) {
        return lastMsgTime(session);
    }

    public static long lastMsgTime(SessionEntity entity) {
        if (entity == null) {
            return 0;
        }
        // The cached draft time, reached through lastMsgTime(session), and the entity's own draft
        // time are both compared, so the latest of the three times wins.
        return Math.max(lastMsgTime(entity.getSession()), entity.getLastDraftTime());
    }

    /**
     * Number of sessions of one list classify that hold unread messages, muted ones and the
     * others counted apart.
     */
    public static int unreadCount(int account, int chatClassify, boolean dnd) {
        int count = 0;
        for (IMSession session : classifySessions(chatClassify)) {
            // Sessions whose mute state differs from dnd are skipped.
            if (isMessageDnd(session) != dnd) {
                continue;
            }
            // This counts sessions, not messages: a session with 12 unread messages adds 1.
            if (MessageUnreadCache.newCache().getUnreadCount(account, session.getSessionId()) > 0) {
                count++;
            }
        }
        return count;
    }

    public static int unreadCount(int account, int chatClassify) {
        // Summing both halves counts every session in the classify that has unread messages, muted
        // or not.
        return unreadCount(account, chatClassify, false) + unreadCount(account, chatClassify, true);
    }

    private static List<IMSession> classifySessions(int chatClassify) {
        List<IMSession> result = new ArrayList<>();
        Collection<IMSession> sessions = SessionCache.newCache().getAllSession();
        for (IMSession session : sessions) {
            boolean livechat = isChatLiveChat(session);
            // Processed live chats are left out of every classify.
            if (livechat && isLivechatProcessed(session.getSessionId())) {
                continue;
            }
            boolean others = livechat && isLivechatReceiverByOthers(session.getSessionId());
            // Classify 1 keeps live chats not taken by others, classify 2 keeps live chats taken
            // by others, and any other value keeps every session that is not a live chat. A
            // session that is not a live chat is never in classify 1 or 2.
            if ((1 == chatClassify && livechat && !others)
                    || (2 == chatClassify && others)
                    || (1 != chatClassify && 2 != chatClassify && !livechat)) {
                result.add(session);
            }
        }
        return result;
    }

    public static boolean isNotEmpty(Collection<?> list) {
        return list != null && !list.isEmpty();
    }

    // ---------------------------------------------------------------- icons

    private static HttpUrl.Builder iconUrl(Context context, String path) {
        IMInfoEntity info = IMSDK.instance(context).getInfo(ACCOUNT_USER);
        // Without a known HTTPS address there is no base URL, so null is returned and the callers
        // turn it into "".
        if (info == null || TextUtils.isEmpty(info.getHttpsAddr())) {
            return null;
        }
        HttpUrl url = HttpUrl.parse("https://" + info.getHttpsAddr());
        if (url == null) {
            return null;
        }
        // addPathSegments splits the path on '/', and the account token is added as the first
        // query parameter.
        return url.newBuilder().addPathSegments(path).addQueryParameter("token", info.getToken());
    }

    public static String sessionIconUrl(Context context, IMSession session) {
        return sessionIconUrl(context, session, true);
    }

    /**
     * Download URL of a group's own icon; the timestamp changes the URL whenever the icon does.
     * Empty when the session has no icon or the server is not known.
     */
    public static String sessionIconUrl(Context context, IMSession session, boolean preview) {
        if (session == null || session.getIcon() == 0) {
            return "";
        }
        HttpUrl.Builder builder = iconUrl(context, "gsim/groupIcon/download");
        if (builder == null) {
            return "";
        }
        // For session 42 with an icon timestamp of 7 and preview on, the query continues after the
        // token with sessionId=42&preview=1&timestamp=7.
        return builder.addQueryParameter("sessionId", String.valueOf(session.getSessionId()))
                .addQueryParameter("preview", preview ? "1" : "0")
                .addQueryParameter("timestamp", String.valueOf(session.getIconTimestamp()))
                .build().toString();
    }

    public static String userLivechatIconUrl(Context context, String liveChatUuid, long iconTimestamp, boolean preview) {
        // An empty uuid gives "" before the server info is read.
        if (TextUtils.isEmpty(liveChatUuid)) {
            return "";
        }
        HttpUrl.Builder builder = iconUrl(context, "gsim/userliveChatIcon/download");
        if (builder == null) {
            return "";
        }
        return builder.addQueryParameter("liveChatUuid", liveChatUuid)
                .addQueryParameter("preview", preview ? "1" : "0")
                .addQueryParameter("timestamp", String.valueOf(iconTimestamp))
                .build().toString();
    }

    public static String userLivechatIconUrl(Context context, GetUserLiveChatEntity.LiveChats liveChats, boolean preview) {
        if (liveChats == null) {
            return "";
        }
        return userLivechatIconUrl(context, liveChats.getLiveChatUuid(), liveChats.getIconTimestamp(), preview);
    }

    // ---------------------------------------------------------------- e2ee

    public static boolean enableE2ee(Context context, int account) {
        IMInfoEntity info = IMSDK.instance(context).getInfo(account);
        // E2EE counts as on only when the account's info reports an e2ee value of 1.
        return info != null && info.getE2ee() == 1;
    }

    /**
     * E2EE is on and the local key is the server's newest one.
     */
    public static boolean enableE2eeSecret(Context context, int account) {
        return enableE2ee(context, account) && IMSDK.instance(context).isE2eeChatLatestUUID(account);
    }

    public static boolean enableE2eeSecret(Context context) {
        return enableE2eeSecret(context, ACCOUNT_USER);
    }

    public static String getImServerId(Context context) {
        IMInfoEntity info = IMSDK.instance(context).getInfo(ACCOUNT_USER);
        // A null info entry or a null server id gives "".
        return info == null || info.getServerId() == null ? "" : info.getServerId();
    }

    /**
     * The exported key bundle with the server, user and key id it belongs to, as JSON for the QR
     * code or the export file.
     */
    public static String exportBundle(Context context) {
        // The key id is read once and used both for the exported bundle and for the bean's uuid,
        // so the two always match.
        String uuid = MessageManager.instance(context).getLocalE2eeUUID(ACCOUNT_USER);
        E2eeImportBean bean = new E2eeImportBean();
        bean.setE2eeKey(SignalJNI.instance().exportBundle(uuid));
        bean.setServerId(getImServerId(context));
        // The user id is written as a decimal string.
        bean.setUserId(String.valueOf(ChatManager.newInstance().getUserId()));
        bean.setUuid(uuid);
        return gson.toJson(bean);
    }

    /**
     * Parses an exported bundle; never returns null, and unreadable text gives an empty bean.
     */
    public static E2eeImportBean importE2eeKey(String bundle) {
        E2eeImportBean bean = null;
        if (!TextUtils.isEmpty(bundle)) {
            try {
                bean = gson.fromJson(bundle, E2eeImportBean.class);
            } catch (Exception e) {
                L.e(TAG, "importE2eeKey: %s", e.toString());
            }
        }
        if (bean == null) {
            bean = new E2eeImportBean();
        }
        // Missing server and user ids become "", so callers can compare them with equals without a
        // null check.
        if (bean.getServerId() == null) {
            bean.setServerId("");
        }
        if (bean.getUserId() == null) {
            bean.setUserId("");
        }
        return bean;
    }

    public static boolean compare(IMRequestEntity request, long tid) {
        // Matches a response to its request by tid; a null request never matches.
        return request != null && request.tid == tid;
    }

    // ---------------------------------------------------------------- misc

    public static boolean isMeRealCrossDomainAccount(Context mContext) {
        // Accounts 1 and 0 are compared by user id. Both info entries must exist and the shared id
        // must be above 0, so ids of 5 and 5 match, while 0 and 0 do not.
        IMInfoEntity imInfo = IMSDK.instance(mContext).getInfo(1);
        IMInfoEntity ucmInfo = IMSDK.instance(mContext).getInfo(0);
        if (imInfo != null && ucmInfo != null) {
            long userId = imInfo.getUserId();
            long user_id = ucmInfo.getUserId();
            L.d(TAG, "userId: %d, user_id: %d", userId, user_id);
            return user_id > 0 && userId == user_id;
        }
        return false;
    }

    public static int getMaxPersonalValue(Context context) {
        IMInfoEntity info = IMSDK.instance(context).getInfo(ACCOUNT_USER);
        // Gives 0 when the account has no info.
        return info == null ? 0 : info.getPersonalContactMax();
    }

    /**
     * Outside 08:00-20:00 in the contact's own time zone.
     */
    public static boolean isRestPeriod(UCMContactAccount account) {
        // relativeTimeOffset is treated as minutes, so 90 becomes 5,400,000 ms. The shifted time
        // is then read in the device's default time zone, so the offset is relative to that zone.
        long offset = ContactHelper.relativeTimeOffset(account) * 60L * 1000L;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis() + offset);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // A time of 19:59 counts as working time, while 20:00 and 07:59 count as rest.
        return hour < 8 || hour >= 20;
    }

    public static String safeString(int stringId) {
        try {
            // Any exception from the lookup is logged and gives "".
            return ChatManager.newInstance().getApplication().getString(stringId);
        } catch (Exception e) {
            L.e(TAG, "safeString: %s", e.toString());
            return "";
        }
    }

    private static String safe(String s) {
        // Turns null into "" for the name and format helpers above.
        return s == null ? "" : s;
    }

    public static boolean isMediaDisable() {
        return isMediaDisable;
    }

    /**
     * Setter sharing the getter's name, since both are overloads of isMediaDisable.
     */
    public static void isMediaDisable(boolean isMediaDisable) {
        ChatHelper.isMediaDisable = isMediaDisable;
    }
}
