/*
 * Posts the app's local notifications for chat messages, missed or failed calls, calls answered
 * elsewhere and voice mail, and opens several system settings screens. Each post method first
 * applies its own gates, such as ActivityManage.activeCount, the do-not-disturb flag cached in
 * UCMConfig and per-session settings. It then builds a PendingIntent with a fresh code from
 * requestCode(), picks a channel through getNormalChannelWithSilent and posts through
 * NotificationManager. After posting, each path recomputes the launcher badge through
 * setBadgeNumber. addChatNotification refreshes the shared DND flag from preferences, and the
 * missed-call and voice mail paths later read that flag.
 */
package com.cynonex.wave.ucm.push.notify;

import android.app.ActivityOptions;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.IMInfoEntity;
import com.cynonex.im.sdk.entity.VoiceMailImModel;
import com.cynonex.im.sdk.manager.CdrSeqManager;
import com.cynonex.im.sdk.manager.MessageManager;
import com.cynonex.wave.ucm.common.ActivityManage;
import com.cynonex.wave.ucm.common.BadgeManager;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.NotificationChannelUtil;
import com.cynonex.wave.ucm.common.OSUtils;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactResult;
import com.cynonex.wave.ucm.listener.ManageListener;
import com.cynonex.wave.ucm.model.SipIMConnectManager;
import com.cynonex.wave.ucm.model.WavePrivilegeHelper;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.chat.bean.IntentExtra;
import com.cynonex.wave.ucm.ui.chat.factory.ExtraFactory;
import com.cynonex.wave.ucm.ui.chat.manager.MessageUnreadCache;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatActivity;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.phone.model.RingNotificationManage;
import com.cynonex.wavesdk.R;
import com.garnelio.phone.base.LineStatusBase;

public class NotificationUtils {
    public static boolean CAN_PUSH_NOTIFY = true;
    private static final String TAG = "NotificationUtils";
    public static Notification mNotification;
    /**
     * Extra key on the HomeActivity intents built here: 16 for an unknown chat session, 1 for call
     * notifications and 2 for voice mail.
     */
    public static final String KEY_SUB_MESSAGE_TYPE = "subMessageType";
    /**
     * Masks used by notifyId(long, long). They are not final, so reassigning either one changes
     * every id computed afterwards.
     */
    public static long SESSION_ID_COLLAPSE = 0xFFFFFF;
    public static long MSG_SEQ_COLLAPSE = 0xFF;

    /**
     * 聊天消息：推送通知
     *
     * @param context
     * @param notificationData
     */
    public static void addChatNotification(Context context, NotificationData notificationData) {
        addChatNotification(context, notificationData, null);
    }

