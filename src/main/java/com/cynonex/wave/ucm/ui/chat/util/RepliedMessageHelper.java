/*
 * Builds the preview for a message being replied to: a styled text with the sender name and a
 * type-specific summary. For image messages it also gives a thumbnail source and a bounded display
 * size. The path from getRepliedMessageImageUrl can be passed as imgFilePath to
 * getRepliedMessageImageSize.
 */
package com.cynonex.wave.ucm.ui.chat.util;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.cynonex.im.sdk.common.MessageBodyUtil;
import com.cynonex.im.sdk.entity.FileMessageEntity;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.VoteEntity;
import com.cynonex.wave.ucm.ui.chat.util.imgpreviewsizehelper.ImgPreviewSizeHelper;
import com.cynonex.wave.ucm.ui.chat.util.imgpreviewsizehelper.ImgSizeInfo;
import com.cynonex.wave.ucm.ui.chat.util.text.TextSpannedFactory;
import com.cynonex.wavesdk.R;

import java.io.File;

public class RepliedMessageHelper {

    /**
     * A null item gives an empty string. Otherwise the result starts with the sender name, and
     * types 1, 2, 8 and 13–16 append ":\n" and a summary; any other type returns the name alone
     * with no colon. Example: a type 2 message with file name a.pdf gives the name, ":\n", the
     * type label, then "a.pdf".
     */
    public static CharSequence getRepliedMessage(Context context, int chatType, HistoryMsg.MessageItem item) {
        if (item == null) return "";
        int msgType = item.getMsgType();
        SpannableStringBuilder replyText = new SpannableStringBuilder();
        replyText.append(username(context, item));
        switch (msgType) {
            case 1:
                // The body gets its own builder so emoji and @ spans are applied before it is
                // appended; @ mentions are styled with Color.WHITE.
                SpannableStringBuilder content = new SpannableStringBuilder(item.getMsgBody());
                MessageHelper.matchEmoji(context, content, true);
                // add at symbol
                MessageHelper.matchAtMessage(context, chatType, content, TextSpannedFactory.newFactory().newTextAtStyle(Color.WHITE));
                replyText.append(":\n").append(content);
                break;
            case 2:
                replyText.append(":\n").append(MessageHelper.msgLabel(context, msgType));
                replyText.append(fileName(item));
                break;
            case 8:
                // Type 8 uses the label overload with an extra false argument and appends no
                // further detail.
                replyText.append(":\n").append(MessageHelper.msgLabel(context, msgType, false));
                break;
            case 13:
            case 14:
            case 15:
            case 16:
                replyText.append(":\n").append(MessageHelper.msgLabel(context, msgType));
                replyText.append(voteSubject(item));
                break;
            default:
                break;

        }

        return replyText;
    }

    /**
     * Gives the vote subject, or an empty string when getVote returns null.
     */
    private static CharSequence voteSubject(HistoryMsg.MessageItem item) {
        VoteEntity vote = MessageBodyUtil.getVote(item);
        CharSequence subject = "";
        if (vote != null) {
            subject = vote.getSubject();
        }
        return subject;
    }


    /**
     * Falls back to the name stored on the message when the lookup by sender id yields null or
     * empty; the fallback may itself be empty.
     */
    private static String username(Context context, HistoryMsg.MessageItem item) {
        String name = ChatHelper.chatUsername(context, item.getFromToLong());
        if (TextUtils.isEmpty(name)) {
            name = item.getName();
        }
        return name;
    }

    /**
     * Returns "" rather than null so the result can be appended directly.
     */
    private static String fileName(HistoryMsg.MessageItem item) {
        FileMessageEntity file = MessageBodyUtil.getFile(item);
        if (file != null && !TextUtils.isEmpty(file.getFileName())) {
            return file.getFileName();
        }
        return "";
    }

    /**
     * Only type 3 messages give a URL; other types give "". A stored file path wins when it names
     * an existing regular file. Otherwise the value comes from ChatHelper.getSmallImgUrl, so a
     * missing or deleted local file still yields a source.
     */
    public static String getRepliedMessageImageUrl(Context context, int chatType, HistoryMsg.MessageItem item) {
        String url = "";
        if (item.getMsgType() == 3) {
            String imgFilePath = item.getFilePath();
            if (TextUtils.isEmpty(imgFilePath) || !new File(imgFilePath).isFile()) {
                imgFilePath = null;
            }
            if (imgFilePath == null) {
                imgFilePath = ChatHelper.getSmallImgUrl(context, item, chatType);
            }
            url = imgFilePath;
        }
        return url;
    }

    /**
     * Delegates sizing to ImgPreviewSizeHelper with bounds from dimension resources, each
     * converted to pixels by getDimensionPixelSize. The default and minimum sizes use margin_40,
     * while the maximum width, maximum height and long-image height use margin_100.
     */
    public static ImgSizeInfo getRepliedMessageImageSize(Context context, HistoryMsg.MessageItem item, String imgFilePath) {
        FileMessageEntity fileEntity = MessageBodyUtil.getFile(item);
        return ImgPreviewSizeHelper.newBuilder().fileEntity(fileEntity).message(item)
                .imgFilePath(imgFilePath)
                .defHeight(context.getResources().getDimensionPixelSize(R.dimen.margin_40))
                .defWidth(context.getResources().getDimensionPixelSize(R.dimen.margin_40))
                .maxWidth(context.getResources().getDimensionPixelSize(R.dimen.margin_100))
                .maxHeight(context.getResources().getDimensionPixelSize(R.dimen.margin_100))
                .minWidth(context.getResources().getDimensionPixelSize(R.dimen.margin_40))
                .minHeight(context.getResources().getDimensionPixelSize(R.dimen.margin_40))
                .longImgHeight(context.getResources().getDimensionPixelSize(R.dimen.margin_100))
                .handle(context);
    }


}
