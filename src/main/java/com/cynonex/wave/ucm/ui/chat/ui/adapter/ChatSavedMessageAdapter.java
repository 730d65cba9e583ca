/*
 * Shows saved and remind-later chat messages in a RecyclerView, wrapping each message layout in a
 * shared outer layout and choosing the holder and bind method from the item's message type. A full
 * bind sends each row through shared helpers for the frame and row background, avatar and name,
 * section title, reminder time and the see-more toggle, then fills the type-specific views.
 * Partial binds keyed by payload strings update only the background, the help-desk icon, link
 * views, download progress and state, or voice playback. The setters store the highlighted message
 * seq, whether section titles show and the reminder count, and these take effect on the next bind.
 * mDownloadedList remembers which encrypted images already had a download started, so scrolling
 * back does not start it again.
 */
package com.cynonex.wave.ucm.ui.chat.ui.adapter;

import android.content.Context;
import android.graphics.BlendMode;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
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
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.IMInfoEntity;
import com.cynonex.im.sdk.entity.MsgFavoriteList;
import com.cynonex.im.sdk.entity.URLLink;
import com.cynonex.im.sdk.entity.VoiceMsgState;
import com.cynonex.im.sdk.filetask.FileTaskHelper;
import com.cynonex.im.sdk.manager.MessageManager;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.manager.LinkMovementClickMethod;
import com.cynonex.wave.ucm.ui.chat.manager.MessagePreloadCache;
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
import com.cynonex.wavesdk.R;

import java.io.File;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The view type of a row is its item's message type, so onCreateViewHolder, onBindViewHolder and
 * the payload bind must all agree on the same numbers (1, 2, 3, 5, 8, 17, with anything else shown
 * as unknown text).
 */
public class ChatSavedMessageAdapter extends ChatBaseAdapter<MsgFavoriteList.MsgFavoriteItem> {
    /**
     * Threshold for the see-more row at a remind-status boundary: it appears only when
     * mReminderMsgSize is above 20, and its label shows collapse when the boundary row sits at
     * position 20 or later.
     */
    public static final int MAX_EXPAND_SIZE = 20;
    public static final String TAG = "ChatSavedMessageAdapter";
    /**
     * When false, showType returns false for every row, so no section title is shown.
     */
    private boolean hasMsgType;
    /**
     * A row whose msgSeq equals this value gets the color_EBF3FF background in itemBackground,
     * which takes priority over the long-press highlight.
     */
    private long mSavedMsgSeq;
    /**
     * Compared with MAX_EXPAND_SIZE in isShowSeeMore; with the default 0 the see-more row never
     * appears.
     */
    private int mReminderMsgSize = 0;
    /**
     * Only stored and returned here; nothing in this class reads it while binding.
     */
    private boolean isRemindMsgExpand = false;

    // 匹配图片像素尺寸
    private final Pattern mBigImagePattern = Pattern.compile("^[0-9]+x[0-9]+$");
    /**
     * File ids of end-to-end-encrypted images whose download loadImage has already started. The
     * set is only added to and checked in this class, so each file id starts at most one download
     * per adapter instance.
     */
    private final Set<Long> mDownloadedList = new HashSet<>();
    // 图片最大宽度
    private final int mMaxImageWidth = (int) mContext.getResources().getDimension(R.dimen.chat_item_image_max_width);
    // 图片最大高度
    private final int mMaxImageHeight = (int) mContext.getResources().getDimension(R.dimen.chat_item_image_max_height);
    // 最小高度
    private final int mMinHeight = (int) mContext.getResources().getDimension(R.dimen.chat_item_image_min_height);
    // 最小宽度
    private final int mMinWidth = (int) mContext.getResources().getDimension(R.dimen.chat_item_image_min_width);
    // 长图的最大高度
    private final int mMaxLongImgHeight = mMaxImageHeight;

    /**
     * The field initializers above read mContext, and they run after this super call, so the base
     * constructor must have set mContext by then or the dimension lookups would fail.
     */
    public ChatSavedMessageAdapter(Context context, List<MsgFavoriteList.MsgFavoriteItem> msgItems) {
        super(context, msgItems);
    }

    /**
     * Does not notify the adapter; the caller must refresh rows (for example with the background
     * payload) for the new highlight to show.
     */
    public void setSavedMsgSeq(long mSavedMsgSeq) {
        this.mSavedMsgSeq = mSavedMsgSeq;
    }

    /**
     * Read by showType on each bind; the caller must rebind the rows for a change to show.
     */
    public void setHasMsgType(boolean isShowMsgType) {
        this.hasMsgType = isShowMsgType;
    }

    /**
     * Used only by isShowSeeMore; a value of 21 or more is needed for the see-more row to appear.
     */
    public void setReminderMsgSize(int size) {
        this.mReminderMsgSize = size;
    }

    /**
     * Stored so callers can keep the expand state across list reloads; binding does not read it.
     */
    public void setRemindMsgExpand(boolean isExpand) {
        this.isRemindMsgExpand = isExpand;
    }

    public boolean isRemindMsgExpand() {
        return isRemindMsgExpand;
    }

    /**
     * 获取消息类型
     *
     * @param position 消息位置
     * @return 消息类型
     */
    @Override
    public int getItemViewType(int position) {
        // Positions past the data, if the base class counts any, fall back to the base class's
        // view type instead of indexing out of range.
        if (position<mData.size()){
            return mData.get(position).getMsgType();
        }
        return super.getItemViewType(position);
    }

