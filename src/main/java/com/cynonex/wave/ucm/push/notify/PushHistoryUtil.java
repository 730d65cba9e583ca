package com.cynonex.wave.ucm.push.notify;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.cynonex.im.sdk.common.IMJSONHelper;
import com.cynonex.im.sdk.common.MessageBodyUtil;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.AssistantMeetingEntity;
import com.cynonex.im.sdk.entity.BroadcastAssistantEntity;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.wave.ucm.bean.PushNotifyEntity;
import com.cynonex.wave.ucm.common.ActivityManage;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.chat.util.MessageHelper;
import com.cynonex.wave.ucm.ui.chat.util.text.TextSpannedFactory;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushHistoryUtil {

    public static final String TAG = "PushHistoryUtil";

    public static String postHistoryMsgBody(PushHistoryMsgBean pushHistoryMsgBean) {
        String historyUrl = "https://" + pushHistoryMsgBean.getServer();
        HttpUrl.Builder urlBuilder = HttpUrl.parse(historyUrl).newBuilder();
        urlBuilder.addPathSegments("gsim/batchAction")
                .addQueryParameter("token", pushHistoryMsgBean.getToken());
        JSONObject historyMsg = new JSONObject();
        JSONObject history = new JSONObject();
        try {
            history.put("action", "getHistoryMsg");
            history.put("type", "req");
            history.put("sessionId", pushHistoryMsgBean.getSessionId());
            history.put("tid", pushHistoryMsgBean.getTid());
            history.put("msgCnt", pushHistoryMsgBean.getPostMsgCnt());
            // The request asks for messages starting one past the bean's sequence, so a stored seq
            // of 41 requests from 42 onward.
            history.put("msgSeq", pushHistoryMsgBean.getMsgSeq() + 1L);
            history.put("direction", pushHistoryMsgBean.getDirect());
            historyMsg.put("im", history);
        } catch (JSONException e) {
            UCMLog.printErrorLog(TAG, "postHistoryMsgBody 1", e);
        }

        JSONObject unreadMsg = new JSONObject();
        JSONObject unRead = new JSONObject();
        try {
            unRead.put("action", "getUnreadStatus");
            unRead.put("type", "req");
            JSONArray ids = new JSONArray();
            // getUnreadStatus takes an array of session ids as strings, unlike getHistoryMsg,
            // which takes the bare id.
            ids.put(String.valueOf(pushHistoryMsgBean.getSessionId()));
            unRead.put("sessionId", ids);
            unRead.put("tid", pushHistoryMsgBean.getTid());
            unreadMsg.put("im", unRead);
        } catch (JSONException e) {
            UCMLog.printErrorLog(TAG, "postHistoryMsgBody 2", e);
        }

        // Both requests go in one batch, history first and unread status second. Any response
        // handling that reads results by index depends on this order.
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(historyMsg);
        jsonArray.put(unreadMsg);
        JSONObject res = new JSONObject();
        try {
            res.put("requests", jsonArray);
            return res.toString();
        } catch (Exception e) {
            UCMLog.printErrorLog(TAG, "postHistoryMsgBody 3", e);
            // Returns null if the final JSON step fails, so callers must handle a null body.
            return null;
        }

    }

    /**
     * This builds the same endpoint and token query as postHistoryMsgBody, so the body and URL
     * stay paired. Change both together.
     */
    public static String postHistoryMsgUrl(PushHistoryMsgBean pushHistoryMsgBean) {
        String historyUrl = "https://" + pushHistoryMsgBean.getServer();
        HttpUrl.Builder urlBuilder = HttpUrl.parse(historyUrl).newBuilder();
        urlBuilder.addPathSegments("gsim/batchAction")
                .addQueryParameter("token", pushHistoryMsgBean.getToken());
        return urlBuilder.build().toString();
    }

    public static NotificationData getMessageNotification(Context context, int account, HistoryMsg.MessageItem msg) {
        // The language context is used instead of the passed context, so the strings follow the
        // app's chosen language.
        final Context cxt = UCMConfig.instance().getLanguageContext();
        boolean isMe = ChatManager.newInstance().isMe(msg.getFromToLong());
        // The app counts as in the background when no activity is active. Notifications are built
        // only in that state and only for messages not sent by the current user.
        boolean isBackgroundRunning = (ActivityManage.activeCount <= 0);
        L.d(TAG, "getMessageNotification isFromMe: %b, isBackgroundRunning: %b", isMe, isBackgroundRunning);
        if (!isMe && isBackgroundRunning && isNotificationEnabled(msg.getMsgType(), msg.getMsgSubType())) {
            return newNotificationData(cxt, account, msg);
        }
        return null;
    }

    public static NotificationData getNotifySessionLastMsgNotification(Context context, int account, IMSession session) {
        boolean isBackgroundRunning = (ActivityManage.activeCount <= 0);
        boolean isMe = ChatManager.newInstance().isMe(session.getLastMsgFrom());
        L.d(TAG, "getNotifySessionLastMsgNotification isFromMe: %b, isBackgroundRunning: %b", isMe, isBackgroundRunning);
        if (!isMe && isBackgroundRunning && isNotificationEnabled(session.getLastMsgType(), session.getLastMsgSubType())) {
            return newNotificationData(context, account, session);
        }
        return null;
    }

    /**
     * A null session yields no notification data rather than an exception.
     */
    public static NotificationData newNotificationData(Context cxt, int account, IMSession session) {
        if (session != null) {
            return newNotificationData(account,
                    notifyTitle(cxt, account, session, session.getLastMsgName()),
                    notifyContent(cxt, account, session),
                    notifyExtra(session),
                    notifyId(session.getSessionId(), notifyMsgSeq(session)));
        }
        return null;
    }

    public static NotificationData newNotificationData(Context cxt, int account, HistoryMsg.MessageItem msg) {
        if (msg != null) {
            // The session is looked up from the cache. If it is missing, notifyTitle falls back to
            // the sender name.
            return newNotificationData(account,
                    notifyTitle(cxt, account, SessionCache.newCache().getSession(msg.getSessionId()), msg.getName()),
                    notifyContent(cxt, account, msg),
                    notifyExtra(msg),
                    notifyId(msg.getSessionId(), notifyMsgSeq(msg)));
        }
        return null;
    }

    public static NotificationData newNotificationData(int account,
                                                       CharSequence title,
                                                       CharSequence content,
                                                       Map<String, Object> extra,
                                                       int id) {
        // account 1 is the meeting account
        return new NotificationData.Builder()
                .account(account)
                .title(title)
                .message(content)
                .extra(extra)
                .notifyId(id)
                .isMeeting(1 == account)
                .build();
    }

    public static boolean isNotificationEnabled(int msgType, int msgSubType) {
        L.d(TAG, "isNotificationEnabled msgType: %d, msgSubType: %d", msgType, msgSubType);
        // Type 4 notifies only for subtypes 7 and 8, the same pair that msgBody and notifyMsgSeq
        // handle specially. Every other type must appear in the list below.
        if (4 == msgType) {
            return (7 == msgSubType
                    || 8 == msgSubType);
        }
        return (1 == msgType
                || 2 == msgType
                || 3 == msgType
                || 7 == msgType
                || 8 == msgType
                || 13 == msgType
                || 15 == msgType
                || 14 == msgType
                || 16 == msgType
                || 17 == msgType
                || 20 == msgType);
    }

    /**
     * The sender name is the fallback title. The account check comes first, so account 1 always
     * gets the conference title, whatever the session kind.
     */
    public static String notifyTitle(Context context, int account, IMSession session, String senderName) {
        String title = senderName;
        if (session != null) {
            String groupName = session.getGroupName();
            if (1 == account) {
                title = context.getString(R.string.chat_conference_title);
            } else if (ChatHelper.isChatSingle(session)) {
                title = senderName;
            } else if (ChatHelper.isChatMeetingAssistant(session)) {
                title = context.getString(R.string.assistant_meeting);
            } else if (ChatHelper.isChatBroadcastAssistant(session)) {
                title = context.getString(R.string.chat_broadcast_assistant);
            } else if (ChatHelper.isUserLiveChat(session)) {
                // Live chat visitors get a visitor tag after the sender name, for example
                // "Name(visitor)".
                title = title + "(" + context.getString(R.string.chat_account_type_visitor) + ")";
            } else {
                // Other group kinds use the group name. It may be null if the session has none.
                title = groupName;
            }
        }
        return title;
    }

    private static CharSequence notifyContent(Context context, int account, IMSession session) {
        int sessionType = session.getSessionType();
        int msgType = session.getLastMsgType();
        int msgSubType = session.getLastMsgSubType();
        String msgSenderName = session.getLastMsgName();
        String msgBody = session.getLastMsgBody();
        String msgLabel = msgLabel(context, msgType);
        String msgSender = msgSenderName(account, sessionType, msgSenderName);
        CharSequence msgBodyStr = msgBody(context, account, msgType, msgSubType, session.getE2ee(), msgBody, msgSenderName);
        return notifyContent(msgSender, msgLabel, msgBodyStr);
    }

    private static CharSequence notifyContent(Context context, int account, HistoryMsg.MessageItem msg) {
        int sessionType = msg.getSessionType();
        int msgType = msg.getMsgType();
        int msgSubType = msg.getMsgSubType();
        int e2ee = msg.getE2ee();
        String senderName = msg.getName();
        String msgLabel = msgLabel(context, msgType);
        String msgSender = msgSenderName(account, sessionType, senderName);
        CharSequence msgBody = msgBody(context, account, msgType, msgSubType, e2ee, msg.getMsgBody(), senderName);
        return notifyContent(msgSender, msgLabel, msgBody);
    }

    /**
     * The label and body are joined with no separator, so the label itself must carry any spacing
     * or brackets it needs.
     */
    private static CharSequence notifyContent(String msgSender, String msgLabel, CharSequence msgBody) {
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(msgSender)) {
            text.append(msgSender).append(": ");
        }
        text.append(msgLabel).append(msgBody);
        // A plain StringBuilder is returned, so any spans set on the body are lost at this point.
        return text;
    }

    /**
     * Only these types get a label prefix. Types such as 1, 7, 17 and 20 rely on msgBody alone.
     */
    private static String msgLabel(Context context, int msgType) {
        switch (msgType) {
            case 2:
            case 3:
            case 8:
            case 13:
            case 15:
            case 14:
            case 16:
                return MessageHelper.msgLabel(context, msgType, false);
        }
        return "";
    }

    private static String msgSenderName(int account, int sessionType, String senderName) {
        L.d(TAG, "msgSenderName account: %d, sessionType: %d", account, sessionType);
        // A sender prefix is added only for account 1 or session type 2. Otherwise an empty string
        // is returned and notifyContent leaves out the "name: " prefix.
        if (1 != account && 2 != sessionType) {
            return "";
        }
        return senderName;
    }

    private static CharSequence msgBody(Context context,
                                        int account,
                                        int msgType,
                                        int subMsgType,
                                        int e2ee,
                                        String msgBody,
                                        String senderName) {
        L.d(TAG, "msgBody account: %d, msgType: %d, subMsgType: %d", account, msgType, subMsgType);
        L.d_debug(TAG, "msgBody: %s senderName: %s", msgBody, senderName);
        CharSequence body = "";
        if (1 == msgType) {
            // For end-to-end encrypted text, a fixed string is shown instead of the body.
            if (e2ee == 1) {
                body = context.getString(R.string.chat_text_msg_notification);
            } else {
                // The body is wrapped in a spannable so matchAtMessage can style @-mentions in
                // place. body keeps a reference to the same object.
                SpannableStringBuilder spanned = new SpannableStringBuilder(msgBody);
                body = spanned;
                MessageHelper.matchAtMessage(
                        context,
                        account,
                        spanned,
                        TextSpannedFactory.newFactory().newTextAtStyle(-1));
            }
        } else if (4 == msgType) {
            if (7 == subMsgType) {
                body = String.format(context.getString(R.string.chat_message_delete_from), senderName);
            } else if (8 == subMsgType) {
                SpannableStringBuilder spanned = new SpannableStringBuilder(msgBody);
                body = spanned;
                MessageHelper.matchAtMessage(
                        context,
                        account,
                        spanned,
                        TextSpannedFactory.newFactory().newTextAtStyle(-1));
            }
        } else if (7 == msgType) {
            AssistantMeetingEntity assistantMeetingEntity = MessageBodyUtil.parseAssistant(msgBody);
            // If the assistant payload fails to parse, the body stays empty and only the sender
            // and label remain.
            if (assistantMeetingEntity != null) {
                body = context.getString(R.string.assistant_meeting_message_list_item);
                body = body + ChatHelper.getMeetingTitleFromType(assistantMeetingEntity.getConfType(), context);
            }
        } else if (17 == msgType) {
            BroadcastAssistantEntity broadcastAssistantEntity = MessageBodyUtil.parseBroadcast(msgBody);
            if (broadcastAssistantEntity != null) {
                StringBuilder stringBuilder = new StringBuilder();
                // Plugin broadcasts are prefixed with their origin before the title.
                if (ChatHelper.isBroadcastPlugin(broadcastAssistantEntity)) {
                    stringBuilder.append(broadcastAssistantEntity.getFrom()).append(": ");
                }
                stringBuilder.append(broadcastAssistantEntity.getTitle());
                body = stringBuilder.toString();
            }
        } else if (20 == msgType) {
            // The call request text is shown as "[call label]" followed by the formatted request
            // naming the sender.
            String tag = "[" + context.getString(R.string.call) + "]";
            String content = context.getString(R.string.chat_live_chat_request_call);
            body = tag + String.format(content, senderName);
        }
        return body;
    }

    public static Map<String, Object> notifyExtra(IMSession session) {
        Map<String, Object> map = new HashMap<>();
        if (session != null) {
            // A null session gives an empty map, so callers always receive a non-null extra.
            map = notifyExtra(session.getSessionId(), msgType(session.getSessionType()), session.getLastMsgSeq());
        }
        return map;
    }

    public static Map<String, Object> notifyExtra(HistoryMsg.MessageItem msg) {
        if (msg != null) {
            return notifyExtra(msg.getSessionId(), msgType(msg.getSessionType()), msg.getMsgSeq());
        }
        return new HashMap<>();
    }

    /**
     * These keys are what a tap handler reads. "subMessageType" holds the value from
     * msgType(sessionType), not the message's own type.
     */
    public static Map<String, Object> notifyExtra(long sessionId, int msgType, long msgSeq) {
        Map<String, Object> map = new HashMap<>();
        map.put("sessionId", sessionId);
        map.put("subMessageType", msgType);
        map.put("msgSeq", msgSeq);
        return map;
    }

    /**
     * The id is derived from both session and sequence, so each message in a session gets its own
     * notification slot. A recall or edit reuses the slot through notifyMsgSeq.
     */
    public static int notifyId(long sessionId, long msgSeq) {
        return NotificationUtils.notifyId(sessionId, msgSeq);
    }

    public static void saveNotifyId(long id, long msgSeq, int notificationId) {
        PushNotifyEntity pushNotifyEntity = new PushNotifyEntity();
        pushNotifyEntity.id = id;
        pushNotifyEntity.seq = msgSeq;
        pushNotifyEntity.notifyId = notificationId;
        Application application = UCMConfig.instance().getAppContext();
        String notificationList = SharePreferenceUtil.getNotificationList(application);
        List<PushNotifyEntity> notifyEntityList;
        if (TextUtils.isEmpty(notificationList)) {
            notifyEntityList = new ArrayList<>();
        } else {
            // The stored JSON is read, extended and rewritten as a whole list. Two callers doing
            // this at once can lose an entry.
            notifyEntityList = IMJSONHelper.toList(notificationList, PushNotifyEntity.class);
        }
        // Entries are appended without checking for an existing id and seq, so the same pair can
        // be stored more than once. Cleanup cancels each copy.
        notifyEntityList.add(pushNotifyEntity);
        String json = IMJSONHelper.toJson(notifyEntityList);
        SharePreferenceUtil.setNotificationList(application, json);
    }

    public static void cleanNotificationBySessionRead(long sessionId, long msgSeq) {
        UCMLog.d(TAG, "sessionReadCleanNotification sessionId :" + sessionId + ", msgSeq :" + msgSeq);
        Application application = UCMConfig.instance().getAppContext();
        String notificationList = SharePreferenceUtil.getNotificationList(application);
        if (!TextUtils.isEmpty(notificationList)) {
            NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
            List<PushNotifyEntity> list = IMJSONHelper.toList(notificationList, PushNotifyEntity.class);
            if (list != null && !list.isEmpty()) {
                // Walking the list backwards lets remove(i) run without shifting entries that have
                // not been checked yet.
                for (int i = list.size() - 1; i >= 0; i--) {
                    PushNotifyEntity pushNotifyEntity = list.get(i);
                    UCMLog.debug(TAG, "sessionReadCleanNotifications cc:" + pushNotifyEntity.seq + ",msgSeq : " + msgSeq + ", id :" + pushNotifyEntity.id);
                    // Every stored notification of this session at or below the read sequence is
                    // dismissed. A read up to 10 cancels seq 8 and 10 but keeps 11.
                    if (pushNotifyEntity.id == sessionId && pushNotifyEntity.seq <= msgSeq) {
                        UCMLog.debug(TAG, "sessionReadCleanNotification cancel :" + pushNotifyEntity.notifyId);
                        manager.cancel(pushNotifyEntity.notifyId);
                        list.remove(i);
                    }
                }
                // The pruned list is written back even when nothing matched, so the stored list
                // always reflects the last read pass.
                String json = IMJSONHelper.toJson(list);
                SharePreferenceUtil.setNotificationList(application, json);
            }
        }

        Map<Long, Long> readSeqMap;
        String readSeq = SharePreferenceUtil.getReadNotification(application);
        if (TextUtils.isEmpty(readSeq)) {
            readSeqMap = new HashMap<>();
        } else {
            readSeqMap = IMJSONHelper.toMap(readSeq, Long.class, Long.class);
        }
        // The read watermark is kept per session and overwritten, not maxed, so a later call with
        // a lower msgSeq lowers it. needShowNotification relies on this value.
        readSeqMap.put(sessionId, msgSeq);
        readSeq = IMJSONHelper.toJson(readSeqMap);
        SharePreferenceUtil.setReadNotification(application, readSeq);
    }

    public static boolean needShowNotification(long sessionId, long msgSeq) {
        Application application = UCMConfig.instance().getAppContext();
        String readNotification = SharePreferenceUtil.getReadNotification(application);
        // With no stored read data, or data that fails to parse, the default is to show.
        if (TextUtils.isEmpty(readNotification)) {
            return true;
        }
        Map<Long, Long> readSeqMap = IMJSONHelper.toMap(readNotification, Long.class, Long.class);
        if (readSeqMap == null) {
            return true;
        }
        Long readSeq = readSeqMap.get(sessionId);
        // A message at or below the session's read watermark is suppressed. With a watermark of
        // 10, seq 10 returns false and seq 11 returns true. Sessions with no entry always show.
        if (readSeq != null && msgSeq <= readSeq) {
            UCMLog.d(TAG, "readNotification :" + readNotification);
            return false;
        }
        return true;
    }

    private static long notifyMsgSeq(IMSession iMSession) {
        return iMSession.getLastMsgSeq();
    }

    private static long notifyMsgSeq(HistoryMsg.MessageItem msg) {
        long msgSeq = msg.getMsgSeq();
        int msgType = msg.getMsgType();
        int msgSubType = msg.getMsgSubType();
        if (4 == msgType) {
            if (7 == msgSubType) {
                // A recall carries its own sequence, so the notification id and seq come from the
                // recalled message. The recall then maps to the same id as the original
                // notification and replaces it.
                msgSeq = msg.getRelMsgSeq();
            } else if (8 == msgSubType) {
                // An edit likewise takes the edited message's sequence, so the edited text lands
                // on the original notification id.
                msgSeq = msg.getEditMsgSeq();
            }
        }
        return msgSeq;
    }

    public static int msgType(int sessionType) {
        // Session type 3 maps to 4. Every other session type maps to 0.
        if (3 == sessionType) {
            return 4;
        }
        return 0;
    }

}
