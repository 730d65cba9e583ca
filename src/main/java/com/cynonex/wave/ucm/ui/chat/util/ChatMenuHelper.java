/*
 * Answers yes-or-no questions about a chat message: may it be deleted, copied, replied to,
 * forwarded, multi-selected, edited, saved, fixed, checked for read status or set to remind later.
 * Each check combines the message's state, type, sender and time with session-type rules. It also
 * consults ChatManager, SessionCache, VoteCache, ChatHelper and the line status classes. Most
 * checks require message state 0 and return false for a null item. For session type 1, the save
 * and remind-later checks read a shared static line id, so attachLineIndex must be called before
 * them.
 */
package com.cynonex.wave.ucm.ui.chat.util;

import android.content.Context;

import com.cynonex.im.sdk.common.MessageBodyUtil;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.PollListEntity;
import com.cynonex.im.sdk.entity.VoteEntity;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.manager.VoteCache;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;
import com.garnelio.phone.event.LineStatusBinder;

import java.util.regex.Matcher;

public class ChatMenuHelper {
    public static final String TAG = "ChatMenuHelper";
    /**
     * 24 × 3600 × 1000 = 86,400,000 ms, so the delete and edit windows last 24 hours from the
     * message time.
     */
    public static final long DELETE_DURATION = 24 * 3600 * 1000L;
    /**
     * Static line id read by the session-type-1 branches of the save and remind-later checks; it
     * is shared by every caller and stays 0 until attachLineIndex sets it.
     */
    private static int mLineId;

    public static boolean isAllowDeleteMessage(HistoryMsg.MessageItem item) {
        if (item == null) return false;
        if (isSingleChatDisabled(item)) return false;

        long fromId = item.getFromToLong();
        long currentTime = item.getTime();

        boolean isFromMe = ChatManager.newInstance().isMe(fromId);
        boolean isHistoryMessage = item.getMsgState() == 0;
        // A message of mine in state 0 is deletable only while under 24 hours old: one sent 23
        // hours ago gives true, one sent 25 hours ago gives false.
        boolean allow = isFromMe && System.currentTimeMillis() - currentTime < DELETE_DURATION && isHistoryMessage;

        // My messages in state 2 stay deletable with no time limit, so this path bypasses the
        // 24-hour window.
        boolean isRecall = isFromMe && item.getMsgState() == 2;
        return allow || isRecall;
    }

    public static boolean isAllowCopyMessage(HistoryMsg.MessageItem item) {
        int msgType = item.getMsgType();
        L.d(TAG, "isAllowCopyMessage: %d", msgType);
        // Only message types 1 and 17 can be copied; every other type returns false.
        return 1 == msgType || 17 == msgType;
    }

    public static boolean isAllowReplyMessage(HistoryMsg.MessageItem item, boolean isTextSelectAll) {
        if (item == null) return false;
        if (isSingleChatDisabled(item)) return false;
        // Type 17 can be copied but never replied to.
        if (17 == item.getMsgType()) return false;
        boolean isSuccess = item.getMsgState() == 0;
        boolean isTextMessage = 1 == item.getMsgType();
        L.d(TAG, "isAllowReplyMessage isSuccess: %b, isTextMessage: %b, isTextSelectAll: %b", isSuccess, isTextMessage, isTextSelectAll);
        // Type 1 needs both the full-text selection flag and state 0; other types need only state
        // 0.
        return isTextMessage ? (isTextSelectAll && isSuccess) : isSuccess;
    }

    public static boolean isAllowReplyMessage(HistoryMsg.MessageItem item) {
        // Passes false for the selection flag, so type-1 messages can never be replied to through
        // this overload.
        return isAllowReplyMessage(item, false);
    }

    public static boolean isAllowForwardMessage(int sessionType, HistoryMsg.MessageItem item, boolean isTextSelectAll) {
        if (item == null) return false;
        // Forwarding is limited to session type 0 and never applies to type 8.
        if (0 != sessionType) return false;
        if (8 == item.getMsgType()) return false;

        boolean isSuccess = item.getMsgState() == 0;
        boolean isTextMessage = 1 == item.getMsgType();
        L.d(TAG, "isAllowForwardMessage isSuccess: %b, isTextMessage: %b, enableReply: %b ", isSuccess, isTextMessage, isTextSelectAll);
        return isTextMessage ? (isSuccess && isTextSelectAll) : isSuccess;
    }

