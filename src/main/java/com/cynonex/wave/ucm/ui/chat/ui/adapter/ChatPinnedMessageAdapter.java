/*
 * Displays a list of pinned chat messages in a RecyclerView. Each row inflates a shared wrapper
 * layout and inserts a message-specific layout into it, and the view type is simply the item's
 * message type. A full bind routes each item to a per-type method. That method sets the bubble and
 * row background, the avatar and name, and the time, then the type's content and click listeners.
 * A bind with payload strings only refreshes the views those strings name: download progress,
 * download status, voice playback state or the long-press highlight. Images come from a local
 * file, from a database file record for merged history, or from a preview URL built from account
 * info; encrypted images start a download instead, at most once per file id per adapter.
 */
package com.cynonex.wave.ucm.ui.chat.ui.adapter;

import android.content.Context;
import android.graphics.BlendMode;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.common.IMDBCommon;
import com.cynonex.im.sdk.common.MessageBodyUtil;
import com.cynonex.im.sdk.db.entity.IMFile;
import com.cynonex.im.sdk.entity.BroadcastAssistantEntity;
import com.cynonex.im.sdk.entity.FileMessageEntity;
import com.cynonex.im.sdk.entity.FileParameter;
import com.cynonex.im.sdk.entity.FixMsgResult;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.IMInfoEntity;
import com.cynonex.im.sdk.entity.URLLink;
import com.cynonex.im.sdk.entity.VoiceMsgState;
import com.cynonex.im.sdk.filetask.FileTaskHelper;
import com.cynonex.im.sdk.manager.MessageManager;
import com.cynonex.wave.ucm.common.ChatTimeUtils;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.manager.LinkMovementClickMethod;
import com.cynonex.wave.ucm.ui.chat.manager.MessagePreloadCache;
import com.cynonex.wave.ucm.ui.chat.span.BoldStyleSpan;
import com.cynonex.wave.ucm.ui.chat.span.ChatLineHeightSpan;
import com.cynonex.wave.ucm.ui.chat.span.ChatMergeTitleSpan;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.holder.favorite.FavoriteBaseHolder;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.holder.favorite.FavoriteBroadcastHolder;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.holder.favorite.FavoriteFileHolder;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.holder.favorite.FavoriteImageHolder;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.holder.favorite.FavoriteMergeHolder;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.holder.favorite.FavoriteTextHolder;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.holder.favorite.FavoriteVoiceHolder;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;
import com.cynonex.wave.ucm.ui.chat.ui.widget.selectabletextview.SelectableTextView;
import com.cynonex.wave.ucm.ui.chat.util.CacheUrlUtils;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.EmojiUtil;
import com.cynonex.wave.ucm.ui.chat.util.FileParameterFactory;
import com.cynonex.wave.ucm.ui.chat.util.FileUtil;
import com.cynonex.wave.ucm.ui.chat.util.GsonUtil;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.chat.util.imgpreviewsizehelper.ImgPreviewSizeHelper;
import com.cynonex.wave.ucm.ui.chat.util.imgpreviewsizehelper.ImgSizeInfo;
import com.cynonex.wave.ucm.ui.chat.util.text.TextMessageSpannableHelper;
import com.cynonex.wave.ucm.ui.chat.util.text.TextSpanned;
import com.cynonex.wave.ucm.ui.chat.util.text.TextSpannedFactory;
import com.cynonex.wavesdk.R;

import java.io.File;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adapter over FixMsgItem rows; it also relies on fields and listener classes from
 * ChatBaseAdapter, such as mInSelectingPos, mLongPressMsgSeq, isFromUser, isMergeMessageHistory
 * and sCurrentAccount.
 */
public class ChatPinnedMessageAdapter extends ChatBaseAdapter<FixMsgResult.FixMsgItem> {

    public static final String TAG = "ChatPinnedMessageAdapter";

    /**
     * Accepts only "<digits>x<digits>", such as "300x1400"; isLongImage uses it to reject any size
     * string it cannot split into two integers.
     */
    private final Pattern mBigImagePattern = Pattern.compile("^[0-9]+x[0-9]+$");
    /**
     * File ids of encrypted preview images whose download loadImage has already started, so that
     * later binds of the same image show a placeholder instead of starting the download again.
     */
    private final Set<Long> mDownloadedList = new HashSet<>();

    /**
     * Image bounds in pixels, read from dimension resources; these initializers run after the
     * super constructor returns, so they need mContext to be set by then.
     */
    private final int mMaxImageWidth = (int) mContext.getResources().getDimension(R.dimen.chat_item_image_max_width);
    private final int mMaxImageHeight = (int) mContext.getResources().getDimension(R.dimen.chat_item_image_max_height);
    private final int mMinHeight = (int) mContext.getResources().getDimension(R.dimen.chat_item_image_min_height);
    private final int mMinWidth = (int) mContext.getResources().getDimension(R.dimen.chat_item_image_min_width);
    /**
     * Long images are capped at the same height as ordinary images.
     */
    private final int mMaxLongImgHeight = mMaxImageHeight;

    public ChatPinnedMessageAdapter(Context context, List<FixMsgResult.FixMsgItem> data) {
        super(context, data);
    }


    /**
     * Inflates the common pinned-row wrapper and puts the layout res into its content frame;
     * removeAllViews clears any children the wrapper layout declares there. Every caller passes
     * false, so each inflate returns the new view unattached and addView attaches it.
     */
    public View itemView(int res, ViewGroup parent, boolean attachToRoot) {
        View contentView = mInflater.inflate(R.layout.item_chat_fixed, parent, attachToRoot);
        FrameLayout contentLayout = (FrameLayout) contentView.findViewById(R.id.layout_content_parent);
        contentLayout.removeAllViews();
        contentLayout.addView(mInflater.inflate(res, contentLayout, attachToRoot));
        return contentView;
    }

    /**
     * 获取item的view type
     * notice: 根据消息类型来设置
     */
    @Override
    public int getItemViewType(int position) {
        // Positions past the end of mData fall back to the base adapter's view type.
        if (position < mData.size()) {
            return mData.get(position).getMsgType();
        } else {
            return super.getItemViewType(position);
        }
    }