    /**
     * 聊天消息：推送通知
     *
     * @param context
     * @param notificationData
     * @param fullIntent
     */
    public static void addChatNotification(Context context, NotificationData notificationData, Intent fullIntent) {
        L.d(TAG, "UCMPushManager.activeCount===========" + ActivityManage.activeCount);

        if (notificationData == null) {
            L.d(TAG, "UCMPushManager addIMNotification data is null!");
            return;
        }

        // A null title or message becomes empty text, so the builder always gets non-null content.
        CharSequence title = notificationData.title != null ? notificationData.title : "";
        CharSequence message = notificationData.message != null ? notificationData.message : "";
        // The chat-privilege and IM-info lookups below use account 0, while getSession further
        // down uses notificationData.account.
        int account = 0;
        int notifyId = notificationData.notifyId;
        boolean isMeeting = notificationData.isMeeting;
        // This check comes before the preference read, so while activeCount is above zero the
        // cached DND flag is not refreshed either.
        if (ActivityManage.activeCount > 0) {
            return;
        }

        // The preference is copied into UCMConfig before the early return, so the DND checks in
        // addMissCallNotification and addVoiceMailNotification see this refreshed value.
        boolean isDND = SharePreferenceUtil.getPushDND(context);
        UCMConfig.instance().setDND(isDND);
        if (isDND) {
            return;
        }

        IMInfoEntity imInfoEntity = IMSDK.instance(context).getInfo(account);
        // Meeting pushes skip both the chat-privilege check and the allow-app-notify check.
        if (!isMeeting) {
            if (!WavePrivilegeHelper.enableChat(account)) {
                return;
            }


            // When IM info exists and ChatHelper.isFP10 holds, the allow-app-notify preference
            // must be on for the notification to proceed.
            if (imInfoEntity != null && ChatHelper.isFP10(context) && !SharePreferenceUtil.getAllowAppNotify(context)) {
                return;
            }
        }
        L.d(TAG, "addChatNotification extra: %s", notificationData.extra);

        // Both extras are unboxed as long, so they must be stored as Long values. -1 marks a
        // missing value and is passed unchanged to the session lookup and to PushHistoryUtil.
        long sessionId = notificationData.getExtra("sessionId", -1L);
        long msgSeq = notificationData.getExtra("msgSeq", -1L);

        IMSession session = getSession(context, notificationData.account, sessionId);
        // A session muted with dnd 1 suppresses the notification even when a fullIntent is
        // supplied.
        if (session != null) {
            int dnd = session.getDnd();
            if (dnd == 1) {
                return;
            }
        }
        // Without a session, the caller's fullIntent is the only target to open on tap; with
        // neither, nothing is posted.
        if (session == null && fullIntent == null) {
            L.e(TAG, "addIMNotification: session is null");
            return;
        }
        Intent intent = null;
        if (fullIntent == null) {
            // Built for every default target, but only attached in the ChatActivity branch.
            IntentExtra intentExtra = ExtraFactory.newExtra(sessionId)
                    .setFromNotificationClicked(true)
                    .setCheckMsgSeq(true);
            // Unknown sessions open HomeActivity with the raw sessionId and sub type 16 instead of
            // ChatActivity, and their details are logged.
            if (ChatHelper.isUnknownSession(session)) {
                intent = new Intent(context, HomeActivity.class);

                intent.putExtra("sessionId", sessionId);
                intent.putExtra(KEY_SUB_MESSAGE_TYPE, 16);
                unknownSession(session);
            } else {
                intent = new Intent(context, ChatActivity.class);
                // CLEAR_TOP clears activities above an existing ChatActivity in the task instead
                // of stacking another copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("args", intentExtra);
            }
        } else {
            intent = fullIntent;
        }

        // A new request code per call keeps this PendingIntent distinct from earlier ones.
        // PendingIntents that differ only in extras count as the same, and FLAG_UPDATE_CURRENT
        // would then overwrite the older extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE,
                getOptions());
        Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);//声音

        // Uses the silent channel only when RingNotificationManage reports isFCMPush and
        // SipIMConnectManager reports isSilent.
        String channelId = getNormalChannelWithSilent();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.gsphone_logo)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setSound(defaultUri)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentIntent(contentIntent);


        NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        UCMLog.d(TAG, "addChatNotification sessionId:" + sessionId + ",msgSeq : " + msgSeq + ", notifyId :" + notifyId);
        // The history check runs after all other gates. The pair is recorded with saveNotifyId
        // only after the notification is posted, so a skipped pair leaves the history unchanged.
        if (!PushHistoryUtil.needShowNotification(sessionId, msgSeq)) {
            UCMLog.d(TAG, "addChatNotification no need to show notification sessionId: " + sessionId + ", msgSeq :" + msgSeq);
            return;
        }
        // notifyId comes from the caller; posting again under the same id replaces the
        // notification already shown with it.
        notificationManager.notify(notifyId, builder.build());
        PushHistoryUtil.saveNotifyId(sessionId, msgSeq, notifyId);
        setBadgeNumber(context);
    }

    /**
     * Account 1 always returns the meeting session and ignores sessionId. Any other account looks
     * sessionId up in SessionCache, including a -1 from a missing extra.
     */
    private static IMSession getSession(Context context, int account, long sessionId) {
        if (1 == account) {
            return MessageManager.instance(context).getMeetingSession();
        } else {
            return SessionCache.newCache().getSession(sessionId);
        }
    }

    /**
     * Only logs the session fields; it changes no state.
     */
    public static void unknownSession(IMSession session) {
        if (session != null) {
            L.d(TAG, "printExceptionSession sessionId: %d, sessionType: %d, lastName: %s, lastMsgBody: %s",
                    session.getSessionId(),
                    session.getSessionType(),
                    session.getLastMsgName(),
                    session.getLastMsgBody());
        } else {
            L.w(TAG, "printExceptionSession: session is null");
        }
    }

    /**
     * Returns the silent channel only when both isFCMPush() and isSilent() are true, and then
     * calls createSilentChannel on every such request. Otherwise it returns the normal channel id.
     */
    public static String getNormalChannelWithSilent() {
        boolean isFCMPush = RingNotificationManage.instance().isFCMPush();
        if (!isFCMPush) {
            return NotificationChannelUtil.getNormalChannelId();
        }

        boolean wsSilentPush = SipIMConnectManager.instance().isSilent();
        if (!wsSilentPush) {
            return NotificationChannelUtil.getNormalChannelId();
        }

        String silentChannelId = RingNotificationManage.instance().createSilentChannel();
        return silentChannelId;
    }

    /**
     * hailProtal is forwarded to addCallNotification, where true posts even while activeCount is
     * above zero. The DND check reads the flag cached in UCMConfig, not the stored preference.
     */
    public static void addMissCallNotification(Context context,
                                               boolean hailProtal,
                                               boolean isp2p,
                                               String callFullName,
                                               int notifyId) {
        if (UCMConfig.instance().isDND()) {
            UCMLog.d(TAG, "addMissCallNotification is DND !");
            return;
        }

        UCMLog.d(TAG, "addMissCallNotification");
        Context languageContext = UCMConfig.instance().getLanguageContext();
        String callTitle = languageContext.getString(R.string.misscall_title);
        // Only the p2p resource is used as a format string, with callFullName as its argument; the
        // meeting string is shown as is.
        String callMessage = languageContext.getString(isp2p ? R.string.p2p_misscall : R.string.meeting_misscall);
        callMessage = isp2p ? String.format(callMessage, callFullName) : callMessage;

        addCallNotification(context, hailProtal, callTitle, callMessage, notifyId);
    }


    /**
     * Passes hailProtal as true, so it posts regardless of activeCount, and it has no DND check.
     */
    public static void addCallInterruptNotification(Context context, int notifyId) {
        UCMLog.d(TAG, "addCallInterruptNotification");
        Context languageContext = UCMConfig.instance().getLanguageContext();
        String callTitle = languageContext.getString(R.string.callfail);
        String callMessage = languageContext.getString(R.string.notification_calling_error);

        addCallNotification(context, true, callTitle, callMessage, notifyId);
    }

    /**
     * Posts a call-related notification that opens HomeActivity with sub type 1. With hailProtal
     * false, it is dropped while activeCount is above zero.
     */
    public static void addCallNotification(Context context,
                                               boolean hailProtal,
                                               String title,
                                               String message,
                                               int notifyId) {
        if (!hailProtal) {
            if (ActivityManage.activeCount > 0) {
                return;
            }
        }
        UCMLog.d(TAG, "addCallNotification");

        PendingIntent contentIntent = null;
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra(KEY_SUB_MESSAGE_TYPE, 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


        // From API 31 (S), PendingIntents must declare mutability, so FLAG_IMMUTABLE and the
        // background-start options are added there. Older versions use FLAG_UPDATE_CURRENT alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            contentIntent = PendingIntent.getActivity(context, requestCode(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE,
                    getOptions());
        } else {
            contentIntent = PendingIntent.getActivity(context, requestCode(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);//声音

        String channelId = NotificationUtils.getNormalChannelWithSilent();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.gsphone_logo)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setSound(defaultUri)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentIntent(contentIntent);
        NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notifyId, builder.build());
        setBadgeNumber(context);
        // After posting, ManageListener.handlerSystemRing() is called only when LineStatusBase has
        // no notification ring set.
        if (LineStatusBase.instance().getNotificationRing() == null) {
            ManageListener.instance().handlerSystemRing();
        }
    }


    /**
     * Defaults hailProtal to false, so the activeCount check in the five-argument version applies.
     */
    public static void addCallNotification(Context context,
                                               String title,
                                               String message,
                                               int notifyId) {
        addCallNotification(context, false, title, message, notifyId);
    }


    /**
     * Skips while activeCount is above zero. The ring_answered_else resource is a format string
     * that takes callFullName, and the result goes out under the missed-call title.
     */
    public static void addAnsweredElseNotification(Context context, String callFullName, int notifyId) {
        if (ActivityManage.activeCount > 0) {
            return;
        }
        Context languageContext = UCMConfig.instance().getLanguageContext();
        String callTitle = languageContext.getString(R.string.misscall_title);
        String callMessage = languageContext.getString(R.string.ring_answered_else);
        callMessage = String.format(callMessage, callFullName);

        addCallNotification(context, callTitle, callMessage, notifyId);
        setBadgeNumber(context);
        UCMLog.d(TAG, "addAnsweredElseNotification :" + callFullName);
    }

    /**
     * Unlike the chat path, this reads the cached DND flag from UCMConfig and posts under the
     * caller's notifyId with no push-history check.
     */
    public static void addVoiceMailNotification(Context context, int notifyId, VoiceMailImModel voiceMailImModel) {
        if (ActivityManage.activeCount > 0) {
            return;
        }

        if (UCMConfig.instance().isDND()) {
            return;
        }

        PendingIntent contentIntent = null;
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra(KEY_SUB_MESSAGE_TYPE, 2);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            contentIntent = PendingIntent.getActivity(context, requestCode(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE,
                    getOptions());
        } else {
            contentIntent = PendingIntent.getActivity(context, requestCode(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Context languageContext = UCMConfig.instance().getLanguageContext();
        String title = languageContext.getString(R.string.voice_mail);
        // senderNum ends up as the notification title and the voice mail label as its text, the
        // reverse of the other post methods here.
        String senderNum = voiceMailImModel.getSenderNum();

        // Treated as a personal voice mail when both group fields are empty; otherwise the group
        // branch below labels it by group.
        if (TextUtils.isEmpty(voiceMailImModel.getVoiceMailGroupNum())
                && TextUtils.isEmpty(voiceMailImModel.getVoiceMailGroupName())) {
            StringBuilder buffer = new StringBuilder();
            if (!TextUtils.isEmpty(senderNum)) {
                String name = "";
                // The contact lookup uses account 3, or 1 when getIsCallerLocal() is non-zero.
                int account = 3;
                if (voiceMailImModel.getIsCallerLocal() != 0) {
                    account = 1;
                }
                ContactResult contactResult = ContactCache.newCache().findContactByFilteredMap(senderNum, account, false);
                if (contactResult != null && contactResult.getAccount() != null) {
                    UCMContactAccount contactAccount = contactResult.getAccount();
                    boolean isChinese = Common.isChinese();
                    // Prefers first and last name joined by Common.getFullName, falling back to
                    // the contact's full name. It also replaces the raw number with the contact's
                    // stored number.
                    name = Common.getFullName(isChinese, contactAccount.getFirst_name(), contactAccount.getLast_name());

                    if (TextUtils.isEmpty(name)) {
                        name = contactAccount.getFullname();
                    }
                    senderNum = contactResult.getNumber();
                }
                // With a name, the label becomes the name, the number in parentheses and a
                // trailing space: for example, Desk and 1001 give "Desk (1001) ". Without a name,
                // the bare number stays.
                if (!TextUtils.isEmpty(name)) {
                    senderNum = buffer.append(name)
                            .append(" (")
                            .append(senderNum)
                            .append(") ")
                            .toString();
                    buffer.delete(0, buffer.length());
                }
            } else {
                // An empty sender number leaves the title empty.
                senderNum = "";
            }
        } else {
            String voiceMailGroupNum = voiceMailImModel.getVoiceMailGroupNum();
            String voiceMailGroupName = voiceMailImModel.getVoiceMailGroupName();
            // The group label is the number alone when the name is empty, and the name alone when
            // only the name is set. When both exist, it is the name plus the number in
            // parentheses: Sales and 6300 give "Sales (6300) ".
            if (TextUtils.isEmpty(voiceMailImModel.getVoiceMailGroupName())) {
                voiceMailGroupName = voiceMailGroupNum;
            } else if (!TextUtils.isEmpty(voiceMailImModel.getVoiceMailGroupNum())) {
                voiceMailGroupName = voiceMailGroupName + " (" + voiceMailGroupNum + ") ";
            }

            senderNum = voiceMailGroupName;
            title = languageContext.getString(R.string.voice_mail_from_group);
        }


        Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);//声音
        String channelId = NotificationUtils.getNormalChannelWithSilent();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.gsphone_logo)
                .setContentTitle(senderNum)
                .setContentText(title)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(title))
                .setSound(defaultUri)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentIntent(contentIntent);
        NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notifyId, builder.build());
        setBadgeNumber(context);
    }

    /**
     * The badge equals unread call records plus unread messages counted with argument 0, so 3 and
     * 12 give 15. The long sum is cast to int.
     */
    public static void setBadgeNumber(Context context) {
        long cdrUnreadCount = CdrSeqManager.getUnread();
        long messageUnreadCount = MessageUnreadCache.newCache().getAllUnreadCount(0);
        L.d(TAG, "setBadgeNumber: cdrUnreadCount = %d, messageUnreadCount = %d", cdrUnreadCount, messageUnreadCount);
        BadgeManager.setBadgeNumber(context, (int) (cdrUnreadCount + messageUnreadCount));
    }

    /**
     * Sets an explicit badge value without reading any unread counts.
     */
    public static void setBadgeNumber(Context context, int number) {
        UCMLog.d(TAG, "setBadgeNumber :" + number);
        BadgeManager.setBadgeNumber(context, number);
    }

    /**
     * Besides clearing all posted notifications, it resets the request-code counter to 0 and
     * empties the two stored notification preference lists.
     */
    public static void cancelAllNotification(Context context) {
        UCMLog.d(TAG, "cancelAllNotification a");
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        requestCode = 0;
        SharePreferenceUtil.setReadNotification(context, "");
        SharePreferenceUtil.setNotificationList(context, "");
    }

    /**
     * Post-increment: returns the current value and then advances it, so the first call after a
     * reset returns 0.
     */
    public static int requestCode() {
        return requestCode++;
    }

    /**
     * Shared counter behind requestCode(); only cancelAllNotification resets it.
     */
    private static int requestCode = 0;

    /**
     * Puts the package under the plain app_package and app_uid extras as well as
     * Settings.EXTRA_APP_PACKAGE. No NEW_TASK flag is added, so the context should be an Activity.
     */
    public static void openNotificationSettingsForApp(Context context) {
        Intent localIntent = new Intent();
        localIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        localIntent.putExtra("app_package",
                context.getPackageName());
        localIntent.putExtra("app_uid",
                context.getApplicationInfo().uid);
        localIntent.putExtra(Settings.EXTRA_APP_PACKAGE,
                context.getPackageName());
        context.startActivity(localIntent);
    }

    /**
     * From API 26 (O), it opens the incoming-call channel's settings, or the whole app's
     * notification settings when OSUtils.isMiui() is true. Below O, the intent carries no action.
     * Any exception from startActivity falls back to openNotificationSettingsForApp.
     */
    public static void openIncomingCallSetting(Context context) {
        String packageName = context.getPackageName();
        try {
            String incomingChanelId = NotificationChannelUtil.getIncomingCallChannelId();
            Intent intent = new Intent();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String action = OSUtils.isMiui() ? Settings.ACTION_APP_NOTIFICATION_SETTINGS :
                        Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS;
                intent.setAction(action);

                intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, incomingChanelId);
            }
            intent.putExtra("app_package", packageName);
            intent.putExtra("app_uid", NotificationChannelUtil.getIncomingCallChannelId());
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            openNotificationSettingsForApp(context);
        }
    }

    public static void openChannelNotificationSetting(Context context, String channelId) {
        try {
            String packageName = context.getPackageName();
            // getApplicationInfo can throw NameNotFoundException, which the catch below turns into
            // the app-settings fallback.
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            int uid = applicationInfo.uid;
            Intent intent = new Intent();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setAction(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);

                intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
                // On API 28 and up, when OSUtils.isVivo() is true, the action is replaced with a
                // system UI screen that takes its own extra names for package, channel and uid.
                if (OSUtils.isVivo() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    intent.setAction("com.android.systemui.settings.NotificationSettingsActivity");
                    intent.putExtra("fragment", "ChannelSettings");
                    intent.putExtra("enter_channel", "true");
                    intent.putExtra("pkg", packageName);
                    intent.putExtra("channel_id", channelId);
                    intent.putExtra("uid", uid);
                }
            }

            intent.putExtra("app_package", packageName);
            intent.putExtra("app_uid", NotificationChannelUtil.getIncomingCallChannelId());
            intent.putExtra("uid", uid);
            context.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
            openNotificationSettingsForApp(context);
        }
    }

    /**
     * Opens an explicit settings component by name. Nothing here catches
     * ActivityNotFoundException, so the caller must handle a device without that screen.
     */
    public static void openBatteryOptimizationss(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName cn = ComponentName.unflattenFromString("com.android.settings/.Settings$HighPowerApplicationsActivity");
        intent.setComponent(cn);
        context.startActivity(intent);
    }

    public static void openBatteryOptimization(Context context) {
        Intent intent = new Intent();
        // NEW_TASK allows starting this from a non-Activity context.
        intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * No NEW_TASK flag is set, so the context should be an Activity.
     */
    public static void openNotificationSetting(Context context) {
        Intent intent = new Intent();
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        context.startActivity(intent);
    }

    /**
     * Opens this app's details page through a package URI built from the package name.
     */
    public static void openSetting(Context context) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The explicit component pins a settings activity by class name, and no fallback exists here
     * if it cannot be started.
     */
    public static void openVibrateSetting(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.setComponent(new ComponentName("com.android.settings",
                "com.android.settings.Settings$AppNotificationSettingsActivity"));
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        context.startActivity(intent);
    }

    /**
     * Targets the data-usage screen for this package through an explicit component and a package
     * URI.
     */
    public static void openDataSetting(Context context) {
        Intent intent = new Intent();
        intent.setAction("android.settings.IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS");
        intent.setComponent(new ComponentName("com.android.settings",
                "com.android.settings.datausage.AppDataUsageActivity"));
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }

    public static boolean isBackgroundDataOn(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        int restrictBackgroundStatus = manager.getRestrictBackgroundStatus();
        // 1 is RESTRICT_BACKGROUND_STATUS_DISABLED and 2 is WHITELISTED; only enabled restriction
        // returns false.
        if (restrictBackgroundStatus == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED
                || restrictBackgroundStatus == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED) {
            return true;
        }
        return false;
    }

    /**
     * True only when BadgeManager.isHuawei() holds and the last dash-separated piece of the
     * base-version property, trimmed, is non-empty and does not start with CHN in any letter case.
     * For example, A-B-chn01 gives chn01 and false. An empty property splits into one empty piece
     * and also gives false.
     */
    public static boolean isHuaweiOVSVersion() {
        boolean isHuaweiOVSVersion = false;
        if (BadgeManager.isHuawei()){
            String baseVersion = PropertyHelper.getProperty(PropertyHelper.PRODUCT_BASE_VERSION);
            String[] baseVersionItems = baseVersion.split("-");
            baseVersion = baseVersionItems.length > 0 ? baseVersionItems[baseVersionItems.length - 1] : "";
            baseVersion = baseVersion.trim();
            L.d(TAG, "isHuaweiOVSVersion: %s", baseVersion);
            isHuaweiOVSVersion = !TextUtils.isEmpty(baseVersion) && !baseVersion.toUpperCase().startsWith("CHN");
        }
        return isHuaweiOVSVersion;
    }

    // ((sessionId & 0xFFFFFF) << 8) | (msgSeq & 0xFF)
    public static long notifyId(HistoryMsg.MessageItem item) {
        // Widens the packed int to long; the value matches notifyId(long, long) for the same pair.
        return notifyId(item.getSessionId(), item.getMsgSeq());
    }

    /**
     * Keeps the low 24 bits of sessionId shifted up one byte and the low 8 bits of msgSeq. For
     * 1652 and 931: 1652 << 8 = 422912, 931 & 0xFF = 163, result 423075. msgSeq values 256 apart
     * in one session give the same id, and a sessionId with bit 23 set gives a negative int.
     */
    public static int notifyId(long sessionId, long msgSeq) {
        return (int) (((sessionId & SESSION_ID_COLLAPSE) << 8) | (msgSeq & MSG_SEQ_COLLAPSE));
    }

    /**
     * From API 34, it explicitly allows the PendingIntent to start its activity from the
     * background. Below that it returns null, which means default options.
     */
    public static Bundle getOptions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ActivityOptions options = ActivityOptions.makeBasic();
            options.setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
            return options.toBundle();
        }
        return null;
    }

    /**
     * Prints the packed id for session 1652 and message 931, which is 423075.
     */
    public static void main(String[] args) {
        HistoryMsg.MessageItem item = new HistoryMsg.MessageItem();
        item.setSessionId(1652L);
        item.setMsgSeq(931L);
        long notifyId = notifyId(item);
        System.out.println("notifyId: " + notifyId);
    }

    /**
     * API 34 and up asks NotificationManager; API 29 to 33 checks the USE_FULL_SCREEN_INTENT
     * permission grant; older versions always report true.
     */
    public static boolean canUseFullScreenIntent(Context context) {
        boolean ret = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            ret = notificationManager.canUseFullScreenIntent();

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ret = ActivityCompat.checkSelfPermission(context, android.Manifest.permission.USE_FULL_SCREEN_INTENT) == PackageManager.PERMISSION_GRANTED;
        }

        return ret;
    }
}
