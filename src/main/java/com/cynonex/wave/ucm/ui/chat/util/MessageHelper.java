/*
 * Static helpers behind a chat message list, in four groups. The first group styles raw message
 * text in place on a SpannableStringBuilder. It attaches click, color, underline and image spans
 * to URLs, email addresses, IPv6 literals, emoji codes, phone numbers and mention tokens; mention
 * tokens carry a user id after '@', a name after ':' and end at '」'. The second group sets
 * per-message display flags (date header, avatar) from timestamps and senders. It also splits a
 * fetched page into visible and system messages and applies recalls, edits, emoji replies and vote
 * subjects to messages already shown. matchPhoneNumbers skips numbers inside the mention, URL and
 * emoji spans already on the builder, so it only filters them when it runs after matchAtMessage,
 * matchURL and matchEmoji. The remaining groups preload link previews, measure text for
 * ellipsizing, and insert calendar events; shared state lives in two lazily decoded label bitmaps
 * and in the message, vote, session and contact caches.
 */
package com.cynonex.wave.ucm.ui.chat.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Patterns;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.common.IMDBCommon;
import com.cynonex.im.sdk.common.IMJSONHelper;
import com.cynonex.im.sdk.common.IMUrlBriefCommon;
import com.cynonex.im.sdk.common.MessageBodyUtil;
import com.cynonex.im.sdk.entity.AssistantMeetingEntity;
import com.cynonex.im.sdk.entity.BroadcastAssistantEntity;
import com.cynonex.im.sdk.entity.FixMsgResult;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.MsgFavoriteList;
import com.cynonex.im.sdk.entity.SessionLasSeq;
import com.cynonex.im.sdk.entity.URLLink;
import com.cynonex.im.sdk.entity.VoteEntity;
import com.cynonex.im.sdk.manager.MessageManager;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.JSON;
import com.cynonex.wave.ucm.common.MeetingHelper;
import com.cynonex.wave.ucm.contact.component.CharacterHelper;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.bean.MessageFilter;
import com.cynonex.wave.ucm.ui.chat.bean.VoteSubject;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatMessageLinkPreviewCallback;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.manager.MessageCache;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.manager.SpannedCache;
import com.cynonex.wave.ucm.ui.chat.manager.VoteCache;
import com.cynonex.wave.ucm.ui.chat.span.AtMeSpan;
import com.cynonex.wave.ucm.ui.chat.span.AtReadSpan;
import com.cynonex.wave.ucm.ui.chat.span.AtUserClickableSpan;
import com.cynonex.wave.ucm.ui.chat.span.ChatMsgEmojiSpan;
import com.cynonex.wave.ucm.ui.chat.span.PhoneNumberClickSpan;
import com.cynonex.wave.ucm.ui.chat.span.URLClickSpan;
import com.cynonex.wave.ucm.ui.chat.task.BackgroundTask;
import com.cynonex.wave.ucm.ui.chat.task.MessageURLPreloadTask;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.EditorCommon;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.span.EditorUnderlineSpan;
import com.cynonex.wave.ucm.ui.chat.util.text.TextSpannedFactory;
import com.cynonex.wave.ucm.ui.chat.util.text.TextStyle;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class MessageHelper {
    private final static String TAG = "MessageHelper";

    /**
     * Largest gap between consecutive messages (15 * 60 * 1000 = 900000 ms) that still counts as
     * one run. A larger gap makes computeMessagesShowDate start a new date header and show the
     * avatar again.
     */
    public static final long MESSAGE_TIME_INTERVAL = 15 * 60 * 1000L; // 15 minutes

    public static final String SCHEME = "((http|https)://)?";

    /**
     * Zero or more "/" segments of letters and digits only, so a segment such as "/a-b"
     * contributes only "/a" to a match.
     */
    public static final String PATH = "(/[\\da-zA-Z]*)*";

    /**
     * Four dotted octets, each matching 250-255, 200-249 or a one- to three-digit value starting
     * with 0 or 1. The pattern is unanchored, but handleValidURL uses matches(), so the whole
     * candidate must be an IPv4 address to be rejected there.
     */
    public static final String IPV4_ADDRESS = "((2(5[0-5]|[0-4]\\d))|[0-1]?\\d{1,2})(\\.((2(5[0-5]|[0-4]\\d))|[0-1]?\\d{1,2})){3}";

    /**
     * Full eight-group IPv6 form, each group one to four hex digits, with optional square brackets
     * around it.
     */
    public static final String IPV6_STD = "\\[?(?:[\\da-fA-F]{1,4}:){7}[\\da-fA-F]{1,4}]?";
    /**
     * Compressed IPv6 form containing "::", where either side may be empty, so both a bare "::1"
     * and a "fe80::1"-style address match.
     */
    public static final String IPV6_HEX_COMPRESSED = "\\[?((?:[\\dA-Fa-f]{1,4}(?::[\\dA-Fa-f]{1,4})*)?)::((?:[\\dA-Fa-f]{1,4}(?::[\\dA-Fa-f]{1,4})*)?)]?";

    /**
     * A port of one to four digits; a fifth digit is left outside the match.
     */
    private static final String PORT = "(:\\d{1,4})?";

    /**
     * Optional scheme, then the IPv6 address, port and path; used by handleIPV6Address to cut the
     * address out of a candidate.
     */
    public static final String IPV6_STD_REGEX = SCHEME + IPV6_STD + PORT + PATH;
    public static final String IPV6_HEX_COMPRESSED_REGEX = SCHEME + IPV6_HEX_COMPRESSED + PORT + PATH;

    /**
     * Anchored with ^ and $ and compiled without MULTILINE. Inside mURLPattern this alternative
     * therefore matches only when the entire text is one address. Addresses embedded in longer
     * text are reached through REGEX_URL, whose character class includes '@'.
     */
    public static final String REGEX_EMAIL = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";

    /**
     * Optional http, https or ftp scheme, then one of three forms. The first is a host-like run of
     * one or more "label." groups with a tail that must end on a character other than '.', ':',
     * ',', ';', '!' or '?'. The other two are the standard and compressed IPv6 forms.
     */
    public static final String REGEX_URL =
            "(?:https?://|ftp://)?"
            + "((([a-zA-Z0-9+&@#/%?=~_|!,;-]+\\.)+[a-zA-Z0-9+&@#/%?=~_|!.:,;-]*"
            + "[a-zA-Z0-9+&@#/%=~_|-])|(" + IPV6_STD + ")|"
            + "(\\[?((?:[\\dA-Fa-f]{1,4}(?::[\\dA-Fa-f]{1,4})*)?)::((?:[\\dA-Fa-f]{1,4}(?::[\\dA-Fa-f]{1,4})*)?))]?)";

    public static final String[] SCHEME_ARR = { "http://", "https://", "rtsp://", "ftp://" };

    public static final Pattern IPV6_STD_PATTERN = Pattern.compile(IPV6_STD_REGEX);
    public static final Pattern IPV6_HEX_COMPRESSED_PATTERN = Pattern.compile(IPV6_HEX_COMPRESSED_REGEX);

    /**
     * Combined candidate finder for matchURL. At each position the alternatives are tried in
     * order: email, generic URL, standard IPv6, compressed IPv6. Each candidate is then validated
     * separately through getURLSpan.
     */
    public static final Pattern mURLPattern = Pattern.compile(
            MessageHelper.REGEX_EMAIL + "|"
            + MessageHelper.REGEX_URL + "|"
            + MessageHelper.IPV6_STD_REGEX + "|"
            + MessageHelper.IPV6_HEX_COMPRESSED_REGEX);

    /**
     * Used with matches() so that a bare IPv4 literal never becomes a web link in handleValidURL.
     */
    public static final Pattern mIPv4Pattern = Pattern.compile(IPV4_ADDRESS);


    /**
     * Same as the full overload but with no list for collecting the resulting link targets.
     */
    public static void matchURL(Context context, int type, SpannableStringBuilder ssb, TextStyle textStyle, boolean isBigEmoji) {
        matchURL(context, type, ssb, null, textStyle, isBigEmoji);
    }

    /**
     * Adds link spans to ssb without changing its text, so offsets taken from the toString()
     * snapshot stay valid. For each candidate, Linkify decides the route: a URLSpan sends it to
     * handleValidURL, and none sends it to the IPv6 handler. Targets of web links are appended to
     * urlList without duplicates when a list is given.
     */
    public static void matchURL(Context context, int type, SpannableStringBuilder ssb, List<String> urlList, TextStyle textStyle, boolean isBigEmoji) {
        if (textStyle == null) {
            L.d(TAG, "matchURL: text url style is null");
            return;
        }
        // With neither highlight nor click enabled there is nothing to attach, so the text is not
        // scanned at all.
        if (textStyle.isHighlight() || textStyle.isClickable()) {
            String source = ssb.toString();
            Matcher matcher = mURLPattern.matcher(source);

            int index = 0;
            // find(index) resets the matcher and searches from index, so the loop ends once no
            // candidate remains after the previous one.
            while (matcher.find(index)) {
                int searchStart = index;
                String url = matcher.group();
                // The candidate is located again by text from the current search start, and index
                // then moves past it so the next find begins after this candidate.
                int sIndex = source.indexOf(url, index);
                index = sIndex + url.length();
                // A candidate that runs into the "「@" start of a mention token is cut just before
                // it, and index is moved back so the mention can be matched on the next pass. For
                // example, "ab.cd「@7:Ann」" starting at 0 becomes "ab.cd" and index becomes 5.
                if (url.contains("「@")) { // cut off a following @ mention
                    url = url.substring(0, url.indexOf("「@"));
                    index = sIndex + url.length();
                }

                // Candidates Linkify does not recognize as a web URL or email are retried as IPv6
                // literals. searchStart is passed on as the lower bound for locating the text
                // again.
                URLSpan span = getURLSpan(url);
                if (span != null) {
                    handleValidURL(context, type, ssb, urlList,
                            sIndex, index, searchStart, source, url, span, textStyle, isBigEmoji);
                } else {
                    handleIPV6Address(context, type, ssb, sIndex, index, searchStart, source, url, textStyle, isBigEmoji);
                }
            }
        }
    }

    private static void handleValidURL(Context context, int type,
                                       SpannableStringBuilder ssb, List<String> urlList,
                                       int start, int end,
                                       int index, String source,
                                       String url, URLSpan span, TextStyle textStyle, boolean isBigEmoji) {
        String webURL = span.getURL();
        if (Patterns.WEB_URL.matcher(webURL).matches() && !mIPv4Pattern.matcher(url).matches()) {
            if (!TextUtils.isEmpty(url) && url.contains(".")) {
                // The position is recomputed from the search start of this round rather than taken
                // from start, giving the same span bounds for the web case.
                int sIndex = source.indexOf(url, index);
                int index2 = sIndex + url.length();
                String fUrl = fixedURL(webURL, url);
                handleURLSpannable(context, type, ssb, sIndex, index2, url, fUrl, textStyle, isBigEmoji);
                // Only fixed targets are collected, and a target already present is not added a
                // second time.
                if (urlList != null && !urlList.contains(fUrl)) {
                    urlList.add(fUrl);
                }
            }
        } else if (Patterns.EMAIL_ADDRESS.matcher(url).matches()) {
            handleURLSpannable(context, type, ssb, start, end, url, webURL, textStyle, isBigEmoji);
        }
    }

    /**
     * Tries the standard IPv6 pattern first and the compressed one only when that finds nothing.
     * find() is used, not matches(), so the address may be a substring of the candidate, and the
     * span covers just that substring. When neither pattern finds anything, no span is added.
     */
    private static void handleIPV6Address(Context context, int type,
                                          SpannableStringBuilder ssb, int start, int end,
                                          int index, String source, String url,
                                          TextStyle textStyle, boolean isBigEmoji) {
        String fUrl = "";
        Matcher matcher1 = IPV6_STD_PATTERN.matcher(url);
        if (matcher1.find()) {
            fUrl = matcher1.group();
            start = source.indexOf(fUrl, index);
            end = start + fUrl.length();
        }

        if (TextUtils.isEmpty(fUrl)) {
            Matcher matcher2 = IPV6_HEX_COMPRESSED_PATTERN.matcher(url);
            if (matcher2.find()) {
                fUrl = matcher2.group();
                start = source.indexOf(fUrl, index);
                end = start + fUrl.length();
            }
        }

        if (!TextUtils.isEmpty(fUrl)) {
            handleURLSpannable(context, type, ssb, start, end, fUrl, fUrl, textStyle, isBigEmoji);
        }
    }

    /**
     * The click span is set and the underline spans are re-applied first. A colored span is then
     * added only when the range is not rich text, meaning it has no existing ForegroundColorSpan
     * in big-emoji mode. This keeps a sender-chosen text color and still leaves the link
     * clickable.
     */
    private static void handleURLSpannable(Context context, int type, SpannableStringBuilder ssb,
                                           int start, int end, String url, String fUrl,
                                           TextStyle textStyle, boolean isBigEmoji) {
        if (textStyle != null && ssb != null && !TextUtils.isEmpty(url)) {
            // hasRichColor returns false whenever isBigEmoji is false, so in that mode the
            // highlight color is always applied.
            boolean isRichText = hasRichColor(ssb, start, end, isBigEmoji);
            if (textStyle.isClickable()) {
                URLClickSpan clickSpan = new URLClickSpan(context, type, url, fUrl, isRichText);
                ssb.setSpan(clickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                reviseUnderlineSpan(ssb, start, end);
            }

            if (isRichText) {
                return;
            }

            if (textStyle.isHighlight()) {
                ForegroundColorSpan colorSpan = SpannedCache.newCache().getForegroundColorSpan(context, R.color.color_2286F0);
                ssb.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            L.d(TAG, "handleURLSpannable: TextUtils, SpannableStringBuilder is null or url is empty ");
        }
    }

    /**
     * For each EditorUnderlineSpan touching the range, a fresh EditorUnderlineSpan is added over
     * that span's whole extent, not clipped to start and end. The old span is left in place. The
     * new one sits later in span order than the click span set just before.
     */
    private static void reviseUnderlineSpan(Spannable spannable, int start, int end) {
        // An empty or inverted range has nothing to revise.
        if (spannable == null || start >= end) {
            return;
        }
        EditorUnderlineSpan[] underlineSpans = spannable.getSpans(start, end, EditorUnderlineSpan.class);
        if (underlineSpans != null) {
            for (EditorUnderlineSpan linkSpan : underlineSpans) {
                int sStart = spannable.getSpanStart(linkSpan);
                int sEnd = spannable.getSpanEnd(linkSpan);
                spannable.setSpan(new EditorUnderlineSpan(), sStart, sEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private static String fixedURL(String web, String url) {
        boolean fix =
                !url.startsWith(SCHEME_ARR[0])
                && !url.startsWith(SCHEME_ARR[1])
                && !url.startsWith(SCHEME_ARR[2])
                && !url.startsWith(SCHEME_ARR[3])
                && !url.equals(web);

        return fix ? SCHEME_ARR[1] + url : url;
    }

    /**
     * Runs Linkify for web URLs and email addresses on the text alone and returns the first
     * URLSpan it created, or null when the text is neither.
     */
    public static URLSpan getURLSpan(String url) {
        Spannable wordToSpan = Spannable.Factory.getInstance().newSpannable(url);
        Linkify.addLinks(wordToSpan, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);

        URLSpan[] spans = wordToSpan.getSpans(0, wordToSpan.length(), URLSpan.class);
        if (spans != null && spans.length > 0) {
            return spans[0];
        }

        return null;
    }


    /**
     * Replaces each known emoji code with an image span scaled from its resource. When the whole
     * text is emoji but the caller passes isBigEmoji false, images use ratio 1.0; otherwise they
     * use 0.45. Codes not in the emoji set are left as text.
     */
    public static void matchEmoji(Context context, SpannableStringBuilder ssb, boolean isBigEmoji) {
        String source = ssb.toString();
        Matcher matcher = EmojiUtil.PATTERN_EMOJI.matcher(source);
        matcher.reset();

        boolean sourceIsBigEmoji = EmojiUtil.isBigEmoji(source);

        int start = 0;
        while (matcher.find()) {
            String matcherStr = matcher.group();
            if (EmojiUtil.getEmojiChars().contains(matcherStr)) {
                int len = matcherStr.length();
                // Searching from the end of the previous emoji gives each repeated code its own
                // position. For "[a][a]" the second lookup starts at 3 and finds the second copy.
                int sIndex = source.indexOf(matcherStr, start);

                Integer value = EmojiUtil.getEmojiRes().get(matcherStr);
                if (value != null) {
                    boolean scaled = sourceIsBigEmoji && !isBigEmoji;
                    float ratio = scaled ? 1.0F : 0.45F;
                    Bitmap bitmap = EmojiUtil.matcherBitmap(context, value, ratio);
                    int eIndex = sIndex + len;
                    ssb.setSpan(new ChatMsgEmojiSpan(context, bitmap), sIndex, eIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    L.e(TAG, "matchEmoji: emoji value is null");
                }
                // The cursor advances even when no resource was found, so a code without an image
                // does not block the ones after it.
                start = sIndex + len;
            }
        }
    }

    /**
     * Without a message, isMarkReadLabel returns false, so no read or unread label is drawn.
     */
    public static void matchAtMessage(Context context, int type, SpannableStringBuilder ssb, TextStyle textStyle) {
        matchAtMessage(context, type, null, ssb, textStyle);
    }

    public static void matchAtMessage(Context context, int type, HistoryMsg.MessageItem message, SpannableStringBuilder ssb, TextStyle textStyle) {
        String source = ssb.toString();
        Matcher matcher = EmojiUtil.PATTERN_AT.matcher(source);
        while (matcher.find()) {
            String matcherStr = matcher.group();
            int sIndex = source.indexOf(matcherStr, 0);
            int index1 = matcherStr.indexOf("@");
            int index2 = matcherStr.indexOf(":");
            int index3 = matcherStr.indexOf("」");
            // The id sits between '@' and ':' and the display name between ':' and '」'. For
            // "「@42:Ann」" at offset 5, the id is source[7, 9) = "42" and the name is source[10,
            // 13) = "Ann".
            String username = source.substring(index1 + sIndex + 1, index2 + sIndex);

            String atUsername = source.substring(index2 + sIndex + 1, index3 + sIndex);
            atUsername = handleAtUsername(context, type, username, atUsername);

            // No trailing space is added here, unlike matchAtMessageInConf.
            String atUsernameNoSpace = String.format("@%s", atUsername);
            handleAtUserSpannable(context, type, message, ssb, sIndex, username, atUsername, atUsernameNoSpace, matcherStr, textStyle);
            source = ssb.toString();
        }
    }

    /**
     * "all" maps to the localized everyone label. For type 0, the name comes from the contact
     * cache. For other types, the uid must be a meeting member: the conference name is used first,
     * then the contact name. A non-member, or an empty lookup result, keeps the name embedded in
     * the token.
     */
    public static String handleAtUsername(Context context, int type, String username, String atUsername) {
        if ("all".equalsIgnoreCase(username)) {
            atUsername = context.getString(R.string.chat_group_at_all);
        } else {
            long uid = ContactHelper.safeLong(username);
            String name;
            if (type == 0) {
                UCMContactAccount account = ContactCache.newCache().getImAccounts().get(uid);
                name = ChatHelper.fullName(context, account);
            } else {
                if (SessionCache.newCache().getMeetingMember(uid) != null) {
                    name = ChatManager.newInstance().confUsername(uid);
                    if (TextUtils.isEmpty(name)) {
                        UCMContactAccount account = ContactCache.newCache().getImAccounts().get(uid);
                        name = ChatHelper.fullName(context, account);
                    }
                } else {
                    L.d(TAG, "handleAtUsername: member is not exists.");
                    name = atUsername;
                }
            }
            atUsername = TextUtils.isEmpty(name) ? atUsername : name;
        }

        return atUsername;
    }

    /**
     * Builds the replacement text and its spans, then swaps it in for the token. A read or unread
     * image label is attached only for a real, other user (uid > 0, not me) when isMarkReadLabel
     * allows it. "all" is mapped to uid 0 so it never gets a label. For me, AtMeSpan is used
     * instead of the blue color.
     */
    public static void handleAtUserSpannable(Context context, int type, HistoryMsg.MessageItem message, SpannableStringBuilder ssb,
                                             int index, String username, String atUsername, String atUsernameNoSpace, String matcherStr, TextStyle textStyle) {
        boolean usernameAll = "all".equalsIgnoreCase(username);
        long uid = ContactHelper.safeLong(usernameAll ? "0" : username);

        boolean anonymous = uid <= 0;
        boolean isMe = ChatManager.newInstance().isMe(uid);

        boolean isLabel = !anonymous && !isMe
                && isMarkReadLabel(context, type, message, textStyle.isReadLabel(), uid);

        SpannableString wordToSpan = new SpannableString(atUsernameNoSpace);
        if (textStyle != null) {
            if (textStyle.isClickable()) {
                wordToSpan.setSpan(new AtUserClickableSpan(
                        context, type, message, username, atUsername, matcherStr, atUsernameNoSpace),
                        0, atUsernameNoSpace.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (textStyle.isHighlight()) {
                if (isMe) {
                    wordToSpan.setSpan(new AtMeSpan(context), 0, atUsernameNoSpace.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    ForegroundColorSpan colorSpan = SpannedCache.newCache().getForegroundColorSpan(context, R.color.color_2286F0);
                    wordToSpan.setSpan(colorSpan, 0, atUsernameNoSpace.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        if (isLabel) {
            boolean hasRead = hasAtUserRead(uid, message);
            Bitmap bitmap = atReadLabel(context, hasRead);
            AtReadSpan imageSpan = new AtReadSpan(bitmap);

            // The image span covers only the last character of the "@name" text.
            wordToSpan.setSpan(imageSpan, wordToSpan.length() - 1, wordToSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // SpannableStringBuilder.replace copies the spans of the inserted Spanned, so the spans
        // built above survive in ssb.
        ssb.replace(index, index + matcherStr.length(), wordToSpan);
    }

    private static boolean isMarkReadLabel(Context context, int type, HistoryMsg.MessageItem message, boolean readLabel, long uid) {
        if (message != null) {
            long from = message.getFromToLong();
            boolean isMy = ChatManager.newInstance().isMe(from);
            if (!isMy) {
                return false;
            }

            if (1 == type) {
                long sid = MessageManager.instance(context).getMeetingSession().getSessionId();
                if (sid > 0 && sid != message.getSessionId()) {
                    return false;
                }
            }

            if (message.getReadAtList().contains(uid) || 1 == message.getSubscribeStatus()) {
                boolean enable = ChatHelper.isEnableReadReceipt(context, type);
                return readLabel && enable;
            }
        }
        return false;
    }

    /**
     * A mention counts as read only when its uid is in the message's read-at list. A missing
     * message or a uid at or below 0 counts as unread.
     */
    private static boolean hasAtUserRead(long uid, HistoryMsg.MessageItem message) {
        if (uid <= 0 || message == null) {
            return false;
        }

        L.d(TAG, "hasAtUserRead userId: %d, readAtList: %s", uid, message.getReadAtList());
        return message.getReadAtList().contains(uid);
    }

    /**
     * Decoded once on first use and then shared by every unread label span.
     */
    private static Bitmap atUnreadLabel;

    /**
     * Decoded once on first use and then shared by every read label span.
     */
    private static Bitmap atReadLabel;

    /**
     * Returns the shared read or unread bitmap, decoding it from resources on the first request
     * for that state.
     */
    private static Bitmap atReadLabel(Context context, boolean hasRead) {
        if (hasRead) {
            if (atReadLabel == null) {
                atReadLabel = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_chat_at_message_read);
            }

            return atReadLabel;
        } else {
            if (atUnreadLabel == null) {
                atUnreadLabel = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_chat_at_message_no_read);
            }

            return atUnreadLabel;
        }
    }

    /**
     * A simpler mention pass for meeting text. Names resolve only through the contact cache and
     * only for meeting members. Each mention gets a trailing space. There is no click span, and
     * only "all" or me is colored orange. The source is read again after each replace for the same
     * reason as in matchAtMessage.
     */
    public static void matchAtMessageInConf(Context context, SpannableStringBuilder ssb) {
        String source = ssb.toString();
        Matcher matcher = EmojiUtil.PATTERN_AT.matcher(source);
        while (matcher.find()) {
            String matcherStr = matcher.group();
            int sIndex = source.indexOf(matcherStr, 0);
            int index1 = matcherStr.indexOf("@");
            int index2 = matcherStr.indexOf(":");
            int index3 = matcherStr.indexOf("」");

            // Same slicing as in matchAtMessage: the id lies between '@' and ':', the name between
            // ':' and '」'.
            String atUserId = source.substring(index1 + sIndex + 1, index2 + sIndex);
            String atUsername = source.substring(index2 + sIndex + 1, index3 + sIndex);

            boolean isMy = false;
            if ("all".equalsIgnoreCase(atUserId)) {
                atUsername = context.getString(R.string.chat_group_at_all);
                isMy = true;
            } else {
                long uid = ContactHelper.safeLong(atUserId);
                if (SessionCache.newCache().getMeetingMember(uid) != null) {
                    UCMContactAccount account = ContactCache.newCache().getImAccounts().get(uid);
                    String un = ChatHelper.fullName(context, account);
                    atUsername = TextUtils.isEmpty(un) ? atUsername : un;
                } else {
                    L.d(TAG, "matchAtMessageInConf: member is not exists");
                }

                isMy = ChatManager.newInstance().isMe(uid);
            }

            String mentionText = String.format("@%s", atUsername) + " ";

            SpannableString wordToSpan = new SpannableString(mentionText);
            if (isMy) {
                ForegroundColorSpan color = SpannedCache.newCache().getForegroundColorSpan(context, R.color.color_FF9F00);
                // Because the span is inclusive at both ends, text inserted at its edges later
                // would take the same color.
                wordToSpan.setSpan(color, 0, mentionText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            ssb.replace(sIndex, sIndex + matcherStr.length(), wordToSpan);
            source = ssb.toString();
        }
    }


    /**
     * Marks phone numbers found by EmojiUtil.newRegPhoneNumber. Mention, URL and emoji spans are
     * collected once up front, so numbers inside mentions or links are skipped and numbers are
     * trimmed away from emoji spans.
     */
    public static void matchPhoneNumbers(Context context, int type, SpannableStringBuilder ssb, TextStyle textStyle, boolean isBigEmoji) {
        if (textStyle == null) {
            L.e(TAG, "matchPhoneNumbers: style is null.");
            return;
        }
        String source = ssb.toString();
        Matcher matcher = EmojiUtil.newRegPhoneNumber.matcher(source);

        AtUserClickableSpan[] atUserSpans = ssb.getSpans(0, ssb.length(), AtUserClickableSpan.class);
        URLClickSpan[] urlSpans = ssb.getSpans(0, ssb.length(), URLClickSpan.class);
        ChatMsgEmojiSpan[] emojiSpans = ssb.getSpans(0, ssb.length(), ChatMsgEmojiSpan.class);

        int startIndex = 0;

        while (matcher.find(startIndex)) {
            String number = matcher.group();
            // The raw match may run into an emoji or a mention, so it is trimmed first and then
            // located again from the current cursor.
            number = fixedNumber(number, source, ssb, emojiSpans, atUserSpans);

            int numberStart = source.indexOf(number, startIndex);
            int numberLength = number.length();

            // The cursor moves past the trimmed number even when the number is filtered out below,
            // so the same text is never tried again.
            startIndex = numberStart + numberLength;

            boolean isContainsAtUser = isAtUser(number, atUserSpans);
            boolean isContainsURL = isURL(number, urlSpans, numberStart, ssb);

            if (isContainsAtUser || isContainsURL) { // Filter users who have been @ or contain URL
                continue;
            }

            if (isDate(numberStart, source, number) || isTime(numberStart, source, number)) { // Filter out the existing time and date
                continue;
            }

            handleNumber(context, type, ssb, source, number, numberStart, textStyle, isBigEmoji);
        }
    }

    /**
     * Only numbers with 4 to 16 digits are marked; separators do not count. "12-34" has 4 digits
     * and is marked, while "1-2-3" has 3 and is not. The span is then trimmed to the first and
     * last digit, keeping a leading '+'.
     */
    private static void handleNumber(Context context, int type, SpannableStringBuilder ssb, String source, String number, int numberStart, TextStyle textStyle, boolean isBigEmoji) {
        String filterNumber = filterNumber(number);
        int count = filterNumber.length();
        if (count >= 4 && count <= 16) {
            int sIndex = findSpanStart(numberStart, number, source);
            int eIndex = findSpanEnd(numberStart, number);
            String phone = source.substring(sIndex, eIndex);
            handleNumberSpannable(context, type, ssb, phone, sIndex, eIndex, textStyle, isBigEmoji);
        }
    }

    /**
     * Same click-then-color order as handleURLSpannable. The highlight color is black for an
     * anonymous account of this type and blue otherwise. A range that already carries rich color
     * keeps it.
     */
    private static void handleNumberSpannable(Context context, int type, SpannableStringBuilder ssb, final String number, int sIndex, int eIndex, TextStyle textStyle, boolean isBigEmoji) {
        if (textStyle == null) {
            L.d(TAG, "handleNumberSpannable: style is null.");
            return;
        }

        boolean isRichText = hasRichColor(ssb, sIndex, eIndex, isBigEmoji);

        if (textStyle.isClickable()) {
            PhoneNumberClickSpan clickSpan = new PhoneNumberClickSpan(context, type, number, isRichText);
            ssb.setSpan(clickSpan, sIndex, eIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            reviseUnderlineSpan(ssb, sIndex, eIndex);
        }

        if (isRichText) {
            return;
        }

        if (textStyle.isHighlight()) {
            int color = IMAccountCache.newCache().isAnonymousAccount(type) ? R.color.black : R.color.color_2286F0;
            ForegroundColorSpan colorSpan = SpannedCache.newCache().getForegroundColorSpan(context, color);
            ssb.setSpan(colorSpan, sIndex, eIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Text counts as rich only in big-emoji mode with at least one ForegroundColorSpan overlapping
     * the range; any other call returns false.
     */
    private static boolean hasRichColor(Spanned ssb, int sIndex, int eIndex, boolean isBigEmoji) {
        if (isBigEmoji) {
            List<CharacterStyle> list = EditorCommon.getSpans(ssb, sIndex, eIndex, ForegroundColorSpan.class);
            return !list.isEmpty();
        }

        return false;
    }

    /**
     * Trims a number match so it does not start or end inside an emoji span, and so it starts
     * after a mention span that ends within it. For example, with an emoji at [3, 7) and a number
     * at [5, 10), the start becomes 7. A mention ending at 8 then moves it to 8. The number is
     * located by its first occurrence in the whole text.
     */
    private static String fixedNumber(String number, String source, SpannableStringBuilder ssb, ChatMsgEmojiSpan[] emojiSpans, AtUserClickableSpan[] atUserSpans) {
        int numberStart = source.indexOf(number);
        int numberEnd = numberStart + number.length();

        int start = numberStart;
        int end = numberEnd;

        for (ChatMsgEmojiSpan emojiSpan : emojiSpans) {
            int s = ssb.getSpanStart(emojiSpan);
            int e = ssb.getSpanEnd(emojiSpan);
            if (numberStart > s && numberStart < e) {
                start = e;
            }
            if (numberEnd > s && numberEnd < e) {
                end = s;
            }
        }

        // The substring is taken only when the trimmed range is still non-empty and inside the
        // text; otherwise the number keeps its earlier value.
        if (start < end && end <= source.length()) {
            number = source.substring(start, end);
        }

        for (AtUserClickableSpan atSpan : atUserSpans) {
            int e = ssb.getSpanEnd(atSpan);
            if (e > numberStart && e < numberEnd) {
                start = e;
            }
        }

        if (start < end && end <= source.length()) {
            number = source.substring(start, end);
        }

        return number;
    }

    /**
     * True when some DATE_PATTERN match shares at least two character positions with the number,
     * so a number that is part of a date is not turned into a phone link.
     */
    public static boolean isDate(int numberStart, String source, String number) {
        Matcher matcher = EmojiUtil.DATE_PATTERN.matcher(source);

        int index = 0;
        int numberEnd = numberStart + number.length();

        boolean result = false;
        while (matcher.find(index)) {
            String time = matcher.group();
            int s = source.indexOf(time, index);
            int e = s + time.length();
            index = e;
            if (isInclude(numberStart, numberEnd, s, e)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Same overlap test as isDate but against TIME_PATTERN.
     */
    public static boolean isTime(int numberStart, String source, String number) {
        Matcher matcher = EmojiUtil.TIME_PATTERN.matcher(source);

        int index = 0;
        int numberEnd = numberStart + number.length();

        boolean result = false;
        while (matcher.find(index)) {
            String time = matcher.group();
            int s = source.indexOf(time, index);
            int e = s + time.length();
            index = e;
            if (isInclude(numberStart, numberEnd, s, e)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Counts shared indices between [numberStart, numberEnd) and [s, e) and requires more than
     * one. For a number at [0, 5), a match at [4, 9) shares only index 4 and gives false, while
     * [3, 9) shares 3 and 4 and gives true.
     */
    private static boolean isInclude(int numberStart, int numberEnd, int s, int e) {
        List<Integer> listNumber = new ArrayList<>();
        List<Integer> listTime = new ArrayList<>();
        for (int i = numberStart; i < numberEnd; i++) {
            listNumber.add(i);
        }
        for (int i = s; i < e; i++) {
            listTime.add(i);
        }
        listTime.retainAll(listNumber);

        return listTime.size() > 1;
    }

    /**
     * With a leading digit, the start moves back one place when a '+' directly precedes the number
     * in the source. Otherwise the start moves forward to the first digit, or to the '+' just
     * before it. For the number "(+12" at 10, the result is 11.
     */
    private static int findSpanStart(int numberStart, String number, String source) {
        if (CharacterHelper.isNumber(number.charAt(0))) {
            if (numberStart > 0) {
                int s = numberStart - 1;
                char c = source.charAt(s);
                if ('+' == c) {
                    return s;
                }
            }
        } else {
            int len = number.length();
            for (int i = 0; i < len; i++) {
                char c = number.charAt(i);
                if (CharacterHelper.isNumber(c)) {
                    char prev = number.charAt(i - 1);
                    if ('+' == prev) {
                        return numberStart + i - 1;
                    }

                    return numberStart + i;
                }
            }
        }

        return numberStart;
    }

    /**
     * Scans back for the last digit and ends the span right after it. For "123) " at 10, the end
     * is 13. Index 0 is never checked, so a number with no later digit keeps its full length.
     */
    private static int findSpanEnd(int numberStart, String number) {
        int len = number.length();

        int end = numberStart + len;
        for (int i = len - 1; i > 0; i--) {
            char c = number.charAt(i);
            if (CharacterHelper.isNumber(c)) {
                return numberStart + i + 1;
            }
        }

        return end;
    }

    /**
     * Keeps only the characters CharacterHelper.isNumber accepts; handleNumber uses the result's
     * length as the digit count.
     */
    private static String filterNumber(String number) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        for (int index = 0; index < number.length(); index++) {
            char c = number.charAt(index);
            if (CharacterHelper.isNumber(c)) {
                stringBuilder.append(String.valueOf(c));
            }
        }

        return stringBuilder.toString();
    }

    /**
     * A number is treated as part of a link when its text appears inside the link's URL and it
     * overlaps the link span by at least two characters.
     */
    public static boolean isURL(String number, URLClickSpan[] urlSpans, int numberStart, SpannableStringBuilder ssb) {
        for (URLClickSpan span : urlSpans) {
            boolean isContainsURL = span.getURL().contains(number);
            int start = ssb.getSpanStart(span);
            int end = ssb.getSpanEnd(span);
            if (isContainsURL && isInclude(numberStart, numberStart + number.length(), start, end)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Matches by text alone: any mention whose username contains the number string causes the
     * number to be skipped, wherever that mention sits.
     */
    public static boolean isAtUser(String number, AtUserClickableSpan[] urlSpans) {
        for (AtUserClickableSpan span : urlSpans) {
            if (span.getUsername().contains(number)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Scans raw message text for a mention of "all" or of the current user and stops at the first
     * one. The id is sliced from the body using the token's offset, found by searching from the
     * end of the previous token.
     */
    public static boolean hasAtMe(String blockMsgBody) {
        Matcher matcher = EmojiUtil.PATTERN_AT.matcher(blockMsgBody);
        boolean allAt = false;
        boolean myAt = false;
        int index = 0;
        while (matcher.find()) {
            String matcherStr = matcher.group();
            int sIndex = blockMsgBody.indexOf(matcherStr, index);

            int index1 = matcherStr.indexOf("@");
            int index2 = matcherStr.indexOf(":");

            String username = blockMsgBody.substring(index1 + sIndex + 1, index2 + sIndex);

            if ("all".equalsIgnoreCase(username)) {
                allAt = true;
            } else {
                long uid = ContactHelper.safeLong(username);
                myAt = ChatManager.newInstance().isMe(uid);
            }

            if (allAt || myAt) {
                break;
            }

            index = sIndex + matcherStr.length();
        }

        return allAt || myAt;
    }

    /**
     * A plain substring test on the raw body for the "emojiInfo" key.
     */
    public static boolean hasReplyEmoji(String blockMsgBody) {
        return blockMsgBody.contains("emojiInfo");
    }

    public static String msgLabel(Context context, int msgType) {
        return msgLabel(context, msgType, true, true);
    }

    public static String msgLabel(Context context, int msgType, boolean extra) {
        return msgLabel(context, msgType, true, extra);
    }

    /**
     * Maps a message type to its localized placeholder label; any other type gives "". A non-empty
     * label can be wrapped in brackets and followed by one space. Type 3 with both flags set gives
     * "[" + photo label + "] ".
     */
    public static String msgLabel(Context context, int msgType, boolean brackets, boolean extra) {
        String content = "";
        if (2 == msgType) {
            content = context.getString(R.string.chat_message_type_file);
        } else if (3 == msgType) {
            content = context.getString(R.string.chat_message_type_photo);
        } else if (5 == msgType) {
            content = context.getString(R.string.chat_conf_history);
        } else if (8 == msgType) {
            content = context.getString(R.string.chat_message_type_voice);
        } else if (13 == msgType) {
            content = context.getString(R.string.chat_message_type_vote);
        } else if (15 == msgType) {
            content = context.getString(R.string.chat_message_type_vote_result);
        } else if (14 == msgType) {
            content = context.getString(R.string.chat_message_type_questionnaire);
        } else if (16 == msgType) {
            content = context.getString(R.string.chat_message_type_questionnaire_result);
        }

        if (!TextUtils.isEmpty(content)) {
            content = brackets ? "[" + content + "]" : content;
            content = extra ? content + " " : content;
        }

        return content;
    }

    /**
     * The -1 sequence matches no message, so no avatar is forced.
     */
    public static void computeMessagesShowDate(List<HistoryMsg.MessageItem> list, long beginSeq) {
        computeMessagesShowDate(list, beginSeq, -1);
    }

    /**
     * Sets the date and avatar flags for a whole list in order. The first message, and any message
     * more than 15 minutes after its predecessor, gets both flags and becomes the new avatar
     * reference. Any other message hides its avatar when it has the same sender as the reference,
     * and gets a date only through isCrossDays, which is false for every index above 0. For times
     * 0, 5 and 25 minutes from one sender, the flags are (date, avatar), (none) and (date,
     * avatar).
     */
    public static void computeMessagesShowDate(List<HistoryMsg.MessageItem> list, long beginSeq, long msgSeq) {
        if (!list.isEmpty()) {
            HistoryMsg.MessageItem showAvatarMessage = null;
            for (int i = 0; i < list.size(); i++) {
                long diff = 0;
                if (i > 0) {
                    // The gap is measured from the previous message, not from the last date
                    // header. A negative gap from out-of-order times counts as within the
                    // interval.
                    diff = list.get(i).getTime() - list.get(i - 1).getTime();
                }

                if (diff <= MESSAGE_TIME_INTERVAL && i != 0) { // When the time is less than the time interval, compute the isShowAvatar.
                    boolean isShowAvatar = computeAvatarShow(showAvatarMessage, list.get(i));
                    boolean crossDays = isCrossDays(list, i, beginSeq);
                    if (isShowAvatar) {
                        showAvatarMessage = list.get(i);
                    }
                    list.get(i).setDateTime(crossDays);
                    list.get(i).setShowAvatar(isShowAvatar);
                } else {
                    list.get(i).setDateTime(true);
                    list.get(i).setShowAvatar(true);
                    showAvatarMessage = list.get(i);
                }

                // Forcing the avatar for the target message does not make it the reference for the
                // messages after it.
                if (msgSeq > 0 && msgSeq == list.get(i).getMsgSeq()) { // Force show avatar
                    list.get(i).setShowAvatar(true);
                }
            }
        }
    }

    /**
     * Appends the message and then sets only its flags, leaving the earlier messages unchanged.
     */
    public static void computeAddMessageShowDate(List<HistoryMsg.MessageItem> list, HistoryMsg.MessageItem message, long beginSeq) {
        list.add(message);
        computeMessagesShowDate(list, message, beginSeq);
    }

    /**
     * Incremental version for a single message. The gap is measured from the nearest message,
     * searching from the end, that shows a date header, or from the first message if none does. A
     * date header at 10:00 and a new message at 10:20 give a new header, even when a message at
     * 10:10 lies between them.
     */
    public static void computeMessagesShowDate(List<HistoryMsg.MessageItem> list, HistoryMsg.MessageItem message, long beginSeq) {
        if (list.size() > 1) {
            HistoryMsg.MessageItem prevDateMessage = null;
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).isDateTime()) {
                    prevDateMessage = list.get(i);
                    break;
                }
            }

            int messageIndex = list.indexOf(message);
            if (prevDateMessage == null) {
                prevDateMessage = list.get(0);
            }

            // A message that is not in the list gives index -1 and leaves every flag unchanged.
            if (messageIndex < 0 || messageIndex >= list.size()) {
                return;
            }

            long diff = message.getTime() - prevDateMessage.getTime();
            if (diff > MESSAGE_TIME_INTERVAL) {
                list.get(messageIndex).setDateTime(true);
                list.get(messageIndex).setShowAvatar(true);
            } else {
                HistoryMsg.MessageItem displayedMessage = lastAvatarItem(list);
                boolean isShowAvatar = computeAvatarShow(displayedMessage, list.get(messageIndex));
                boolean crossDays = isCrossDays(list, messageIndex, beginSeq);
                list.get(messageIndex).setDateTime(crossDays);
                list.get(messageIndex).setShowAvatar(isShowAvatar);
            }
        } else if (list.size() == 1) {
            list.get(0).setDateTime(true);
            list.get(0).setShowAvatar(true);
        }
    }

    /**
     * Searches from the end for the avatar reference: the first message that shows an avatar, is
     * deleted, or has type 4. Messages of type -1003 with subtype 13 are passed over. Null is
     * returned when nothing qualifies, and computeAvatarShow then shows the avatar.
     */
    private static HistoryMsg.MessageItem lastAvatarItem(List<HistoryMsg.MessageItem> list) {
        for (int i = list.size() - 1; i >= 0; i--) {
            HistoryMsg.MessageItem item = list.get(i);
            if ((-1003 == item.getMsgType() && 13 == item.getMsgSubType())) {
                continue;
            }

            if (item.isShowAvatar() || item.isDeleted() || item.getMsgType() == 4) {
                return item;
            }
        }

        return null;
    }

    /**
     * Only index 0 can return true, and only when its sequence is 1 or equals beginSeq.
     */
    private static boolean isCrossDays(List<HistoryMsg.MessageItem> list, int i, long beginSeq) {
        boolean result = false;
        if (i == 0) {
            long msgSeq = list.get(i).getMsgSeq();
            L.d(TAG, "isCrossDays msgSeq: %d, beginSeq: %d", msgSeq, beginSeq);
            if (msgSeq == 1 || msgSeq == beginSeq) { // seq 1 is the first message of the session
                result = true;
            }
        }

        return result;
    }

    /**
     * The avatar is hidden only when both messages have the same sender and neither has type 4. A
     * null reference always shows it.
     */
    private static boolean computeAvatarShow(HistoryMsg.MessageItem showAvatarMessage, HistoryMsg.MessageItem message) {
        boolean isShowAvatar = true;
        if (showAvatarMessage == null) {
            return isShowAvatar;
        }

        int messageType = message.getMsgType();
        long senderId = message.getFromToLong();
        long avatarSenderId = showAvatarMessage.getFromToLong();
        int toAvatarType = showAvatarMessage.getMsgType();

        if ((senderId == avatarSenderId)
                && toAvatarType != 4  // system message
                && messageType != 4) {
            isShowAvatar = false;
        }

        return isShowAvatar;
    }

    /**
     * Handles each message in one of three ways. With no stored brief but with URLs, an async
     * preload runs and reports a non-null result. With no brief and no URLs, any leftover links
     * are cleared, reported and saved. With a brief but no parsed links, the brief's JSON is
     * parsed, each link's status set to 1, and the message reported. A message with both a brief
     * and parsed links is left alone.
     */
    public static void preloadTextMessageLinks(Context context, List<HistoryMsg.MessageItem> list, OnChatMessageLinkPreviewCallback<HistoryMsg.MessageItem> callback) {
        for (HistoryMsg.MessageItem tempMessage : list) {
            if (TextUtils.isEmpty(tempMessage.getUrlBrief())) {
                if (!tempMessage.getUrls().isEmpty()) {
                    MessageURLPreloadTask messageURLPreloadTask = MessageURLPreloadTask.newTask();
                    messageURLPreloadTask.preload(context, tempMessage, result -> {
                        if (result != null) {
                            notifyTextMessageLink(result, callback);
                        }
                    });
                } else if (!tempMessage.getURLLinks().isEmpty()) {// clear link
                    tempMessage.getURLLinks().clear();
                    notifyTextMessageLink(tempMessage, callback);
                    updateTextMessageLinkDatabase(context, tempMessage);
                }
            } else if (tempMessage.getURLLinks().isEmpty()) {
                List<URLLink> urlInfoList = IMJSONHelper.toList(tempMessage.getUrlBrief(), URLLink.class);
                if (urlInfoList != null && !urlInfoList.isEmpty()) {
                    for (URLLink urlInfo : urlInfoList) {
                        urlInfo.setStatus(1);
                    }
                    tempMessage.setURLLinks(urlInfoList);

                    notifyTextMessageLink(tempMessage, callback);
                }
            }
        }

    }

    /**
     * Same as the message version, except that the callback always receives the favorite item
     * itself, whatever the preload returns. A favorite that already has a brief is left untouched.
     */
    public static void preloadFavoriteTextMessageLinks(Context context, List<MsgFavoriteList.MsgFavoriteItem> favoriteList, OnChatMessageLinkPreviewCallback<MsgFavoriteList.MsgFavoriteItem> callback) {
        for (MsgFavoriteList.MsgFavoriteItem tempFav : favoriteList) {
            if (TextUtils.isEmpty(tempFav.getUrlBrief())) {
                if (!tempFav.getUrls().isEmpty()) {
                    MessageURLPreloadTask messageURLPreloadTask = MessageURLPreloadTask.newTask();
                    messageURLPreloadTask.preload(context, tempFav, result -> {
                        notifyTextMessageLink(tempFav, callback);
                    });
                } else if (!tempFav.getURLLinks().isEmpty()) {// clear link
                    tempFav.getURLLinks().clear();
                    notifyTextMessageLink(tempFav, callback);
                    // Passing the favorite item to a MessageItem parameter compiles, so favorite
                    // items are MessageItems and are saved by their session id and sequence.
                    updateTextMessageLinkDatabase(context, tempFav);
                }
            }
        }
    }

    /**
     * Same flow as the favorite version, applied to fixed-message items.
     */
    public static void preloadFixedTextMessageLinks(Context context, List<FixMsgResult.FixMsgItem> fixList, OnChatMessageLinkPreviewCallback<FixMsgResult.FixMsgItem> callback) {
        for (FixMsgResult.FixMsgItem tempFix : fixList) {
            if (TextUtils.isEmpty(tempFix.getUrlBrief())) {
                if (!tempFix.getUrls().isEmpty()) {
                    MessageURLPreloadTask messageURLPreloadTask = MessageURLPreloadTask.newTask();
                    messageURLPreloadTask.preload(context, tempFix, result -> {
                        notifyTextMessageLink(tempFix, callback);
                    });
                } else if (!tempFix.getURLLinks().isEmpty()) {// clear link
                    tempFix.getURLLinks().clear();
                    notifyTextMessageLink(tempFix, callback);
                    updateTextMessageLinkDatabase(context, tempFix);
                }
            }
        }
    }

    /**
     * Serializes the current link list to JSON and stores it on the row found by session id and
     * message sequence; an empty list is stored as an empty JSON array.
     */
    private static void updateTextMessageLinkDatabase(Context context, HistoryMsg.MessageItem message) {
        String json = GsonUtil.toJson(message.getURLLinks());
        IMDBCommon.updateMessageLinks(context, message.getSessionId(), message.getMsgSeq(), json);
    }

    /**
     * A null callback is allowed and simply skips the notification.
     */
    private static <T> void notifyTextMessageLink(T value, OnChatMessageLinkPreviewCallback<T> callback) {
        if (callback != null) {
            callback.onSuccessPreloadLink(value);
        }
    }


    /**
     * Copies the new page and walks it from the newest message back. Each message goes through, in
     * order, system-message removal and vote-subject storage (type 4 only), vote-subject refresh,
     * deleted-flag conversion, and assistant de-duplication. Messages moved aside are prepended to
     * the system list, which keeps them in page order. The system list is then applied to the
     * already shown originList, and the edited messages found there are returned as new text
     * messages.
     */
    public static MessageFilter computeVisibleMessages(int type, List<HistoryMsg.MessageItem> originList, List<HistoryMsg.MessageItem> newList) {
        L.d(TAG, "computeShowMessages list size: %d", newList.size());

        MessageFilter messageFilter = new MessageFilter();

        // Walking backwards lets the handlers remove the current element from the copy without
        // moving elements not yet visited. Removal works by equals on the message object.
        List<HistoryMsg.MessageItem> showList = new LinkedList<>(newList);
        List<HistoryMsg.MessageItem> systemList = new ArrayList<>();
        for (int i = showList.size() - 1; i >= 0; i--) {
            HistoryMsg.MessageItem message = showList.get(i);
            if (4 == message.getMsgType()) { // delete, recall, system message, edit
                handleSystemMessageRemovedIfNeeded(message, showList, systemList);

                handleStorageVoteSubjectUpdateIfNeeded(type, message);
            }

            handleUpdateVoteMessageSubjectIfNeeded(type, message);

            handleDeletedMessageIfNeeded(message);

            handleMeetingAssistantMessage(type, message, showList, systemList);

            handleBroadcastAssistantOAMessage(type, message, showList, systemList);
        }

        List<HistoryMsg.MessageItem> recentEditList = updateAdapterOriginMessages(type, originList, systemList);

        messageFilter.setShowMessages(showList);
        messageFilter.setSystemMessages(systemList);
        messageFilter.setNewTextMessages(recentEditList);

        return messageFilter;
    }

    /**
     * In a broadcast-assistant session, only the newest message for each target stays visible. A
     * message older than the highest sequence cached for its target moves to the system list;
     * otherwise its sequence becomes the cached value. Because the walk runs newest first,
     * sequences 12 and 10 for one target keep 12 and hide 10. A message without a target is not
     * touched.
     */
    private static void handleBroadcastAssistantOAMessage(int type, HistoryMsg.MessageItem message, List<HistoryMsg.MessageItem> showList, List<HistoryMsg.MessageItem> systemList) {
        boolean isAssistant = ChatHelper.isChatBroadcastAssistant(message.getSessionId());
        if (isAssistant) {
            BroadcastAssistantEntity meetingAssistant = MessageBodyUtil.getBroadcast(message);
            if (meetingAssistant != null) {
                String uniqueId = meetingAssistant.getTarget();
                long seq = message.getMsgSeq();
                if (!TextUtils.isEmpty(uniqueId)) {
                    long lastSeq = MessageCache.newCache().getBroadcastAssistantMsgSeq(type, uniqueId);
                    if (seq < lastSeq) {
                        showList.remove(message);
                        systemList.add(0, message);
                    } else {
                        MessageCache.newCache().updateBroadcastAssistantMsgSeq(type, uniqueId, seq);
                    }
                }
            }
        }
    }

    /**
     * The same newest-per-meeting rule for meeting-assistant sessions, keyed by
     * MeetingHelper.uniqueIdForConf. An equal sequence stays visible.
     */
    private static void handleMeetingAssistantMessage(int type, HistoryMsg.MessageItem message, List<HistoryMsg.MessageItem> showList, List<HistoryMsg.MessageItem> systemList) {
        boolean isAssistant = ChatHelper.isChatMeetingAssistant(message.getSessionId());
        if (isAssistant) {
            AssistantMeetingEntity meetingAssistant = MessageBodyUtil.getAssistant(message);
            if (meetingAssistant != null) {
                String uniqueId = MeetingHelper.uniqueIdForConf(meetingAssistant);
                long seq = message.getMsgSeq();
                long lastSeq = MessageCache.newCache().getMeetingAssistantMsgSeq(type, uniqueId);
                if (seq < lastSeq) {
                    showList.remove(message);
                    systemList.add(0, message);
                } else {
                    MessageCache.newCache().updateMeetingAssistantMsgSeq(type, uniqueId, message.getMsgSeq());
                }
            }
        }
    }

    /**
     * A message flagged as deleted is shown as a recall notice: type 4, subtype 7, with its real
     * type kept in originMsgType.
     */
    private static void handleDeletedMessageIfNeeded(HistoryMsg.MessageItem message) {
        int msgType = message.getMsgType();
        if (message.getDeleted() == 1) {
            message.setOriginMsgType(msgType);
            message.setMsgType(4);
            message.setMsgSubType(7);
        }
    }

    /**
     * Refreshes the subject of the message types that msgLabel labels as vote, vote result,
     * questionnaire and questionnaire result, using the vote cache.
     */
    private static void handleUpdateVoteMessageSubjectIfNeeded(int type, HistoryMsg.MessageItem message) {
        int msgType = message.getMsgType();
        if (13 == msgType || 15 == msgType
                || 14 == msgType || 16 == msgType) {
            updateVoteMessageSubject(type, message);
        }
    }

    /**
     * Vote and questionnaire update messages (subtypes 18 and 19) record the latest subject in the
     * vote cache before the messages are refreshed from it.
     */
    private static void handleStorageVoteSubjectUpdateIfNeeded(int type, HistoryMsg.MessageItem message) {
        int msgSubType = message.getMsgSubType();
        if (msgSubType == 18
                || msgSubType == 19) {
            storageVoteSubject(type, message);
        }
    }

    /**
     * Decides which type-4 messages stay visible. Subtypes 18, 19, 31, 8, 9 and 10 always move to
     * the system list. Subtype 22 moves only when sent by "-1". Subtype 7 moves only when its
     * deleted flag is 0, so a message converted by handleDeletedMessageIfNeeded stays as a recall
     * notice. Every other subtype stays visible.
     */
    private static void handleSystemMessageRemovedIfNeeded(HistoryMsg.MessageItem message, List<HistoryMsg.MessageItem> showList, List<HistoryMsg.MessageItem> systemList) {
        int msgSubType = message.getMsgSubType();
        int deleted = message.getDeleted();
        if (msgSubType != 18
                && msgSubType != 19) {
            if (msgSubType == 22) {
                if (isEndBySystem(message)) {
                    showList.remove(message);
                    systemList.add(0, message);
                }
            } else if (msgSubType != 31) {
                switch (msgSubType) {
                    case 8:

                    case 9:

                    case 10:
                        showList.remove(message);
                        systemList.add(0, message);
                        break;

                    case 7:
                        if (deleted == 0) {
                            showList.remove(message);
                            systemList.add(0, message);
                        }
                        break;

                    default:
                        break;

                }
            } else {
                showList.remove(message);
                systemList.add(0, message);
            }
        } else {
            showList.remove(message);
            systemList.add(0, message);
        }
    }

    /**
     * The sender id "-1" marks a message produced by the system instead of a user.
     */
    private static boolean isEndBySystem(HistoryMsg.MessageItem message) {
        return "-1".equals(message.getFrom());
    }

    /**
     * Applies system messages to the already shown list, but only when the page is newer than it:
     * the oldest system message must have a sequence above the last shown one. Earlier history
     * pages are skipped. The walk runs newest first, so the newest edit or emoji reply is applied
     * before older ones, which the sequence checks then reject.
     */
    private static List<HistoryMsg.MessageItem> updateAdapterOriginMessages(int type, List<HistoryMsg.MessageItem> originList, List<HistoryMsg.MessageItem> systemList) {
        List<HistoryMsg.MessageItem> newList = new ArrayList<>();
        if ((!originList.isEmpty()) && !systemList.isEmpty()) {
            long lastSeq = originList.get(originList.size() - 1).getMsgSeq();
            // Only newest system messages need to be processed
            if (systemList.get(0).getMsgSeq() > lastSeq) {
                for (int i = systemList.size() - 1; i >= 0; i--) {
                    HistoryMsg.MessageItem systemMessage = systemList.get(i);
                    long sessionId = systemMessage.getSessionId();
                    int systemSubType = systemMessage.getMsgSubType();
                    if (7 == systemSubType) { //Recall Message
                        updateDeletedMessage(originList, systemMessage);
                    } else if (8 == systemSubType) { //Edit Message
                        updateEditedMessage(originList, systemMessage, newList);
                    } else if (9 == systemSubType
                            || 10 == systemSubType) { // Emoji reply
                        updateEmojiReplyMessage(originList, systemMessage);
                    } else if (18 == systemSubType
                            || 19 == systemSubType) { // Vote, Questionnaire
                        updateMessagesVoteSubject(type, originList);
                    } else if (ChatHelper.isChatMeetingAssistant(sessionId)) {
                        updateMeetingMessages(type, originList);
                    }


                }
            }
        }

        return newList;
    }

    /**
     * Builds a lookup probe holding only a session id and sequence; the indexOf calls below depend
     * on MessageItem.equals matching on these two fields.
     */
    private static HistoryMsg.MessageItem newMessage(long sessionId, long msgSeq) {
        HistoryMsg.MessageItem message = new HistoryMsg.MessageItem();
        message.setSessionId(sessionId);
        message.setMsgSeq(msgSeq);
        return message;
    }

    /**
     * Re-reads every vote or questionnaire message in the shown list from the vote cache, so a
     * changed subject appears in all of them.
     */
    private static void updateMessagesVoteSubject(int type, List<HistoryMsg.MessageItem> originList) {
        for (HistoryMsg.MessageItem item : originList) {
            int msgType = item.getMsgType();
            if (13 == msgType || 15 == msgType
                    || 14 == msgType || 16 == msgType) {
               updateVoteMessageSubject(type, item);
            }
        }
    }

    /**
     * Removes shown meeting-assistant messages older than the newest cached sequence for the same
     * meeting. The walk runs backwards so that removing an index does not skip the next item.
     */
    private static void updateMeetingMessages(int type, List<HistoryMsg.MessageItem> originList) {
        for (int i = originList.size() - 1; i >= 0; i--) {
            HistoryMsg.MessageItem item = originList.get(i);
            AssistantMeetingEntity meetingAssistant = MessageBodyUtil.getAssistant(item);
            if (meetingAssistant != null) {
                String uniqueId = MeetingHelper.uniqueIdForConf(meetingAssistant);
                long lastSeq = MessageCache.newCache().getMeetingAssistantMsgSeq(type, uniqueId);
                if (item.getMsgSeq() < lastSeq) {
                    originList.remove(i);
                }
            }
        }
    }

    /**
     * The target is the message whose sequence equals the system message's editMsgSeq. The edit is
     * applied only if it is newer than the edit already recorded there. The cached spannable is
     * cleared so the new body is styled again, and the edited message is added to newList.
     */
    private static void updateEditedMessage(List<HistoryMsg.MessageItem> originList, HistoryMsg.MessageItem systemMessage, List<HistoryMsg.MessageItem> newList) {
        String blockMsgBody = systemMessage.getBlockMsgBody();
        String msgBody = systemMessage.getMsgBody();
        long sessionId = systemMessage.getSessionId();
        long refMsgSeq = systemMessage.getEditMsgSeq();
        long msgSeq = systemMessage.getMsgSeq();

        int index = originList.indexOf(newMessage(sessionId, refMsgSeq));
        if (index >= 0 && originList.get(index).getEditMsgSeq() < msgSeq) {
            originList.get(index).setEdit(1);
            originList.get(index).setEditMsgSeq(msgSeq);
            originList.get(index).setMsgBody(msgBody);
            originList.get(index).setBlockMsgBody(blockMsgBody);
            originList.get(index).setTextMsgSpannable(null);
            newList.add(originList.get(index));
        }
    }

    /**
     * Turns the target, found by relMsgSeq, into a recall notice: deleted is set to 1, the message
     * becomes type 4 subtype 7, and its previous type is kept.
     */
    private static void updateDeletedMessage(List<HistoryMsg.MessageItem> originList, HistoryMsg.MessageItem systemMessage) {
        long sessionId = systemMessage.getSessionId();
        long refSeq = systemMessage.getRelMsgSeq();

        int index = originList.indexOf(newMessage(sessionId, refSeq));
        if (index >= 0) {
            int originMsgType = originList.get(index).getMsgType();
            originList.get(index).setDeleted(1);
            originList.get(index).setOriginMsgType(originMsgType);
            originList.get(index).setMsgType(4);
            originList.get(index).setMsgSubType(7);
        }
    }

    /**
     * Replaces the target's emoji-reply body only when this reply's sequence is above the last one
     * applied, so only the newest reply body is kept.
     */
    private static void updateEmojiReplyMessage(List<HistoryMsg.MessageItem> originList, HistoryMsg.MessageItem systemMessage) {
        String body = systemMessage.getMsgBody();
        long sessionId = systemMessage.getSessionId();
        long refEmojiSeq = systemMessage.getRelMsgSeq();
        long msgSeq = systemMessage.getMsgSeq();

        int index = originList.indexOf(newMessage(sessionId, refEmojiSeq));
        if (index >= 0) {
            if (originList.get(index).getEmojiLastSeq() < msgSeq) {
                originList.get(index).setEmojiBody(body);
                originList.get(index).setEmojiLastSeq(msgSeq);
            }
        }
    }

    /**
     * Copies the cached subject into the vote and also writes the vote back into msgBody as JSON,
     * so later parsing of the body sees the new subject.
     */
    private static void updateVoteMessageSubject(int type, HistoryMsg.MessageItem item) {
        VoteEntity vote = MessageBodyUtil.getVote(item);
        if (vote != null) {
            VoteSubject response = VoteCache.newCache().getVoteSubject(type, vote.getPollId());
            if (response != null) {
                vote.setSubject(response.getSubject());
                item.setVote(vote);
                item.setMsgBody(GsonUtil.toJson(vote));
                L.d(TAG, "updateVoteMessageSubject update vote subject voteId: %d, msgSeq: %d", vote.getPollId(), item.getMsgSeq());
            }
        }
    }

    /**
     * Stores the subject only when no entry exists or this message is newer than the cached one,
     * so an older page cannot overwrite a newer subject.
     */
    private static void storageVoteSubject(int type, HistoryMsg.MessageItem item) {
        VoteEntity vote = MessageBodyUtil.getVote(item);
        if (vote != null) {
            VoteSubject cache = VoteCache.newCache().getVoteSubject(type, vote.getPollId());
            long msgSeq = item.getMsgSeq();
            if (cache == null || cache.getLastMsgSeq() < msgSeq) {
                VoteCache.newCache().updateVoteSubject(type, vote.getPollId(), msgSeq, vote.getSubject());
                L.d(TAG, "storageVoteSubject storage vote subject voteId: %d, msgSeq: %d", vote.getPollId(), msgSeq);
            }
        }
    }

    /**
     * Merges by time at the edges only. New messages older than the first existing one go to the
     * front, and those newer than the last go to the end, both in the new list's order. Messages
     * inside the existing time range, or equal to either edge, are dropped. For existing times 100
     * to 200 and new times 50, 150, 200 and 250, only 50 and 250 are added.
     */
    public static void addAllMessages(List<HistoryMsg.MessageItem> targetList, List<HistoryMsg.MessageItem> newList) {
        if (targetList.isEmpty()) {
            targetList.addAll(newList);
        } else {
            List<HistoryMsg.MessageItem> newLeftMessageList = new ArrayList<>();
            List<HistoryMsg.MessageItem> newRightMessageList = new ArrayList<>();
            long leftMessageTime = targetList.get(0).getTime();
            long rightMessageTime = targetList.get(targetList.size() - 1).getTime();
            for (HistoryMsg.MessageItem message : newList) {
                if (message.getTime() < leftMessageTime) {
                    newLeftMessageList.add(message);
                } else if (message.getTime() > rightMessageTime) {
                    newRightMessageList.add(message);
                }
            }

            if (newLeftMessageList.isEmpty()) {
                L.d(TAG, "addAllMessages: first messages list is empty");
            } else {
                targetList.addAll(0, newLeftMessageList);
            }

            if (newRightMessageList.isEmpty()) {
                L.d(TAG, "addAllMessages: last messages list is empty");
            } else {
                targetList.addAll(newRightMessageList);
            }
        }
    }

    /**
     * A negative index means append; otherwise the older messages are inserted at that index.
     */
    public static void addAllMessages(int firstIndex, List<HistoryMsg.MessageItem> recentMessages, List<HistoryMsg.MessageItem> olderMessages) {
        if (firstIndex < 0) {
            recentMessages.addAll(olderMessages);
        } else {
            recentMessages.addAll(firstIndex, olderMessages);
        }
    }


    /**
     * Drops every cached spannable, including the collapse text of favorite items, so each one is
     * built again on next display.
     */
    public static void destroyMessageSpannable(List<? extends HistoryMsg.MessageItem> originList) {
        for (HistoryMsg.MessageItem item : originList) {
            item.setTextMsgSpannable(null);
            item.setMergeMsgSpannable(null);
            if (item instanceof MsgFavoriteList.MsgFavoriteItem) {
                ((MsgFavoriteList.MsgFavoriteItem) item).setCollapseSpannable(null);
            }
        }
    }

    /**
     * Returns 0 when both a poll and a questionnaire are active (state 1), 1 for a poll only, 2
     * for a questionnaire only, and -1 when neither is active or no state exists.
     */
    public static int pollStatus(Context context, int type, long sessionId) {
        SessionLasSeq.SessionLastList lastList = IMSDK.instance(context).getPollState(type, sessionId);
        if (lastList != null) {
            int stat = lastList.getPollStat();
            int questionnaireStat = lastList.getQuestionnaireStat();


            if (1 == stat && 1 == questionnaireStat) {
                return 0;
            } else if (1 == stat) {
                return 1;
            } else if (1 == questionnaireStat) {
                return 2;
            }
        }
        return -1;
    }

    /**
     * Returns -1 for an empty list.
     */
    public static long lastMsgMsq(List<HistoryMsg.MessageItem> list) {
        if (!list.isEmpty()) {
            return list.get(list.size() - 1).getMsgSeq();
        }

        return -1;
    }

    /**
     * Checks text messages (type 1) only. Unlike hasAtMe, the id is sliced from the token itself.
     * Finding "all" keeps the scan going, while a mention of me ends it; either one makes the
     * result true.
     */
    public static boolean hasAtMine(HistoryMsg.MessageItem message) {
        int msgType = message.getMsgType();
        String msgBody = message.getMsgBody();

        boolean allAt = false, myAt = false;
        boolean hasMeAt = false;
        if (1 == msgType) {
            Matcher matcher = EmojiUtil.PATTERN_AT.matcher(msgBody);
            while (matcher.find()) {
                String matcherStr = matcher.group();

                int index1 = matcherStr.indexOf("@");
                int index2 = matcherStr.indexOf(":");

                String userId = matcherStr.substring(index1 + 1, index2);
                L.i(TAG, "@ user id :%s ", userId);
                if ("all".equalsIgnoreCase(userId)) {
                    allAt = true;
                } else {
                    long uid = ContactHelper.safeLong(userId);
                    myAt = ChatManager.newInstance().isMe(uid);
                    if (myAt) {
                        hasMeAt = true;
                        break;
                    }
                }
            }
        }

        return hasMeAt || allAt;
    }

    /**
     * Merges the read-receipt ids from readAtMap into the matching messages and removes each used
     * entry from the map, which changes the caller's map. Each message visited gets subscribe
     * status 1. The loop stops once the map is empty, so messages after that point are not
     * visited. Only messages that received ids are returned.
     */
    public static List<HistoryMsg.MessageItem> hasReadAtMessageList(List<HistoryMsg.MessageItem> messageList, Map<Long, List<Long>> readAtMap) {
        List<HistoryMsg.MessageItem> markMessages = new ArrayList<>();
        for (int i = 0; i < messageList.size(); i++) {
            HistoryMsg.MessageItem message = messageList.get(i);
            message.setSubscribeStatus(1);
            long seq = message.getMsgSeq();
            if (readAtMap.containsKey(seq)) {
                List<Long> ids = readAtMap.remove(seq);
                List<Long> readIds = new ArrayList<>(message.getReadAtList());
                if (ids != null) {
                    readIds.addAll(ids);
                    message.setReadAtList(readIds);
                    markMessages.add(message);
                }
            }

            if (readAtMap.isEmpty()) {
                break;
            }
        }

        return markMessages;
    }

    /**
     * Lays the text out in at most two lines with an end ellipsis. If the last line is ellipsized,
     * the collapse text becomes the prefix before the first "…" in the layout text. When no "…" is
     * found, or it sits at index 0, the item is not changed.
     */
    public static void favMessageCollapse(MsgFavoriteList.MsgFavoriteItem favMessage, int width, TextPaint paint) {
        int length = favMessage.textMsgSpannable.length();

        StaticLayout.Builder builder = StaticLayout.Builder.obtain(
                favMessage.textMsgSpannable, 0, length, paint, width);
        builder.setEllipsize(TextUtils.TruncateAt.END);
        builder.setMaxLines(2);
        StaticLayout staticLayout = builder.build();

        int count = staticLayout.getEllipsisCount(staticLayout.getLineCount() - 1);
        if (count > 0) {
            int index = staticLayout.getText().toString().indexOf("…");
            L.d(TAG, "favMessageCollapse index: %d, length: %d", index, length);
            if (index > 0) {
                favMessage.setCollapse(true);
                favMessage.setCollapseSpannable((Spannable) favMessage.textMsgSpannable.subSequence(0, index));
            }
        }
    }

    /**
     * Runs on a BackgroundTask and changes the items of the given list in place. For each message
     * with URLs, it parses the stored brief, or fetches one when none is stored. The same list is
     * then passed to the callback.
     */
    public static void preloadTextMessageUrlBrief(Context context, List<HistoryMsg.MessageItem> list, OnChatMessageLinkPreviewCallback<List<HistoryMsg.MessageItem>> callback) {
        new BackgroundTask.Builder<List<HistoryMsg.MessageItem>, List<HistoryMsg.MessageItem>>()
                .with(context)
                .taskParameter(list)
                .taskRunnable(messageList -> {
                    for (HistoryMsg.MessageItem tempMessage : messageList) {
                        if (!tempMessage.getUrls().isEmpty()) {
                            if (!TextUtils.isEmpty(tempMessage.getUrlBrief())) {
                                tempMessage.setURLLinks(ChatHelper.getURLLinks(tempMessage.getUrlBrief()));
                            } else {
                                List<URLLink> urlLinkList = IMUrlBriefCommon.getUrlBrief(context, tempMessage.getUrls());
                                tempMessage.setURLLinks(urlLinkList);
                            }
                        }
                    }

                    return messageList;
                })
                .taskCallback(messageList -> {
                    if (callback != null) {
                        callback.onSuccessPreloadLink(messageList);
                    }
                })
                .build()
                .execute();
    }

    /**
     * When "fixed by" plus the full name does not fit on one line, the name is cut one character
     * at a time until the template's width plus the cut name with "…" fits. For "Alexander", the
     * first try is "Alexande…", then "Alexand…", and so on.
     */
    public static void fixedMessageUserNameEllipsis(Context context, FixMsgResult.FixMsgItem fixMessage, int width, TextPaint paint) {
        String fixUsername = fixMessage.getUserName();
        String fixName = String.format(context.getString(R.string.chat_message_fixed_by_user), fixUsername);

        StaticLayout.Builder builder = StaticLayout.Builder.obtain(
                fixName, 0, fixName.length(), paint, width);
        builder.setEllipsize(TextUtils.TruncateAt.END);
        builder.setMaxLines(1);
        StaticLayout staticLayout = builder.build();

        int count = staticLayout.getEllipsisCount(0);
        if (count > 0) { // A single line cannot meet the needs.
            String shortName = fixUsername.substring(0, fixUsername.length() - 1) + "…";

            int index = fixUsername.length() - 1;
            String baseContent = String.format(context.getString(R.string.chat_message_fixed_by_user), "");
            int baseWidth = (int) paint.measureText(baseContent);
            int tempWidth = (int) paint.measureText(shortName);
            while (baseWidth + tempWidth > width) {
                shortName = fixUsername.substring(0, index) + "…";
                tempWidth = (int) paint.measureText(shortName);
                index--;
            }

            shortName = String.format(context.getString(R.string.chat_message_fixed_by_user), shortName);

            fixName = shortName;
        }

        fixMessage.setCollapseUserName(fixName);
    }

    /**
     * When "name: " does not fit on one line, the search starts ten characters before the layout's
     * ellipsis position. It then grows the name one character at a time, measuring "prefix…: ",
     * until the width is reached. It returns the candidate one character shorter than the first
     * too-wide one. The returned name ends in "…" but has no colon.
     */
    public static String computeFixUserName(String username, int width, TextPaint paint) {
        String nameWithColon = username + ": ";
        StaticLayout.Builder builder = StaticLayout.Builder.obtain(
                nameWithColon, 0, nameWithColon.length(), paint, width);
        builder.setEllipsize(TextUtils.TruncateAt.END);
        builder.setMaxLines(1);
        StaticLayout staticLayout = builder.build();

        int count = staticLayout.getEllipsisCount(0);
        if (count > 0) { // A single line cannot meet the needs.
            // The search starts below the cut point so the growing loop finds the longest prefix
            // that fits, instead of starting past it.
            int index = staticLayout.getText().toString().indexOf("…") - 10; // start a little before the ellipsis
            String shortName = username.substring(0, index) + "…";
            String shortTemp = "";
            int currentWidth = 0;
            while (currentWidth < width) {
                index++;
                String temp = username.substring(0, index) + "…";
                currentWidth = (int) paint.measureText(temp + ": ");
                shortTemp = shortName;
                shortName = temp;
            }

            username = shortTemp;
        }

        return username;
    }

    /**
     * True when the last laid-out line of "name body" starts strictly inside the body. For "Ann
     * hello world" with the body starting at 4 and a last line starting at 10, the result is true.
     * A single line starts at 0 and gives false, as does a last line starting exactly at the body.
     */
    public static boolean computeLivechatReceiveEllipsis(String username, String msgBody, TextPaint paint, int width) {
        boolean isEllipsis;

        String nameBody = username + " " + msgBody;
        int length = nameBody.length();
        StaticLayout staticLayout = StaticLayout.Builder.obtain(
                nameBody, 0, length, paint, width).build();
        int offset = staticLayout.getLineStart(staticLayout.getLineCount() - 1);
        int bodyStart = nameBody.indexOf(msgBody);

        isEllipsis = offset > bodyStart && offset < length;

        return isEllipsis;
    }

    /**
     * With desc set, the sequence of the last element is returned, otherwise that of the first; an
     * empty list gives 0.
     */
    public static long msgSeq(List<HistoryMsg.MessageItem> messageList, boolean desc) {
        return !messageList.isEmpty() ? messageList.get(desc ? messageList.size() - 1 : 0).getMsgSeq() : 0;
    }

    /**
     * Returns -1 once the first loaded message is at or below the start of history, max(beginSeq,
     * 1); otherwise it returns that sequence. With beginSeq 0, a first sequence of 1 gives -1 and
     * 30 gives 30. An empty list also gives -1.
     */
    public static long firstMsgSeq(long beginSeq, List<HistoryMsg.MessageItem> messageList) {
        long messageSeq = !messageList.isEmpty() ? messageList.get(0).getMsgSeq() : 0;
        return messageSeq <= Math.max(beginSeq, 1) ? -1 : messageSeq;
    }

    /**
     * Linear scan returning the first index whose sequence matches, or -1.
     */
    public static int findMsgIndex(long msgSeq, List<HistoryMsg.MessageItem> messageList) {
        for (int i = 0; i < messageList.size(); i++) {
            if (msgSeq == messageList.get(i).getMsgSeq()) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Inserts an event with the fixed id "100", starting 120000 ms (2 minutes) from now and ending
     * 480000 ms (8 minutes) from now.
     */
    public static void testNewCalendarReminder(Context context) {
        String eventId = "100";
        long timeInMillis = System.currentTimeMillis();
        long startTime = timeInMillis + 120000;
        long endTime = timeInMillis + 480000;
        String eventTitle = "端午佳节";
        String description = "端午节快乐，金榜提名";

        newCalendarReminder(context, eventId, startTime, endTime, eventTitle, description);
    }

    /**
     * Does nothing if an event with this id already exists. Otherwise it inserts the event with
     * the caller's id as its _ID, then an alert reminder 60 minutes before it. Any exception, such
     * as a missing calendar permission, is caught and logged.
     */
    public static void newCalendarReminder(Context context, String eventId, long startTime, long endTime, String eventTitle, String description) {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            if (isCalenderEventExists(contentResolver, eventId)) {
                L.d(TAG, "calendarSchedule: exists");
                return;
            }

            ContentValues values = newEvent(eventId, startTime, endTime, eventTitle, description);
            Uri uri = contentResolver.insert(CalendarContract.Events.CONTENT_URI, values);
            if (uri == null) {
                L.e(TAG, "calendarSchedule: event uri is null");
                return;
            }

            // The reminder is linked through the same eventId string given as the event's _ID, not
            // through the id in the returned uri.
            ContentValues reminderValues = newReminder(eventId);
            Uri insert = contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, reminderValues);
            if (insert == null) {
                L.e(TAG, "calendarSchedule: reminder uri is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, "calendarSchedule: " + e);
        }
    }

    /**
     * Overwrites the row whose _ID equals eventId with the new values. No row, or a failure, is
     * logged, and no event is created in that case.
     */
    public static void updateCalendarReminder(Context context, String eventId, long startTime, long endTime, String eventTitle, String description) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = newEvent(eventId, startTime, endTime, eventTitle, description);
        String where = CalendarContract.Events._ID + "=?";
        String[] selectionArgs = {eventId};
        try {
            int update = contentResolver.update(CalendarContract.Events.CONTENT_URI, values, where, selectionArgs);
            if (update <= 0) {
                L.e(TAG, "updateCalendarReminder: update failed.");
            }
        } catch (Exception e) {
            L.e(TAG, "updateCalendarReminder: " + e);
        }
    }

    /**
     * True when a query on _ID returns a row. Any failure during the query counts as not existing,
     * and try-with-resources closes the cursor.
     */
    private static boolean isCalenderEventExists(ContentResolver contentResolver, String eventId) {
        String[] proj = {
                CalendarContract.Events._ID,
                CalendarContract.Events.TITLE
        };
        String selection = CalendarContract.Events._ID + "=?";
        String[] selectionArgs = { eventId };

        try (Cursor query = contentResolver.query(CalendarContract.Events.CONTENT_URI, proj,
                selection, selectionArgs, null)) {
            if (query != null) {
                if (query.moveToFirst()) {
                    return true;
                }
            }
        } catch (Exception e) {
            L.d(TAG, "isCalenderEventExists: " + e);
        }

        return false;
    }

    /**
     * Alert reminder 60 minutes before the event start.
     */
    private static ContentValues newReminder(String eventId) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Reminders.EVENT_ID, eventId);
        values.put(CalendarContract.Reminders.MINUTES, 60);
        values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        return values;
    }

    /**
     * Builds the event row with the caller's id as _ID in calendar 1, using the device's default
     * time zone and public access.
     */
    private static ContentValues newEvent(String eventId, long startTime, long endTime, String eventTitle, String description) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events._ID, eventId);
        values.put(CalendarContract.Events.TITLE, eventTitle);
        values.put(CalendarContract.Events.DTSTART, startTime);
        values.put(CalendarContract.Events.DTEND, endTime);
        values.put(CalendarContract.Events.DESCRIPTION, description);
        values.put(CalendarContract.Events.CALENDAR_ID, 1);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        values.put(CalendarContract.Events.ACCESS_LEVEL, CalendarContract.Events.ACCESS_PUBLIC);
        return values;
    }


    /**
     * Builds the one-line preview of a pinned message: the shortened sender name, then ": " and
     * the content for text, image, file and voice; other types show only the name. A type-4
     * subtype-27 message carries the real message as JSON, and its inner type, body and name are
     * used. A name resolved from the inner "from" id replaces the stored name.
     */
    public static CharSequence getPinnedMessageContent(Context context, HistoryMsg.MessageItem pinnedMessage, TextPaint paint) {
        int msgType = pinnedMessage.getMsgType();
        int msgSubType = pinnedMessage.getMsgSubType();
        String msgBody = pinnedMessage.getMsgBody();
        String name = pinnedMessage.getName();

        L.d(TAG, "showFixedMessageReminder msgType: %d, msgSubType: %d", msgType, msgSubType);

        if (4 == msgType && 27 == msgSubType) {
            JSONObject object = JSON.toJSONObject(msgBody);
            msgType = object.optInt("msgType");
            msgBody = object.optString("msgBody");
            name = object.optString("name");
            String chatUsername = ChatHelper.chatUsername(context, ContactHelper.safeLong(object.optString("from")));
            if (!TextUtils.isEmpty(chatUsername)) {
                name = chatUsername;
            }
        }

        // Screen width minus the 48 margin is the space available for the sender name.
        int maxWidth = Common.getScreenWidth(context) - context.getResources().getDimensionPixelSize(R.dimen.margin_48);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        String username = computeFixUserName(name, maxWidth, paint);


        stringBuilder.append(username);
        if (1 == msgType) { //text
            SpannableStringBuilder spBody = new SpannableStringBuilder(msgBody);
            // Passing isBigEmoji true makes matchEmoji use ratio 0.45 even for emoji-only bodies.
            // The mention pass runs with type 0 and no message, so it adds no read labels.
            matchEmoji(context, spBody, true);
            matchAtMessage(context, 0, spBody, TextSpannedFactory.newFactory().newTextAtStyle(Color.WHITE));
            stringBuilder.append(": ").append(spBody);
        } else if (3 == msgType) { //image
            String imageBody = "[" + context.getString(R.string.chat_message_type_photo) + "]";
            stringBuilder.append(": ").append(imageBody);
        } else if (msgType == 2) { //file
            String fileBody = "[" + context.getString(R.string.chat_message_type_file) + "]";
            // The file name is read from the pinned message object, not from the unpacked inner
            // body.
            String fileName = MessageBodyUtil.getFileName(pinnedMessage);
            stringBuilder.append(": ").append(fileBody).append(" ").append(fileName);
        } else if (msgType == 8) { //voice
            String voiceBody = "[" + context.getString(R.string.chat_message_type_voice) + "]";
            stringBuilder.append(": ").append(voiceBody);
        }

        return stringBuilder;
    }


    /**
     * Only a type-4 subtype-27 wrapper carries a fixMsgId. Any other message, or a wrapper without
     * the key, gives 0.
     */
    public static long fixMsgId(HistoryMsg.MessageItem fixedMessage) {
        int msgType = fixedMessage.getMsgType();
        int msgSubType = fixedMessage.getMsgSubType();
        String msgBody = fixedMessage.getMsgBody();
        if (4 == msgType && 27 == msgSubType) {
            JSONObject object = JSON.toJSONObject(msgBody);
            return object.optLong("fixMsgId");
        }

        return 0L;
    }

}