    /**
     * 根据消息类型创建对应的ViewHolder
     *
     * @param parent   The ViewGroup into which the new View will be added after it is bound to
     *                 an adapter position.
     * @param viewType The view type of the new View.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // view type = message type: 1 text, 2 file, 3 image, 5 merge, 8 voice, 17 broadcast
        if (2 == viewType) {
            return new FavoriteFileHolder(itemView(R.layout.item_chat_msg_file, parent, false));
        } else if (3 == viewType) {
            return new FavoriteImageHolder(itemView(R.layout.item_chat_msg_img, parent, false));
        } else if (5 == viewType) {
            return new FavoriteMergeHolder(itemView(R.layout.item_chat_msg_merge, parent, false));
        } else if (8 == viewType) {
            return new FavoriteVoiceHolder(itemView(R.layout.item_chat_msg_voice, parent, false));
        } else if (1 == viewType) {
            return new FavoriteTextHolder(itemView(R.layout.item_chat_msg_text, parent, false));
        } else if (17 == viewType) {
            return new FavoriteBroadcastHolder(itemView(R.layout.item_chat_msg_broadcast, parent, false));
        } else {
            return new FavoriteTextHolder(itemView(R.layout.item_chat_msg_text, parent, false));
        }
    }

    /**
     * Partial bind: payloads are tested with contains, so when several notifications are merged
     * into one bind, each matching block below runs in order.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full rebind, which the base adapter handles.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else if (position < mData.size()) {

            FixMsgResult.FixMsgItem item = mData.get(position);

            // Only the outer row colour changes when the long-pressed message changes.
            if (payloads.contains("notify_saved_message_background") && holder instanceof FavoriteBaseHolder) {
                itemBackground((FavoriteBaseHolder) holder, item);
            }

            // Link preview views are hidden for text and broadcast rows alike.
            if (payloads.contains("notify_text_message_url")) {
                if (holder instanceof FavoriteTextHolder) {
                    ((FavoriteTextHolder) holder).mTextMsgLinkDetectTv.setVisibility(View.GONE);
                }

                if (holder instanceof FavoriteBroadcastHolder) {
                    ((FavoriteBroadcastHolder) holder).mTextMsgLinkDetectTv.setVisibility(View.GONE);
                }
            }

            // While bytes arrive the button offers cancel (action 3, the same action fileListener
            // gives for task state 1), and the bubble's click listener is removed so only the
            // button reacts.
            if (payloads.contains("notify_chat_file_download_progress")) {
                if (holder instanceof FavoriteFileHolder) {
                    L.d_debug(TAG, "onBindViewHolder: update download file progress ");
                    FavoriteFileHolder fileHolder = (FavoriteFileHolder) holder;
                    fileHolder.mFileBtn.setText(R.string.message_file_cancel);
                    fileHolder.mFileProgressBar.setVisibility(View.VISIBLE);
                    // The progress value goes straight from the item, for example 45 shows the bar
                    // 45% full if the bar's max is 100.
                    fileHolder.mFileProgressBar.setProgress(item.getFileProgress());

                    OnFileOperateImpl impl = new OnFileOperateImpl(3, position, item);
                    fileHolder.mFileBtn.setOnClickListener(impl);
                    fileHolder.mMsgFrame.setOnClickListener(null);
                } else if (holder instanceof FavoriteImageHolder) {
                    L.d_debug(TAG, "onBindViewHolder: update download image progress ");
                    FavoriteImageHolder imageHolder = (FavoriteImageHolder) holder;
                    imageHolder.mImgProgressBar.setVisibility(View.VISIBLE);
                    imageHolder.mImgProgressBar.setProgress(item.getFileProgress());
                }
            }

            // On a status change the button text and both listeners are recomputed from the task
            // state, so the result agrees with what a full bind would show.
            if (payloads.contains("notify_chat_file_download_status")) {
                if (holder instanceof FavoriteFileHolder) {
                    // 文件下载状态
                    boolean downloading = 1 == item.getTaskState();

                    FavoriteFileHolder fileHolder = (FavoriteFileHolder) holder;
                    fileHolder.mFileBtn.setText(fileButtonState(item));
                    fileHolder.mFileProgressBar.setVisibility(downloading ? View.VISIBLE : View.GONE);

                    fileHolder.mFileBtn.setOnClickListener(fileListener(position, item));
                    fileHolder.mMsgFrame.setOnClickListener(fileListener(position, item));
                } else if (holder instanceof FavoriteImageHolder) {
                    // Task state 1 means downloading; every other state hides the image progress
                    // bar.
                    boolean downloading = 1 == item.getTaskState();
                    FavoriteImageHolder imageHolder = (FavoriteImageHolder) holder;
                    imageHolder.mImgProgressBar.setVisibility(downloading ? View.VISIBLE : View.GONE);
                }
            }

            // Voice updates need the voice holder; MESSAGE_VOICE_DURATION is only checked here, so
            // on its own, without MESSAGE_VOICE_PROGRESS, it changes nothing.
            if (payloads.contains("MESSAGE_VOICE_PROGRESS") && holder instanceof FavoriteVoiceHolder) {
                FavoriteVoiceHolder voiceHolder = (FavoriteVoiceHolder) holder;
                VoiceMsgState voiceMsgState = item.getVoiceMsgState();
                if (voiceMsgState != null) {
                    boolean isDownloading = voiceMsgState.isDownloading;
                    boolean isPlaying = voiceMsgState.isPlaying;
                    // INVISIBLE keeps the play button's space so the row does not shift while the
                    // spinner is shown.
                    voiceHolder.mVoicePlayBtn.setVisibility(isDownloading ? View.INVISIBLE : View.VISIBLE);
                    voiceHolder.mLoadProgressBar.setVisibility(isDownloading ? View.VISIBLE : View.GONE);
                    voiceHolder.mVoicePlayBtn.setImageResource(isPlaying ? R.mipmap.ic_chat_message_voice_pause : R.mipmap.ic_chat_message_voice_play);
                    // The seek position is not written while isFromUser is set, so a value the
                    // user is setting is not overwritten.
                    if (!isFromUser) {
                        voiceHolder.mSeekBar.setProgress(progress(item));
                    }
                    // currentDuration gives the playback position once the player is prepared and
                    // the full length otherwise, for example 12000 ms for a 12 s clip that has not
                    // started.
                    voiceHolder.mVoiceLengthTv.setText(mDurationFormat.format(currentDuration(item)));
                } else {
                    if (payloads.contains("MESSAGE_VOICE_DURATION")) {
                        voiceHolder.mVoiceLengthTv.setText(mDurationFormat.format(currentDuration(item)));
                    }
                }
            }
        }
    }

    /**
     * 根据item的viewType 绑定对应的item消息内容
     * notice: 此方法需与getItemViewType方法搭配
     *
     * @param holder   The ViewHolder which should be updated to represent the contents of the
     *                 item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Full bind; each cast relies on onCreateViewHolder having chosen the holder class from
        // the same msgType.
        FixMsgResult.FixMsgItem item = mData.get(position);
        int msgType = item.getMsgType();

        if (1 == msgType) {
            textMessage((FavoriteTextHolder) holder, item, position);
        } else if (2 == msgType) {
            fileMessage((FavoriteFileHolder) holder, item, position);
        } else if (3 == msgType) {
            imageMessage((FavoriteImageHolder) holder, item, position);
        } else if (5 == msgType) {
            mergeMessage((FavoriteMergeHolder) holder, item, position);
        } else if (8 == msgType) {
            voiceMessage((FavoriteVoiceHolder) holder, item, position);
        } else if (17 == msgType) {
            broadcastMessage((FavoriteBroadcastHolder) holder, item, position);
        } else {
            unknownMessage((FavoriteTextHolder) holder, item);
        }
    }

    /**
     * 文本消息布局实现
     *
     * @param holder   ViewHolder
     * @param item     item bean
     * @param position adapter position
     */
    private void textMessage(FavoriteTextHolder holder, FixMsgResult.FixMsgItem item, int position) {
        // 消息气泡
        messageItemBackground(holder, item);

        // 头像 & 名字 & 在线状态
        userAvatar(holder, item);

        // 消息发送时间
        messageTime(holder, item);

        // 文本消息
        fixTextMessagePadding(holder.mPlainTextMsgTv);
        // The styled text is precomputed on the item; this method only sets it.
        holder.mPlainTextMsgTv.setText(item.textMsgSpannable);
        holder.mPlainTextMsgTv.setDrawUnderline(true);
        // The movement method makes spans in the text clickable, and the transparent highlight
        // stops a tapped link from being tinted.
        holder.mPlainTextMsgTv.setMovementMethod(LinkMovementClickMethod.getInstance());
        holder.mPlainTextMsgTv.setHighlightColor(Color.TRANSPARENT);
        // Long-press on the text or anywhere on the row goes to the same selectable-text handler
        // for this position.
        holder.mPlainTextMsgTv.setOnLongClickListener(new OnSelectableTextViewLongClickImpl(holder.mPlainTextMsgTv, position, false));
        holder.itemView.setOnLongClickListener(new OnSelectableTextViewLongClickImpl(holder.mPlainTextMsgTv, position, false));

        // When this row is the one in text selection, the new text view and frame are passed to
        // the selection helper again after a rebind.
        if (mInSelectingPos == position) {
            getHelper().updateTextView(holder.mPlainTextMsgTv, holder.mMsgFrame);
        }

        // Link previews are always hidden in this list; the divider colour is still set for when
        // it is shown.
        holder.mTextMsgLinkDetectTv.setVisibility(View.GONE);
        holder.mTextLinkLine.setVisibility(View.GONE);
        holder.mTextLinkLine.setBackgroundColor(ActivityCompat.getColor(mContext, R.color.color_E9E9E9));
    }

