/*
 * Builds styled chat text for two views: the body of each chat message, and the one-line preview
 * shown for each session in the session list. For messages, the text is built and stored back on
 * each HistoryMsg.MessageItem: the text spannable, the URL list, the node entities and the
 * merged-forward summary. For sessions, matchLastTextMsgSpannable puts together an optional
 * highlighted prefix (unread mention, unread call or draft), an optional sender name and a
 * type-specific body. adjustWidth then trims that result to one line. Shared data comes from the
 * draft, unread, contact and span caches, all reached through their newCache() accessors.
 */
package com.cynonex.wave.ucm.ui.chat.util.text;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.common.IMJSONHelper;
import com.cynonex.im.sdk.common.MessageBodyUtil;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.BroadcastAssistantEntity;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.NextNodeEntity;
import com.cynonex.im.sdk.entity.NodesEntity;
import com.cynonex.im.sdk.entity.SessionEntity;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.ScreenUtils;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.bean.MessageDraft;
import com.cynonex.wave.ucm.ui.chat.editor.RichTextHelper;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.manager.MessageDraftCache;
import com.cynonex.wave.ucm.ui.chat.manager.MessageUnreadCache;
import com.cynonex.wave.ucm.ui.chat.manager.SpannedCache;
import com.cynonex.wave.ucm.ui.chat.span.ChatMsgEmojiSpan;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.EmojiUtil;
import com.cynonex.wave.ucm.ui.chat.util.GsonUtil;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.chat.util.MessageHelper;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import org.json.JSONArray;

/**
 * All members are static and the class keeps no fields of its own apart from the constants, so
 * every call works only on its arguments and the shared caches.
 */
public class TextMessageSpannableHelper {

    /**
     * Renders one message in two passes whose results are stored on messageItem and not returned.
     * The first pass fills the item's text spannable using the caller's styles. The second builds
     * the merged-forward summary, but only for type 5 items.
     */
    public static void textMsgSpannable(Context context, int msgSource, HistoryMsg.MessageItem messageItem, TextSpanned textSpanned) throws NullPointerException {
        if (context == null || messageItem == null || textSpanned == null) {
            throw new NullPointerException("the require parameter is null");
        }
        matchTextMsgSpannable(context, msgSource, messageItem, textSpanned, false);
        TextSpannedFactory textSpannedFactory = TextSpannedFactory.newFactory();
        // The merged summary gets its own style object from the factory, so the caller's
        // textSpanned never affects how lines inside a merged message look.
        TextSpanned mergeSpanned = textSpannedFactory.newSpanned(-1);
        matchMergeTextMsgSpannable(context, msgSource, messageItem, mergeSpanned);
    }

    /**
     * Each item goes through the single-item overload, so a null entry inside the list ends the
     * loop with that overload's NullPointerException.
     */
    public static void textMsgSpannable(Context context, int msgSource, List<HistoryMsg.MessageItem> messageItems, TextSpanned textSpanned) throws NullPointerException {
        if (context == null || messageItems == null || textSpanned == null) {
            throw new NullPointerException("the require parameter is null");
        }
        for (HistoryMsg.MessageItem messageItem : messageItems) {
            textMsgSpannable(context, msgSource, messageItem, textSpanned);
        }
    }

    /**
     * Holds the class lock for the whole pass, so two threads never fill and sort session lists at
     * the same time. Each session gets its preview and draft time first, and then the list is
     * sorted in place.
     */
    public static synchronized void lastMsgSpannable(Context context, List<SessionEntity> sessionEntities) throws NullPointerException {
        if (context == null || sessionEntities == null) {
            throw new NullPointerException("the parameters is null");
        }
        for (SessionEntity sessionEntity : sessionEntities) {
            IMSession imSession = sessionEntity.getSession();
            sessionEntity.setLastMsgSpannable(matchLastTextMsgSpannable(context, imSession));
            sessionEntity.setLastDraftTime(MessageDraftCache.newCache().getLastDraftTime(imSession.getSessionId()));
        }
        // List.sort is stable, so the second sort by the on-top flag (descending) keeps the
        // newest-first order inside each group. Example: A(top 0, time 5), B(top 1, time 1), C(top
        // 0, time 9) becomes C, A, B after this sort and B, C, A after the next.
        sessionEntities.sort((o1, o2) -> Long.compare(ChatHelper.lastMsgTime(o2), ChatHelper.lastMsgTime(o1)));
        sessionEntities.sort((o1, o2) -> Long.compare(o2.getSession().getSessionOnTop(), o1.getSession().getSessionOnTop()));
    }

