/*
 * Drives the reply bar that previews a quoted message in the chat screen. show builds a preview of
 * the quoted message from its type: text, a type label with a file name, an image thumbnail, or a
 * vote subject. It then makes the bar visible, and hide or cancelReply take it down again. Taps on
 * the preview and on the cancel button are forwarded to the OnItemReplyMessageListener.
 * onMessageDeleted cancels the reply when a type 4, subtype 7 message refers to the stored
 * message, and onDestroy releases the activity and listener.
 */
package com.cynonex.wave.ucm.ui.chat.ui.component;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.cynonex.im.sdk.common.MessageBodyUtil;
import com.cynonex.im.sdk.entity.FileMessageEntity;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.HistoryMsg.MessageItem;
import com.cynonex.im.sdk.entity.VoteEntity;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatActivity;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.chat.util.MessageHelper;
import com.cynonex.wave.ucm.ui.chat.util.imgpreviewsizehelper.ImgPreviewSizeHelper;
import com.cynonex.wave.ucm.ui.chat.util.imgpreviewsizehelper.ImgSizeInfo;
import com.cynonex.wave.ucm.ui.chat.util.text.TextMessageSpannableHelper;
import com.cynonex.wave.ucm.ui.chat.util.text.TextSpannedFactory;
import com.cynonex.wavesdk.R;

import java.io.File;

public class ChatReplyComponent {

    public static final String TAG = ChatReplyComponent.class.getSimpleName();

    /**
     * Account index passed only to the MessageHelper matchers in show.
     */
    private final int mAccount;
    private ChatActivity mChatActivity;
    private View mChatReplyView;
    private ImageView messageImageView;
    private TextView messageTextView;
    /**
     * Chooses the thumbnail variant getSmallImgUrl returns: 0 when true, 1 otherwise; set from
     * outside through setAccountUser.
     */
    private boolean isAccountUser;
    private boolean isShow;
    private OnItemReplyMessageListener onItemReplyMessageListener;
    /**
     * The first message passed to show. A preview tap hands it back and onMessageDeleted compares
     * against it, even when a different replied message is being previewed.
     */
    private HistoryMsg.MessageItem messageItem;

    public ChatReplyComponent(ChatActivity chatActivity, int account) {
        this.mChatActivity = chatActivity;
        this.mAccount = account;
        findView(chatActivity);
    }

    /**
     * Looks the views up in the activity, so the activity's layout must already be set when this
     * component is constructed.
     */
    private void findView(ChatActivity chatActivity) {
        mChatReplyView = chatActivity.findViewById(R.id.layout_reply);
        messageImageView = chatActivity.findViewById(R.id.iv_reply_image);
        messageTextView = chatActivity.findViewById(R.id.tv_replay_name);
        // A tap passes back the stored message, which is null until show has run.
        chatActivity.findViewById(R.id.layout_reply_content).setOnClickListener(view -> {
            L.i(TAG, "onClick ");
            if (onItemReplyMessageListener != null) {
                onItemReplyMessageListener.onItemReply(messageItem);
            }
        });
        chatActivity.findViewById(R.id.btn_reply_cancel).setOnClickListener(view -> cancelReply());
    }

    /**
     * Notifies the listener before hiding; used by the cancel button and by onMessageDeleted.
     */
    private void cancelReply() {
        if (onItemReplyMessageListener != null) {
            onItemReplyMessageListener.cancelReply();
        }
        hide();
    }