    private void fileMessage(FavoriteFileHolder holder, FixMsgResult.FixMsgItem item, int position) {
        // 消息气泡
        messageItemBackground(holder, item);

        // 头像 & 名字 & 在线状态
        userAvatar(holder, item);

        // 消息发送时间
        messageTime(holder, item);

        // Reads the file name, size and other fields from the item's message body.
        FileMessageEntity entity = ChatHelper.dealFileMessage(item);
        // task state 1: downloading
        boolean downloading = 1 == item.getTaskState();

        // file icon
        holder.mFileIv.setImageResource(FileUtil.getFileIcon(entity.getFileName()));

        // file size
        holder.mFileSizeTv.setText(FileUtil.formatFileSize(entity.getFilesize()));

        // filename
        holder.mFileNameTv.setText(entity.getFileName());

        // message listener
        holder.mMsgFrame.setOnLongClickListener(new OnMessageLongClickImpl(position, item.getMsgBody()));
        // The row's long-press handler is given mMsgFrame as its view, so it acts on the bubble,
        // not the whole row.
        holder.mFileBtn.setOnLongClickListener(new OnMessageLongClickImpl(position, item.getMsgBody()));
        holder.itemView.setOnLongClickListener(new OnMessageLongClickImpl(holder.mMsgFrame, position, item.getMsgBody()));

        // file progress bar
        holder.mFileProgressBar.setProgress(item.getFileProgress());
        // Only task state 1 counts as downloading.
        holder.mFileProgressBar.setVisibility(downloading ? View.VISIBLE : View.GONE);

        // file operate button
        holder.mFileBtn.setText(fileButtonState(item));

        // One listener instance serves both the button and the bubble, so a tap on either performs
        // the same action.
        OnFileOperateImpl impl = fileListener(position, item);
        holder.mFileBtn.setOnClickListener(impl);
        holder.mMsgFrame.setOnClickListener(impl);

    }

