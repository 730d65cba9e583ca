/*
 * Builds the request payloads for an IM server, one string-keyed map per server action: login,
 * sessions, messages, favorites, pinned messages, contacts, polls, live chat and end-to-end
 * encryption. Apart from getResultMap, each map-returning method starts from baseParam, which
 * seeds the request marker, the action name and a transaction id, and then adds that action's
 * fields. Transaction ids come from the caller, or from getTransactionid, which reads the wall
 * clock. Booleans are sent as 1/0 ints, and direction flags as 1/2. Optional fields are left out
 * when they are null, empty or not positive. getResultMap wraps a finished payload under the key
 * "im".
 */
package com.cynonex.im.sdk.common;

import android.content.Context;
import android.text.TextUtils;

import com.cynonex.contact.entity.PersonalContacts;
import com.cynonex.im.sdk.entity.AtAllReadStatusRequestEntity;
import com.cynonex.im.sdk.entity.AtUserReadStatusRequestEntity;
import com.cynonex.im.sdk.entity.FixMsgReq;
import com.cynonex.im.sdk.entity.MemberList;
import com.cynonex.im.sdk.enums.SessionType;
import com.cynonex.wave.ucm.common.GsonUtils;
import com.cynonex.wave.ucm.common.UserAgentUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static builders and no mutable state, so calls can come in any order; each builder
 * returns a new HashMap that the caller may still change before sending it.
 */
public class MapUtils {

    private final static String TAG = "";

    /**
     * 加密，第一次请求需要创建加密串
     */
    public static Map<String, Object> challenge(Context context, String siptoken, String account, long enterContactId, long deviceContactID, String instance, boolean isMeeting, boolean isWave, String language, boolean notificationRead) {
        // First login step. It takes its transaction id from the clock instead of from the caller,
        // so a retry sent in a later millisecond carries a different tid.
        Map<String, Object> param = baseParam("login", getTransactionid());
        param.put("account", account);
        // In this step the challenge and the password are both sent empty and the sip token
        // carries the credential; loginIM reverses this, sending the challenge reply and an empty
        // token.
        param.put("challenge", "");
        param.put("language", language);
        param.put("password", "");
        param.put("supportE2EE", 1);
        param.put("token", siptoken);
        param.put("version", IMUtil.getVersionName(context));
        // The device type is chosen only by isMeeting: true gives "meeting" and false gives "app".
        param.put("deviceType", isMeeting ? "meeting" : "app");
        // The real enterprise and device ids go out only when isWave is true; otherwise both are
        // 0. The conditional widens the int 0 to long, so the map holds a Long in both cases, e.g.
        // isWave false with enterContactId 42 gives 0L.
        param.put("enterpriseId", !isWave ? 0 : enterContactId);
        param.put("deviceId", !isWave ? 0 : deviceContactID);
        // "instance" is left out entirely when instance is null or empty, rather than sent blank.
        if (!TextUtils.isEmpty(instance)) {
            param.put("instance", instance);
        }
        // Here the algorithm is always SHA256, while loginIM adds it only when isSha256 is set.
        param.put("algorithm", "SHA256");
        // Sent as a one-element String array, so the encoding list is never empty.
        param.put("contentEncoding", new String[]{"zlib"});
        param.put("liveChatEnable", 1);
        // The notificationRead flag becomes 1 or 0, the same encoding that loginIM uses.
        param.put("notificationRead", notificationRead ? 1 : 0);
        return param;
    }

    /**
     * 登录，第二次请求需要根据传入的加密串登录
     */
    public static Map<String, Object> loginIM(Context context, String account, String challenged, String password, long enterContactId,
                                              long deviceContactID, String instance, String conferenceId, long pin, String conferenceName, String userExtension, String callUUID,
                                              boolean isMeeting, boolean isSha256, boolean isWave, String language, boolean notificationRead) {
        // Second login step, with its own fresh clock-based transaction id, separate from the one
        // used for challenge.
        final Map<String, Object> param = baseParam("login", getTransactionid());
        param.put("account", account);
        param.put("challenge", challenged);
        param.put("language", language);
        // The password is put exactly as passed; no hashing or encoding happens in this method.
        param.put("password", password);
        param.put("supportE2EE", 1);
        // When isSha256 is false, the algorithm key is absent, not set to another value.
        if (isSha256) {
            param.put("algorithm", "SHA256");
        }
        // The token is blank in this step because the challenge reply takes its place.
        param.put("token", "");
        param.put("version", IMUtil.getVersionName(context));

        // Meeting details are added only when both conditions hold. conferenceId itself is never
        // sent: confId carries callUUID, time carries pin, name carries conferenceName and
        // extension carries userExtension. If isMeeting is true but conferenceId is empty, none of
        // the four keys appear, yet deviceType is still "meeting".
        if (isMeeting && !TextUtils.isEmpty(conferenceId)) {
            param.put("time", pin);
            param.put("name", conferenceName);
            param.put("extension", userExtension);
            param.put("confId", callUUID);
        }
        param.put("deviceType", isMeeting ? "meeting" : "app");
        // Same rule as in challenge: the ids are sent only for isWave, and the ternary widens 0 to
        // a long.
        param.put("enterpriseId", isWave ? enterContactId : 0);
        param.put("deviceId", isWave ? deviceContactID : 0);
        if (!TextUtils.isEmpty(instance)) {
            param.put("instance", instance);
        }
        param.put("contentEncoding", new String[]{"zlib"});
        // The device information string comes from UserAgentUtil at the moment of the call, so it
        // reflects the current device state.
        param.put("devInfo", UserAgentUtil.getDevInfo(context));
        param.put("liveChatEnable", 1);
        param.put("notificationRead", notificationRead ? 1 : 0);
        return param;
    }

    /**
     * 登出
     */
    public static Map<String, Object> logout(long transactionid, String account) {
        // Unlike challenge and loginIM, logout uses the transaction id supplied by the caller.
        Map<String, Object> param = baseParam("logout", transactionid);

        param.put("account", account);
        return param;
    }

    /**
     * 创建会话
     */
    public static Map<String, Object> createSession(long transactionid,
                                                    List<String> memberList, String name, String reservationId, boolean isGroup, int e2eeType, int autoForward) {
        // Creates a single or group session from a list of member numbers.
        final Map<String, Object> param = baseParam("createSession", transactionid);

        List<MemberList> groupMembers = new ArrayList<>();
        // memberList must be non-null. Each number is wrapped in a MemberList entry in order,
        // duplicates are kept, and an empty list sends an empty memberList.
        for (String number : memberList) {
            groupMembers.add(new MemberList(number));
        }
        param.put("memberList", groupMembers);
        // The SessionType constant itself is put into the map; only isGroup decides which one is
        // used.
        param.put("sessionType", isGroup ? SessionType.SESSION_GROUP : SessionType.SESSION_SINGLE);
        // A name is sent only for group sessions, so for single chats the name argument is
        // ignored.
        if (isGroup) {
            param.put("name", name);
        }
        // reservationId is optional and is left out when null or empty.
        if (!TextUtils.isEmpty(reservationId)) {
            param.put("reservationId", reservationId);
        }
        param.put("autoForward", autoForward);
        param.put("e2ee", e2eeType);
        return param;
    }