    /**
     * Has no effect after onDestroy. When repliedMessageItem is non-null it is what gets
     * previewed, while messageItem is still the one stored.
     */
    public void show(MessageItem messageItem, MessageItem repliedMessageItem) {
        if (mChatActivity == null) return;

        this.messageItem = messageItem;

        MessageItem replyMsgItem = null != repliedMessageItem ? repliedMessageItem : messageItem;

        int msgType = replyMsgItem.getMsgType();
        boolean showImageView = false;
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        // Falls back to the message's own name field when no chat username is found.
        String name = ChatHelper.chatUsername(mChatActivity, replyMsgItem.getFromToLong());
        if (TextUtils.isEmpty(name)) {
            name = replyMsgItem.getName();
        }
        // Type 1 is rendered as text with URLs, emoji, mentions and phone numbers matched, before
        // its coloured spans are recoloured below.
        if (msgType == 1) {
            SpannableStringBuilder temp = new SpannableStringBuilder(replyMsgItem.getMsgBody());

            MessageHelper.matchURL(mChatActivity, mAccount, temp, null, false);
            MessageHelper.matchEmoji(mChatActivity, temp, true);
            MessageHelper.matchAtMessage(mChatActivity, mAccount, temp, TextSpannedFactory.newFactory().newTextAtStyle(-1));
            MessageHelper.matchPhoneNumbers(mChatActivity, mAccount, temp, null, false);

            // A new grey span is laid over the exact range of each foreground span the matchers
            // added; a URL span over 0..20 gets a grey span over 0..20.
            ForegroundColorSpan[] spans = temp.getSpans(0, temp.length(), ForegroundColorSpan.class);
            for (ForegroundColorSpan span : spans) {
                int start = temp.getSpanStart(span);
                int end = temp.getSpanEnd(span);
                temp.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(mChatActivity, R.color.color_7C828A)), start, end,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }

            stringBuilder.append(name).append(":\n");
            stringBuilder.append(temp);
        } else if (8 == msgType) {
            stringBuilder.append(name).append(":\n");
            stringBuilder.append(MessageHelper.msgLabel(mChatActivity, msgType, false));
        } else if (2 == msgType) {
            String fileName = fileName(replyMsgItem);
            stringBuilder.append(name).append(":\n");
            stringBuilder.append(MessageHelper.msgLabel(mChatActivity, msgType)).append(fileName);
        } else if (3 == msgType) {
            // Prefer the local file, fall back to the thumbnail URL
            String filePath = replyMsgItem.getFilePath();
            // A path that is empty or does not name an existing file is discarded, so the
            // thumbnail URL is tried instead.
            if (TextUtils.isEmpty(filePath) || !new File(filePath).isFile()) {
                filePath = null;
            }

            if (null == filePath) {
                filePath = ChatHelper.getSmallImgUrl(mChatActivity, replyMsgItem, isAccountUser ? 0 : 1);
            }
            // The image view is shown only when a local path or a thumbnail URL was found;
            // otherwise the label and file name are used as text.
            showImageView = !(TextUtils.isEmpty(filePath));

            // Only the name and a colon; the line break is added below when the text fallback is
            // used.
            stringBuilder.append(name).append(":");
            if (showImageView) {
                Glide.with(mChatActivity)
                        .load(filePath)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.chat_image_loading_background_shape)
                        .error(R.mipmap.image_load_failure_icon)
                        .apply(new RequestOptions()
                                .optionalTransform(new RoundedCorners(mChatActivity.getResources().getDimensionPixelSize(R.dimen.margin_4))))
                        .into(messageImageView);
            } else {
                String fileName = fileName(replyMsgItem);
                stringBuilder.append("\n").append(MessageHelper.msgLabel(mChatActivity, msgType));
                stringBuilder.append(fileName);
            }