    /**
     * 图片显示
     *
     * @param holder   ViewHolder
     * @param item     item bean
     * @param position adapter position
     */
    private void imageMessage(FavoriteImageHolder holder, FixMsgResult.FixMsgItem item, int position) {
        // 头像 & 名字 & 在线状态
        userAvatar(holder, item);

        // 消息发送时间
        messageTime(holder, item);

        // No bubble background call is made for image rows; only avatar, time and image are set.
        FileMessageEntity entity = ChatHelper.dealFileMessage(item);

        // Long images, as isLongImage decides, also show mImageLargeIv.
        boolean isLongImage = isLongImage(entity);
        boolean downloading = 1 == item.getTaskState();

        holder.mImageLargeIv.setVisibility(isLongImage ? View.VISIBLE : View.GONE);
        holder.mImgProgressBar.setVisibility(downloading ? View.VISIBLE : View.GONE);
        holder.mImgProgressBar.setProgress(item.getFileProgress());

        // All three long-press targets carry the raw message body; the image's own handler gets
        // mImageIv as its view, the others mMsgFrame.
        holder.mMsgFrame.setOnLongClickListener(new OnMessageLongClickImpl(holder.mMsgFrame, position, item.getMsgBody()));
        holder.mImageIv.setOnLongClickListener(new OnMessageLongClickImpl(holder.mImageIv, position, item.getMsgBody()));
        holder.itemView.setOnLongClickListener(new OnMessageLongClickImpl(holder.mMsgFrame, position, item.getMsgBody()));

        holder.mImageIv.setOnClickListener(new OnImageClickImpl(item));

        // Sizes the image view and starts loading the picture or its download.
        loadImage(holder.mImageIv, item, entity);
    }