    /**
     * Render the message for session list
     *
     * @param context The current outside context
     * @param session The session that needs to be generated
     */
    public static Spannable matchLastTextMsgSpannable(Context context, IMSession session) {
        int msgType = session.getLastMsgType();
        int msgSubType = session.getLastMsgSubType();

        // Every cache lookup in this method passes 0 as its first argument, the same value used
        // for drafts and unread counts throughout the file.
        boolean hasDraft = MessageDraftCache.newCache().hasDraft(context, 0, session.getSessionId());
        boolean hasUnreadAtMsg = unreadAtMeMsg(session.getSessionId());
        boolean onlyHasUnreadAtMe = unreadOnlyAtMeMsg(session.getSessionId());
        boolean hasUnreadUserLivechatCall = unreadUserLivechatCallMsg(session.getSessionId());

        // When this is true, hasDraft becomes false, so neither the draft prefix nor the draft
        // body appears and the preview falls through to the last message itself.
        boolean livechatProcessed = ChatHelper.isLivechatProcessed(session.getSessionId());
        if (livechatProcessed) {
            // A processed livechat drops its draft.
            if (hasDraft) {
                MessageDraftCache.newCache().deleteMessageDraft(context, 0, session.getSessionId());
            }
            hasDraft = false;
        }

        // At most one highlighted prefix is added, in this priority order: unread mention, then
        // unread call, then draft. A session with both an unread mention and a draft shows the
        // mention prefix followed by the draft body.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (hasUnreadAtMsg) {
            // The "at" string is used only when the unread mention has type 1 (see
            // unreadOnlyAtMeMsg); any other mention type uses the "at all" string.
            String text = context.getString(onlyHasUnreadAtMe
                    ? R.string.chat_message_notify_type_at
                    : R.string.chat_message_notify_type_at_all);
            SpannableString spannable = new SpannableString(text);
            ForegroundColorSpan span = SpannedCache.newCache().getForegroundColorSpan(
                    context, R.color.color_FF9F00);
            // EXCLUSIVE_EXCLUSIVE keeps the colour from spreading onto the name or body appended
            // after the prefix.
            spannable.setSpan(span, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(spannable);
        } else if (hasUnreadUserLivechatCall) {
            SpannableString spannable = new SpannableString("[" + context.getString(R.string.call) + "]");
            ForegroundColorSpan span = SpannedCache.newCache().getForegroundColorSpan(
                    context, R.color.color_FF9F00);
            spannable.setSpan(span, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(spannable);
        } else if (hasDraft) {
            SpannableString spannable = new SpannableString(
                    context.getString(R.string.chat_message_notify_type_draft));
            ForegroundColorSpan span = SpannedCache.newCache().getForegroundColorSpan(
                    context, R.color.color_FF9F00);
            spannable.setSpan(span, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(spannable);
        }

        // A draft always replaces the last message in the preview, and this branch returns before
        // any sender name or type handling.
        if (hasDraft) {
            MessageDraft messageDraft = MessageDraftCache.newCache().getMessageDraft(
                    context, 0, session.getSessionId());
            // The cache reported a draft but returned none, so only the prefix is shown.
            if (messageDraft == null) {
                return adjustWidth(context, builder);
            }
            // A type 8 draft shows its type label with the square brackets removed, so a label
            // written as "[X]" appears as "X".
            if (messageDraft.getMsgType() == 8) {
                // label for voice message
                String voiceMessageText = context.getString(R.string.chat_message_type_voice).replace("[", "").replace("]", "");
                builder.append(voiceMessageText);
            } else {
                // The draft is padded around mentions first, so the emoji and mention matchers see
                // the mentions as separate words.
                SpannableStringBuilder lastDraftMsg = new SpannableStringBuilder(fixedAtText(messageDraft.getDraft()));
                MessageHelper.matchEmoji(context, lastDraftMsg, true);
                MessageHelper.matchAtMessage(context, 0, lastDraftMsg, TextSpannedFactory.newFactory().newSpanned(-1).getAtUserStyle());
                builder.append(lastDraftMsg);
            }
            return adjustWidth(context, builder);
        }
        // isNoSystemMessage is false only for type 4 with a subtype other than 33 or 34. Such
        // sessions show just the prefix (or nothing).
        if (!isNoSystemMessage(msgType, msgSubType)) {
            // Only display the system message that needs to be displayed
            // 只显示需要展示的系统消息
            return adjustWidth(context, builder);
        }
        // An empty body still produces text for type 20, built from the sender name stored on the
        // session. Every other type shows only the prefix.
        if (TextUtils.isEmpty(session.getLastMsgBody())) {
            if (msgType == 20) {
                String name = session.getLastMsgName();
                String msg = String.format(context.getString(R.string.chat_live_chat_request_call), name);
                builder.append(msg);
            } else {
                L.d(TAG, "matchLastTextMsgSpannable: last message body empty");
            }
            return adjustWidth(context, builder);
        }

        // In group sessions the body gets a "name: " prefix. Your own messages use the chat_me
        // string. For others the contact cache name is used, falling back to the name stored on
        // the session, and if both are empty no prefix is added.
        if (ChatHelper.isChatGroup(session)) {
            long fromId = session.getLastMsgFrom();
            String name;
            if (ChatManager.newInstance().isMe(fromId)) {
                name = context.getString(R.string.chat_me);
            } else {
                UCMContactAccount ucmContactAccount =
                        ContactCache.newCache().getImAccounts().get(fromId);
                name = ChatHelper.fullName(context, ucmContactAccount);
                if (TextUtils.isEmpty(name)) {
                    name = session.getLastMsgName();
                }
            }
            if (!TextUtils.isEmpty(name)) {
                builder.append(name + ": ");
            }
        }

        // Checked before the type dispatch, so an encrypted last message never shows its raw body;
        // it shows a type label and a placeholder instead.
        if (isEncryptedMessage(session)) {
            builder.append(matchEncryptedMessage(context, session));
            return adjustWidth(context, builder);
        }

        if (ChatHelper.isUnknownSession(session)) {
            builder.append(context.getString(R.string.chat_unknown_message));
            return adjustWidth(context, builder);
        }

        if (msgType == 7) {
            // Meeting assistant rules
            // 会议助手规则
            builder.append(meetingAssistant(context, session));
            return adjustWidth(context, builder);
        }
        // optString returns an empty string when "fileName" is missing, so the preview then shows
        // only the label.
        if (msgType == 2) {
            builder.append(MessageHelper.msgLabel(context, msgType)).append(GsonUtil.json(session.getLastMsgBody()).optString("fileName"));
            return adjustWidth(context, builder);
        }

        if (msgType == 3) {
            builder.append(MessageHelper.msgLabel(context, msgType)).append(GsonUtil.json(session.getLastMsgBody()).optString("fileName"));
            return adjustWidth(context, builder);
        }

        // Types 8, 13, 14, 15, 16 and 5 show only their type label from MessageHelper.msgLabel.
        if (msgType == 8) {
            builder.append(MessageHelper.msgLabel(context, msgType));
            return adjustWidth(context, builder);
        }

        if (msgType == 13) {
            builder.append(MessageHelper.msgLabel(context, msgType));
            return adjustWidth(context, builder);
        }

        if (msgType == 14) {
            builder.append(MessageHelper.msgLabel(context, msgType));
            return adjustWidth(context, builder);
        }

        if (msgType == 15) {
            builder.append(MessageHelper.msgLabel(context, msgType));
            return adjustWidth(context, builder);
        }

        if (msgType == 16) {
            builder.append(MessageHelper.msgLabel(context, msgType));
            return adjustWidth(context, builder);
        }

        if (msgType == 5) {
            builder.append(MessageHelper.msgLabel(context, msgType));
            return adjustWidth(context, builder);
        }

        // Plain text previews get emoji scaling and mention styling, but no URL or phone-number
        // matching, unlike the message body rendered in matchTextMsgSpannable.
        if (msgType == 1) {
            SpannableStringBuilder message = new SpannableStringBuilder(session.getLastMsgBody());
            MessageHelper.matchEmoji(context, message, true);
            MessageHelper.matchAtMessage(context, 0, message, TextSpannedFactory.newFactory().newSpanned(-1).getAtUserStyle());
            builder.append(message);
            return adjustWidth(context, builder);
        }

        if (msgType == 17) {
            // Broadcast assistant rules
            // 广播助手的规则
            builder.append(broadcastMessage(context, session));
            return adjustWidth(context, builder);
        }

        if (msgType == 20) {
            String name = session.getLastMsgName();
            String msg = String.format(context.getString(R.string.chat_live_chat_request_call), name);
            builder.append(msg);
            return adjustWidth(context, builder);
        }

        // The sender's own messages use the chat_i string. For others the name comes from the
        // contact cache and can be empty, in which case the format argument is an empty string.
        if (msgType == 19) {
            long fromId = session.getLastMsgFrom();
            String name;
            if (ChatManager.newInstance().isMe(fromId)) {
                name = context.getString(R.string.chat_i);
            } else {
                name = chatUsername(context, fromId);
            }
            String msg = String.format(context.getString(R.string.chat_live_chat_start_conf), name);
            builder.append(msg);
            return adjustWidth(context, builder);
        }

        // The subtype checks are what let type 4 messages with subtype 34 or 33 reach these
        // branches, because isNoSystemMessage passed them through above.
        if (msgType == 18 || msgSubType == 34) {
            builder.append(nextNodeMessage(context, session));
            return adjustWidth(context, builder);
        }

        if (msgType == 21 || msgSubType == 33) {
            builder.append(nodesMessage(context, session));
            return adjustWidth(context, builder);
        }

        // Any type not matched above, including unknown future types, gets the generic
        // unknown-message text.
        builder.append(context.getString(R.string.chat_unknown_message));
        return adjustWidth(context, builder);
    }

    /**
     * Put spaces around each at-mention of a draft.
     *
     * @param draft Draft text. 草稿内容。
     */
    private static CharSequence fixedAtText(String draft) {
        // Returns the draft unchanged unless it contains the left corner bracket character. Empty
        // or null input gives an empty string.
        if (TextUtils.isEmpty(draft)) {
            return "";
        }
        try {
            if (draft.contains("\u300c")) {
                StringBuilder fixed = new StringBuilder();
                Matcher matcher = EmojiUtil.PATTERN_AT.matcher(draft);
                int index = 0;
                // Each search starts at the end of the previous match, and the text between
                // matches is copied as it is. Example: "ab", then a match M, then "cd" gives "ab M
                // cd". A draft that starts with M gives "M cd".
                while (matcher.find(index)) {
                    String atText = matcher.group();
                    int start = matcher.start();
                    int end = matcher.end();
                    if (index < start) {
                        fixed.append(draft.substring(index, start));
                    }
                    // A leading space is added only when something is already written. Two matches
                    // next to each other therefore end up separated by two spaces.
                    if (fixed.length() > 0) {
                        fixed.append(" ").append(atText).append(" ");
                    } else {
                        fixed.append(atText).append(" ");
                    }
                    index = end;
                }
                if (index < draft.length()) {
                    fixed.append(draft.substring(index));
                }
                return fixed.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, "fixedAtText: exception = %s", e);
        }
        return draft;
    }

    /**
     * Conference nodes message.
     *
     * @param context Target context. 目标上下文。
     * @param session Session. 会话。
     */
    private static CharSequence nodesMessage(Context context, IMSession session) {
        // A body that fails to parse gives null here and an empty preview body. The node text gets
        // scaled emoji.
        NodesEntity nodesEntity = GsonUtil.fromJson(session.getLastMsgBody(), NodesEntity.class);
        if (nodesEntity != null) {
            SpannableStringBuilder nodes = new SpannableStringBuilder(nodesEntity.getText());
            MessageHelper.matchEmoji(context, nodes, true);
            return nodes;
        }
        return "";
    }

    /**
     * Conference next message.
     *
     * @param context Target context. 目标上下文。
     * @param session Session. 会话。
     */
    private static CharSequence nextNodeMessage(Context context, IMSession session) {
        // Same pattern as nodesMessage, but shows the entity's name instead of its text.
        NextNodeEntity nextNodeEntity = GsonUtil.fromJson(session.getLastMsgBody(), NextNodeEntity.class);
        if (nextNodeEntity != null) {
            SpannableStringBuilder next = new SpannableStringBuilder(nextNodeEntity.getName());
            MessageHelper.matchEmoji(context, next, true);
            return next;
        }
        return "";
    }

    /**
     * Display broadcast meeting notification message.
     * 广播会议通知消息显示。
     */
    private static CharSequence broadcastMessage(Context context, IMSession session) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // An empty body gives an empty builder. A parse exception keeps whatever was appended
        // before it was thrown.
        if (!TextUtils.isEmpty(session.getLastMsgBody())) {
            try {
                BroadcastAssistantEntity assistantEntity = MessageBodyUtil.parseBroadcast(session.getLastMsgBody());
                if (assistantEntity != null) {
                    // The highlighted label appears only when the session has unread messages and
                    // the broadcast entity's type is 0. Otherwise a zero-length grey span is
                    // appended, adding no visible text.
                    boolean hasUnRead = MessageUnreadCache.newCache().getUnreadCount(0, session.getSessionId()) > 0 && assistantEntity.getType() == 0;
                    String text = hasUnRead ? context.getString(R.string.assistant_meeting_message_list_item) : "";
                    SpannableString spannable = new SpannableString(text);
                    ForegroundColorSpan span = SpannedCache.newCache().getForegroundColorSpan(context, hasUnRead ? R.color.color_FF9F00 : R.color.color_7C828A);
                    spannable.setSpan(span, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.append(spannable);
                    // Appends the broadcast's sender and title as "from: title" after the label.
                    builder.append(assistantEntity.getFrom()).append(": ");
                    builder.append(assistantEntity.getTitle());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return builder;
    }

    private static SpannableStringBuilder adjustWidth(Context context, SpannableStringBuilder builder) {
        // Width available for the preview: screen width minus 122 dp, converted by Common.dip2px.
        // It must match the row layout, or the emoji check below would measure a different cut
        // point from the one the view shows.
        int availableWidth = ScreenUtils.getScreenWidth(context) -
                Common.dip2px(context, 122.0F);
        TextPaint textPaint = new TextPaint();
        // TextPaint.setTextSize takes pixels, so 14sp is converted to pixels for this screen.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics()));
        // Lays the text out at this width as one line with an end ellipsis, only to learn how many
        // characters the ellipsis would hide. The returned text itself is not shortened unless an
        // emoji is hit.
        StaticLayout.Builder layoutBuilder = StaticLayout.Builder.obtain(builder, 0, builder.length(), textPaint, availableWidth);
        layoutBuilder.setEllipsize(TextUtils.TruncateAt.END);
        layoutBuilder.setMaxLines(1);
        StaticLayout layout = layoutBuilder.build();
        int line = layout.getLineCount();
        int count = layout.getEllipsisCount(line - 1);
        // The ellipsis count on the last (only) line is the number of hidden characters, so this
        // is the visible length. Example: length 40 and count 6 give 34 visible characters.
        int truncatedLength = builder.length() - count;

        if (count > 0) {
            // Do not cut an emoji in half: end the text before it.
            ChatMsgEmojiSpan[] spans = builder.getSpans(0, builder.length(), ChatMsgEmojiSpan.class);
            for (ChatMsgEmojiSpan span : spans) {
                int start = builder.getSpanStart(span);
                int end = builder.getSpanEnd(span);
                // The cut counts as hitting an emoji when it falls at the emoji's start, its end,
                // or inside it. Example: an emoji spanning 33 to 35 with a cut at 34 returns the
                // first 33 characters plus "...". Only the first emoji span found is used.
                if (truncatedLength == start || truncatedLength == end || (truncatedLength > start && truncatedLength < end)) {
                    return new SpannableStringBuilder(builder.subSequence(0, start)).append("...");
                }
            }
        }
        // Returned unchanged when nothing is hidden or the cut misses every emoji; the TextView
        // then does its own ellipsizing.
        return builder;
    }

    /**
     * Conference assistant field.
     *
     * @param context Target context. 目标上下文。 
     * @param session Session. 会话。
     */
    private static CharSequence meetingAssistant(Context context, IMSession session) {
        // The label is highlighted only when the session has unread messages. Otherwise it is an
        // empty grey span.
        boolean hasUnRead = MessageUnreadCache.newCache().getUnreadCount(0, session.getSessionId()) > 0;
        String text = hasUnRead ? context.getString(R.string.assistant_meeting_message_list_item) : "";
        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableString spannable = new SpannableString(text);
        ForegroundColorSpan span = SpannedCache.newCache().getForegroundColorSpan(context,
                hasUnRead ? R.color.color_FF9F00 : R.color.color_7C828A);
        spannable.setSpan(span, 0, spannable.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.append(spannable);

        // A null body leaves only the label. Any failure while parsing or looking up the title is
        // caught and also leaves only the label.
        if (session.getLastMsgBody() == null) {
            return builder;
        }

        try {
            // The meeting title comes from the conference type in the parsed assistant body and is
            // appended in grey after the label.
            String meetingName = ChatHelper.getMeetingTitleFromType(
                    MessageBodyUtil.parseAssistant(session.getLastMsgBody()).getConfType(), context);
            if (!TextUtils.isEmpty(meetingName)) {
                SpannableString meetingSpan = new SpannableString(meetingName);
                ForegroundColorSpan meetingColorSpan = SpannedCache.newCache().getForegroundColorSpan(context, R.color.color_7C828A);
                meetingSpan.setSpan(meetingColorSpan, 0, meetingSpan.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.append(meetingSpan);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder;
    }

    /**
     * Types 2, 3 and 8 get their type label. Every type gets the encrypted placeholder, but only
     * when a body is present, so an encrypted message with an empty body may show nothing after
     * the sender name.
     */
    private static SpannableStringBuilder matchEncryptedMessage(Context context, IMSession session) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int type = session.getLastMsgType();
        if (type == 2) {
            builder.append(MessageHelper.msgLabel(context, type));
        } else if (type == 3) {
            builder.append(MessageHelper.msgLabel(context, type));
        } else if (type == 8) {
            builder.append(MessageHelper.msgLabel(context, type));
        }
        if (!TextUtils.isEmpty(session.getLastMsgBody())) {
            String message = context.getString(R.string.chat_e2ee_encrypted_message);
            builder.append(message);
        }
        return builder;
    }

    /**
     * @param context     activity
     * @param msgSource   message source
     * @param textSpanned styles for plain text messages
     * @param isMerge     true when the item is part of a merged message
     */
    private static Spannable matchTextMsgSpannable(Context context, int msgSource,
                                                   HistoryMsg.MessageItem messageItem,
                                                   TextSpanned textSpanned, boolean isMerge) {
        // The branches are tested in order, so type 4 with subtype 8 takes the text branch before
        // the subtype checks below. The returned builder holds text only for the plain-text,
        // broadcast and type 4/26 paths; other paths return it empty and store their result on the
        // item instead.
        int type = messageItem.getMsgType();
        int subType = messageItem.getMsgSubType();
        String body = messageItem.getMsgBody();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (1 == type || isEditMessage(messageItem)) {
            // Items inside a merged message always take the plain path, even when they carry a
            // block body; only standalone messages with a block body are rendered as rich text.
            if (isMerge || TextUtils.isEmpty(messageItem.getBlockMsgBody())) {
                ArrayList<String> urlList = new ArrayList<>();
                SpannableStringBuilder messageTextSpannable = new SpannableStringBuilder();
                messageTextSpannable.append(body);
                // URL matching fills urlList, which is stored on the item next to the spannable so
                // the caller can read the links found.
                MessageHelper.matchURL(context, msgSource, messageTextSpannable, urlList,
                        textSpanned.getURLStyle(), false);
                // Emoji are scaled only inside merged messages and replies; a standalone text
                // message keeps them unscaled.
                boolean isShow = isMerge || isReplyMsg(messageItem);
                MessageHelper.matchEmoji(context, messageTextSpannable, isShow);
                MessageHelper.matchAtMessage(context, msgSource, messageItem, messageTextSpannable,
                        textSpanned.getAtUserStyle());
                MessageHelper.matchPhoneNumbers(context, msgSource, messageTextSpannable,
                        textSpanned.getNumberStyle(), false);
                builder.append(messageTextSpannable);
                messageItem.setTextMsgSpannable(builder);
                messageItem.setUrls(urlList);
            } else {
                // Rich text message with a block body
                messageItem.setTextMsgSpannable(
                        RichTextHelper.handleRichTextMessage(context, msgSource, messageItem, true, textSpanned));
            }
        } else if (20 == type || 19 == type) {
            // The conference link expires after one day.
            long currentTime = System.currentTimeMillis();
            // 86,400,000 ms is 24 × 60 × 60 × 1000. A link sent at 10:00 counts as expired from
            // 10:00 the next day onward. This branch sets no spannable.
            messageItem.setLivechatConfLinkInvalid(currentTime - messageItem.getTime() >= 86400000L);
        } else if (18 == type || 34 == subType) {
            NextNodeEntity nextNodeEntity = MessageBodyUtil.nextNode(messageItem);
            if (nextNodeEntity != null) {
                SpannableStringBuilder nextNode = new SpannableStringBuilder(nextNodeEntity.getName());
                // Node text uses fresh URL styles from the factory instead of the caller's
                // textSpanned, and its emoji are unscaled.
                MessageHelper.matchURL(context, msgSource, nextNode,
                        TextSpannedFactory.newFactory().newTextURLStyle(0), false);
                MessageHelper.matchEmoji(context, nextNode, false);
                messageItem.setTextMsgSpannable(nextNode);
            }
            // The next node is stored even when it is null, so an earlier value on the item is
            // cleared.
            messageItem.setNextNode(nextNodeEntity);
        } else if (21 == type || 33 == subType) {
            NodesEntity nodesEntity = MessageBodyUtil.getNodes(messageItem);
            if (nodesEntity != null) {
                SpannableStringBuilder nodes = new SpannableStringBuilder(nodesEntity.getText());
                MessageHelper.matchURL(context, msgSource, nodes,
                        TextSpannedFactory.newFactory().newTextURLStyle(0), false);
                MessageHelper.matchEmoji(context, nodes, false);
                messageItem.setTextMsgSpannable(nodes);
            }
            messageItem.setNodes(nodesEntity);
        } else if (17 == type) {
            BroadcastAssistantEntity assistantEntity = MessageBodyUtil.getBroadcast(messageItem);
            if (assistantEntity != null) {
                ArrayList<String> urlList = new ArrayList<>();
                SpannableStringBuilder messageTextSpannable = new SpannableStringBuilder();
                messageTextSpannable.append(assistantEntity.getBody());
                MessageHelper.matchURL(context, msgSource, messageTextSpannable, urlList,
                        TextSpannedFactory.newFactory().newTextURLStyle(0), false);
                MessageHelper.matchPhoneNumbers(context, msgSource, messageTextSpannable,
                        TextSpannedFactory.newFactory().newTextNumberStyle(0), false);
                // The broadcast title is put before the body only in the favourites view; the chat
                // view shows the body alone.
                if (textSpanned.isFavMessage()) {
                    builder.append(assistantEntity.getTitle()).append(" ");
                }
                builder.append(messageTextSpannable);
                messageItem.setTextMsgSpannable(builder);
                messageItem.setUrls(urlList);
            }
        } else if (4 == type && 26 == subType) {
            // Type 4 with subtype 26 gets link and phone-number matching only, with no emoji or
            // mention handling.
            ArrayList<String> urlList = new ArrayList<>();
            SpannableStringBuilder messageTextSpannable = new SpannableStringBuilder();
            messageTextSpannable.append(body);
            MessageHelper.matchURL(context, msgSource, messageTextSpannable, urlList,
                    TextSpannedFactory.newFactory().newTextURLStyle(0), false);
            MessageHelper.matchPhoneNumbers(context, msgSource, messageTextSpannable,
                    TextSpannedFactory.newFactory().newTextNumberStyle(0), false);
            builder.append(messageTextSpannable);
            messageItem.setTextMsgSpannable(builder);
            messageItem.setUrls(urlList);
        }
        return builder;
    }

    /**
     * Has replied in message item.
     *
     * @param item Message item. 消息条目。
     */
    private static boolean isReplyMsg(HistoryMsg.MessageItem item) {
        // True when the item carries related-message info; a null item gives false.
        return item != null && !TextUtils.isEmpty(item.getRelMsgInfo());
    }

    /**
     * Whether it is an edit message (type 4, sub type 8).
     *
     * @param item the single message entity
     * @return true if the message is an edit message
     */
    private static boolean isEditMessage(HistoryMsg.MessageItem item) {
        return 4 == item.getMsgType() && 8 == item.getMsgSubType();
    }

    private static void matchMergeTextMsgSpannable(Context context, int msgSource,
                                                   HistoryMsg.MessageItem messageItem,
                                                   TextSpanned mergeTextSpanned) {

        // Only type 5 items are handled. Their body must hold a "msgList" JSON array, and if the
        // array or the parsed list is missing, nothing is stored.
        if (5 == messageItem.getMsgType()) {
            JSONArray jsonArray = GsonUtil.json(messageItem.getMsgBody()).optJSONArray("msgList");
            if (jsonArray != null) {
                String json = jsonArray.toString();
                List<HistoryMsg.MessageItem> messageItems = IMJSONHelper.toList(json, HistoryMsg.MessageItem.class);
                SpannableStringBuilder messageTextSpannable = new SpannableStringBuilder();
                if (messageItems != null) {
                    for (int i = 0; i < messageItems.size(); i++) {
                        HistoryMsg.MessageItem item = messageItems.get(i);
                        int type = item.getMsgType();
                        // Each child becomes one line, "name: content". A child whose type is not
                        // listed below still gets its "name: " prefix with no content.
                        messageTextSpannable.append(chatUsername(context, msgSource, item, mergeTextSpanned.isMeetingMergeMessageHistory()));
                        messageTextSpannable.append(": ");
                        if (1 == type) {
                            // Passing isMerge true forces the plain path and also sets the text
                            // spannable on the child object parsed from JSON.
                            Spannable textSpannable = matchTextMsgSpannable(context, msgSource, item, mergeTextSpanned, true);
                            messageTextSpannable.append(textSpannable);
                        } else if (2 == type) {
                            messageTextSpannable.append(MessageHelper.msgLabel(context, type));
                        } else if (3 == type) {
                            messageTextSpannable.append(MessageHelper.msgLabel(context, type));
                        } else if (8 == type) {
                            messageTextSpannable.append(MessageHelper.msgLabel(context, type));
                        } else if (13 == type) {
                            // Types 13 to 16 use the three-argument msgLabel overload with false,
                            // unlike types 2, 3 and 8.
                            messageTextSpannable.append(MessageHelper.msgLabel(context, type, false));
                        } else if (15 == type) {
                            messageTextSpannable.append(MessageHelper.msgLabel(context, type, false));
                        } else if (14 == type) {
                            messageTextSpannable.append(MessageHelper.msgLabel(context, type, false));
                        } else if (16 == type) {
                            messageTextSpannable.append(MessageHelper.msgLabel(context, type, false));
                        }
                        // A newline is added between lines but not after the last, so three
                        // children give exactly two newlines.
                        if (i < messageItems.size() - 1) {
                            messageTextSpannable.append("\n");
                        }
                    }
                    messageItem.setMergeMsgSpannable(messageTextSpannable);
                }
            }
        }
    }

    /**
     * For the consistency issue of "Meeting chat" and "Merged forwarded message".
     * 对于【会议聊天】和【合并转发消息】的一致性问题。
     */
    private static String chatUsername(Context context, int msgSource, HistoryMsg.MessageItem item, boolean isMergeHistory) {
        // Meeting history merges, merged-history views and message source 1 always use the name
        // stored on the item. Source 0 looks the sender up in contacts, falling back to the stored
        // name. Any other source asks ChatManager.
        if (ChatHelper.isMeetingHistoryMergedMessage(item) || isMergeHistory || msgSource == 1) {
            return item.getName();
        }
        if (msgSource == 0) {
            String name = chatUsername(context, item.getFromToLong());
            if (TextUtils.isEmpty(name)) {
                return item.getName();
            }
            return name;
        }
        return ChatManager.newInstance().confUsername(item);
    }

    private static String chatUsername(Context context, long userId) {
        // Non-positive ids and ids missing from the contact cache give an empty string, and
        // callers handle that case.
        if (userId <= 0) {
            return "";
        }
        UCMContactAccount imAccount = ContactCache.newCache().getImAccounts().get(userId);
        if (imAccount == null) {
            return "";
        }

        // Name lookup order: ContactHelper.fullName, then the account's full name, then its
        // extension.
        String name = ContactHelper.fullName(context, imAccount);
        if (TextUtils.isEmpty(name)) {
            name = imAccount.getFullname();
        }
        return TextUtils.isEmpty(name) ? imAccount.getExtension() : name;
    }

    protected static boolean isEncryptedMessage(IMSession session) {
        if (session == null) {
            return false;
        }
        // A session counts as still encrypted only when its e2ee flag is 1 and its decode state is
        // 0; any other decode state shows normal content.
        boolean isE2ee = session.getE2ee() == 1;
        boolean isEncrypt = session.getDecodeState() == 0;
        return isE2ee && isEncrypt;
    }

    /**
     * Is unread at me message.
     *
     * @param sessionId Session ID.
     */
    private static boolean unreadAtMeMsg(long sessionId) {
        long cnt = MessageUnreadCache.newCache().getUnreadCount(0, sessionId);
        long seq = MessageUnreadCache.newCache().getUnreadAtMsgSeq(0, sessionId);

        // Both an unread count and an unread mention sequence are needed; a stored mention
        // sequence with zero unread messages gives false.
        return cnt > 0 && seq > 0;
    }

    /**
     * Is unread only at me message.
     *
     * @param sessionId Session ID.
     */
    private static boolean unreadOnlyAtMeMsg(long sessionId) {
        long cnt = MessageUnreadCache.newCache().getUnreadCount(0, sessionId);
        long seq = MessageUnreadCache.newCache().getUnreadAtMsgSeq(0, sessionId);
        long type = MessageUnreadCache.newCache().getUnreadAtMsgType(0, sessionId);

        // Narrows unreadAtMeMsg to mentions of type 1, which picks the "at" prefix string over the
        // "at all" one.
        return cnt > 0 && seq > 0 && type == 1L;
    }

    /**
     * Is unread user livechat call message.
     *
     * @param sessionId Session ID.
     */
    private static boolean unreadUserLivechatCallMsg(long sessionId) {
        long cnt = MessageUnreadCache.newCache().getUnreadCount(0, sessionId);
        long callSeq = MessageUnreadCache.newCache().getUnreadCallMsgSeq(0, sessionId);

        // Unread count and unread call sequence must both be positive for the call prefix to show.
        return cnt > 0 && callSeq > 0;
    }

    /**
     * Ellipsize the text to the given number of lines and width, without cutting an emoji.
     */
    public static SpannableStringBuilder adjustTextWidth(SpannableStringBuilder builder, float textSize,
                                                         int linesCount, int width) {
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(textSize);
        StaticLayout.Builder layoutBuilder = StaticLayout.Builder
                .obtain(builder, 0, builder.length(), textPaint, width);
        layoutBuilder.setEllipsize(TextUtils.TruncateAt.END);
        layoutBuilder.setMaxLines(linesCount);
        StaticLayout layout = layoutBuilder.build();
        int line = layout.getLineCount();
        int count = layout.getEllipsisCount(line - 1);
        int truncatedLength = builder.length() - count;

        if (count > 0) {
            ChatMsgEmojiSpan[] spans = builder.getSpans(0, builder.length(), ChatMsgEmojiSpan.class);
            for (ChatMsgEmojiSpan span : spans) {
                int start = builder.getSpanStart(span);
                int end = builder.getSpanEnd(span);
                if (truncatedLength == start || truncatedLength == end || (truncatedLength > start && truncatedLength < end)) {
                    return new SpannableStringBuilder(builder.subSequence(0, start)).append("...");
                }
            }
        }
        return builder;
    }

    /**
     * Match message as target style.
     *
     * @param context      Target context. 目标上下文。
     * @param chatType     Chat type. 聊天类型。
     * @param message      Target message. 目标消息。
     * @param isScaleEmoji If emoji need scale. 表情是否需要缩放。
     * @param textSpanned  String textSpanned. 内容格式化工具。
     */
    public static SpannableStringBuilder matchMessage(Context context, int chatType, String message,
                                                      boolean isScaleEmoji, TextSpanned textSpanned) {
        // Empty input gives an empty builder. Without styles the text is returned plainly with no
        // matching at all.
        if (TextUtils.isEmpty(message)) {
            return new SpannableStringBuilder();
        }
        if (textSpanned == null) {
            return new SpannableStringBuilder(message);
        }
        SpannableStringBuilder textSpannable = new SpannableStringBuilder();
        textSpannable.append(message);
        // URLs are matched first, then emoji, mentions and phone numbers. chatType is passed where
        // the other methods pass msgSource.
        MessageHelper.matchURL(context, chatType, textSpannable, textSpanned.getURLStyle(), false);
        MessageHelper.matchEmoji(context, textSpannable, isScaleEmoji);
        MessageHelper.matchAtMessage(context, chatType, textSpannable, textSpanned.getAtUserStyle());
        MessageHelper.matchPhoneNumbers(context, chatType, textSpannable, textSpanned.getNumberStyle(), false);
        return textSpannable;
    }

    /**
     * Filter some system messages without display.
     *
     * @param msgType    Message type. 消息类型。
     * @param msgSubType Message sub type. 消息子类型。
     */
    private static boolean isNoSystemMessage(int msgType, int msgSubType) {
        // Every non-4 type passes. Type 4 passes only with subtype 34 or 33. Example: (4, 26)
        // gives false, so the session preview shows only its prefix.
        return 4 != msgType ||
                34 == msgSubType ||
                33 == msgSubType;
    }

    /**
     * Log tag used by L.d and L.e in this class.
     */
    public static final String TAG = "TextMessageSpannableHelper";
    private static final boolean DEBUG = true;
}
