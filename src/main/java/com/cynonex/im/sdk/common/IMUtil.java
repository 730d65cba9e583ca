/*
 * Provides static helpers for the IM SDK. They detect mentions in message text, convert server
 * session payloads into IMSession objects, and report locale, time zone and app version. They also
 * keep per-server E2EE UUIDs and clean-chat timestamps in IMSPUtil storage. Each per-server store
 * reads a JSON list, changes one entry keyed by server and writes the whole list back, so the
 * update methods keep at most one entry per server. isAtMe and unreadAtType share atPattern and
 * safeLong to pull the id out of each mention span. The only shared state is the compiled pattern.
 */
package com.cynonex.im.sdk.common;

import android.content.Context;
import android.text.TextUtils;

import com.cynonex.LocaleManage;
import com.cynonex.im.sdk.JWebSocketClient;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.CleanChatTsEntity;
import com.cynonex.im.sdk.entity.E2eeEntity;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.IMSessionEntity;
import com.cynonex.im.sdk.entity.IMSessionListEntity;
import com.cynonex.im.sdk.entity.SessionInfo;
import com.cynonex.im.sdk.enums.MessageType;
import com.cynonex.im.sdk.enums.SessionType;

import java.io.File;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class IMUtil {

    private static final String TAG = "IMUtil";

    public static boolean isAtMe(String content, long userId) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        Matcher matcher = atPattern.matcher(content);
        while (matcher.find()) {
            String matchStr = matcher.group();
            int lastAEIndex = matchStr.indexOf("@");
            int firstBEIndex = matchStr.indexOf(":");
            String chatIdStr = matchStr.substring(lastAEIndex + 1, firstBEIndex);
            IMLog.i(TAG, "chatIdStr: " + chatIdStr);
            IMLog.i(TAG, "userId: " + userId);
            if ("all".equalsIgnoreCase(chatIdStr)) {
                return true;
            }
            try {
                chatIdStr = TextUtils.isEmpty(chatIdStr) ? "0" : chatIdStr;
                // safeLong turns a non-numeric id into -1 instead of throwing, so the loop moves
                // on to the next span.
                long chatId = safeLong(chatIdStr);
                if (chatId == userId) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any other exception stops the scan, and the method falls through to false.
                break;
            }
        }
        return false;
    }

    /**
     * Reads versionName from the app's own package info. If the lookup throws, it returns "".
     */
    public static String getVersionName(Context context) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }catch (Exception e) {
            versionName = "";
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Builds a TLS SSLContext from the platform's default trust managers and installs its socket
     * factory on the client. Passing a null KeyStore to init selects the system default store. If
     * any step throws, the error is printed and setSocketFactory is never reached.
     */
    public static void trustAllHosts(JWebSocketClient appClient) {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            TrustManager[] trustManagers = tmf.getTrustManagers();
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustManagers, new java.security.SecureRandom());
            appClient.setSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Splits the cookie string on ";" and returns the value after the first "=" of the first part
     * that contains "session-identify". The limit of 2 keeps later "=" signs, so "a=1;
     * session-identify=ab=c" gives "ab=c". Returns "" when no part matches.
     */
    public static String getToken(String cookie){
        String[] mCookie = cookie.split(";");
        for (String s : mCookie) {
            if (s.contains("session-identify")) {
                return s.split("=", 2)[1];
            }
        }
        return "";
    }

    /**
     * Logs the string in 4000-character chunks, each preceded by a marker line giving its start
     * and end offsets. A length of 9000 logs [0,4000), [4000,8000) and [8000,9000). A length that
     * is an exact multiple, such as 8000, runs one extra pass that logs an empty chunk.
     */
    public static void logLongStr(String tag, String result) {
        int strLength = result.length();
        int number = 4000;
        for (int i = 0; i < strLength / number + 1; i++) {
            IMLog.d(tag, "++++++++++++++++++++" + number * i + "//" + number * (i + 1));
            if (number * (i + 1) > strLength) {
                IMLog.d(tag, "result:" + result.substring(number * i, strLength));
            } else {
                IMLog.d(tag, "result:" + result.substring(number * i, number * (i + 1)));
            }
        }
    }

    /**
     * Copies each SessionInfo.SessionList into a new IMSession field by field. When filterSession
     * is true, entries that isHiddenSession reports as hidden are skipped. A null input list gives
     * an empty result.
     */
    public static List<IMSession> convertSession(List<SessionInfo.SessionList> sessionInfo, boolean filterSession) {
        List<IMSession> imSessions = new ArrayList<>();
        if (sessionInfo != null) {
            for (SessionInfo.SessionList sessionList : sessionInfo) {
                boolean invisibleSession = filterSession && isHiddenSession(sessionList);
                if (!invisibleSession) {
                    IMSession session = new IMSession();
                    session.setSessionOnTop(sessionList.getSessionOnTop());
                    session.setLastMsgSeq(sessionList.getLastMsgSeq());
                    session.setUserNameBigger(sessionList.getUserNameBigger());
                    session.setUserNameSmaller(sessionList.getUserNameSmaller());
                    session.setUserIDBigger(sessionList.getUserIDBigger());
                    session.setUserIDSmaller(sessionList.getUserIDSmaller());
                    session.setSessionId(sessionList.getSessionId());
                    session.setLastMsgCreateTime(sessionList.getLastMsgCreateTime());
                    session.setGroupID(sessionList.getGroupID());
                    session.setSessionType(sessionList.getSessionType());
                    session.setGroupName(sessionList.getGroupName());
                    session.setLastMsgBody(sessionList.getLastMsgBody());
                    session.setLastMsgFrom(sessionList.getLastMsgFrom());
                    session.setLastReadMsgSeq(sessionList.getLastReadSeq());
                    session.setLastMsgType(sessionList.getLastMsgType());
                    session.setLastMsgSubType(sessionList.getLastMsgSubType());
                    session.setDnd(sessionList.getDnd());
                    session.setIconTitle(sessionList.getIconTitle().toString());
                    session.setLastMsgName(sessionList.getLastMsgName());
                    // The last message id is set to 0 for every converted session.
                    session.setLastMsgID(0L);
                    session.setInviteMember(sessionList.getInviteMember());
                    session.setE2ee(sessionList.getE2ee());
                    session.setLastMsgUuid(sessionList.getLastMsgUuid());
                    session.setLiveChatVisitor(sessionList.getLiveChatVisitor());
                    session.setLiveChatReceiver(sessionList.getLiveChatReceiver());
                    session.setLiveChatStatus(sessionList.getLiveChatStatus());
                    session.setLiveChatUuid(sessionList.getLiveChatUuid());
                    session.setReadFixMsgId(sessionList.getReadFixMsgId());
                    session.setAllowFixMsg(sessionList.getAllowFixMsg());
                    session.setFixMsgSize(sessionList.getFixMsgSize());
                    session.setLastFixMsgId(sessionList.getLastFixMsgId());
                    session.setIcon(sessionList.getIcon());
                    session.setIconTimestamp(sessionList.getIconTimestamp());
                    
                    imSessions.add(session);
                }
            }
        }
        return imSessions;
    }


    /**
     * A session is hidden when its hideSession flag is 1. The one exception is a live-chat session
     * with status 1 and receiver -1, which stays visible whatever its flag. For example,
     * hideSession 1, SESSION_LIVE_CHAT, status 1 and receiver -1 gives false.
     */
    private static boolean isHiddenSession(SessionInfo.SessionList sessionList) {
        boolean invisibleSession = sessionList.getHideSession() == 1;
        if (sessionList.getSessionType() == SessionType.SESSION_LIVE_CHAT) {
            int status = sessionList.getLiveChatStatus();
            long receiver = sessionList.getLiveChatReceiver();
            if (1 == status && receiver == -1) {
                invisibleSession = false;
            }
        }
        return invisibleSession;
    }
    /**
     * Converts without hiding any session.
     */
    public static List<IMSession> convertSession(List<SessionInfo.SessionList> sessionInfo) {
        return convertSession(sessionInfo, false);
    }

    public static int unreadAtType(String content, long userId) {
        if (TextUtils.isEmpty(content)) {
            return -1;
        }
        Matcher matcher = atPattern.matcher(content);
        while (matcher.find()) {
            String matchStr = matcher.group();
            int lastAEIndex = matchStr.indexOf("@");
            int firstBEIndex = matchStr.indexOf(":");
            String chatIdStr = matchStr.substring(lastAEIndex + 1, firstBEIndex);
            IMLog.i(TAG, "chatIdStr: " + chatIdStr);
            IMLog.i(TAG, "userId: " + userId);
            if ("all".equalsIgnoreCase(chatIdStr)) {
                return 2;
            }
            try {
                chatIdStr = TextUtils.isEmpty(chatIdStr) ? "0" : chatIdStr;
                long chatId = safeLong(chatIdStr);
                if (chatId == userId) {
                    return 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        return -1;
    }

    /**
     * Maps the locale from LocaleManage to a language tag. Spanish outside Spain becomes "es-419"
     * (es_MX gives "es-419", es_ES gives "es"). The legacy Java code "iw" becomes "he". Chinese
     * becomes "zh-TW" when isHant holds and "zh" otherwise. Any other language returns its bare
     * code.
     */
    public static String getLanguage() {
        Locale locale = LocaleManage.instance().getLocale();
        String language = locale.getLanguage();
        if ("es".equals(language)) {
            if ("ES".equals(locale.getCountry())) {
                return language;
            }
            return "es-419";
        }
        if ("iw".equals(language)) {
            return "he";
        }
        if ("zh".equals(language)) {
            if (isHant(locale)) {
                //繁体中文
                return "zh-TW";
            } else return "zh";
        }
        return language;
    }

    /**
     * Uses the script subtag when the locale has one. Otherwise it treats the regions TW, HK and
     * MO as Traditional. zh_Hans_HK therefore gives false, because the script wins over the
     * region.
     */
    public static boolean isHant(Locale locale) {
        String script = locale.getScript();
        String country = locale.getCountry();
        if (TextUtils.isEmpty(script)) {
            return "TW".equals(country) || "HK".equals(country) || "MO".equals(country);
        } else return "Hant".equals(script);
    }

    /**
     * Returns the default time zone's id and logs it together with the zone's display name.
     */
    public static String timezone() {
        String id = TimeZone.getDefault().getID();
        IMLog.d(TAG, "timezone id: " + id + ", displayName: " + TimeZone.getDefault().getDisplayName());
        return id;
    }

    //分钟
    public static int timeOffset() {
        new Date(System.currentTimeMillis()).getTimezoneOffset();
        // getOffset at the current instant includes daylight saving and is positive east of UTC.
        // Dividing by 1000 and then by 60 turns milliseconds into minutes, so +05:30 gives
        // 19800000 ms, which becomes 330.
        int offset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000 / 60;
        IMLog.d(TAG, "timezone offset: " + offset);
        return offset;
    }

    /**
     * Updates or inserts one entry keyed by server. If an entry for that server exists, its uuid
     * is replaced and the list rewritten only when the value differs. Otherwise the entity is
     * appended and saved. A null list from parsing starts an empty one.
     */
    public static void updateUUID(Context context, E2eeEntity e2eeEntity) {
        String uuidJson = IMSPUtil.getUUIDJson(context);
        List<E2eeEntity> list = IMJSONHelper.toList(uuidJson, E2eeEntity.class);
        if (list == null) {
            list = new ArrayList<>();
        }
        for (E2eeEntity entity : list) {
            if (e2eeEntity.getServer().equals(entity.getServer())) {
                if (!e2eeEntity.getUuid().equals(entity.getUuid())) {
                    entity.setUuid(e2eeEntity.getUuid());
                    IMSPUtil.setUUIDJson(context, IMJSONHelper.toJson(list));
                }
                return;
            }
        }
        list.add(e2eeEntity);
        IMSPUtil.setUUIDJson(context, IMJSONHelper.toJson(list));
    }

    /**
     * Returns null both when nothing is stored and when no entry matches the server.
     */
    public static String getUUID(Context context, String server) {
        String uuidJson = IMSPUtil.getUUIDJson(context);
        List<E2eeEntity> list = IMJSONHelper.toList(uuidJson, E2eeEntity.class);
        if (list == null) {
            return null;
        }
        for (E2eeEntity entity : list) {
            if (server.equals(entity.getServer())) {
                return entity.getUuid();
            }
        }
        return null;
    }

    //更新最新一次设置清除聊天记录时间
    public static void updateCleanChatTs(Context context, CleanChatTsEntity cleanChatTsEntity) {
        String cleanChatJson = IMSPUtil.getCleanChatTs(context);
        List<CleanChatTsEntity> list = IMJSONHelper.toList(cleanChatJson, CleanChatTsEntity.class);
        if (list == null) {
            list = new ArrayList<>();
        }
        for (CleanChatTsEntity entity : list) {
            if (cleanChatTsEntity.getServer().equals(entity.getServer())) {
                if (cleanChatTsEntity.getTime() != entity.getTime()) {
                    entity.setTime(cleanChatTsEntity.getTime());
                    IMSPUtil.setCleanChatTs(context, IMJSONHelper.toJson(list));
                }
                return;
            }
        }
        list.add(cleanChatTsEntity);
        IMSPUtil.setCleanChatTs(context, IMJSONHelper.toJson(list));
    }

    //获取最后一次清除聊天记录时间
    public static long getCleanChatTs(Context context, String server) {
        if (TextUtils.isEmpty(server)) {
            return 0;
        }
        String cleanChatJson = IMSPUtil.getCleanChatTs(context);
        List<CleanChatTsEntity> list = IMJSONHelper.toList(cleanChatJson, CleanChatTsEntity.class);
        if (list == null) {
            return 0;
        }
        for (CleanChatTsEntity entity : list) {
            if (server.equals(entity.getServer())) {
                return entity.getTime();
            }
        }
        return 0;
    }

    /**
     * Walks the list from the end and removes only the last entry whose server matches. It saves
     * the list and returns straight away, so at most one entry is removed per call.
     */
    public static void removeUUID(Context context, String server) {
        String uuidJson = IMSPUtil.getUUIDJson(context);
        List<E2eeEntity> list = IMJSONHelper.toList(uuidJson, E2eeEntity.class);
        if (list == null || list.size() == 0) {
            return;
        }
        for (int i = list.size() - 1; i >= 0; i--) {
            if (server.equals(list.get(i).getServer())) {
                list.remove(i);
                IMSPUtil.setUUIDJson(context, IMJSONHelper.toJson(list));
                return;
            }
        }
    }

    /**
     * Builds a string of length decimal digits drawn from java.util.Random. Leading zeros can
     * appear, as in "0371" for length 4. A length of 0 or less gives "".
     */
    public static String getRandom(int length) {
        String val = "";
        Random random = new Random();

        for (int i = 0; i < length; i++) {

            val += String.valueOf(random.nextInt(10));
        }
        return val;
    }

    public static String getE2eePath(Context context, String server) {
        // Context.getDataDir requires API level 24 or higher.
        String path = context.getDataDir() + "/e2ee";
        File file = new File(path);
        if (!file.exists()) {
            // Only the e2ee directory is created here. The key file itself is not.
            file.mkdirs();
        }
        // A server of "a.b" gives "<dataDir>/e2ee/a.b.key".
        path = path + "/" + server + ".key";
        return path;
    }

    /**
     * Reads the envelope fields with opt* defaults, so a missing int or long becomes 0 and a
     * missing string becomes "". The "sessionList" array is converted through getUserSessionList,
     * and a missing array is passed on as an empty string. A malformed message is printed and
     * gives null.
     */
    public static IMSessionListEntity parseUserGroupSessionList(String msg) {
        try {
            JSONObject sessionList = new JSONObject(msg);
            IMSessionListEntity entity = new IMSessionListEntity();

            JSONArray sessionArray = sessionList.optJSONArray("sessionList");
            entity.setErrorCode(sessionList.optInt("errorCode"));
            entity.setAction(sessionList.optString("action"));
            entity.setErrorInfo(sessionList.optString("errorInfo"));
            entity.setTid(sessionList.optLong("tid"));
            entity.setType(sessionList.optString("type"));
            entity.setSessionList(getUserSessionList(sessionArray != null ? sessionArray.toString() : ""));

            return entity;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds one IMSession per parsed IMSessionEntity through the full constructor. A null parse
     * result gives an empty list.
     */
    private static List<IMSession> getUserSessionList(String jsonString) {
        List<IMSessionEntity> list = IMJSONHelper.toList(jsonString, IMSessionEntity.class);
        List<IMSession> talkList = new ArrayList<>();
        if (list != null) {
            for (IMSessionEntity entity : list) {
                // The fixed arguments 0, "" and 0 fill the constructor slots between inviteMember
                // and liveChatReceiver.
                IMSession session = new IMSession(entity.getId(),
                        entity.getGroupID(), entity.getGroupName(), entity.getLastMsgBody(),
                        entity.getLastMsgCreateTime(), entity.getLastMsgID(), entity.getLastMsgSeq(),
                        entity.getSessionId(), entity.getSessionType(), entity.getUserIDBigger(), entity.getUserIDSmaller(),
                        entity.getLastMsgFrom(), entity.getLastMsgName(), entity.getLastMsgSubType(), entity.getLastMsgType(),
                        entity.getUserNameSmaller(), entity.getUserNameBigger(), entity.getLastReadMsgSeq(),
                        entity.getSessionOnTop(), entity.getDnd(),
                        entity.getIconTitle().toString(), entity.getEmojiLastSeq(), entity.getInviteMember(),
                        0, "", 0, entity.getLiveChatReceiver(),
                        entity.getLiveChatStatus(),
                        entity.getLiveChatVisitor(),
                        entity.getLiveChatUuid(),entity.getAllowFixMsg(),entity.getFixMsgSize(),entity.getLastFixMsgId(),entity.getReadFixMsgId(),entity.getIcon(),entity.getIconTimestamp());
                talkList.add(session);
            }
        }
        return talkList;
    }


    /**
     * True only for a call-request message inside a user live-chat session.
     */
    public static boolean isUserLivechatCall(HistoryMsg.MessageItem item) {
        return item.getSessionType() == SessionType.SESSION_USER_LIVE_CHAT && MessageType.MESSAGE_LIVECHAT_REQUEST_CALL == item.getMsgType();
    }

    /**
     * Prints the stack trace and also logs "<method> Exception :<e>" at debug level.
     */
    public static void printErrorLog(String tag, String method, Exception e) {
        e.printStackTrace();
        IMLog.d(tag, method + " Exception :" + e);
    }

    /**
     * Returns 0 for null or empty input, and -1 after logging for text that is non-numeric or out
     * of long range. So "" gives 0 and "12a" gives -1, which differs from safeInt, where empty
     * input gives -1.
     */
    public static long safeLong(String numberString) {
        try {
            return !TextUtils.isEmpty(numberString) ? Long.parseLong(numberString) : 0L;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            IMLog.e(TAG, "safeLong: " + e);
            return -1L;
        }
    }

    /**
     * Returns -1 for empty and for unparsable input alike, so the result cannot be told apart from
     * a literal "-1".
     */
    public static int safeInt(String numberString) {
        if (TextUtils.isEmpty(numberString)) {
            return -1;
        }
        try {
            return Integer.parseInt(numberString);
        } catch (NumberFormatException e) {
            IMLog.e(TAG, "safeInt: " + e);
            return -1;
        }
    }

    /**
     * Matches a mention span: 「@, a run of id characters (possibly empty), a colon, the shortest
     * text up to the next 」, and then any further 」 characters.
     */
    public static final String regAt = "「@[0-9a-zA-z]*:.*?」」*";
    /**
     * Compiled once and shared by isAtMe and unreadAtType. Pattern objects are immutable, and each
     * call creates its own Matcher.
     */
    public static final Pattern atPattern = Pattern.compile(regAt);


}