    public static boolean isAllowMultiChoiceMessage(Context context, int sessionType, HistoryMsg.MessageItem item) {
        if (item == null) return false;
        if (0 != sessionType) return false;
        // Type 8 is excluded unless ChatHelper.isFP13 holds for the session type.
        if (!ChatHelper.isFP13(context, sessionType) && 8 == item.getMsgType()) return false;

        boolean isSendSuccess = item.getMsgState() == 0;
        L.d(TAG, "isAllowMultiChoiceMessage isSendSuccess: %b", isSendSuccess);
        // Even a message in state 0 is refused unless ChatHelper.isFP10 also holds.
        return isSendSuccess && ChatHelper.isFP10(context);
    }

    public static boolean isAllowEditMessage(int sessionType, HistoryMsg.MessageItem item) {
        if (item == null) return false;
        if (isSingleChatDisabled(item)) return false;

        boolean isEditable = ChatManager.newInstance().isMessageEditable(sessionType);
        boolean isFromMe = ChatManager.newInstance().isMe(item.getFromToLong());
        boolean isSuccess = item.getMsgState() == 0;
        boolean isTextMessage = item.getMsgType() == 1;
        // Uses the same 24-hour window as deletion, measured from the message time; all five
        // conditions must hold.
        boolean has = System.currentTimeMillis() - item.getTime() < DELETE_DURATION;

        L.i(TAG, "isAllowEditMessage isFromMe: %b, isSuccess: %b, isTextMessage: %b, isEditable: %b, has: %b", isFromMe, isSuccess, isTextMessage, isEditable, has);
        return isFromMe && isSuccess && isTextMessage && isEditable && has;
    }

    public static boolean isConfHistory(HistoryMsg.MessageItem item) {
        if (item == null) return false;
        // True when the message belongs to a session other than the conversation ChatManager
        // currently holds.
        return ChatManager.newInstance().getsCurrentConversation() != item.getSessionId();
    }

    public static boolean isOnlyDelete(HistoryMsg.MessageItem item) {
        if (item == null) return false;
        boolean isFromMe = ChatManager.newInstance().isMe(item.getFromToLong());
        // Any non-zero state counts here, so every message of mine that is not in state 0 yields
        // true.
        boolean isFailedMessage = item.getMsgState() != 0;
        return isFromMe && isFailedMessage;
    }

    public static boolean isGoingQuestionnaire(int lineId, HistoryMsg.MessageItem mItem) {
        VoteEntity voteEntity = MessageBodyUtil.getVote(mItem);
        if (voteEntity == null) return false;
        // Poll type 2 is checked here and poll type 1 in isVoteNotVoted. Both then need the cached
        // poll for this line to exist with status 1, so a poll missing from VoteCache yields
        // false.
        if (voteEntity.getPollType() == 2) {
            PollListEntity.PollBean item = VoteCache.newCache().getPoll(lineId, voteEntity.getPollId());
            return item != null && 1 == item.getStatus();
        }
        return false;
    }

    public static boolean isVoteNotVoted(int lineId, HistoryMsg.MessageItem mItem) {
        VoteEntity voteEntity = MessageBodyUtil.getVote(mItem);
        if (voteEntity == null) return false;
        if (voteEntity.getPollType() == 1) {
            PollListEntity.PollBean item = VoteCache.newCache().getPoll(lineId, voteEntity.getPollId());
            return item != null && 1 == item.getStatus();
        }
        return false;
    }

    public static boolean isAllowSaveMessage(Context context, int sessionType, HistoryMsg.MessageItem item) {
        if (item == null) return false;
        if (!ChatHelper.isFP13(context, sessionType)) return false;

        boolean isSuccess = item.getMsgState() == 0;
        // For session type 1 the account on the attached line decides. Account 0 allows on state
        // alone; any other account, or a missing line, also needs LineStatusBinder.isUCMAccount to
        // pass.
        if (1 == sessionType) {
            L.d(TAG, "isAllowFavoriteMessage account: %d, lineId: %d", sessionType, mLineId);
            LineObj lineObj = LineStatusBase.instance().getLineObj(mLineId);
            L.d(TAG, "isAllowFavoriteMessage line account: %d", lineObj == null ? -1 : lineObj.mAccount);
            if (lineObj != null && lineObj.mAccount == 0) {
                return isSuccess;
            }
            return isSuccess && LineStatusBinder.isUCMAccount(mLineId);
        }
        return isSuccess;
    }