    /**
     * 获取会话列表
     */
    public static Map<String, Object> getSessionList(long transactionid,
                                                     List<String> sessionIdList, boolean getAll) {
        // When getAll is true, the placeholder array {"all"} is sent and sessionIdList is never
        // read, so it may be null. Otherwise the list must be non-null and goes out as an Object
        // array.
        final Map<String, Object> param = baseParam("getSessionList", transactionid);
        if (getAll) {
            param.put("sessionId", new String[]{"all"});
        } else {
            param.put("sessionId", sessionIdList.toArray());
        }
        // Every session-list request sets the e2ee flag to 1, whatever the arguments.
        param.put("e2ee", 1);
        return param;
    }

    /**
     * 获取会话列表最新消息seq
     */
    public static Map<String, Object> getSessionLastMsgSeq(long transactionid, List<String> sessionIds, boolean allSession, boolean liveChat, int unreadDeleted) {
        // Uses the same "all" versus explicit-list rule as getSessionList; sessionIds is read only
        // when allSession is false.
        final Map<String, Object> param = baseParam("getSessionLastMsgSeq", transactionid);
        if (allSession) {
            param.put("sessionId", new String[]{"all"});
        } else {
            param.put("sessionId", sessionIds.toArray());
        }
        // liveChat is turned into 1/0, while unreadDeleted is passed through as an int without any
        // check.
        param.put("liveChat", liveChat ? 1 : 0);
        param.put("unreadDeleted", unreadDeleted);
        param.put("e2ee", 1);
        return param;
    }

    /**
     * 添加群成员
     */
    public static Map<String, Object> addSessionMember(long transactionid,
                                                       long sessionID, List<String> memberList, int isViewChatHistory) {
        // The view-history setting goes out as the caller's int unchanged; no boolean conversion
        // happens here.
        final Map<String, Object> param = baseParam("addSessionMember", transactionid);
        param.put("sessionId", sessionID);
        param.put("viewChatHistory", isViewChatHistory);
        // Numbers are wrapped one-to-one into MemberList objects, the same way createSession does
        // it; memberList must be non-null.
        final List<MemberList> temp = new ArrayList<>();
        for (String item : memberList) {
            temp.add(new MemberList(item));
        }
        param.put("memberList", temp);
        return param;
    }

    /**
     * 删除群成员
     */
    public static Map<String, Object> deleteSessionMember(long transactionid,
                                                          long sessionID, List<String> memberList) {
        // Builds the same member payload as addSessionMember, but without the view-history
        // setting.
        final Map<String, Object> param = baseParam("deleteSessionMember", transactionid);
        param.put("sessionId", sessionID);
        final List<MemberList> temp = new ArrayList<>();
        for (String item : memberList) {
            temp.add(new MemberList(item));
        }
        param.put("memberList", temp);
        return param;
    }

    /**
     * 退出群聊
     */
    public static Map<String, Object> leaveSession(long transactionid,
                                                   long sessionID) {
        // Only the session id is needed to leave a group.
        final Map<String, Object> param = baseParam("leaveSession", transactionid);
        param.put("sessionId", sessionID);
        return param;
    }

    /**
     * 删除会话
     */
    public static Map<String, Object> deleteSession(long transactionid,
                                                    long sessionId) {
        // Like leaveSession, but under the deleteSession action.
        final Map<String, Object> param = baseParam("deleteSession", transactionid);
        param.put("sessionId", sessionId);
        return param;
    }

    /**
     * 获取群成员列表
     */
    public static Map<String, Object> getSessionMemberInfo(long transactionid,
                                                           long sessionId) {
        // Asks for the member list of a single session, given by its id.
        final Map<String, Object> param = baseParam("getSessionMemberInfo", transactionid);
        param.put("sessionId", sessionId);
        return param;
    }

    /**
     * 修改群名称
     */
    public static Map<String, Object> changeSessionName(long transactionid,
                                                        long sessionId, String groupName) {
        // groupName is sent even when it is null or empty.
        final Map<String, Object> param = baseParam("changeSessionName", transactionid);
        param.put("sessionId", sessionId);
        param.put("name", groupName);
        return param;
    }

    /**
     * 发送消息
     */
    public static Map<String, Object> sendMsg(long transactionid,
                                              long sessionID, int msgType, List<String> atList, String message,
                                              String blockMsgBody, String fromName, String urlBrief, boolean isE2EE, String uuid) {
        // Plain send, with no related-message fields; the reply overload below adds them.
        final Map<String, Object> param = baseParam("sendMsg", transactionid);
        param.put("msgType", msgType);
        // A null or empty sender name means the fromName key is left out altogether.
        if (!TextUtils.isEmpty(fromName)) {
            param.put("fromName", fromName);
        }
        param.put("sessionId", sessionID);
        // @-mentions are sent as an Object array only when the list is non-null and non-empty;
        // otherwise the atList key is absent.
        if (atList != null && !atList.isEmpty()) {
            param.put("atList", atList.toArray());
        }
        if (!TextUtils.isEmpty(urlBrief)) {
            param.put("urlBrief", urlBrief);
        }
        param.put("msgBody", message);
        // A null blockMsgBody becomes "", so this key is always present, unlike the optional keys
        // around it.
        param.put("blockMsgBody", TextUtils.isEmpty(blockMsgBody) ? "" : blockMsgBody);
        // The e2ee flag and the uuid go together and are added only for encrypted sends; uuid is
        // put even if it is null.
        if (isE2EE) {
            param.put("e2ee", 1);
            param.put("uuid", uuid);
        }
        return param;
    }

    /**
     * 回复
     */

    public static Map<String, Object> sendMsg(long transactionid,
                                              long sessionID, int msgType, List<String> atList, String message,
                                              String blockMsgBody, String fromName, String urlBrief,
                                              long relatedSeq, long relatedSessionId, String relatedMsg, boolean isE2EE, String uuid) {
        // Reply send. It has the same fields as the plain sendMsg, plus a reference to the related
        // message.
        final Map<String, Object> param = baseParam("sendMsg", transactionid);
        param.put("msgType", msgType);
        if (!TextUtils.isEmpty(fromName)) {
            param.put("fromName", fromName);
        }
        // The related sequence and session id are always sent, even when they are 0.
        param.put("relMsgSeq", relatedSeq);
        param.put("relSessionId", relatedSessionId);
        // The related message JSON is cut down to its seq alone by getRelMsgInfo, e.g.
        // {"seq":15,"body":"hi"} becomes {"seq":15}.
        param.put("relMsgInfo", getRelMsgInfo(relatedMsg));
        if (!TextUtils.isEmpty(urlBrief)) {
            param.put("urlBrief", urlBrief);
        }
        param.put("sessionId", sessionID);
        if (atList != null && !atList.isEmpty()) {
            param.put("atList", atList.toArray());
        }
        param.put("msgBody", message);
        param.put("blockMsgBody", TextUtils.isEmpty(blockMsgBody) ? "" : blockMsgBody);
        if (isE2EE) {
            param.put("e2ee", 1);
            param.put("uuid", uuid);
        }
        return param;
    }