            // The image view is sized even when it ends up hidden; the bounds come from sizeInfo.
            FileMessageEntity fileMessageEntity = ChatHelper.dealFileMessage(replyMsgItem);
            ImgSizeInfo sizeInfo = sizeInfo(replyMsgItem, fileMessageEntity, filePath);
            ViewGroup.LayoutParams layoutParams2 = messageImageView.getLayoutParams();
            layoutParams2.width = sizeInfo.getWidth();
            layoutParams2.height = sizeInfo.getHeight();
            messageImageView.setLayoutParams(layoutParams2);
        } else if (13 == msgType ||
                15 == msgType ||
                14 == msgType ||
                16 == msgType) {
            // Vote types 13 to 16 show the name, then label and subject; a body that does not
            // parse as a vote leaves only the name.
            VoteEntity voteEntity = MessageBodyUtil.getVote(replyMsgItem);
            stringBuilder.append(name).append(":\n");
            if (voteEntity != null) {
                // The label is added only for poll type 1 or 2; other poll types show the subject
                // alone.
                if (voteEntity.getPollType() == 1) {
                    stringBuilder.append(MessageHelper.msgLabel(mChatActivity, msgType));
                } else if (voteEntity.getPollType() == 2) {
                    stringBuilder.append(MessageHelper.msgLabel(mChatActivity, msgType));
                }

                stringBuilder.append(voteEntity.getSubject());
            }
        }

        // The text width limit is the screen width minus 140dp; it is passed with the values 12
        // and 4 to adjustTextWidth.
        int maxWidth = Common.getScreenWidth(mChatActivity) - Common.dip2px(mChatActivity, 140f);
        messageImageView.setVisibility(showImageView ? View.VISIBLE : View.GONE);
        messageTextView.setText(TextMessageSpannableHelper.adjustTextWidth(stringBuilder, 12, 4, maxWidth));

        mChatReplyView.setVisibility(View.VISIBLE);
        isShow = true;
    }

    /**
     * Computes thumbnail dimensions from the file entity, the message and the path. The default is
     * the 40 margin size, the bounds run from the 40 to the 100 margin size, and the 100 margin
     * also sets the long-image height.
     */
    private ImgSizeInfo sizeInfo(MessageItem messageItem, FileMessageEntity fileMessageEntity, String filePathForImgSize) {
        ImgSizeInfo sizeInfo = ImgPreviewSizeHelper.newBuilder()
                .fileEntity(fileMessageEntity)
                .message(messageItem)
                .imgFilePath(filePathForImgSize)
                .defHeight(mChatActivity.getResources().getDimensionPixelSize(R.dimen.margin_40))
                .defWidth(mChatActivity.getResources().getDimensionPixelSize(R.dimen.margin_40))
                .maxWidth(mChatActivity.getResources().getDimensionPixelSize(R.dimen.margin_100))
                .maxHeight(mChatActivity.getResources().getDimensionPixelSize(R.dimen.margin_100))
                .minWidth(mChatActivity.getResources().getDimensionPixelSize(R.dimen.margin_40))
                .minHeight(mChatActivity.getResources().getDimensionPixelSize(R.dimen.margin_40))
                .longImgHeight(mChatActivity.getResources().getDimensionPixelSize(R.dimen.margin_100))
                .handle(mChatActivity);
        return sizeInfo;
    }

    /**
     * Only hides the bar; the stored message is kept until the next show.
     */
    public void hide() {
        mChatReplyView.setVisibility(View.GONE);
        isShow = false;
    }

    public void setAccountUser(boolean accountUser) {
        isAccountUser = accountUser;
    }

    /**
     * Returns the body's file name, or an empty string when there is no file or no name.
     */
    private String fileName(MessageItem messageItem) {
        String fileName = "";
        FileMessageEntity file = MessageBodyUtil.getFile(messageItem);
        if (file != null && !TextUtils.isEmpty(file.getFileName())) {
            fileName = file.getFileName();
        }
        return fileName;
    }

    /**
     * After this, show returns at once, while hide still works on the views it keeps.
     */
    public void onDestroy() {
        mChatActivity = null;
        onItemReplyMessageListener = null;
    }

    public boolean isShow() {
        return isShow;
    }

    /**
     * Only type 4, subtype 7 messages are handled, and they point at another message through
     * relMsgSeq. The reply is cancelled when both session id and seq match the stored message:
     * session 10, seq 55 matches a message in session 10 with relMsgSeq 55.
     */
    public void onMessageDeleted(MessageItem messageItem) {
        if (messageItem.getMsgType() == 4
                && messageItem.getMsgSubType() == 7) {

            if (null != this.messageItem) {
                long repliedSessionId = this.messageItem.getSessionId();
                long repliedMsgSeq = this.messageItem.getMsgSeq();
                long deletedSessionId = messageItem.getSessionId();
                long deletedMsgSeq = messageItem.getRelMsgSeq();
                L.d(TAG, "repliedSessionId: %d, repliedMsgSeq: %d, deletedSessionId: %d, deletedMsgSeq: %d",
                        repliedSessionId, repliedMsgSeq,
                        deletedSessionId, deletedMsgSeq);
                if (repliedSessionId == deletedSessionId && repliedMsgSeq == deletedMsgSeq) {
                    cancelReply();
                    // Uses the activity for the toast after cancelling, so the activity must still
                    // be attached.
                    Toast.makeText(mChatActivity, mChatActivity.getString(R.string.chat_quote_message_deleted), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public void setOnItemReplyMessageListener(OnItemReplyMessageListener onItemReplyMessageListener) {
        this.onItemReplyMessageListener = onItemReplyMessageListener;
    }

    /**
     * Callbacks from the reply bar: a preview tap, and a cancel from the button or from a deletion
     * match.
     */
    public interface OnItemReplyMessageListener {
        void onItemReply(MessageItem messageItem);

        boolean isVoteEnabled();

        void cancelReply();
    }
}
