/*
 * Turns composer text into the string that is sent and collects the mentioned user ids. Mention
 * spans are replaced by their send form, or, when a typed mention does not match a group member,
 * by their shown form. Emoji spans are replaced by their emoji characters. When a replied message
 * is given, its body and sequence number are copied in. All the work happens in the constructor.
 * Afterwards the getters return "" or an empty list in place of null.
 */
package com.cynonex.wave.ucm.ui.chat.bean;

import android.text.SpannableStringBuilder;

import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.span.ChatAtUserSpan;
import com.cynonex.wave.ucm.ui.chat.span.EmojiImageSpan;
import com.cynonex.wave.ucm.ui.chat.util.L;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class TextMessageBody {
    public static final String TAG = "TextMessageBody";

    private String messageContent;
    private ArrayList<String> userIdList;
    private String relMsgInfo;
    private String blockMsgBody;
    private long relMsgSeq;

    public TextMessageBody(int sessionType, long sessionId, CharSequence message, String blockMsgBody, RepliedBody repliedBody) {
        // 构建消息体
        this.blockMsgBody = blockMsgBody;
        buildTextMessageBody(sessionType, sessionId, message);

        if (repliedBody != null) {
            relMsgInfo = repliedBody.getMsgBody();
            relMsgSeq = repliedBody.getMsgSeq();
        }
    }

    /**
     * 消息体
     */
    private void buildTextMessageBody(int sessionType, long sessionId, CharSequence message) {
        // 处理 at
        SpannableStringBuilder spanValue = new SpannableStringBuilder(message);
        // end is reused below as a scratch variable for the emoji span ends.
        int end = spanValue.length();
        ChatAtUserSpan[] atUserSpans = spanValue.getSpans(0, end, ChatAtUserSpan.class);

        // The member list is fetched once, before the loop. Its numeric ids are turned into
        // strings so they can be compared with the id parsed from each span.
        SessionCache sessionCache = SessionCache.newCache();
        List<String> userIds = sessionCache.getGroupMembersAccountList(sessionType, sessionId)
                .stream()
                .map(account -> String.valueOf(account.getUserId()))
                .collect(Collectors.toList());
        for (ChatAtUserSpan atUserSpan : atUserSpans) {
            // Each span's position is read after earlier replacements, so it reflects text that
            // has already grown or shrunk.
            int start = spanValue.getSpanStart(atUserSpan);
            int spanEnd = spanValue.getSpanEnd(atUserSpan);
            int inputMethod = atUserSpan.getAtInputMethod();
            String messageBody = atUserSpan.getSendMsgBody();
            String showBody = atUserSpan.getShowMsgBody();
            // The id is the text between the first "@" and the first ":". For example,
            // "@1024:Alice" gives "1024". If the body has no ":", substring throws
            // StringIndexOutOfBoundsException.
            String userId = messageBody.substring(messageBody.indexOf("@") + 1, messageBody.indexOf(":"));

            if (inputMethod == 0 || "all".equalsIgnoreCase(userId)) {// 软件输入选择联系人或@All
                spanValue.replace(start, spanEnd, messageBody);
                addUserId(userId);
            } else {// 手动输入需要校验userId
                // A typed id that is not a current member is neither sent as a mention nor added
                // to userIdList.
                if (userIds.contains(userId)) {
                    spanValue.replace(start, spanEnd, messageBody);
                    addUserId(userId);
                }
                else{
                    spanValue.replace(start, spanEnd, showBody);
                }
            }
        }
        // Uses the current length, taken after mention replacement, so every emoji span is
        // inside this range.
        EmojiImageSpan[] emojiSpans = spanValue.getSpans(0, spanValue.length(), EmojiImageSpan.class);
        for (EmojiImageSpan emojiSpan : emojiSpans) {
            int start = spanValue.getSpanStart(emojiSpan);
            end = spanValue.getSpanEnd(emojiSpan);
            // Each emoji image becomes its character, so messageContent holds plain text only.
            spanValue.replace(start, end, emojiSpan.getEmojiChar());
        }
        messageContent = spanValue.toString();
        L.d_debug(TAG, "buildTextMessageBody message content: %s", messageContent);
    }

    private void addUserId(String userId) {
        if (userIdList == null) {
            userIdList = new ArrayList<>();
        }
        // "all" is appended every time it appears, while other ids are stored once. For example,
        // mentions all, 7, 7, all give [all, 7, all].
        if ("all".equalsIgnoreCase(userId)) {
            userIdList.add("all");
        } else if (!userIdList.contains(userId)) {
            userIdList.add(userId);
        }
    }

    public String getMessageContent() {
        return messageContent == null ? "" : messageContent;
    }

    public String getRelMsgInfo() {
        return relMsgInfo == null ? "" : relMsgInfo;
    }

    public ArrayList<String> getUserIdList() {
        // The empty list is not stored, so adding to it changes nothing on this object.
        return userIdList == null ? new ArrayList<>() : userIdList;
    }

    public long getRelMsgSeq() {
        return relMsgSeq;
    }

    public String getBlockMsgBody() {
        return blockMsgBody == null ? "" : blockMsgBody;
    }
}
