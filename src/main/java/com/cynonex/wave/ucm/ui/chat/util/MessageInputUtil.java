/*
 * Static helpers for the chat input bar. They pick the send button icon, decide whether sending is
 * enabled, rebuild text for editing a sent message, list group member ids, and build two styled
 * tip texts that are measured against the screen width. None of them keep state: the member lookup
 * reads SessionCache, and each text builder returns a new spanned sequence.
 */
package com.cynonex.wave.ucm.ui.chat.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.core.app.ActivityCompat;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.contact.component.CharacterHelper;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.editor.RichEditorHelper;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.span.ChatLivechatReceiveSpan;
import com.cynonex.wavesdk.R;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Message input util
 */
public class MessageInputUtil {
    private static final String TAG = "MessageInputUtil";

    /**
     * Checks run in order. A shown keyboard wins first. Empty text then picks either the voice
     * icon or a disabled send icon. Text that CharacterHelper reports as empty gets the disabled
     * icon, and anything else gets the active send icon.
     */
    public static int getSendButtonResource(int imAccount, int chatType, CharSequence s, boolean isKeyboardShow) {

        boolean textEmpty = TextUtils.isEmpty(s);
        boolean characterEmpty = CharacterHelper.isEmpty(s);

        if (isKeyboardShow) {
            return R.mipmap.ic_chat_menu_keyboard;
        }
        if (textEmpty) {
            return isVoiceEnabled(imAccount, chatType) ?
                    R.mipmap.ic_chat_menu_voice
                    : R.mipmap.ic_chat_send_message_disable;
        }
        if (characterEmpty) {
            return R.mipmap.ic_chat_send_message_disable;
        }
        return R.mipmap.ic_chat_send_message;
    }

    /**
     * Voice is off for account value 1 and for chat types 7 and 11.
     */
    private static boolean isVoiceEnabled(int imAccount, int chatType) {
        return (1 != imAccount)
                && (7 != chatType)
                && (11 != chatType);
    }

    /**
     * Applies the same emptiness rules as the send button, without the keyboard case.
     */
    public static boolean isSendEditEnabled(CharSequence charSequenceForHintWithSpan) {
        if (TextUtils.isEmpty(charSequenceForHintWithSpan)) {
            return false;
        }
        return !CharacterHelper.isEmpty(charSequenceForHintWithSpan);
    }

    /**
     * Keeps the given text first and appends the message after it. A block body is rebuilt into
     * rich text; otherwise the plain body is used. A null message returns only the given text, and
     * the spans of both parts are kept.
     */
    public static CharSequence getReEditText(Context context, HistoryMsg.MessageItem msg, CharSequence charSequence) {
        SpannableStringBuilder reEditSpannableBuilder = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(charSequence)) {
            reEditSpannableBuilder.append(charSequence);
        }
        if (msg != null) {
            String blockMsgBody = msg.getBlockMsgBody();
            if (TextUtils.isEmpty(blockMsgBody)) {
                reEditSpannableBuilder.append(msg.getMsgBody());
            } else {
                CharSequence blockMessage = RichEditorHelper.buildRichText(context, blockMsgBody);
                reEditSpannableBuilder.append(blockMessage);
            }
        }
        return reEditSpannableBuilder;
    }

    public static boolean hasBlockMsgBody(HistoryMsg.MessageItem msg) {
        if (msg == null) {
            return false;
        }
        return !TextUtils.isEmpty(msg.getBlockMsgBody());
    }

    /**
     * Only chat type 2 reads cached members, and each user id becomes its decimal string. Other
     * types get an empty list that cannot be modified.
     */
    public static List<String> userIdList(int imAccount, int chatType, long sessionId) {
        if (2 == chatType) {
            List<UCMContactAccount> ucmContactAccounts = SessionCache.newCache().getGroupMembersAccountList(imAccount, sessionId);
            return ucmContactAccounts.stream()
                    .map(account -> String.valueOf(account.getUserId()))
                    .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    public static CharSequence getLivechatReceiverText(Context context, long sessionId, TextPaint textPaint) {
        String liveChatReceiver = context.getString(R.string.chat_live_chat_receive_click);
        String liveChatReceiveTip = context.getString(R.string.chat_live_chat_receive_tip) + " ";
        // Room for the line is the screen width minus 60dp and a further 72 pixels. When the tip
        // and link do not fit, a newline moves the link to its own line.
        boolean ellipsis = MessageHelper.computeLivechatReceiveEllipsis(liveChatReceiveTip, liveChatReceiver, textPaint, Common.getScreenWidth(context) - Common.dip2px(context, 60.0F)-72);
        L.d(TAG, "getLivechatReceiverText ellipsis: %b", ellipsis);
        SpannableString spannableString = new SpannableString(liveChatReceiver);
        ChatLivechatReceiveSpan chatLivechatReceiveSpan = new ChatLivechatReceiveSpan(context, sessionId);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ActivityCompat.getColor(context, R.color.color_3890FF));
        // Both spans cover the whole link text, so all of it is clickable and colored.
        spannableString.setSpan(chatLivechatReceiveSpan, 0, liveChatReceiver.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(foregroundColorSpan, 0, liveChatReceiver.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(liveChatReceiveTip);
        if (ellipsis) {
            spannableStringBuilder.append("\n");
        }
        spannableStringBuilder.append(spannableString);
        return spannableStringBuilder;
    }

    public static CharSequence getLocalTimeText(Context context, long userId, TextPaint textPaint) {
        String name = ChatHelper.chatUsername(context, userId);
        String time = ContactHelper.contactLocalTime(context, userId);

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        String msgString = String.format(context.getString(R.string.chat_contact_local_time_tip), name, time);

        float textWidthString = textPaint.measureText(msgString);
        // The allowed width is the screen width less 78dp.
        float dstWidth = displayMetrics.widthPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 78, displayMetrics);
        // Each loop pass cuts one more character from the end of the name, so the first try keeps
        // all but four characters and adds "...". Example: "Alexander" becomes "Alex...". A name
        // that is too short to cut further stops the loop, even if the tip is still too wide.
        int endIndex = 3;
        while (textWidthString > dstWidth && name.length() - endIndex > 0) {
            endIndex++;
            String tip = name.substring(0, name.length() - endIndex) + "...";
            msgString = String.format(context.getString(R.string.chat_contact_local_time_tip), tip, time);
            textWidthString = textPaint.measureText(msgString);
        }

        // The color span runs from the first place the time text appears to the end of the
        // message.
        int timeStart = msgString.indexOf(time);
        SpannableString spannableString = new SpannableString(msgString);
        ForegroundColorSpan timeSpan = new ForegroundColorSpan(ActivityCompat.getColor(context, R.color.color_222222));
        spannableString.setSpan(timeSpan, timeStart, msgString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