    /**
     * 转发
     */
    public static Map<String, Object> sendForwardMsg(long tid,
                                                     long sessionId, int msgType, String msgBody,
                                                     String fromName, long seq, long forwardSessionId) {
        // Shares the "sendMsg" action with the send overloads, but has no blockMsgBody, urlBrief
        // or e2ee fields.
        final Map<String, Object> param = baseParam("sendMsg", tid);
        param.put("sessionId", sessionId);
        param.put("msgBody", msgBody);
        param.put("msgType", msgType);
        param.put("relMsgSeq", seq);
        param.put("relSessionId", forwardSessionId);
        // An empty mention list is always included here, whereas sendMsg leaves atList out when
        // there are no mentions.
        param.put("atList", new ArrayList<>());

        if (!TextUtils.isEmpty(fromName)) {
            param.put("fromName", fromName);
        }

        return param;
    }

    /**
     * Keeps only the seq of the related message. Null or empty input returns "". Text that cannot
     * be parsed also returns "", after the stack trace is printed. JSON without a numeric seq
     * gives {"seq":0}.
     */
    private static String getRelMsgInfo(String relMsg) {
        if (TextUtils.isEmpty(relMsg)) {
            return "";
        }
        String result = "";
        try {
            JSONObject msg = new JSONObject(relMsg);
            // optLong returns 0 when seq is missing or not a number, instead of throwing.
            long seq = msg.optLong("seq");
            JSONObject object = new JSONObject();
            object.put("seq", seq);
            result = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 消息已读
     */
    public static Map<String, Object> sessionRead(long transactionid,
                                                  long sessionID, long msgSeq, String msgReadInfo) {
        // lastMsgSeq marks how far the session has been read.
        final Map<String, Object> param = baseParam("sessionRead", transactionid);
        param.put("lastMsgSeq", msgSeq);
        param.put("sessionId", sessionID);
        if (!TextUtils.isEmpty(msgReadInfo)) {
            // Added only when non-empty. The string goes through IMJSONHelper.toIntergerMap, and
            // the result is sent instead of the raw text.
            param.put("msgReadInfo", IMJSONHelper.toIntergerMap(msgReadInfo, String.class, Object.class));
        }
        return param;
    }

    /**
     * 获取未读消息
     */
    public static Map<String, Object> getUnreadStatus(long transactionid,
                                                      List<String> sessionIDList, boolean getAll) {
        // Uses the same "all" versus explicit-list rule as getSessionList, but without an e2ee
        // flag.
        final Map<String, Object> param = baseParam("getUnreadStatus", transactionid);
        if (getAll) {
            param.put("sessionId", new String[]{"all"});
        } else {
            param.put("sessionId", sessionIDList.toArray());
        }
        return param;
    }

    /**
     * 获取历史消息
     */
    public static Map<String, Object> getHistoryMsg(long transactionid,
                                                    long sessionID, int msgCount, long msgSeq, boolean direction) {
        // Pages history starting from msgSeq, with msgCnt messages per page.
        final Map<String, Object> param = baseParam("getHistoryMsg", transactionid);
        param.put("sessionId", sessionID);
        param.put("msgCnt", msgCount);
        param.put("msgSeq", msgSeq);
        // true maps to direction 1 and false to 2, e.g. direction false sends 2.
        param.put("direction", direction ? 1 : 2);
        return param;
    }

    /**
     * 根据msgSeq获取指定的消息。
     */
    public static Map<String, Object> getSpecifiedMsg(long transactionid,
                                                      long sessionId, List<Long> msgSeq) {
        // msgSeq must be non-null and is sent as an Object array of Long values.
        final Map<String, Object> param = baseParam("getSpecifiedMsg", transactionid);
        param.put("sessionId", sessionId);
        param.put("msgSeq", msgSeq.toArray());
        return param;
    }

    /**
     * 获取userId与自己有关的所有会话
     */
    public static Map<String, Object> getUserGroupSessionList(long txid,
                                                              List<Long> userIdList) {
        // userIdList must be non-null; the ids are sent as an Object array.
        final Map<String, Object> param = baseParam("getUserGroupSessionList", txid);
        param.put("userId", userIdList.toArray());
        return param;
    }

    /**
     * 根据会议号和uuid订阅server的回调
     */
    public static Map<String, Object> subscribeConf(String confID, String uuid) {
        // Takes its transaction id from the clock, so callers cannot tie the response to a tid of
        // their own.
        final Map<String, Object> param = baseParam("subscribe", getTransactionid());
        param.put("confId", confID);
        param.put("uuid", uuid);
        return param;
    }

    /**
     * 将群聊窗口与一个会议绑定
     */
    public static Map<String, Object> bindConfSession(long txid,
                                                      long sessionId, String confId, String reservationId) {
        // reservationId is always put, even when it is null, unlike the optional reservationId in
        // createSession.
        final Map<String, Object> param = baseParam("bindConfSession", txid);
        param.put("confId", confId);
        param.put("sessionId", sessionId);
        param.put("reservationId", reservationId);
        return param;
    }

    /**
     * 将群聊窗口与一个会议解除绑定
     */
    public static Map<String, Object> unbindConfSession(long txid,
                                                        long sessionId, String confId, String uuid, boolean isEnd) {
        // Ending the conference sets publishSession to 1; a plain unbind sends 0.
        final Map<String, Object> param = baseParam("unbindConfSession", txid);
        param.put("uuid", uuid);
        param.put("publishSession", isEnd ? 1 : 0);
        param.put("confId", confId);
        param.put("sessionId", sessionId);
        return param;
    }

    /**
     * 转发文件
     */
    public static Map<String, Object> forwardFileMessage(long txid,
                                                         long sessionId, long target, long fileId) {
        // The keys here are spelled sessionID, destSessionID and fileID, not the sessionId
        // spelling used by the other builders.
        final Map<String, Object> param = baseParam("forwardFileMessage", txid);
        param.put("sessionID", sessionId);
        param.put("destSessionID", target);
        param.put("fileID", fileId);
        return param;
    }

    /**
     * 获取群聊窗口绑定的会议信息
     */
    public static Map<String, Object> getBindConf(long txid,
                                                  long sessionId, boolean createConfLock) {
        // The createConfLock flag becomes 1/0.
        final Map<String, Object> param = baseParam("getBindConf", txid);
        param.put("sessionId", sessionId);
        param.put("createConfLock", createConfLock ? 1 : 0);
        return param;
    }

    /**
     * 删除消息
     */
    public static Map<String, Object> delMsg(long txid, long sessionId,
                                             long msgSeq) {
        // Deletes exactly one message, identified by its session id and sequence number.
        final Map<String, Object> param = baseParam("delMsg", txid);
        param.put("sessionId", sessionId);
        param.put("msgSeq", msgSeq);
        return param;
    }

    /**
     * 群主转让
     */
    public static Map<String, Object> ownerTransfer(long txid, long sessionId, long transferUserId) {
        // The new owner's user id is sent under the key owner.
        final Map<String, Object> param = baseParam("ownerTransfer", txid);
        param.put("sessionId", sessionId);
        param.put("owner", transferUserId);
        return param;
    }

    /**
     * Sends how many past messages will be visible, under msgCnt, for the given session.
     */
    public static Map<String, Object> setViewChatHistory(long txid, long sessionId, int msgCount) {
        final Map<String, Object> param = baseParam("setViewChatHistory", txid);
        param.put("sessionId", sessionId);
        param.put("msgCnt", msgCount);
        return param;
    }

    /**
     * Reads the view-history setting of one session.
     */
    public static Map<String, Object> getViewChatHistory(long txid, long sessionId) {
        final Map<String, Object> param = baseParam("getViewChatHistory", txid);
        param.put("sessionId", sessionId);
        return param;
    }


    /**
     * 根据seq查找上下跨页消息
     */
    public static Map<String, Object> getFwdMsg(long txid, long sessionID, long fwdMsgSeq,
                                                long msgSeq, int msgCount, boolean forward) {
        // Pages messages around fwdMsgSeq starting at msgSeq. forward true gives direction 1 and
        // false gives 2.
        final Map<String, Object> param = baseParam("getFwdMsg", txid);
        param.put("sessionId", sessionID);
        param.put("msgCnt", msgCount);
        param.put("msgSeq", msgSeq);
        param.put("fwdMsgSeq", fwdMsgSeq);
        param.put("direction", forward ? 1 : 2);
        return param;
    }

    /**
     * status is passed through as an int without any check.
     */
    public static Map<String, Object> setSessionOnTop(long txid, long sessionId, int status) {
        final Map<String, Object> param = baseParam("setSessionOnTop", txid);
        param.put("sessionId", sessionId);
        param.put("status", status);
        return param;
    }


    /**
     * The action name is sessionDoNotDisturb, not the method name; status is passed through as
     * given.
     */
    public static Map<String, Object> setDND(long txid, long sessionId, int status) {
        final Map<String, Object> param = baseParam("sessionDoNotDisturb", txid);
        param.put("sessionId", sessionId);
        param.put("status", status);
        return param;
    }

    /**
     * The primitive long array is put as it is, with no conversion to an Object array.
     */
    public static Map<String, Object> getSessionInfo(long tid, long[] sessionId) {
        final Map<String, Object> param = baseParam("getSessionInfo", tid);
        param.put("sessionId", sessionId);
        return param;
    }

    /**
     * members must be non-null; the ids are sent as an Object array of Strings.
     */
    public static Map<String, Object> getContactList(long tid, List<String> members) {
        final Map<String, Object> param = baseParam("getContactList", tid);
        param.put("userId", members.toArray());
        return param;
    }

    /**
     * A bare request with no fields beyond the base three.
     */
    public static Map<String, Object> getContactLastSeq(long tid) {
        return baseParam("getContactLastSeq", tid);
    }


    /**
     * favorite becomes 1/0, and the same flag applies to every id in the list.
     */
    public static Map<String, Object> favoriteContactUser(long tid, List<Long> userIds, boolean favorite) {
        final Map<String, Object> param = baseParam("favoriteContactUser", tid);
        param.put("userId", userIds.toArray());
        param.put("favorite", favorite ? 1 : 0);
        return param;
    }

    /**
     * A bare request, like getContactLastSeq.
     */
    public static Map<String, Object> getExtensionStatusSeq(long tid) {
        return baseParam("getExtensionStatusSeq", tid);
    }

    /**
     * Always asks for all users by sending the {"all"} placeholder.
     */
    public static Map<String, Object> getExtensionStatusList(long tid) {
        final Map<String, Object> param = baseParam("getExtensionStatusList", tid);
        param.put("userId", new String[]{"all"});
        return param;
    }

    /**
     * A bare request for the stored user configuration.
     */
    public static Map<String, Object> getUserConfigRequest(long tid) {
        return baseParam("getUserConfig", tid);
    }

    /**
     * The three settings go under the short keys as, ws and wb, in that order; null arguments are
     * put as null values.
     */
    public static Map<String, Object> modifyUserConfigRequest(long tid, String appSettings, String widgetSettings, String wallpaper) {
        final Map<String, Object> param = baseParam("modifyUserConfig", tid);
        param.put("as", appSettings);
        param.put("ws", widgetSettings);
        param.put("wb", wallpaper);
        return param;
    }

    /**
     * 编辑文本消息
     */
    public static Map<String, Object> sendEditTextMessage(long tid, long sessionId, List<String> atList, String message, String blockMsgBody, String fromName, String urlBrief, long editMsgSeq, String uuid) {
        // Edit request. Unlike sendMsg it has no msgType, and it adds uuid whenever uuid is
        // non-empty instead of gating it on an e2ee flag.
        final Map<String, Object> param = baseParam("editMsg", tid);
        param.put("sessionId", sessionId);
        param.put("msgBody", message);
        param.put("editMsgSeq", editMsgSeq);
        if (!TextUtils.isEmpty(fromName)) {
            param.put("fromName", fromName);
        }
        param.put("blockMsgBody", TextUtils.isEmpty(blockMsgBody) ? "" : blockMsgBody);
        if (!TextUtils.isEmpty(urlBrief)) {
            param.put("urlBrief", urlBrief);
        }
        if (!TextUtils.isEmpty(uuid)) {
            param.put("uuid", uuid);
        }

        if (atList != null && !atList.isEmpty()) {
            param.put("atList", atList.toArray());
        }
        return param;
    }

    /**
     * The same map instance is nested under "im" without a copy, so later changes to map show up
     * in the wrapper.
     */
    public static Map<String, Object> getResultMap(Map<String, Object> map) {
        final Map<String, Object> main = new HashMap<>();
        main.put("im", map);
        return main;
    }


    /**
     * A bare request under the resetIcon action.
     */
    public static Map<String, Object> getResetAvatarParam(long tid) {
        return baseParam("resetIcon", tid);
    }

    /**
     * The id is the current time in milliseconds, so two calls in the same millisecond return the
     * same value.
     */
    public static long getTransactionid() {
        return System.currentTimeMillis();
    }

    /**
     * txid is the fourth argument here. fromName is always put, even when it is null, unlike
     * sendMsg.
     */
    public static Map<String, Object> getSendEmojiParam(long sessionId, long quoteSessionId, long quoteSeq, long txid, String fromName, String content) {
        Map<String, Object> params = baseParam("sendEmoji", txid);
        params.put("sessionId", sessionId);
        params.put("relMsgSeq", quoteSeq);
        params.put("emoji", content);
        params.put("relSessionId", quoteSessionId);
        params.put("fromName", fromName);
        return params;
    }

    /**
     * Each call makes a new HashMap holding exactly type, action and tid; tid is autoboxed to a
     * Long.
     */
    public static Map<String, Object> baseParam(String action, long tid) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", "req");
        params.put("action", action);
        params.put("tid", tid);

        return params;
    }

    /**
     * Announces entry into a session; it carries only the session id.
     */
    public static Map<String, Object> enterSession(long txid1, long sessionId) {
        Map<String, Object> params = baseParam("enterSession", txid1);
        params.put("sessionId", sessionId);
        return params;
    }

    /**
     * Gives the same payload as inputtingParam, but takes the transaction id first.
     */
    public static Map<String, Object> inputting(long txid1, long sessionId) {
        Map<String, Object> params = baseParam("inputting", txid1);
        params.put("sessionId", sessionId);
        return params;
    }

    public static Map<String, Object> getDepartment(long tid) {
        return baseParam("getDepartment", tid);
    }

    /**
     * Takes sessionId before the transaction id, the reverse of enterSession's order.
     */
    public static Map<String, Object> focusSessionParam(long sessionId, long transactionId) {
        Map<String, Object> params = baseParam("focusSession", transactionId);
        params.put("sessionId", sessionId);
        return params;
    }

    /**
     * The counterpart of focusSessionParam, using the noFocusSession action and the same argument
     * order.
     */
    public static Map<String, Object> loseFocusSessionParam(long sessionId, long transactionId) {
        Map<String, Object> params = baseParam("noFocusSession", transactionId);
        params.put("sessionId", sessionId);
        return params;
    }

    /**
     * Same action and fields as inputting, with the arguments in the opposite order.
     */
    public static Map<String, Object> inputtingParam(long sessionId, long transactionId) {
        Map<String, Object> params = baseParam("inputting", transactionId);
        params.put("sessionId", sessionId);
        return params;
    }


    /**
     * The uuid picks which missed calls are marked as read.
     */
    public static Map<String, Object> readMissedCalls(String uuid, long transationId) {
        Map<String, Object> params = baseParam("readMissedCalls", transationId);
        params.put("uuid", uuid);
        return params;
    }


    /**
     * The id list is put as a List, not converted to an array.
     */
    public static Map<String, Object> getAllSessionMemberInfoParam(long transationId, List<String> allSessionIds) {
        Map<String, Object> params = baseParam("getAllSessionMemberInfo", transationId);
        params.put("sessionId", allSessionIds);
        return params;
    }

    /**
     * The members are raw strings, not wrapped in MemberList as they are in createSession.
     */
    public static Map<String, Object> createConfSession(long transationId, String uuid, String topic, List<String> memberList) {
        Map<String, Object> params = baseParam("createConfSession", transationId);
        params.put("uuid", uuid);
        params.put("name", topic);
        params.put("memberList", memberList);
        return params;
    }


    /**
     * confId goes under the key uuid, and fwdType is always 2 for conference chat history.
     */
    public static Map<String, Object> forwardConfHistory(long transationId, String confId, String leaveMsgBody, List<Long> dstSessionIds, List<Long> dstUserIds) {
        Map<String, Object> params = baseParam("forwardConfChat", transationId);
        params.put("uuid", confId);
        params.put("fwdType", 2);
        params.put("dstSessionIdList", dstSessionIds);
        params.put("dstUserIdList", dstUserIds);
        params.put("leaveMsgBody", leaveMsgBody);
        return params;
    }

    /**
     * searchText goes under the lower-case key keyword and is sent even when it is empty.
     */
    public static Map<String, Object> getFiles(long sessionID, long transationId, int sortType, String searchText, int pageIndex, int pageSize) {
        Map<String, Object> params = baseParam("getFileList", transationId);
        params.put("sessionId", sessionID);
        params.put("pageIndex", pageIndex);
        params.put("pageSize", pageSize);
        params.put("sortType", sortType);
        params.put("keyword", searchText);
        return params;
    }

    /**
     * fwdMsgSeq is added only when it is positive, so 0 or a negative value leaves it out.
     */
    public static Map<String, Object> getImageList(long sessionId, long transactionId, long imageFileId, int range, int direction, long fwdMsgSeq) {
        Map<String, Object> params = baseParam("getImageList", transactionId);
        params.put("sessionId", sessionId);
        params.put("fileId", imageFileId);
        params.put("range", range);
        params.put("direction", direction);
        if (fwdMsgSeq > 0) {
            params.put("fwdMsgSeq", fwdMsgSeq);
        }
        return params;
    }

    /**
     * The search text goes under keyWord with a capital W, unlike getFiles.
     */
    public static Map<String, Object> searchChat(long sessionID, long transationId, String searchText, long lastSeq, int count) {
        Map<String, Object> params = baseParam("searchChat", transationId);
        params.put("sessionId", sessionID);
        params.put("keyWord", searchText);
        params.put("count", count);
        params.put("msgSeq", lastSeq);
        return params;
    }

    /**
     * range and direction are passed through as ints without any mapping.
     */
    public static Map<String, Object> getSearchDetail(long sessionID, long transationId, long messageSeq, int range, int direction) {
        Map<String, Object> params = baseParam("getSearchDetail", transationId);
        params.put("sessionId", sessionID);
        params.put("range", range);
        params.put("msgSeq", messageSeq);
        params.put("direction", direction);
        return params;
    }

    /**
     * Uses the getConfChatInfo action, with the ids as a List under uuidList.
     */
    public static Map<String, Object> getConfInfo(long transationId, List<String> conferenceIds) {
        Map<String, Object> params = baseParam("getConfChatInfo", transationId);
        params.put("uuidList", conferenceIds);
        return params;
    }

    /**
     * The three lists are put as ArrayLists, and leaveMsgBody is always present. sessionId and
     * fwdMsgSeq are added only when positive.
     */
    public static Map<String, Object> forwardMessage(long transationId, long sessionId, int fwdType, long fwdSessionId, long fwdMsgSeq, ArrayList<Long> dstSessionIds, ArrayList<Long> dstUserIds, ArrayList<Long> msgSeqList, String leaveMsgBody) {
        Map<String, Object> params = baseParam("fwdSend", transationId);
        params.put("fwdType", fwdType);
        if (sessionId > 0) {
            params.put("sessionId", sessionId);
        }
        params.put("dstSessionIdList", dstSessionIds);
        params.put("dstUserIdList", dstUserIds);
        params.put("msgSeqList", msgSeqList);
        params.put("leaveMsgBody", leaveMsgBody);
        if (fwdSessionId > 0) {
            // session the forwarded messages come from
            params.put("fwdSessionId", fwdSessionId);
        }

        // A fwdMsgSeq of 0 or less is left out of the request.
        if (fwdMsgSeq > 0) {
            params.put("fwdMsgSeq", fwdMsgSeq);
        }
        return params;
    }


    /**
     * Builds the setAllowOtherInviteGroupMember action, despite the get prefix in its name; status
     * is passed through.
     */
    public static Map<String, Object> getAllowOtherInvite(long sessionId, long transationId, int status) {
        Map<String, Object> params = baseParam("setAllowOtherInviteGroupMember", transationId);
        params.put("sessionId", sessionId);
        params.put("status", status);
        return params;
    }

    /**
     * 获取个人通讯录
     */
    public static Map<String, Object> buildParamPersonalContactsList(long transactionId) {
        // A bare request for the personal contact list.
        return baseParam("getPersonalContactUser", transactionId);
    }

    /**
     * 删除个人通讯录
     */
    public static Map<String, Object> buildParamPersonalContactsDelete(long transactionId, List<Long> list) {
        // The contact ids are put as a List.
        Map<String, Object> params = baseParam("deletePersonalContactUser", transactionId);
        params.put("contactId", list);
        return params;
    }

    /**
     * 添加个人通讯录
     */
    public static Map<String, Object> buildParamPersonalContactsAdd(long transactionId, List<PersonalContacts> contacts) {
        Map<String, Object> params = baseParam("addPersonalContactUser", transactionId);
        // false drops contactId from each entry, since contacts being added have no id yet.
        params.put("contactList", buildPersonalContacts(contacts, false));
        return params;
    }

    /**
     * 修改个人通讯录
     */
    public static Map<String, Object> buildParamPersonalContactsModify(long transactionId, List<PersonalContacts> contacts) {
        Map<String, Object> params = baseParam("modifyPersonalContactUser", transactionId);
        // true keeps contactId, so the server can tell which contacts to change.
        params.put("contactList", buildPersonalContacts(contacts, true));
        return params;
    }

    /**
     * Copies each PersonalContacts into a map keyed by field name using reflection. contactId is
     * kept only when isModify is true. For fields contactId and name, an add gives {name=...} and
     * a modify gives {contactId=..., name=...}.
     */
    private static List<Map<String, Object>> buildPersonalContacts(List<PersonalContacts> contacts, boolean isModify) {
        List<Map<String, Object>> result = new ArrayList<>();
        final String contactId = "contactId";
        try {
            // getDeclaredFields returns the fields declared in PersonalContacts itself, private
            // and static ones alike, but none inherited from superclasses.
            final Field[] fields = PersonalContacts.class.getDeclaredFields();
            HashMap<String, Object> item;
            for (PersonalContacts personalContacts : contacts) {
                item = new HashMap<>();

                for (Field field : fields) {
                    // Needed for private fields; without it, field.get throws
                    // IllegalAccessException.
                    field.setAccessible(true);
                    String name = field.getName();
                    // contactId is skipped on add and copied on modify; all other fields are
                    // always copied.
                    if (contactId.equals(name)) {
                        if (isModify) {
                            item.put(name, field.get(personalContacts));
                        }
                        continue;
                    }
                    item.put(name, field.get(personalContacts));
                }

                result.add(item);
            }
        } catch (IllegalAccessException e) {
            // An exception ends the whole loop: entries already finished are returned and the
            // half-built one is dropped.
            e.printStackTrace();
        }

        IMLog.d(TAG, "buildPersonalContacts: " + result);

        return result;
    }

    public static Map<String, Object> buildContactsTimezone(long transactionId) {
        Map<String, Object> params = baseParam("updateUserTimeZone", transactionId);
        // The zone and offset are read from IMUtil when the request is built.
        params.put("timeZone", IMUtil.timezone());
        params.put("timeOffset", IMUtil.timeOffset());
        return params;
    }

    public static Map<String, Object> buildAllContactsTimezone(long transactionId, List<String> list) {
        Map<String, Object> params = baseParam("getUserTimeZone", transactionId);
        // The user ids are put as a List of Strings.
        params.put("userId", list);
        return params;
    }

    public static Map<String, Object> buildSetDisableNotify(long transactionId, int status, long time) {
        Map<String, Object> params = baseParam("setAppNotifyDisable", transactionId);
        params.put("status", status);
        // A non-positive time falls back to 5 * 60 = 300, e.g. 0 sends 300 and 120 sends 120.
        params.put("time", time > 0 ? time : 5 * 60);
        return params;
    }

    public static Map<String, Object> readAnsweredElseCalls(long transactionId, String confId) {
        Map<String, Object> params = baseParam("readAnsweredElseCalls", transactionId);
        // confId goes under the key uuid.
        params.put("uuid", confId);
        return params;
    }

    /**
     * Uses the same action as resetE2eeRegister; this one sets e2ee=1 where the reset version sets
     * reset=1.
     */
    public static Map<String, Object> e2eeRegister(Context context, long tid, String uuid, String bundle) {
        Map<String, Object> param = baseParam("e2eeRegister", tid);
        param.put("uuid", uuid);
        param.put("e2ee", 1);
        param.put("bundle", bundle);
        param.put("userAgent", UserAgentUtil.getDevInfo(context));
        return param;
    }

    /**
     * Re-registers under e2eeRegister with reset=1 and without the e2ee flag.
     */
    public static Map<String, Object> resetE2eeRegister(Context context, long tid, String uuid, String bundle) {
        Map<String, Object> param = baseParam("e2eeRegister", tid);
        param.put("uuid", uuid);
        param.put("reset", 1);
        param.put("bundle", bundle);
        param.put("userAgent", UserAgentUtil.getDevInfo(context));
        return param;
    }

    /**
     * Fetches the bundle of a single user.
     */
    public static Map<String, Object> e2eeGetBundle(long tid, long userId) {
        Map<String, Object> param = baseParam("e2eeGetBundle", tid);
        param.put("userId", userId);
        return param;
    }

    /**
     * Locks the conference session with the given id.
     */
    public static Map<String, Object> buildLockConfSession(long transactionId, long sessionId) {
        Map<String, Object> params = baseParam("lockConfSession", transactionId);
        params.put("sessionId", sessionId);
        return params;
    }

    /**
     * The user ids are copied into a primitive long array and left out when the list is null or
     * empty; a null element would throw while unboxing.
     */
    public static Map<String, Object> getReadSeq(long sessionId, List<Long> userIdList, long transationId) {
        Map<String, Object> params = baseParam("getReadSeq", transationId);
        params.put("sessionId", sessionId);
        if (userIdList != null && !userIdList.isEmpty()) {
            long[] userIds = new long[userIdList.size()];
            for (int i = 0; i < userIdList.size(); i++) {
                userIds[i] = userIdList.get(i);
            }
            params.put("userId", userIds);
        }
        return params;
    }

    /**
     * shouldLeave becomes 1/0 under the key leave.
     */
    public static Map<String, Object> deleteChatWindow(long sessionId, long transationId, boolean shouldLeave) {
        Map<String, Object> params = baseParam("deleteChatWindow", transationId);
        params.put("sessionId", sessionId);
        params.put("leave", shouldLeave ? 1 : 0);
        return params;
    }

    /**
     * A bare request for the device list.
     */
    public static Map<String, Object> getDeviceList(long txid) {
        return baseParam("getDeviceList", txid);
    }

    /**
     * The reservation id is sent even when it is null.
     */
    public static Map<String, Object> buildConfSession(String reservationId, long transationId) {
        Map<String, Object> params = baseParam("getConfSession", transationId);
        params.put("reservationId", reservationId);
        return params;
    }

    /**
     * pollType and status are always sent, while the other fields only when they differ from 0 or
     * empty. With sortType 0, sortItem "", sessionId 0, pageIndex 0 and pageSize 0, only the base
     * keys plus pollType and status go out.
     */
    public static Map<String, Object> buildPollListParameter(long sessionId,
                                                             long transationId, int sortType, String sortItem, int pollType,
                                                             int pageIndex, int pageSize, int pollStatus) {
        Map<String, Object> params = baseParam("getPollList", transationId);
        params.put("pollType", pollType);
        params.put("status", pollStatus);
        if (sortType != 0) {
            params.put("sortType", sortType);
        }
        if (!TextUtils.isEmpty(sortItem)) {
            params.put("sortField", sortItem);
        }
        if (sessionId > 0) {
            params.put("sessionId", sessionId);
        }
        if (pageIndex > 0) {
            params.put("pageIndex", pageIndex);
        }
        if (pageSize > 0) {
            params.put("pageSize", pageSize);
        }
        return params;
    }

    /**
     * The int array is put as it is.
     */
    public static Map<String, Object> getPollInfo(long tid, int[] pollIds) {
        Map<String, Object> params = baseParam("getPollInfo", tid);
        params.put("pollId", pollIds);
        return params;
    }


    /**
     * Shares the getReadStatus action with getReadAllStatus; this one carries per-user entries
     * under msg.
     */
    public static Map<String, Object> getReadStatus(long tid, long sessionId, List<AtUserReadStatusRequestEntity> list) {
        Map<String, Object> params = baseParam("getReadStatus", tid);
        params.put("sessionId", sessionId);
        params.put("msg", list);
        return params;
    }

    /**
     * The same action and keys as getReadStatus, but the entries are at-all request objects.
     */
    public static Map<String, Object> getReadAllStatus(long txid, long sessionId, List<AtAllReadStatusRequestEntity> list) {
        Map<String, Object> params = baseParam("getReadStatus", txid);
        params.put("sessionId", sessionId);
        params.put("msg", list);
        return params;
    }

    /**
     * Each optional part is added only when present: lists when non-null and non-empty, and the
     * boxed remindTs when it is non-null.
     */
    public static Map<String, Object> addMsgFavorite(long sessionId, List<Long> msgSeqs, List<String> names, Long remindTs, long tid) {
        final Map<String, Object> param = baseParam("addMsgFavorite", tid);
        param.put("sessionId", sessionId);
        if (msgSeqs != null && !msgSeqs.isEmpty()) {
            param.put("msgSeq", msgSeqs.toArray());
        }
        if (names != null && !names.isEmpty()) {
            param.put("name", names.toArray());
        }
        if (remindTs != null) {
            param.put("remindTs", remindTs);
        }
        return param;
    }

    /**
     * A null or empty list leaves the favoriteIds key out entirely.
     */
    public static Map<String, Object> deleteMsgFavorite(List<Long> favoriteIds, long tid) {
        final Map<String, Object> param = baseParam("deleteMsgFavorite", tid);
        if (favoriteIds != null && !favoriteIds.isEmpty()) {
            param.put("favoriteIds", favoriteIds.toArray());
        }
        return param;
    }

    /**
     * The "sessionId" key itself is always 0.
     */
    public static Map<String, Object> getMsgFavoriteList(long favoriteId, boolean forward, int count, long txid) {
        final Map<String, Object> param = baseParam("getMsgFavoriteList", txid);
        param.put("favoriteId", favoriteId);
        // forward true gives direction 1 and false gives 2.
        param.put("direction", forward ? 1 : 2);
        param.put("count", count);
        param.put("sessionId", 0L);
        return param;
    }

    /**
     * favoriteIds must not be null. Destinations and the leave message
     * are sent only when non-empty.
     */
    public static Map<String, Object> fwdMsgFavorite(List<Long> favoriteIds, int fwdType, List<Long> dstSessionIds, List<Long> dstUserIds, String leaveMsgBody, long txid) {
        final Map<String, Object> param = baseParam("fwdMsgFavorite", txid);
        // Sent as an Object array of Long values.
        param.put("favoriteIds", favoriteIds.toArray());
        param.put("fwdType", fwdType);
        if (dstSessionIds != null && !dstSessionIds.isEmpty()) {
            param.put("dstSessionIdList", dstSessionIds.toArray());
        }
        if (dstUserIds != null && !dstUserIds.isEmpty()) {
            param.put("dstUserIdList", dstUserIds.toArray());
        }
        if (!TextUtils.isEmpty(leaveMsgBody)) {
            param.put("leaveMsgBody", leaveMsgBody);
        }
        return param;
    }

    /**
     * Asks whether a single message, given by session id and sequence, is viewable.
     */
    public static Map<String, Object> checkMsgViewable(long sessionId, long msgSeq, long txid) {
        final Map<String, Object> param = baseParam("checkMsgViewable", txid);
        param.put("sessionId", sessionId);
        param.put("msgSeq", msgSeq);
        return param;
    }

    /**
     * needSession is always sent. userId is added only when positive and userName only when
     * non-empty, so both may be absent.
     */
    public static Map<String, Object> liveChatVisitorInfoParam(long visitorId, String visitorName, int needSession, long txid) {
        Map<String, Object> params = baseParam("getVisitorInfo", txid);
        params.put("needSession", needSession);
        if (visitorId > 0) {
            params.put("userId", visitorId);
        }
        if (!TextUtils.isEmpty(visitorName)) {
            params.put("userName", visitorName);
        }
        return params;
    }

    /**
     * Hands the live chat session over to the destination user.
     */
    public static Map<String, Object> liveChatTransferParam(long sessionID, long destinationUserId, long txid) {
        Map<String, Object> params = baseParam("fwdLiveChat", txid);
        params.put("sessionId", sessionID);
        params.put("dstUserId", destinationUserId);
        return params;
    }

    /**
     * Ends the live chat session with the given id.
     */
    public static Map<String, Object> liveChatFinishParam(long sessionID, long txid) {
        Map<String, Object> params = baseParam("finishLiveChat", txid);
        params.put("sessionId", sessionID);
        return params;
    }

    /**
     * Accepts the visitor in the given session.
     */
    public static Map<String, Object> liveChatReceiveParam(long sessionID, long txid) {
        Map<String, Object> params = baseParam("receiveVisitor", txid);
        params.put("sessionId", sessionID);
        return params;
    }

    /**
     * isAllow becomes 1/0 under the key status.
     */
    public static Map<String, Object> setAllowFixMsg(long sessionId, boolean isAllow, long transactionId) {
        Map<String, Object> params = baseParam("setAllowFixMsg", transactionId);
        params.put("sessionId", sessionId);
        params.put("status", isAllow ? 1 : 0);
        return params;
    }

    /**
     * The FixMsgReq list is put as it is under msg; userName is sent even when it is null.
     */
    public static Map<String, Object> fixMsg(long sessionId, String userName, List<FixMsgReq> fixMsgList, long transactionId) {
        Map<String, Object> params = baseParam("fixMsg", transactionId);
        params.put("sessionId", sessionId);
        params.put("userName", userName);
        params.put("msg", fixMsgList);
        return params;
    }

    /**
     * A null list leaves fixMsgId out, but an empty list sends an empty array.
     */
    public static Map<String, Object> unFixMsg(long sessionId, List<Long> ids, long tid) {
        Map<String, Object> params = baseParam("unFixMsg", tid);
        params.put("sessionId", sessionId);
        if (ids != null) {
            params.put("fixMsgId", ids.toArray());
        }
        return params;
    }

    /**
     * direction and count are passed through as ints, unlike the boolean-to-1/2 builders.
     */
    public static Map<String, Object> getFixMsg(long sessionId, long fixMsgId, int direction, int count, long tid) {
        Map<String, Object> params = baseParam("getFixMsg", tid);
        params.put("sessionId", sessionId);
        params.put("direction", direction);
        params.put("fixMsgId", fixMsgId);
        params.put("count", count);
        return params;
    }

    /**
     * The message id goes under the key readFixMsgId.
     */
    public static Map<String, Object> readFixMsg(long sessionId, long msgId, long tid) {
        Map<String, Object> params = baseParam("readFixMsg", tid);
        params.put("sessionId", sessionId);
        params.put("readFixMsgId", msgId);
        return params;
    }

    /**
     * Asks whether the current user owns the session.
     */
    public static Map<String, Object> buildGroupOwner(long txid, long sessionID) {
        Map<String, Object> params = baseParam("isGroupOwner", txid);
        params.put("sessionId", sessionID);
        return params;
    }

    /**
     * The visitor is named by user name, not by id.
     */
    public static Map<String, Object> buildAnswerLivechatVisitorCall(long txid, String visitorUserName) {
        Map<String, Object> params = baseParam("answerVisitorCall", txid);
        params.put("visitorUserName", visitorUserName);
        return params;
    }

    /**
     * A bare request for the user's live chat.
     */
    public static Map<String, Object> getUserLiveChat(long txid) {
        return baseParam("getUserLiveChat", txid);
    }

    /**
     * enable becomes 1/0.
     */
    public static Map<String, Object> setUserLiveChatEnable(long txid, boolean enable) {
        Map<String, Object> params = baseParam("setUserLiveChatEnable", txid);
        params.put("enable", enable ? 1 : 0);
        return params;
    }

    /**
     * Each collection flag becomes 1/0 under its own collect key.
     */
    public static Map<String, Object> createUserLiveChat(long txid, boolean needFullName, boolean needEmail, boolean needPhoneNumber) {
        Map<String, Object> params = baseParam("createUserLiveChat", txid);
        params.put("collectFullName", needFullName ? 1 : 0);
        params.put("collectEmail", needEmail ? 1 : 0);
        params.put("collectPhone", needPhoneNumber ? 1 : 0);
        return params;
    }

    /**
     * A null customerServiceName is left out, but an empty one is sent. "resetIcon" is added only
     * when resetIcon is true.
     */
    public static Map<String, Object> updateUserLiveChat(long txid, boolean refreshUuid, boolean delete, String liveChatUuid, String alias, String customerServiceName, boolean resetIcon) {
        Map<String, Object> params = baseParam("updateUserLiveChat", txid);
        // liveChatUuid is always sent, alias only when non-empty, and both flags always as 1/0.
        params.put("liveChatUuid", liveChatUuid);
        if (!TextUtils.isEmpty(alias)) {
            params.put("alias", alias);
        }
        params.put("refreshUuid", refreshUuid ? 1 : 0);
        params.put("delete", delete ? 1 : 0);
        if (customerServiceName != null) {
            params.put("customerServiceName", customerServiceName);
        }
        if (resetIcon) {
            params.put("resetIcon", 1);
        }
        return params;
    }

    /**
     * Destinations and the leave message are optional; the conference card is always sent.
     */
    public static Map<String, Object> sendJoinConfLiveChat(long txid, String title, String description, String confUrl, List<Long> dstSessionIds, List<Long> dstUserIds, String leaveMsgBody) {
        Map<String, Object> params = baseParam("sendJoinConfLiveChat", txid);
        if (dstSessionIds != null && !dstSessionIds.isEmpty()) {
            params.put("dstSessionIdList", dstSessionIds.toArray());
        }
        if (dstUserIds != null && !dstUserIds.isEmpty()) {
            params.put("dstUserIdList", dstUserIds.toArray());
        }
        if (!TextUtils.isEmpty(leaveMsgBody)) {
            params.put("leaveMsgBody", leaveMsgBody);
        }
        Map<String, Object> body = new HashMap<>();
        body.put("title", title);
        body.put("description", description);
        body.put("confUrl", confUrl);
        // The conference card is sent as a JSON string made by GsonUtils, not as a nested map.
        params.put("body", GsonUtils.toJson(body));
        return params;
    }

    /**
     * Sends a call request in the live chat session.
     */
    public static Map<String, Object> buildSendCallRequestLivechatParam(long txid, long sessionID) {
        Map<String, Object> params = baseParam("sendCallReqLiveChat", txid);
        params.put("sessionId", sessionID);
        return params;
    }

    /**
     * Looks up a live chat by its uuid.
     */
    public static Map<String, Object> buildLivechatInfoParam(long txid, String liveChatUuid) {
        Map<String, Object> params = baseParam("getLiveChatInfo", txid);
        params.put("liveChatUuid", liveChatUuid);
        return params;
    }

    /**
     * 设置vpk配置文件
     */
    public static Map<String, Object> setVPKConfig(long txid, String fileData) {
        // The file content goes under the key VPKContent as given.
        Map<String, Object> params = baseParam("setVPKConfig", txid);
        params.put("VPKContent", fileData);
        return params;
    }

    /**
     * A bare request for the stored configuration.
     */
    public static Map<String, Object> getVPKConfig(long txid) {
        return baseParam("getVPKConfig", txid);
    }

    /**
     * enable becomes 1/0.
     */
    public static Map<String, Object> setAppEnableNotificationRead(long txid, boolean enable) {
        Map<String, Object> params = baseParam("setAppEnableNotificationRead", txid);
        params.put("enable", enable ? 1 : 0);
        return params;
    }

    /**
     * A bare request for the reminder list.
     */
    public static Map<String, Object> getMsgFavoriteRemindList(long txid) {
        return baseParam("getMsgFavoriteRemindList", txid);
    }

    /**
     * 修改消息收藏提醒
     */
    public static Map<String, Object> modifyMsgFavoriteRemind(long txid, long favoriteId, long remindTs, int remindStatus) {
        // remindTs and remindStatus are passed through without any check.
        Map<String, Object> params = baseParam("modifyMsgFavoriteRemind", txid);
        params.put("favoriteId", favoriteId);
        params.put("remindTs", remindTs);
        params.put("remindStatus", remindStatus);
        return params;
    }
}