    private void mergeMessage(FavoriteMergeHolder holder, FixMsgResult.FixMsgItem item, int position) {
        // 消息气泡
        messageItemBackground(holder, item);

        // 消息发送时间
        messageTime(holder, item);

        // 头像 & 名字 & 在线状态
        userAvatar(holder, item);

        // The merged message body is parsed as JSON; each opt call returns a default (empty string
        // or 0) when its key is missing.
        JSONObject message = GsonUtil.json(item.getMsgBody());

        String title = message.optString("title", "");
        int sessionType = message.optInt("sessionType");

        // In a one-to-one merge the two names are stored by user id order, "bigger" and "smaller",
        // not by who sent them.
        long userIdBigger = message.optLong("userIdBigger");
        String userNameBigger = message.optString("userNameBigger");
        String userNameSmaller = message.optString("userNameSmaller");

        JSONArray mergeMessageList = message.optJSONArray("msgList");

        L.d_debug(TAG, " >>> merge msgBody: %s", item.getMsgBody());

        // When msgList is absent, the title, body and listeners are not touched at all.
        if (mergeMessageList != null) {
            String messageTitle;
            L.d_debug(TAG, "sessionType: %d", sessionType);
            // session type 1: one-to-one chat
            if (sessionType == 1) {
                // If the current user has the bigger id, the sender shown is the smaller-id name
                // and the receiver the bigger; if not, the two swap. For example, with ids 7 and 3
                // and the user being 7, the title uses name(3) then name(7).
                boolean isMe = ChatManager.newInstance().isMe(userIdBigger);
                String sender = isMe ? userNameSmaller : userNameBigger;
                String receiver = isMe ? userNameBigger : userNameSmaller;
                messageTitle = ChatHelper.getMergeMessageTitle(mContext, sender, receiver);
                SpannableString title1 = new SpannableString(messageTitle);
                // The title span covers the whole title string and is given the bubble frame plus
                // the names it was built from.
                title1.setSpan(new ChatMergeTitleSpan(holder.mMsgFrame, sender, receiver),
                        0, messageTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.mMergeMsgTitleTv.setText(title1);
            } else {
                // Group merges use the stored title instead of the two names.
                messageTitle = ChatHelper.getMergeMessageTitle(mContext, title);
                SpannableString title2 = new SpannableString(messageTitle);
                title2.setSpan(new ChatMergeTitleSpan(holder.mMsgFrame, title),
                        0, messageTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.mMergeMsgTitleTv.setText(title2);
            }
            // The merged message preview text is precomputed on the item.
            holder.mMergeMsgTv.setText(item.mergeMsgSpannable);

            // A tap on the title or the bubble goes to the item click handler for this position;
            // long-press carries the merge body.
            holder.mMergeMsgTitleTv.setOnClickListener(new OnItemClickImpl(position));
            holder.mMergeMsgTitleTv.setOnLongClickListener(new OnMessageLongClickImpl(position, item.getMsgBody()));

            holder.mMsgFrame.setOnClickListener(new OnItemClickImpl(position));
            holder.mMsgFrame.setOnLongClickListener(new OnMessageLongClickImpl(position, item.getMsgBody()));
            holder.itemView.setOnLongClickListener(new OnMessageLongClickImpl(holder.mMsgFrame, position, item.getMsgBody()));
        }
    }

    private void voiceMessage(FavoriteVoiceHolder holder, FixMsgResult.FixMsgItem item, int position) {
        // 消息气泡
        messageItemBackground(holder, item);

        // 消息发送时间
        messageTime(holder, item);

        // 头像 & 名字 & 在线状态
        userAvatar(holder, item);

        // Without a voice state the row shows as idle: not downloading and not playing.
        boolean isPlaying = false;
        boolean isDownloading = false;
        VoiceMsgState voiceMsgState = item.getVoiceMsgState();
        if (voiceMsgState != null) {
            isPlaying = voiceMsgState.isPlaying;
            isDownloading = voiceMsgState.isDownloading;
        }

        holder.mLoadProgressBar.setVisibility(isDownloading ? View.VISIBLE : View.GONE);
        holder.mVoicePlayBtn.setVisibility(isDownloading ? View.INVISIBLE : View.VISIBLE);
        holder.mVoicePlayBtn.setImageResource(isPlaying ? R.mipmap.ic_chat_message_voice_pause : R.mipmap.ic_chat_message_voice_play);
        // Tints the unplayed part of the track; the blend mode setter exists only from API 29 (Q),
        // hence the version check below.
        holder.mSeekBar.setProgressBackgroundTintList(ActivityCompat.getColorStateList(mContext, R.color.color_EBEBEB));
        holder.mSeekBar.setProgressBackgroundTintMode(PorterDuff.Mode.SRC_OVER);
        // The max is in milliseconds, for example an 8 s clip not yet prepared gives 8 * 1000 =
        // 8000.
        holder.mSeekBar.setMax(voiceDuration(item));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            holder.mSeekBar.setProgressBackgroundTintBlendMode(BlendMode.DARKEN);
        }

        // The seek position is not written while isFromUser is set, so a value the user is setting
        // is not overwritten.
        if (!isFromUser) {
            holder.mSeekBar.setProgress(progress(item));
        }

        // Seek changes and play taps carry both position and item, so the handlers can act on the
        // right clip.
        holder.mSeekBar.setOnSeekBarChangeListener(new OnVoiceSeekChangListenerImpl(position, item));
        // duration
        holder.mVoiceLengthTv.setText(mDurationFormat.format(new Date(currentDuration(item))));
        holder.mVoicePlayBtn.setOnClickListener(new OnVoicePlayListenerImpl(position, item));
        holder.mVoicePlayBtn.setOnLongClickListener(new OnMessageLongClickImpl(position, item.getMsgBody()));

        // The seek bar's long press uses mMsgFrame as its view, so it acts on the whole bubble.
        holder.mSeekBar.setOnSeekBarLongClickListener(
                new OnSeekBarLongClickImpl(holder.mMsgFrame, position, item.getMsgBody()));

        holder.mMsgFrame.setOnLongClickListener(new OnMessageLongClickImpl(position, item.getMsgBody()));
        holder.itemView.setOnLongClickListener(new OnMessageLongClickImpl(holder.mMsgFrame, position, item.getMsgBody()));
    }


    /**
     * Fallback for message types this adapter has no layout for: a fixed "unknown message" string
     * in a text row.
     */
    private void unknownMessage(FavoriteTextHolder holder, FixMsgResult.FixMsgItem item) {
        // 消息气泡
        messageItemBackground(holder, item);

        // 消息发送时间
        messageTime(holder, item);

        // 头像 & 名字 & 在线状态
        userAvatar(holder, item);

        fixTextMessagePadding(holder.mPlainTextMsgTv);
        // Padding is adjusted before the text is set, the same as for real text rows.
        holder.mPlainTextMsgTv.setText(mContext.getString(R.string.chat_unknown_message));
    }

    /**
     * Broadcast rows show a bold title line above the body and name the broadcast's sender.
     */
    private void broadcastMessage(FavoriteBroadcastHolder holder, FixMsgResult.FixMsgItem item, int position) {
        messageItemBackground(holder, item);

        messageTime(holder, item);

        // userAvatar runs first and writes item.getFrom(); the sender name set below from the
        // parsed entity then replaces it.
        userAvatar(holder, item);

        fixTextMessagePadding(holder.mTextMsgTv);

        // Returns null when the body cannot be read as a broadcast; the else branch then blanks
        // the text and hides the name.
        BroadcastAssistantEntity broadcastEntity = MessageBodyUtil.getBroadcast(item);
        if (broadcastEntity != null) {
            // The builder holds the title, a line break, then the body.
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            SpannableString title = new SpannableString(broadcastEntity.getTitle());
            // The title is coloured and bolded over its full length.
            title.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(mContext, R.color.color_222222)), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            title.setSpan(new BoldStyleSpan(Typeface.NORMAL), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(title);
            ssb.append("\n");
            TextSpanned flowEffect = TextSpannedFactory.newFactory().newSpanned(1);
            // The body goes through the same link and markup matching as text messages, for the
            // current account, and gets a line-height span over its whole length.
            Spannable body = TextMessageSpannableHelper.matchMessage(mContext, sCurrentAccount, broadcastEntity.getBody(), false, flowEffect);
            body.setSpan(new ChatLineHeightSpan(mContext, broadcastEntity), 0, body.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(body);
            holder.mTextMsgTv.setText(ssb);
            holder.mUsernameTv.setText(broadcastEntity.getFrom());
            holder.mUsernameTv.setVisibility(View.VISIBLE);
        } else {
            holder.mTextMsgTv.setText("");
            holder.mUsernameTv.setVisibility(View.GONE);
        }

        // Same link handling, long-press and selection refresh as plain text rows, applied to
        // mTextMsgTv.
        holder.mTextMsgTv.setMovementMethod(LinkMovementClickMethod.getInstance());
        holder.mTextMsgTv.setOnLongClickListener(new OnSelectableTextViewLongClickImpl(holder.mTextMsgTv, position, false));
        holder.itemView.setOnLongClickListener(new OnSelectableTextViewLongClickImpl(holder.mTextMsgTv, position, false));
        if (mInSelectingPos == position) {
            getHelper().updateTextView(holder.mTextMsgTv, holder.mMsgFrame);
        }

        holder.mTextMsgLinkDetectTv.setVisibility(View.GONE);
        holder.mTextLinkLine.setVisibility(View.GONE);
        holder.mTextLinkLine.setBackgroundColor(ActivityCompat.getColor(mContext, R.color.color_E9E9E9));
    }

    ////////////////////////////////////////////////////////////////////////////
    //   set data to item view                                                //
    ////////////////////////////////////////////////////////////////////////////

    private void userAvatar(FavoriteBaseHolder holder, FixMsgResult.FixMsgItem item) {
        // Broadcast rows use a fixed assistant icon, hide the online status and show the broadcast
        // assistant label as the session name.
        if (17 == item.getMsgType()) {
            holder.mAvatarStatusView.setVisibility(View.GONE);
            holder.mAvatarView.setTextAvatar(new AvatarView.Config(new Object[]{R.mipmap.ic_chat_broadcast_assistant, R.color.transparent, ""}, ""));
            holder.mUsernameTv.setVisibility(View.VISIBLE);
            holder.mUsernameTv.setText(item.getFrom());
            holder.mSessionNameTv.setText(mContext.getString(R.string.chat_broadcast_assistant));
        } else {
            // The sender id is parsed from the from field and looked up in the contact cache; the
            // lookup may return null when the sender is not cached, and that result is passed on
            // unchanged.
            long from = ContactHelper.safeLong(item.getFrom());
            UCMContactAccount contactAccount = ContactCache.newCache().getImAccounts().get(from);
            String name = item.getName();
            // Text or placeholder avatar resources come from the display name; the URL and status
            // icon come from the cached account.
            Object[] images = ContactHelper.avatarImageRes(mContext, name);
            String avatarUrl = ContactHelper.avatarURL(mContext, contactAccount);
            AvatarView.Config config = new AvatarView.Config(images, avatarUrl);

            holder.mUsernameTv.setVisibility(View.VISIBLE);
            holder.mUsernameTv.setText(name);

            holder.mAvatarView.setVisibility(View.VISIBLE);
            holder.mAvatarView.setTextAvatar(config);
            holder.mAvatarStatusView.setVisibility(View.VISIBLE);
            holder.mAvatarStatusView.setImageResource(ContactHelper.statusRes(mContext, contactAccount));

            // The session line shows the item's collapse user name.
            holder.mSessionNameTv.setText(item.getCollapseUserName());
            // Tapping the avatar passes the item and the sender id as a long.
            holder.mAvatarView.setOnClickListener(new onChatAvatarClickImpl(item, item.getFromToLong()));
        }
    }

    private void messageTime(FavoriteBaseHolder holder, FixMsgResult.FixMsgItem item) {
        // The message time is formatted for chat display by the shared time utility.
        String time = ChatTimeUtils.formatChatMessageDate(mContext, item.getMsgTime());
        holder.mMsgTimeTv.setText(time);
    }

    private void messageItemBackground(FavoriteBaseHolder holder, FixMsgResult.FixMsgItem item) {
        // isBigEmoji can only be true for type 1, so in practice text rows get the full emoji
        // background and every other type the incoming-text bubble.
        boolean isBigEmoji = isBigEmoji(item);
        boolean isText = 1 == item.getMsgType();
        int bgRes;
        bgRes = isBigEmoji || isText ? R.drawable.chat_emoji_full_message_background : R.drawable.chat_from_text_message_background;
        holder.mMsgFrame.setBackgroundResource(bgRes);
        // Then the outer row colour is set from the long-press state.
        itemBackground(holder, item);
    }

    private void itemBackground(FavoriteBaseHolder holder, FixMsgResult.FixMsgItem item) {
        // The row whose sequence equals mLongPressMsgSeq gets translucent white and every other
        // row plain white; the payload bind calls this alone when the long-press target changes.
        int bg = mLongPressMsgSeq == item.getMsgSeq() ? R.color.color_66FFFFFF : R.color.white;
        holder.mParentFrameLayout.setBackgroundResource(bg);
    }

    private void fixTextMessagePadding(View messageBody) {
        // No left padding, margin_11 above and below, and margin_12 on the right; dimensions are
        // read again on every call.
        int padding = (int) mContext.getResources().getDimension(R.dimen.margin_11);
        int paddingRight = (int) mContext.getResources().getDimension(R.dimen.margin_12);
        messageBody.setPadding(0, padding, paddingRight, padding);
    }

    /**
     * True while a link preload task is running for this item in the shared preload cache.
     */
    private boolean isRecognizeLink(FixMsgResult.FixMsgItem item) {
        return MessagePreloadCache.newCache().isPreloadTaskRunning(item);
    }

    /**
     * Rebuilds the link preview cards: all old cards are removed, then one card is added per
     * successfully fetched link.
     */
    private void textMessagePreviewURL(LinearLayout linkLayout, View parentLayout, FixMsgResult.FixMsgItem item, int position) {
        List<URLLink> urlLinks = item.getURLLinks();
        L.d_debug(TAG, "textMessagePreviewURL: %d", urlLinks.size());
        linkLayout.removeAllViews();

        // Visibility depends only on whether the list is empty, counted before failed links are
        // skipped.
        linkLayout.setVisibility(urlLinks.isEmpty() ? View.GONE : View.VISIBLE);
        for (URLLink urlLink : urlLinks) {
            if (!urlLink.isSuccessful()) {
                continue;
            }
            View view = mInflater.inflate(R.layout.item_chat_msg_text_link_preview, linkLayout, false);
            TextView urlTitleTv = view.findViewById(R.id.tv_url_title);
            TextView urlDesTv = view.findViewById(R.id.tv_url_description);
            TextView urlTv = view.findViewById(R.id.tv_url_copy);
            ImageView ivUrlIcon = view.findViewById(R.id.iv_url_icon);

            ImageButton ibUrlCopy = view.findViewById(R.id.ib_url_copy);

            urlTitleTv.setText(urlLink.getTitle());
            urlDesTv.setText(urlLink.getDescription());
            urlDesTv.setVisibility(TextUtils.isEmpty(urlLink.getDescription()) ? View.GONE : View.VISIBLE);
            urlTv.setText(urlLink.getUrl());

            // The icon is loaded only when an icon URL exists; the placeholder shows while loading
            // and a default link icon on error.
            if (!TextUtils.isEmpty(urlLink.getIconUrl())) {
                Glide.with(ivUrlIcon.getContext()).load(urlLink.getIconUrl())
                        .downsample(DownsampleStrategy.CENTER_OUTSIDE)
                        .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.chat_image_loading_background_shape)
                        .error(R.mipmap.ic_chat_link_default_icon).into(ivUrlIcon);
            }

            // The long-press copy text is the raw body, or for broadcasts the broadcast body when
            // it parses.
            String clipboardText = item.getMsgBody();
            if (17 == item.getMsgType()) {
                BroadcastAssistantEntity broadcast = MessageBodyUtil.getBroadcast(item);
                if (broadcast != null) {
                    clipboardText = broadcast.getBody();
                }
            }

            // The copy button and a tap on the card both act on that card's URL.
            ibUrlCopy.setOnClickListener(new OnTextMessageURLPreviewCopyClickImpl(urlLink.getUrl()));
            view.setOnClickListener(new OnTextMessageURLPreviewClickImpl(urlLink.getUrl()));
            view.setOnLongClickListener(new ChatBaseAdapter.OnMessageLongClickImpl(parentLayout, position, clipboardText));

            linkLayout.addView(view);
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    //   voice message                                                        //
    ////////////////////////////////////////////////////////////////////////////


    private int voiceDuration(FixMsgResult.FixMsgItem item) {
        // Uses the prepared player's duration, otherwise the stored length in seconds times 1000,
        // cast to int; for example a 30 s clip not prepared gives 30000.
        VoiceMsgState voiceMsgState = item.getVoiceMsgState();
        return (int) ((voiceMsgState != null && voiceMsgState.isPrepared) ?
                voiceMsgState.duration : ChatHelper.dealFileMessage(item).getDuration() * 1000L);
    }

    private int progress(FixMsgResult.FixMsgItem item) {
        VoiceMsgState voiceMsgState = item.getVoiceMsgState();
        // Without a voice state the seek position is 0.
        return voiceMsgState != null ? voiceMsgState.progress : 0;
    }

    private long currentDuration(FixMsgResult.FixMsgItem item) {
        VoiceMsgState voiceMsgState = item.getVoiceMsgState();
        // Gives the played position once prepared, otherwise the full length; so the label shows
        // the total before playback and the position during it.
        return (voiceMsgState != null && voiceMsgState.isPrepared) ?
                voiceMsgState.progress : ChatHelper.dealFileMessage(item).getDuration() * 1000L;
    }

    ////////////////////////////////////////////////////////////////////////////
    //   image message                                                        //
    ////////////////////////////////////////////////////////////////////////////


    private void loadImage(ImageView imageView, FixMsgResult.FixMsgItem item, FileMessageEntity entity) {
        // check local image if exists that is first, it not exists load small image
        // source type 0: small image url, 1: original local file
        int sourceType = 0;
        Object pathOrUrl;
        String imgPath;
        // No local path: the small preview URL is used.
        if (TextUtils.isEmpty(item.getFilePath())) {
            imgPath = item.getSmallImageUrl();
            pathOrUrl = imgPath;
        } else {
            File imageFile = new File(item.getFilePath());
            // Only a non-empty regular file is used as the local image.
            if (imageFile.isFile() && imageFile.length() > 0) {
                sourceType = 1;
                imgPath = item.getFilePath();
                pathOrUrl = imgPath;
            } else {
                imgPath = item.getSmallImageUrl();
                pathOrUrl = imgPath;
            }
        }

        L.d_debug(TAG, "pathOrUrl: %s", pathOrUrl);

        // In merged-message history the local copy is looked up in the file database by file id
        // instead, replacing the choice above.
        if (isMergeMessageHistory) {
            IMFile imFile = IMDBCommon.getFileByFileId(mContext, entity.getFileId());
            L.d_debug(TAG, " merge message file: %s", imFile == null ? "" : imFile.toString());
            if (imFile != null && !TextUtils.isEmpty(imFile.getFilePath())) {
                File imageFile = new File(imFile.getFilePath());
                // A missing or empty database file clears both values so the fallback below builds
                // a preview URL.
                if (imageFile.exists() && imageFile.length() > 0) {
                    pathOrUrl = imFile.getFilePath();
                    imgPath = imFile.getFilePath();
                    sourceType = 1;
                } else {
                    imgPath = "";
                    pathOrUrl = "";
                }
            } else {
                imgPath = "";
                pathOrUrl = "";
            }

            if (TextUtils.isEmpty(imgPath)) { // img path & pathOrUrl
                // Both values get the built preview URL, which is empty when no account info
                // exists, and the source is treated as remote.
                pathOrUrl = imgPath = getSmallImagePath(sCurrentAccount, entity.getFileId(), item);
                sourceType = 0;
            }
        }


        // The display size is computed from the file entity, the chosen path and the min/max
        // bounds; width bounds depend on getDefaultWidth.
        ImgSizeInfo imgSizeInfo = ImgPreviewSizeHelper.newBuilder().fileEntity(entity)
                .message(item).imgFilePath(imgPath)
                .defHeight(mMaxImageHeight).defWidth(getDefaultWidth(item))
                .maxWidth(getDefaultWidth(item)).maxHeight(mMaxImageHeight)
                .minWidth(mMinWidth).minHeight(mMinHeight)
                .longImgHeight(mMaxLongImgHeight).handle(mContext);

        // The view's existing layout params are resized in place, so the view must already have
        // layout params.
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = imgSizeInfo.getWidth();
        layoutParams.height = imgSizeInfo.getHeight();
        imageView.setLayoutParams(layoutParams);
        // Corner radius in pixels, applied after the center crop.
        int imageCornerRadius = mContext.getResources().getDimensionPixelSize(R.dimen.size_6);

        // Encrypted images with no local file are not loaded from the URL: the first bind starts a
        // download and shows a placeholder. Later binds of the same file id show the failure icon
        // when the task state is 2 and the placeholder otherwise, until a local file exists.
        if (item.getE2ee() == 1 && sourceType == 0) {
            if (mDownloadedList.contains(entity.getFileId())) {
                // task state 2: download failed
                if (item.getTaskState() == 2) {
                    imageView.setImageResource(R.mipmap.image_load_failure_icon);
                } else {
                    imageView.setImageResource(R.drawable.chat_image_loading_background_shape);
                }
                return;
            }
            imageView.setImageResource(R.drawable.chat_image_loading_background_shape);
            // The id is recorded before the download starts, so any rebind from here on skips the
            // download branch.
            mDownloadedList.add(entity.getFileId());
            FileParameter parameter = FileParameterFactory.getDownloadInChat(mContext, sCurrentAccount, item);
            FileTaskHelper.getInstance().downloadFile(mContext, parameter);
            return;
        }

        L.d_debug(TAG, "final path: %s", pathOrUrl);
        // Without any path or URL the method returns without loading anything.
        if (TextUtils.isEmpty(imgPath)) {
            L.d(TAG, "path or Url is empty");
            return;
        }
        // Remote sources are wrapped in CacheUrlUtils, while local paths load directly; the bitmap
        // is center cropped, then its corners rounded, and both source and result are disk cached.
        Glide.with(imageView.getContext()).load(sourceType == 0 ?
                        new CacheUrlUtils(imgPath) : pathOrUrl)
                .downsample(DownsampleStrategy.CENTER_OUTSIDE)
                .transform(new CenterCrop(), new RoundedCorners(imageCornerRadius))
                .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.chat_image_loading_background_shape)
                .error(R.mipmap.image_load_failure_icon).into(imageView);
    }

    /**
     * Reply or related messages (relMsgSeq > 0) get a narrower maximum; for example a 600 px max
     * and a 40 px margin_20 give 560 px.
     */
    private int getDefaultWidth(HistoryMsg.MessageItem item) {
        return item.getRelMsgSeq() > 0 ?
                mMaxImageWidth - mContext.getResources().getDimensionPixelSize(R.dimen.margin_20) : mMaxImageWidth;
    }

    /**
     * Builds a preview download URL on the account's HTTPS address with token, session, file id,
     * preview flag and message sequence as query parameters; returns "" when the account has no
     * info entry.
     */
    public String getSmallImagePath(int accountId, long fileId, FixMsgResult.FixMsgItem item) {
        IMInfoEntity entity = MessageManager.instance(mContext).getInfo(accountId);
        if (entity == null) {
            return "";
        }
        return HttpUrl.parse("https://" + entity.getHttpsAddr()).newBuilder()
                .addPathSegments("gsim/files/download")
                .addQueryParameter("token", entity.getToken())
                .addQueryParameter("tid", "1234567890")
                .addQueryParameter("sessionId", String.valueOf(item.getSessionId()))
                .addQueryParameter("fileId", String.valueOf(fileId))
                .addQueryParameter("preview", "1")
                .addQueryParameter("seq", String.valueOf(item.getMsgSeq()))
                .build().toString();
    }

    /**
     * Both size strings must be present, but only size is parsed: an image counts as long when it
     * is taller than wide and width/height is at most 1/4.
     */
    private boolean isLongImage(FileMessageEntity entity) {
        String previewSize = entity.getPreviewSize();
        String size = entity.getSize();
        try {
            if (TextUtils.isEmpty(previewSize) || TextUtils.isEmpty(size)) {
                return false;
            }
            if (mBigImagePattern.matcher(size).matches()) {
                String[] array = size.split("x");
                // Both sides are scaled by the same density, so the ratio is kept apart from
                // rounding. For example "300x1400" gives about 0.21 and is long; "400x1200" gives
                // about 0.33 and is not.
                int width = Common.dip2px(mContext, Integer.parseInt(array[0]));
                int height = Common.dip2px(mContext, Integer.parseInt(array[1]));
                return height > width && width * 1.f / height <= 1.f / 4;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Maps task state to the action code OnFileOperateImpl receives; fileButtonState gives the
     * matching label. State 0 with the file present opens it (2), state 0 without the file
     * downloads (1), state 1 cancels (3), and any other state downloads again (1).
     */
    private OnFileOperateImpl fileListener(int position, FixMsgResult.FixMsgItem item) {
        // 文件状态
        int taskState = item.getTaskState();
        int action;
        if (taskState == 0) {
            // 下载
            action = isFileExist(item.getFilePath()) ? 2 : 1;
        } else if (taskState == 1) {
            // 取消下载
            action = 3;
        } else {
            // 重新下载
            action = 1;
        }


        L.d_debug(TAG, "file task state: %d, file action: %d", taskState, action);
        return new OnFileOperateImpl(action, position, item);
    }

    private String fileButtonState(FixMsgResult.FixMsgItem item) {
        int taskState = item.getTaskState();
        String fileButtonText;
        if (taskState == 0) { // 文件状态
            // State 0 with no file on disk shows the re-download label, which goes with action 1
            // from fileListener.
            fileButtonText = isFileExist(item.getFilePath()) ? mContext.getString(R.string.chat_open_file) : mContext.getString(R.string.message_file_re_download);
        } else if (taskState == 1) { // 下载中
            fileButtonText = mContext.getString(R.string.message_file_cancel);
        } else if (taskState == 2) {
            fileButtonText = mContext.getString(R.string.message_file_re_download);
        } else {
            // States other than 0, 1 and 2 show the plain download label, and fileListener also
            // maps them to action 1.
            fileButtonText = mContext.getString(R.string.chat_down_file);
        }
        L.d_debug(TAG, "file button text: %s", fileButtonText);

        return fileButtonText;
    }

    /**
     * Only text messages are checked for a big emoji; every other type returns false.
     */
    private boolean isBigEmoji(FixMsgResult.FixMsgItem item) {
        if (1 == item.getMsgType()) {
            return EmojiUtil.isBigEmoji(item.getMsgBody());
        }
        return false;
    }

    @Override
    public void onShowOptionMenu() {
        super.onShowOptionMenu();
        // Returns early unless a valid row is in selection and both the RecyclerView and the
        // long-click listener are set.
        if (mInSelectingPos < 0 || mInSelectingPos >= mData.size() || mRecyclerView == null || onChatMessageLongClickListener == null) {
            return;
        }
        HistoryMsg.MessageItem messageItem = mData.get(mInSelectingPos);
        // Returns null when no holder is bound at that position, for example when the row is off
        // screen; nothing is then shown.
        RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(mInSelectingPos);
        if (holder == null) {
            return;
        }
        // Text rows pass their text view and raw body; broadcast rows pass the broadcast body, or
        // "" when it does not parse; other holder types do nothing.
        if (holder instanceof FavoriteTextHolder) {
            SelectableTextView selectableTextView = ((FavoriteTextHolder) holder).mPlainTextMsgTv;
            onChatMessageLongClickListener.onMessageLongClick(selectableTextView, mInSelectingPos, messageItem.getMsgBody());
        } else if (holder instanceof FavoriteBroadcastHolder) {
            BroadcastAssistantEntity broadcastEntity = MessageBodyUtil.getBroadcast(messageItem);
            String body = broadcastEntity != null ? broadcastEntity.getBody() : "";
            SelectableTextView selectableTextView = ((FavoriteBroadcastHolder) holder).mTextMsgTv;
            onChatMessageLongClickListener.onMessageLongClick(selectableTextView, mInSelectingPos, body);
        }
    }
}