    public static boolean isAllowViewReadStatus(Context context, int sessionType, HistoryMsg.MessageItem item) {
        if (item == null) return false;
        if (!ChatHelper.isFP13(context, sessionType)) return false;
        // Read status applies only to group sessions and never to type 4.
        if (!ChatHelper.isChatGroup(item.getSessionId())) return false;
        if (4 == item.getMsgType()) return false;

        boolean isSuccess = item.getMsgState() == 0;
        boolean isMe = ChatManager.newInstance().isMe(item.getFromToLong());
        boolean isEnableReceipt = ChatHelper.isEnableReadReceipt(context, sessionType);
        // In session type 0, a message of mine in state 0 qualifies when read receipts are on; in
        // other session types its body must also contain a match of EmojiUtil.PATTERN_AT.
        if (sessionType == 0) {
            return isSuccess && isMe && isEnableReceipt;
        } else {
            Matcher matcher = EmojiUtil.PATTERN_AT.matcher(item.getMsgBody());
            boolean hasAtMatch = matcher.find();
            return isSuccess && isMe && hasAtMatch && isEnableReceipt;
        }
    }

    public static boolean isAllowFixedMessage(Context context, int sessionType, HistoryMsg.MessageItem item) {
        if (item == null) return false;
        // Session type 1 never allows fixing. Other types need a group message in state 0, of type
        // 1, 2, 3 or 8, with fixing enabled for that session.
        if (1 == sessionType) return false;
        if (!ChatHelper.isFP13(context, sessionType)) return false;
        boolean isSuccess = item.getMsgState() == 0;
        boolean isChatGroup = ChatHelper.isChatGroup(item.getSessionId());
        boolean isEnable = ChatHelper.isFixMessageEnable(sessionType, item.getSessionId());
        int msgType = item.getMsgType();
        boolean isSupportMessageType = 1 == msgType
                || 2 == msgType
                || 3 == msgType
                || 8 == msgType;
        return isSuccess && isChatGroup && isEnable && isSupportMessageType;
    }

    /**
     * attach the line index used for the account checks
     */
    public static void attachLineIndex(int lindId) {
        L.d(TAG, "attachLineIndex: %d", lindId);
        mLineId = lindId;
    }

    public static boolean isSingleChatDisabled(HistoryMsg.MessageItem item) {
        if (item == null) return false;
        // The session is fetched from SessionCache by the message's session id. The result is true
        // only for a single chat whose chat id ContactHelper does not report as existing.
        IMSession session = SessionCache.newCache().getSession(item.getSessionId());
        return (ChatHelper.isChatSingle(session) && !ContactHelper.isExist(ChatHelper.chatId(session)));
    }

    public static boolean isAllowRemindLaterMessage(Context context, int sessionType, HistoryMsg.MessageItem item) {
        // The feature check runs first and gives false whatever the message is.
        if (!ChatHelper.isFP14(context, sessionType)) return false;
        boolean success = item.getMsgState() == 0;
        // Unlike the save check, session type 1 here refuses outright when the attached line is
        // missing, when its account is not 0, or when it fails isUCMAccount. Only after those pass
        // does state 0 decide.
        if (1 == sessionType) {
            LineObj lineObj = LineStatusBase.instance().getLineObj(mLineId);
            if (lineObj == null) {
                L.d(TAG, "isAllowRemindLaterMessage: lineObj is null");
                return false;
            }
            if (lineObj.mAccount != 0) {
                L.d(TAG, "isAllowRemindLaterMessage: visitor account");
                return false;
            }
            boolean isSipAccount = LineStatusBinder.isUCMAccount(mLineId);
            if (!isSipAccount) {
                L.d(TAG, "isAllowRemindLaterMessage: im is visitor account");
                return false;
            }
        }

        return success;
    }
}