    /**
     * Inflates the common outer favorite layout, then inflates the given message layout into its
     * content frame. Callers pass false so the content view is added explicitly with addView
     * instead of being attached by the inflater.
     */
    public View itemView(@LayoutRes int item, ViewGroup parent, boolean is) {
        // 在收藏外层布局中填充具体的消息布局
        View root = mInflater.inflate(R.layout.item_chat_favorite, parent, is);
        FrameLayout parentFrameLayout = (FrameLayout) root.findViewById(R.id.layout_content_parent);
        // Clears the frame first, so only the one message layout inflated next sits inside it.
        parentFrameLayout.removeAllViews();
        // Passing the frame as parent gives the content FrameLayout layout params without
        // attaching it; the addView below attaches it once.
        View content = mInflater.inflate(item, parentFrameLayout, is);
        parentFrameLayout.addView(content);
        return root;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 2 uses the file layout, 3 the image layout, 5 merge, 8 voice, 1 text and 17
        // broadcast. Unknown types get the text layout with FavoriteTextHolder, because
        // unknownMessage casts to that holder.
        if (2 == viewType) {
            View view = itemView(R.layout.item_chat_msg_file, parent, false);
            return new FavoriteFileHolder(view);
        } else if (3 == viewType) {
            View imgItemView = itemView(R.layout.item_chat_msg_img, parent, false);
            return new FavoriteImageHolder(imgItemView);
        } else if (5 == viewType) {
            View mergeItemView = itemView(R.layout.item_chat_msg_merge, parent, false);
            return new FavoriteMergeHolder(mergeItemView);
        } else if (8 == viewType) {
            View voiceItemView = itemView(R.layout.item_chat_msg_voice, parent, false);
            return new FavoriteVoiceHolder(voiceItemView);
        } else if (1 == viewType) {
            View favoriteTextView = itemView(R.layout.item_chat_msg_text_fav, parent, false);
            return new FavoriteTextHolder(favoriteTextView);
        } else if (17 == viewType) {
            View broadcastViewHolder = itemView(R.layout.item_chat_msg_broadcast_fav, parent, false);
            return new FavoriteBroadcastHolder(broadcastViewHolder);
        } else {
            // The same layout and holder as type 1, which keeps the cast in the unknownMessage
            // branch of onBindViewHolder valid.
            View defaultView = itemView(R.layout.item_chat_msg_text_fav, parent, false);
            return new FavoriteTextHolder(defaultView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // With no payload this is a full rebind, handed to the base class. Otherwise only the
        // parts named by the payload strings below are touched.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }
        // Payload binds for a position no longer in mData do nothing.
        if (position < mData.size()) {
            MsgFavoriteList.MsgFavoriteItem item = mData.get(position);
            // A background refresh returns at once, so any other payloads delivered in the same
            // batch are ignored for this row.
            if (payloads.contains("notify_saved_message_background")) {
                itemBackground((FavoriteBaseHolder) holder, item);
                return;
            }
            // Only broadcast rows have a help-desk icon, so other holder types ignore this
            // payload.
            if (payloads.contains("notify_broadcast_help_desk_icon_update") && holder instanceof FavoriteBroadcastHolder) {
                broadcastAvatar((FavoriteBroadcastHolder) holder, item);
            }
            // Hides the link-detect text on text and broadcast rows; the full bind also keeps it
            // hidden.
            if (payloads.contains("notify_text_message_url")) {
                if (holder instanceof FavoriteTextHolder) {
                    ((FavoriteTextHolder) holder).mTextMsgLinkDetectTv.setVisibility(View.GONE);
                }
                if (holder instanceof FavoriteBroadcastHolder) {
                    ((FavoriteBroadcastHolder) holder).mTextMsgLinkDetectTv.setVisibility(View.GONE);
                }
            }
            // While a download runs, the file button reads cancel and gets action 3, the same
            // action fileListener gives for task state 1. The frame's click is cleared, so only
            // the button reacts during the download.
            if (payloads.contains("notify_chat_file_download_progress")) {
                if (holder instanceof FavoriteFileHolder) {
                    L.d_debug(TAG, "onBindViewHolder: update download file progress ");
                    FavoriteFileHolder fileHolder = (FavoriteFileHolder) holder;
                    fileHolder.mFileBtn.setText(R.string.message_file_cancel);
                    fileHolder.mFileProgressBar.setVisibility(View.VISIBLE);
                    // For example, getFileProgress 40 moves the bar to 40 on whatever max the
                    // layout gives it.
                    fileHolder.mFileProgressBar.setProgress(item.getFileProgress());
                    OnFileOperateImpl fileOperate = new OnFileOperateImpl(3, position, item);
                    fileHolder.mFileBtn.setOnClickListener(fileOperate);
                    fileHolder.mMsgFrame.setOnClickListener(null);
                } else if (holder instanceof FavoriteImageHolder) {
                    L.d_debug(TAG, "onBindViewHolder: update download image progress ");
                    FavoriteImageHolder imageHolder = (FavoriteImageHolder) holder;
                    imageHolder.mImgProgressBar.setVisibility(View.VISIBLE);
                    imageHolder.mImgProgressBar.setProgress(item.getFileProgress());
                }
            }

            // Task state 1 means downloading. The label and click action are recomputed from the
            // state, so a finished or failed download switches the button to open or re-download.
            if (payloads.contains("notify_chat_file_download_status")) {
                if (holder instanceof FavoriteFileHolder) {
                    FavoriteFileHolder fileHolder = (FavoriteFileHolder) holder;
                    boolean isDownloading = 1 == item.getTaskState();
                    fileHolder.mFileBtn.setText(fileButtonState(item));
                    fileHolder.mFileProgressBar.setVisibility(isDownloading ? View.VISIBLE : View.GONE);

                    // Two separate listener objects are built here, while the full bind shares one
                    // between the button and the frame; both carry the same action.
                    fileHolder.mFileBtn.setOnClickListener(fileListener(position, item));
                    fileHolder.mMsgFrame.setOnClickListener(fileListener(position, item));
                } else if (holder instanceof FavoriteImageHolder) {
                    FavoriteImageHolder imageHolder = (FavoriteImageHolder) holder;
                    boolean isDownloading = 1 == item.getTaskState();
                    imageHolder.mImgProgressBar.setVisibility(isDownloading ? View.VISIBLE : View.GONE);
                }
            }
            // With a VoiceMsgState, the play button, loader, icon, seek position and time label
            // are updated, and the method returns.
            if (payloads.contains("MESSAGE_VOICE_PROGRESS")) {
                if (holder instanceof FavoriteVoiceHolder) {
                    FavoriteVoiceHolder voiceHolder = (FavoriteVoiceHolder) holder;
                    VoiceMsgState voiceMsgState = item.getVoiceMsgState();
                    if (voiceMsgState != null) {
                        boolean isDownloading = voiceMsgState.isDownloading;
                        boolean isPlaying = voiceMsgState.isPlaying;
                        voiceHolder.mVoicePlayBtn.setVisibility(isDownloading ? View.INVISIBLE : View.VISIBLE);
                        voiceHolder.mLoadProgressBar.setVisibility(isDownloading ? View.VISIBLE : View.GONE);
                        voiceHolder.mVoicePlayBtn.setImageResource(isPlaying ? R.mipmap.ic_chat_message_voice_pause : R.mipmap.ic_chat_message_voice_play);
                        // The seek position is written only when the base class's isFromUser flag
                        // is false.
                        if (!isFromUser) {
                            voiceHolder.mSeekBar.setProgress(progress(item));
                        }
                        voiceHolder.mVoiceLengthTv.setText(mDurationFormat.format(currentDuration(item)));
                        return;
                    }
                    // Reached only when the item has no VoiceMsgState; the label then shows the
                    // file's own duration from currentDuration.
                    if (payloads.contains("MESSAGE_VOICE_DURATION")) {
                        voiceHolder.mVoiceLengthTv.setText(mDurationFormat.format(currentDuration(item)));
                    }

                }
            }
        }
    }

    /**
     * Full bind: routes to one method per message type using the same numbers as
     * onCreateViewHolder, so each cast matches the holder created for that type.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MsgFavoriteList.MsgFavoriteItem item = mData.get(position);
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
            unknownMessage((FavoriteTextHolder) holder, item, position);
        }
    }

    /**
     * Text row: background, avatar with section title and position button, padding, collapse
     * controls, reminder time with see-more, and then the text itself (collapsed or full).
     */
    private void textMessage(FavoriteTextHolder holder, MsgFavoriteList.MsgFavoriteItem item, int position) {
        messageItemBackground(holder, item);
        userAvatar(holder, item, position);
        messageTime(holder, item);
        fixTextMessagePadding(holder.mPlainTextMsgTv, item);
        textMessageCollapse(holder.mTextExpand, holder.mTextExpandBtn, item, position);
        showReminderLaterTime(holder, item, position);
        holder.mPlainTextMsgTv.setText(showTextMessage(item));
        // LinkMovementClickMethod lets link spans in the text take taps; the transparent highlight
        // stops the tapped span from being tinted.
        holder.mPlainTextMsgTv.setMovementMethod(LinkMovementClickMethod.getInstance());
        holder.mPlainTextMsgTv.setHighlightColor(Color.TRANSPARENT);
        // The text view and the whole row share the same selectable long-click handler, so a long
        // press anywhere on the row starts text selection.
        holder.mPlainTextMsgTv.setOnLongClickListener(new OnSelectableTextViewLongClickImpl(holder.mPlainTextMsgTv, position, false));

        // If this row is the one being selected (mInSelectingPos), the selection helper is
        // re-applied to the newly bound text view so the selection survives the rebind.
        if (mInSelectingPos == position) {
            getHelper().updateTextView(holder.mPlainTextMsgTv, holder.mMsgFrame);
        }

        // The link-detect view and divider are always hidden here; the divider color is still set
        // in case another path shows it.
        holder.mTextMsgLinkDetectTv.setVisibility(View.GONE);
        holder.mTextLinkLine.setVisibility(View.GONE);
        holder.mTextLinkLine.setBackgroundColor(ActivityCompat.getColor(mContext, R.color.color_E9E9E9));
        holder.itemView.setOnLongClickListener(new OnSelectableTextViewLongClickImpl(holder.mPlainTextMsgTv, position, false));
    }

    /**
     * File row: icon, size and name come from the parsed FileMessageEntity. The button label and
     * click action depend on the item's task state and whether the file exists locally.
     */
    private void fileMessage(FavoriteFileHolder holder, MsgFavoriteList.MsgFavoriteItem item, int position) {
        messageItemBackground(holder, item);
        userAvatar(holder, item, position);
        messageTime(holder, item);
        showReminderLaterTime(holder, item, position);
        FileMessageEntity fileEntity = ChatHelper.dealFileMessage(item);
        boolean isDownloading = 1 == item.getTaskState();
        holder.mFileIv.setImageResource(FileUtil.getFileIcon(fileEntity.getFileName()));
        holder.mFileSizeTv.setText(FileUtil.formatFileSize(fileEntity.getFilesize()));
        holder.mFileNameTv.setText(fileEntity.getFileName());

        // The frame, the row and the button all open the message menu on long press; the row's
        // handler is given mMsgFrame as its anchor view.
        holder.mMsgFrame.setOnLongClickListener(new OnMessageLongClickImpl(position, item.getMsgBody()));
        holder.itemView.setOnLongClickListener(new OnMessageLongClickImpl(holder.mMsgFrame, position, item.getMsgBody()));

        holder.mFileBtn.setOnLongClickListener(new OnMessageLongClickImpl(position, item.getMsgBody()));
        holder.mFileProgressBar.setProgress(item.getFileProgress());
        holder.mFileProgressBar.setVisibility(isDownloading ? View.VISIBLE : View.GONE);
        holder.mFileBtn.setText(fileButtonState(item));
        // A single listener serves both the button and the frame, so tapping either does the same
        // thing (download, open or cancel).
        OnFileOperateImpl fileOperate = fileListener(position, item);
        holder.mFileBtn.setOnClickListener(fileOperate);
        holder.mMsgFrame.setOnClickListener(fileOperate);
    }

    private void imageMessage(FavoriteImageHolder holder, MsgFavoriteList.MsgFavoriteItem item, int position) {
        // Calls itemBackground instead of messageItemBackground, so only the row tint is set and
        // the frame keeps the background from its own layout.
        itemBackground(holder, item);
        userAvatar(holder, item, position);
        messageTime(holder, item);
        showReminderLaterTime(holder, item, position);
        FileMessageEntity fileEntity = ChatHelper.dealFileMessage(item);

        // The long-image marker shows only for images that isLongImage finds to be very tall, at a
        // width-to-height ratio of 0.25 or less.
        boolean isLongImage = isLongImage(fileEntity);
        boolean isDownloading = 1 == item.getTaskState();
        holder.mImageLargeIv.setVisibility(isLongImage ? View.VISIBLE : View.GONE);
        holder.mImgProgressBar.setVisibility(isDownloading ? View.VISIBLE : View.GONE);
        holder.mImgProgressBar.setProgress(item.getFileProgress());
        holder.mMsgFrame.setOnLongClickListener(new OnMessageLongClickImpl(holder.mMsgFrame, position, item.getMsgBody()));
        holder.itemView.setOnLongClickListener(new OnMessageLongClickImpl(holder.mMsgFrame, position, item.getMsgBody()));
        holder.mImageIv.setOnLongClickListener(new OnMessageLongClickImpl(holder.mImageIv, position, item.getMsgBody()));
        holder.mImageIv.setOnClickListener(new OnImageClickImpl(item));
        // loadImage sizes the view, then loads a local file, a preview URL or starts an encrypted
        // download.
        loadImage(holder.mImageIv, item, fileEntity);
    }

    private void mergeMessage(FavoriteMergeHolder holder, MsgFavoriteList.MsgFavoriteItem item, int position) {
        messageItemBackground(holder, item);
        messageTime(holder, item);
        userAvatar(holder, item, position);
        showReminderLaterTime(holder, item, position);
        // The merged-message body is JSON; the keys read below fall back to empty or 0 when
        // missing.
        JSONObject info = GsonUtil.json(item.getMsgBody());

        String title = info.optString("title", "");
        int sessionType = info.optInt("sessionType");
        long userIdFrom = info.optLong("userIdBigger");
        String name1 = info.optString("userNameBigger");
        String name2 = info.optString("userNameSmaller");
        JSONArray msgList = info.optJSONArray("msgList");
        L.d_debug(TAG, " >>> merge msgBody: %s", item.getMsgBody());

        // The title, body text and listeners are set only when the body has a msgList array.
        if (msgList != null) {
            L.d_debug(TAG, "sessionType: %d", sessionType);

            SpannableString title1;
            // For sessionType 1 the title names both sides. If the current user is userIdBigger,
            // "from" becomes userNameSmaller and "to" becomes userNameBigger; otherwise the order
            // is the reverse.
            if (sessionType == 1) {
                boolean isMe = ChatManager.newInstance().isMe(userIdFrom);
                String from = isMe ? name2 : name1;
                String to = isMe ? name1 : name2;
                String titleText = ChatHelper.getMergeMessageTitle(mContext, from, to);
                title1 = new SpannableString(titleText);
                // The span covers the whole title, from 0 to its length, so a tap anywhere on it
                // reaches ChatMergeTitleSpan.
                title1.setSpan(new ChatMergeTitleSpan(holder.mMsgFrame, from, to), 0, titleText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // Other session types build the title from the "title" field alone.
                String titleText = ChatHelper.getMergeMessageTitle(mContext, title);
                title1 = new SpannableString(titleText);
                title1.setSpan(new ChatMergeTitleSpan(holder.mMsgFrame, title), 0, titleText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.mMergeMsgTitleTv.setText(title1);
            // The preview text comes from mergeMsgSpannable already prepared on the item, not from
            // msgList.
            holder.mMergeMsgTv.setText(item.mergeMsgSpannable);

            holder.mMergeMsgTitleTv.setOnClickListener(new OnItemClickImpl(position));
            holder.mMergeMsgTitleTv.setOnLongClickListener(new OnMessageLongClickImpl(position, item.getMsgBody()));
            holder.mMsgFrame.setOnClickListener(new OnItemClickImpl(position));
            holder.mMsgFrame.setOnLongClickListener(new OnMessageLongClickImpl(position, item.getMsgBody()));
            holder.itemView.setOnLongClickListener(new OnMessageLongClickImpl(holder.mMsgFrame, position, item.getMsgBody()));
        }
    }

    private void voiceMessage(FavoriteVoiceHolder holder, MsgFavoriteList.MsgFavoriteItem item, int position) {
        messageItemBackground(holder, item);
        messageTime(holder, item);
        userAvatar(holder, item, position);
        showReminderLaterTime(holder, item, position);

        // With no VoiceMsgState both flags stay false, so the play button shows the play icon and
        // no loader.
        boolean isDownloading = false, isPlaying = false;

        VoiceMsgState voiceMsgState = item.getVoiceMsgState();
        if (voiceMsgState != null) {
            isPlaying = voiceMsgState.isPlaying;
            isDownloading = voiceMsgState.isDownloading;
        }
        holder.mLoadProgressBar.setVisibility(isDownloading ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift while
        // the loader shows.
        holder.mVoicePlayBtn.setVisibility(isDownloading ? View.INVISIBLE : View.VISIBLE);
        holder.mVoicePlayBtn.setImageResource(isPlaying ? R.mipmap.ic_chat_message_voice_pause : R.mipmap.ic_chat_message_voice_play);
        // The seek bar's unplayed part is tinted color_EBEBEB with SRC_OVER; the DARKEN blend mode
        // is added only on API 29 and above, where that setter exists.
        holder.mSeekBar.setProgressBackgroundTintList(ActivityCompat.getColorStateList(mContext, R.color.color_EBEBEB));
        holder.mSeekBar.setProgressBackgroundTintMode(PorterDuff.Mode.SRC_OVER);
        // The max is in milliseconds from voiceDuration, the same unit as progress, so the seek
        // position and time label line up.
        holder.mSeekBar.setMax(voiceDuration(item));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            holder.mSeekBar.setProgressBackgroundTintBlendMode(BlendMode.DARKEN);
        }
        if (!isFromUser) {
            holder.mSeekBar.setProgress(progress(item));
        }
        holder.mSeekBar.setOnSeekBarChangeListener(new OnVoiceSeekChangListenerImpl(position, item));
        // Shows the playback position once playback is prepared, otherwise the whole length; for
        // example a 7-second file not yet prepared shows 7000 ms formatted.
        holder.mVoiceLengthTv.setText(mDurationFormat.format(new Date(currentDuration(item))));

        // The play button gets the voice play listener; long presses on the button, the seek bar,
        // the frame and the row all open the message menu.
        holder.mVoicePlayBtn.setOnClickListener(new OnVoicePlayListenerImpl(position, item));

        holder.mVoicePlayBtn.setOnLongClickListener(new OnMessageLongClickImpl(position, item.getMsgBody()));
        holder.mSeekBar.setOnSeekBarLongClickListener(new OnSeekBarLongClickImpl(holder.mMsgFrame, position, item.getMsgBody()));
        holder.mMsgFrame.setOnLongClickListener(new OnMessageLongClickImpl(position, item.getMsgBody()));
        holder.itemView.setOnLongClickListener(new OnMessageLongClickImpl(holder.mMsgFrame, position, item.getMsgBody()));

    }

    /**
     * Unknown types use the text holder and show a fixed string. No text click or long-click
     * handlers are set here beyond those from the shared helpers.
     */
    private void unknownMessage(FavoriteTextHolder holder, MsgFavoriteList.MsgFavoriteItem item, int position) {
        messageItemBackground(holder, item);
        messageTime(holder, item);
        userAvatar(holder, item, position);
        fixTextMessagePadding(holder.mPlainTextMsgTv, item);
        showReminderLaterTime(holder, item, position);
        holder.mPlainTextMsgTv.setText(mContext.getString(R.string.chat_unknown_message));
    }

    /**
     * Same steps as textMessage but with the broadcast holder's mTextMsgTv and text from
     * showTextMessage. No highlight color is set here.
     */
    private void broadcastMessage(FavoriteBroadcastHolder holder, MsgFavoriteList.MsgFavoriteItem item, int position) {
        messageItemBackground(holder, item);
        messageTime(holder, item);
        userAvatar(holder, item, position);
        fixTextMessagePadding(holder.mTextMsgTv, item);
        textMessageCollapse(holder.mTextExpand, holder.mTextExpandBtn, item, position);
        showReminderLaterTime(holder, item, position);
        holder.mTextMsgTv.setText(showTextMessage(item));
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

    /**
     * Sets the assistant icon when the body does not parse as a broadcast, when it has no plugin
     * id, or when it has a plugin id but no help-desk icon URL. Only a plugin id together with an
     * icon URL loads that URL over the default background.
     */
    private void broadcastAvatar(FavoriteBaseHolder holder, MsgFavoriteList.MsgFavoriteItem item) {
        BroadcastAssistantEntity broadcast = MessageBodyUtil.getBroadcast(item);
        if (broadcast != null) {
            if (TextUtils.isEmpty(broadcast.getPluginId())) {
                holder.mAvatarView.setTextAvatar(new AvatarView.Config(new Object[]{R.mipmap.ic_chat_broadcast_assistant, R.color.transparent, ""}, ""));
            } else {
                String iconUrl = item.getHelpDeskPluginIcon();
                if (TextUtils.isEmpty(iconUrl)) {
                    holder.mAvatarView.setTextAvatar(new AvatarView.Config(new Object[]{R.mipmap.ic_chat_broadcast_assistant, R.color.transparent, ""}, ""));
                } else {
                    holder.mAvatarView.setTextAvatar(new AvatarView.Config(new Object[]{R.drawable.chat_user_avatar_default_background, R.color.transparent, ""}, iconUrl));
                }
            }
        } else {
            holder.mAvatarView.setTextAvatar(new AvatarView.Config(new Object[]{R.mipmap.ic_chat_broadcast_assistant, R.color.transparent, ""}, ""));
        }
    }

    /**
     * Broadcast rows get the broadcast avatar and show the broadcast's sender, or item.getFrom if
     * the body does not parse. Other rows look up the sender's contact account by numeric id. Both
     * paths then set the position button and the section title.
     */
    private void userAvatar(FavoriteBaseHolder holder, MsgFavoriteList.MsgFavoriteItem item, int position) {

        AvatarView.Config avatarConfig = null;
        if (17 == item.getMsgType()) {
            BroadcastAssistantEntity broadcast = MessageBodyUtil.getBroadcast(item);
            broadcastAvatar(holder, item);
            holder.mUsernameTv.setVisibility(View.VISIBLE);
            holder.mUsernameTv.setText(broadcast != null ? broadcast.getFrom() : item.getFrom());
        } else {
            // The sender id is converted to a long before the contact cache lookup.
            long account = ContactHelper.safeLong(item.getFrom());
            ContactCache cache = ContactCache.newCache();
            // The account may be missing from the cache. The avatar then has no URL, and statusRes
            // is given null for the status icon.
            UCMContactAccount ucmContactAccount = cache.getImAccounts().get(account);
            String name = item.getName();
            // The local avatar built from the display name is always passed, so a view without a
            // remote URL still has something to draw.
            Object[] localAvatar = ContactHelper.avatarImageRes(mContext, name);
            if (ucmContactAccount != null) {
                String avatarURL = ContactHelper.avatarURL(mContext, ucmContactAccount);
                avatarConfig = new AvatarView.Config(localAvatar, avatarURL);
            } else {
                avatarConfig = new AvatarView.Config(localAvatar, "");
            }
            holder.mUsernameTv.setVisibility(View.VISIBLE);
            holder.mUsernameTv.setText(name);

            holder.mAvatarView.setVisibility(View.VISIBLE);
            holder.mAvatarView.setTextAvatar(avatarConfig);

            holder.mAvatarStatusView.setVisibility(View.VISIBLE);
            holder.mAvatarStatusView.setImageResource(ContactHelper.statusRes(mContext, ucmContactAccount));
            // Tapping the avatar passes the item and its numeric from/to id to the avatar click
            // handler.
            holder.mAvatarView.setOnClickListener(new onChatAvatarClickImpl(item, item.getFromToLong()));
        }
        // Every message type reaches these two calls through this method, so each row gets the
        // position button listener and section title logic.
        setupButtonClickListener(holder, item, position);
        showMsgType(holder, item, position);
    }

    private void messageTime(FavoriteBaseHolder holder, MsgFavoriteList.MsgFavoriteItem item) {
    }

    /**
     * The title text is set only when shown, so a hidden title keeps stale text that is never
     * visible.
     */
    private void showMsgType(FavoriteBaseHolder holder, MsgFavoriteList.MsgFavoriteItem item, int position) {
        boolean isShowMsgType = showType(item, position);
        holder.mMsgTypeTitleTv.setVisibility(isShowMsgType ? View.VISIBLE : View.GONE);
        if (isShowMsgType) {
            holder.mMsgTypeTitleTv.setText(getMsgType(item));
        }

    }

    /**
     * A section title appears on the first row and on every row whose remind status differs from
     * the row above. For example, statuses [1, 1, 0, 0] put titles at positions 0 and 2.
     */
    private boolean showType(MsgFavoriteList.MsgFavoriteItem item, int position) {
        if (!hasMsgType) {
            return false;
        }
        if (position == 0) {
            return true;
        }
        int remindStatus = item.getRemindStatus();
        MsgFavoriteList.MsgFavoriteItem prev = mData.get(position - 1);
        int prevRemindStatus = prev.getRemindStatus();
        return remindStatus != prevRemindStatus;
    }

    /**
     * Remind status 1 labels the section as remind-later; any other status labels it as saved
     * messages.
     */
    private String getMsgType(MsgFavoriteList.MsgFavoriteItem item) {
        int remindStatus = item.getRemindStatus();
        boolean isReminderLater = 1 == remindStatus;
        return mContext.getString(isReminderLater ? R.string.chat_message_reminder_later_deal : R.string.chat_message_favorite_title);
    }

    private void setupButtonClickListener(FavoriteBaseHolder holder, MsgFavoriteList.MsgFavoriteItem item, int position) {
        holder.mMsgPositionBtn.setOnClickListener(new OnItemChildViewClickImpl(item, position));
    }

    /**
     * Remind status 1 shows the reminder time and the done button. Whether the time is overdue
     * picks the text, the icon and the color (color_F01F00 if overdue, color_FF9A00 if not). Other
     * statuses hide both views.
     */
    private void showReminderLaterTime(FavoriteBaseHolder holder, MsgFavoriteList.MsgFavoriteItem item, int position) {
        int remindStatus = item.getRemindStatus();
        long remindTs = item.getRemindTs();
        if (1 == remindStatus) {
            holder.mMsgReminderTimeTv.setVisibility(View.VISIBLE);
            holder.mMsgReminderDoneTv.setVisibility(View.VISIBLE);
            holder.mMsgReminderDoneTv.setOnClickListener(new OnItemChildViewClickImpl(item, position));
            boolean isReminderOverdue = ChatHelper.isReminderOverdue(remindTs);
            Drawable overdueIcon;
            CharSequence text;
            if (isReminderOverdue) {
                text = ChatHelper.messageOverdueTime(mContext, remindTs);
                overdueIcon = ActivityCompat.getDrawable(mContext, R.mipmap.ic_chat_message_reminder_overdue);
            } else {
                overdueIcon = ActivityCompat.getDrawable(mContext, R.mipmap.ic_chat_message_reminder_later);
                text = ChatHelper.messageReminderTime(mContext, remindTs);
            }
            if (overdueIcon != null) {
                // setCompoundDrawablesRelative draws with the drawable's existing bounds, so they
                // are set to the intrinsic size first or the icon would not appear.
                overdueIcon.setBounds(0, 0, overdueIcon.getIntrinsicWidth(), overdueIcon.getIntrinsicHeight());
            }
            holder.mMsgReminderTimeTv.setTextColor(ActivityCompat.getColor(mContext, isReminderOverdue ? R.color.color_F01F00 : R.color.color_FF9A00));
            holder.mMsgReminderTimeTv.setText(text);
            holder.mMsgReminderTimeTv.setCompoundDrawablesRelative(overdueIcon, null, null, null);
        } else {
            holder.mMsgReminderTimeTv.setVisibility(View.GONE);
            holder.mMsgReminderDoneTv.setVisibility(View.GONE);
        }
        // Runs for every status, so the see-more row is checked even on rows with no reminder.
        showSeeMore(holder, item, position);
    }

    /**
     * The click listener is attached even when the label is hidden; a GONE view cannot be tapped,
     * so this is harmless.
     */
    private void showSeeMore(FavoriteBaseHolder holder, MsgFavoriteList.MsgFavoriteItem item, int position) {
        if (isShowSeeMore(position)) {
            holder.mSeeMoreTv.setVisibility(View.VISIBLE);
            holder.mSeeMoreTv.setText(seeMoreLabelText(position));
            holder.mSeeMoreTv.setCompoundDrawablesRelative(seeMoreLabel(position), null, null, null);
        } else {
            holder.mSeeMoreTv.setVisibility(View.GONE);
        }
        holder.mSeeMoreTv.setOnClickListener(new OnItemChildViewClickImpl(item, position));

    }

    /**
     * 展开或折叠按钮图标
     */
    private Drawable seeMoreLabel(int position) {
        // Uses the up-arrow icon when isCollapse is true (the list is expanded past 20 rows) and
        // the down-arrow icon otherwise.
        boolean collapse = isCollapse(position);
        Drawable drawable = ActivityCompat.getDrawable(mContext, collapse ? R.mipmap.ic_chat_new_message_top : R.mipmap.ic_chat_new_message_bottom);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }

    /**
     * 展开或折叠按钮文字
     */
    private CharSequence seeMoreLabelText(int position) {
        return mContext.getString(isCollapse(position) ? R.string.collapse : R.string.more_see);
    }

    /**
     * True only at a remind-status boundary at position 20 or later. For the last row, next is the
     * row itself, so it is never a boundary. Example: 25 reminders then saved messages gives a
     * boundary at 24, which reads as collapse; with only 20 shown the boundary is at 19, which
     * reads as see more.
     */
    private boolean isCollapse(int position) {
        int size = mData.size();
        MsgFavoriteList.MsgFavoriteItem item = mData.get(position);
        MsgFavoriteList.MsgFavoriteItem next = mData.get(Math.min(size - 1, position + 1));
        if (item.getRemindStatus() != next.getRemindStatus()) {
            return position >= MAX_EXPAND_SIZE;
        }
        return false;
    }

    /**
     * True only when this row is the last before the remind status changes and mReminderMsgSize is
     * above 20. The last row of the list compares with itself and never shows it.
     */
    private boolean isShowSeeMore(int position) {
        int size = mData.size();
        MsgFavoriteList.MsgFavoriteItem item = mData.get(position);
        MsgFavoriteList.MsgFavoriteItem next = mData.get(Math.min(size - 1, position + 1));
        if (item.getRemindStatus() != next.getRemindStatus()) {
            return mReminderMsgSize > MAX_EXPAND_SIZE;
        }
        return false;
    }

    /**
     * Big-emoji text, plain text and broadcast rows get the full-width emoji background; the other
     * types get the incoming-text bubble. Then the row tint is applied.
     */
    private void messageItemBackground(FavoriteBaseHolder holder, MsgFavoriteList.MsgFavoriteItem item) {
        boolean isBigEmoji = isBigEmoji(item);
        boolean isTxt = 1 == item.getMsgType();
        boolean isBroadcast = 17 == item.getMsgType();
        holder.mMsgFrame.setBackgroundResource(isBigEmoji || isTxt || isBroadcast ? R.drawable.chat_emoji_full_message_background : R.drawable.chat_from_text_message_background);
        itemBackground(holder, item);
    }

    /**
     * Priority order: the saved message seq from setSavedMsgSeq, then the long-pressed message seq
     * from the base class, then white. A row matching both gets the saved color.
     */
    private void itemBackground(FavoriteBaseHolder holder, MsgFavoriteList.MsgFavoriteItem item) {
        int colorResource;
        if (mSavedMsgSeq == item.getMsgSeq()) {
            colorResource = R.color.color_EBF3FF;
        } else if (mLongPressMsgSeq == item.getMsgSeq()) {
            colorResource = R.color.color_66FFFFFF;
        } else {
            colorResource = R.color.white;
        }
        holder.mParentFrameLayout.setBackgroundResource(colorResource);
    }

    /**
     * Top and bottom padding are margin_11. The end padding is margin_17 when the item has a
     * collapsed form and margin_12 when it does not.
     */
    private void fixTextMessagePadding(View mPlainTextMsgTv, MsgFavoriteList.MsgFavoriteItem item) {
        int padding = (int) mContext.getResources().getDimension(R.dimen.margin_11);
        int padding1 = (int) mContext.getResources().getDimension(R.dimen.margin_12);
        int padding2 = (int) mContext.getResources().getDimension(R.dimen.margin_17);
        boolean hasCollapseSpannable = item.getCollapseSpannable() != null;
        mPlainTextMsgTv.setPaddingRelative(0, padding, hasCollapseSpannable ? padding2 : padding1, padding);
    }

    /**
     * 设置文本消息展示的内容（是否折叠）
     *
     * @param item 展示的文本消息
     * @return 展示内容
     */
    private CharSequence showTextMessage(MsgFavoriteList.MsgFavoriteItem item) {
        // The short form is used only when the item is marked collapsed and a collapsed spannable
        // exists; otherwise the full text shows.
        if (item.isCollapse() && item.getCollapseSpannable() != null) {
            return item.getCollapseSpannable();
        } else {
            return item.getTextMsgSpannable();
        }
    }

    /**
     * The expand area shows only for items with a collapsed form. When item.isCollapse() is true
     * it gets the shadow background and the expand icon, otherwise a transparent background and
     * the collapse icon. Both the area and the button send child clicks for this item.
     */
    private void textMessageCollapse(View mTextExpand, ImageButton mTextExpandBtn, MsgFavoriteList.MsgFavoriteItem item, int position) {
        boolean isExpand = item.isCollapse();
        mTextExpand.setVisibility(item.getCollapseSpannable() != null ? View.VISIBLE : View.GONE);
        mTextExpand.setBackgroundResource(isExpand ? R.mipmap.img_chat_text_message_expand_shadow : R.color.transparent);
        mTextExpandBtn.setImageResource(isExpand ? R.mipmap.ic_chat_text_message_expand : R.mipmap.ic_chat_text_message_collapse);
        mTextExpand.setOnClickListener(new OnItemChildViewClickImpl(item, position));
        mTextExpandBtn.setOnClickListener(new OnItemChildViewClickImpl(item, position));
    }

    /**
     * 是否正在识别链接预览
     */
    @Deprecated
    private boolean isRecognizeLink(MsgFavoriteList.MsgFavoriteItem item) {
        MessagePreloadCache cache = MessagePreloadCache.newCache();
        return cache.isPreloadTaskRunning(item);
    }

    /**
     * 文本消息链接预览
     *
     * @param urlPreview 链接预览容器
     * @param position   消息位置
     */
    @Deprecated
    private void textMessagePreviewURL(LinearLayout urlPreview, View parentFrameLayout, MsgFavoriteList.MsgFavoriteItem item, int position) {
        List<URLLink> urlLinks = item.getURLLinks();
        L.d_debug(TAG, "textMessagePreviewURL: %d", urlLinks.size());
        urlPreview.removeAllViews();
        urlPreview.setVisibility(urlLinks.isEmpty() ? View.GONE : View.VISIBLE);
        for (URLLink urlLink : urlLinks) {
            if (urlLink.isSuccessful()) {
                View layoutTextLinkPreview = mInflater.inflate(R.layout.item_chat_msg_text_link_preview, urlPreview, false);
                TextView text1 = layoutTextLinkPreview.findViewById(R.id.tv_url_title);
                TextView text2 = layoutTextLinkPreview.findViewById(R.id.tv_url_description);
                TextView text3 = layoutTextLinkPreview.findViewById(R.id.tv_url_copy);
                ImageView image1 = layoutTextLinkPreview.findViewById(R.id.iv_url_icon);
                ImageButton image2 = layoutTextLinkPreview.findViewById(R.id.ib_url_copy);

                text1.setText(urlLink.getTitle());
                text2.setText(urlLink.getDescription());
                text2.setVisibility(TextUtils.isEmpty(urlLink.getDescription()) ? View.GONE : View.VISIBLE);
                text3.setText(urlLink.getUrl());
                // The icon is loaded only when the link has an icon URL; otherwise the layout's
                // own image stays in place.
                if (!TextUtils.isEmpty(urlLink.getIconUrl())) {
                    Glide.with(image1.getContext()).load(urlLink.getIconUrl())
                            .downsample(DownsampleStrategy.CENTER_OUTSIDE)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.chat_image_loading_background_shape)
                            .error(R.mipmap.ic_chat_link_default_icon)
                            .into(image1);
                }
                // For broadcast rows the long-press text is the broadcast body when it parses, not
                // the raw JSON message body.
                String text = item.getMsgBody();
                if (17 == item.getMsgType()) {
                    BroadcastAssistantEntity broadcast = MessageBodyUtil.getBroadcast(item);
                    if (broadcast != null) {
                        text = broadcast.getBody();
                    }
                }
                image2.setOnClickListener(new OnTextMessageURLPreviewCopyClickImpl(urlLink.getUrl()));
                layoutTextLinkPreview.setOnClickListener(new OnTextMessageURLPreviewClickImpl(urlLink.getUrl()));
                layoutTextLinkPreview.setOnLongClickListener(new OnMessageLongClickImpl(parentFrameLayout, position, text));
                urlPreview.addView(layoutTextLinkPreview);
            }
        }
    }

    /**
     * 获取语音消息时长
     *
     * @param item 语音消息
     */
    private int voiceDuration(MsgFavoriteList.MsgFavoriteItem item) {
        VoiceMsgState voiceMsgState = item.getVoiceMsgState();
        boolean isPrepare = voiceMsgState != null && voiceMsgState.isPrepared;
        return (int) (isPrepare ? voiceMsgState.duration : (ChatHelper.dealFileMessage(item).getDuration() * 1000L));
    }

    /**
     * 获取语音消息播放进度
     *
     * @param item 语音消息
     */
    private int progress(MsgFavoriteList.MsgFavoriteItem item) {
        VoiceMsgState voiceMsgState = item.getVoiceMsgState();
        return voiceMsgState != null ? voiceMsgState.progress : 0;
    }

    /**
     * 获取当前语音播放时长
     *
     * @param item 语音消息
     */
    private long currentDuration(MsgFavoriteList.MsgFavoriteItem item) {
        VoiceMsgState voiceMsgState = item.getVoiceMsgState();
        boolean isPrepare = voiceMsgState != null && voiceMsgState.isPrepared;
        return isPrepare ? voiceMsgState.progress : (ChatHelper.dealFileMessage(item).getDuration() * 1000L);
    }

    /**
     * Picks a local path or remote URL, sizes the view, then either starts an encrypted download
     * or loads through Glide. isLoadLocal decides whether the value goes to Glide as a plain path
     * or wrapped in CacheUrlUtils.
     */
    private void loadImage(ImageView imgIv, MsgFavoriteList.MsgFavoriteItem item, FileMessageEntity fileEntity) {
        Object url;
        boolean isLoadLocal = false;
        // An empty file path, or a path that is not a non-empty regular file, falls back to the
        // small image url. The local file is used only when it exists and has content.
        if (TextUtils.isEmpty(item.getFilePath())) {
            url = item.getSmallImageUrl();
        } else {
            File file = new File(item.getFilePath());
            if (!file.isFile() || file.length() <= 0L) {
                url = item.getSmallImageUrl();

            } else {
                url = item.getFilePath();
                isLoadLocal = true;
            }
        }
        L.d_debug(TAG, "pathOrUrl: %s", url);
        // Rows from merged-message history ignore the item's own path and use the file record for
        // the file id. If that record has no usable local file, they use a preview download URL
        // built for the current account.
        if (isMergeMessageHistory) {// 合并转发消息资源路径名不一样
            IMFile fileByFileId = IMDBCommon.getFileByFileId(mContext, fileEntity.getFileId());
            L.d_debug(TAG, " merge message file: %s", fileByFileId == null ? "" : fileByFileId.toString());
            url = "";
            if (fileByFileId != null && !TextUtils.isEmpty(fileByFileId.getFilePath())) {
                File smallImageFile = new File(fileByFileId.getFilePath());
                // The local file counts only if it exists and is not empty; an empty file falls
                // back to the preview URL.
                if (smallImageFile.exists() && smallImageFile.length() > 0L) {
                    url = fileByFileId.getFilePath();
                    isLoadLocal = true;
                }
            }
            if (TextUtils.isEmpty((String) url)) {
                url = getSmallImagePath(sCurrentAccount, fileEntity.getFileId(), item);
                isLoadLocal = false;
            }
        }

        // The preview size is computed before any loading, and the view's layout params are set to
        // it, so the placeholder and final image have the same box.
        ImgSizeInfo imgSizeInfo = ImgPreviewSizeHelper.newBuilder().fileEntity(fileEntity).message(item).
                imgFilePath((String) url).defHeight(mMaxImageHeight).defWidth(getDefaultWidth(item)).maxWidth(getDefaultWidth(item)).maxHeight(mMaxImageHeight)
                .minWidth(mMinWidth).minHeight(mMinHeight).longImgHeight(mMaxLongImgHeight).handle(mContext);
        ViewGroup.LayoutParams vipLayoutParams = imgIv.getLayoutParams();
        vipLayoutParams.width = imgSizeInfo.getWidth();
        vipLayoutParams.height = imgSizeInfo.getHeight();
        imgIv.setLayoutParams(vipLayoutParams);
        int radius = mContext.getResources().getDimensionPixelSize(R.dimen.size_6);

        // Encrypted images that are not on disk are never loaded through Glide. The first bind
        // shows the loading shape, records the file id and starts one download. Later binds show
        // the failure icon for task state 2, or the loading shape otherwise.
        if (item.getE2ee() == 1 && !isLoadLocal) {
            if (mDownloadedList.contains(fileEntity.getFileId())) {
                if (item.getTaskState() == 2) {
                    imgIv.setImageResource(R.mipmap.image_load_failure_icon);
                } else {
                    imgIv.setImageResource(R.drawable.chat_image_loading_background_shape);
                }
                return;
            }
            imgIv.setImageResource(R.drawable.chat_image_loading_background_shape);
            mDownloadedList.add(fileEntity.getFileId());
            FileParameter fileParameter = FileParameterFactory.getDownloadInChat(mContext, sCurrentAccount, item);
            FileTaskHelper.getInstance().downloadFile(mContext, fileParameter);
            return;
        }

        L.d_debug(TAG, "final path: %s", url);
        // With no path or URL nothing is loaded, and the view keeps the size set above and
        // whatever image it had.
        if (TextUtils.isEmpty((String) url)) {
            L.d(TAG, "loadImage: path or url is empty");
            return;
        }
        // Local files load as-is, remote URLs are wrapped in CacheUrlUtils. CenterCrop fills the
        // sized box before RoundedCorners rounds it by the size_6 radius.
        Glide.with(imgIv.getContext())
                .load(isLoadLocal ? url : new CacheUrlUtils((String) url))
                .downsample(DownsampleStrategy.CENTER_OUTSIDE)
                .transform(new CenterCrop(), new RoundedCorners(radius))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.chat_image_loading_background_shape)
                .error(R.mipmap.image_load_failure_icon).into(imgIv);
    }

    /**
     * Items with relMsgSeq above 0 get a maximum width narrowed by margin_20; the rest use the
     * full maximum image width.
     */
    private int getDefaultWidth(HistoryMsg.MessageItem item) {
        if (item.getRelMsgSeq() > 0) {
            return mMaxImageWidth - mContext.getResources().getDimensionPixelSize(R.dimen.margin_20);
        } else {
            return mMaxImageWidth;
        }
    }

    /**
     * Builds an HTTPS download URL on the account's server with preview=1, session id, file id and
     * message seq. Returns an empty string when no account info exists at that index.
     */
    public String getSmallImagePath(int index, long fileId, MsgFavoriteList.MsgFavoriteItem item) {
        MessageManager messageManager = MessageManager.instance(mContext);
        IMInfoEntity info = messageManager.getInfo(index);
        if (info == null) {
            return "";
        }
        HttpUrl httpUrl = HttpUrl.parse("https://" + info.getHttpsAddr());
        HttpUrl.Builder builder = httpUrl.newBuilder().addPathSegments("gsim/files/download");
        builder.addQueryParameter("token", info.getToken());
        builder.addQueryParameter("tid", "1234567890");
        builder.addQueryParameter("sessionId", String.valueOf(item.getSessionId()));
        builder.addQueryParameter("fileId", String.valueOf(fileId));
        builder.addQueryParameter("preview", "1");
        builder.addQueryParameter("seq", String.valueOf(item.getMsgSeq()));
        return builder.build().toString();
    }

    /**
     * True only for portrait images whose width-to-height ratio is 0.25 or less. Both size strings
     * must be non-empty and "size" must match digits x digits. For example "200x900" gives about
     * 0.22 (long) and "300x900" gives 0.33 (not long). A parse failure such as an oversized number
     * counts as not long.
     */
    private boolean isLongImage(FileMessageEntity fileEntity) {
        String previewSize = fileEntity.getPreviewSize();
        String size = fileEntity.getSize();
        try {
            if (!TextUtils.isEmpty(previewSize) && !TextUtils.isEmpty(size)) {
                Matcher matcher = mBigImagePattern.matcher(size);
                if (matcher.matches()) {
                    String[] temp = size.split("x");
                    // Both sides are converted to pixels with the same density, so the ratio stays
                    // close to that of the raw numbers.
                    int width = Common.dip2px(mContext, Integer.parseInt(temp[0]));
                    int height = Common.dip2px(mContext, Integer.parseInt(temp[1]));
                    if (height > width) {
                        float scale = width * 1.0f / height;
                        return scale <= 0.25f;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Task state 0 opens the file (action 2) if it exists locally, else downloads (1). State 1
     * cancels (3). Every other state downloads (1).
     */
    private OnFileOperateImpl fileListener(int position, MsgFavoriteList.MsgFavoriteItem item) {
        int action;
        int state = item.getTaskState();
        if (state == 0) {
            action = isFileExist(item.getFilePath()) ? 2 : 1;
        } else if (state == 1) {
            action = 3;
        } else {
            action = 1;
        }
        L.d_debug(TAG, "file task state: %d, file action: %d", state, action);
        return new OnFileOperateImpl(action, position, item);
    }

    /**
     * Mirrors fileListener. State 0 reads open or re-download, depending on the local file; 1
     * reads cancel; 2 reads re-download; any other state reads download.
     */
    private String fileButtonState(MsgFavoriteList.MsgFavoriteItem item) {
        int state = item.getTaskState();
        String text;
        if (state == 0) {
            text = isFileExist(item.getFilePath()) ? mContext.getString(R.string.chat_open_file) : mContext.getString(R.string.message_file_re_download);
        } else if (state == 1) {
            text = mContext.getString(R.string.message_file_cancel);
        } else if ((state == 2)) {
            text = mContext.getString(R.string.message_file_re_download);
        } else {
            text = mContext.getString(R.string.chat_down_file);
        }
        L.d_debug(TAG, "file button text: %s", text);
        return text;
    }

    /**
     * Only text messages are checked, using the raw message body.
     */
    private boolean isBigEmoji(MsgFavoriteList.MsgFavoriteItem item) {
        if (1 == item.getMsgType()) {
            String text = item.getMsgBody();
            return EmojiUtil.isBigEmoji(text);
        }
        return false;
    }

    /**
     * 显示消息操作菜单
     */
    @Override
    public void onShowOptionMenu() {
        super.onShowOptionMenu();
        // Leaves if the selection index is out of range, there is no RecyclerView, or no
        // long-click listener is set.
        if (mInSelectingPos < 0 || mInSelectingPos >= mData.size()) {
            return;
        }
        if (mRecyclerView == null) {
            return;
        }
        if (onChatMessageLongClickListener == null) {
            return;
        }
        HistoryMsg.MessageItem item = mData.get(mInSelectingPos);
        RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(mInSelectingPos);
        // The holder is null when the selected row is not laid out (for example scrolled off
        // screen), and then no menu is shown.
        if (holder == null) return;
        String text;
        if (holder instanceof FavoriteTextHolder) {
            SelectableTextView mPlainTextMsgTv = ((FavoriteTextHolder) holder).mPlainTextMsgTv;
            onChatMessageLongClickListener.onMessageLongClick(mPlainTextMsgTv, mInSelectingPos, item.getMsgBody());
        } else if (holder instanceof FavoriteBroadcastHolder) {
            BroadcastAssistantEntity broadcast = MessageBodyUtil.getBroadcast(item);
            text = broadcast != null ? broadcast.getBody() : "";
            SelectableTextView mTextMsgTv = ((FavoriteBroadcastHolder) holder).mTextMsgTv;
            onChatMessageLongClickListener.onMessageLongClick(mTextMsgTv, mInSelectingPos, text);
        }
    }
}
