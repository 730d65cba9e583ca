/*
 * Binds a list of favorited chat messages into a RecyclerView and wraps each message layout inside
 * a shared favorite card. getItemViewType returns the item's message type, and onCreateViewHolder
 * uses it to pick a holder and layout. The two-argument onBindViewHolder casts the holder back by
 * that same type and calls a per-type binder, so the two mappings must stay in step or the casts
 * fail. Most binders share helpers for the background, avatar, time and position button, while
 * file, image and voice items also read task and playback state from the item. Partial updates
 * arrive as string payloads and change only progress bars, buttons and labels.
 */
package com.cynonex.wave.ucm.ui.chat.ui.adapter;

import android.content.Context;
import android.graphics.BlendMode;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import androidx.annotation.Nullable;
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
import com.cynonex.wave.ucm.common.ChatTimeUtils;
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
 * Adapter over MsgFavoriteList.MsgFavoriteItem rows. The listener types, selection state and
 * long-click callback it uses come from ChatBaseAdapter.
 */
public class ChatMessageFavoriteAdapter extends ChatBaseAdapter<MsgFavoriteList.MsgFavoriteItem> {

    public static final String TAG = "ChatMessageFavoriteAdapter";

    /**
     * Matches a size string made only of two decimal numbers joined by a lowercase x, such as
     * "1080x1920". isLongImage parses only after this check passes, so split("x") yields exactly
     * two numeric parts. Very long digit runs still match and can overflow parseInt.
     */
    private final Pattern mBigImagePattern = Pattern.compile("^[0-9]+x[0-9]+$");

    /**
     * Pixel bounds for image previews, read from dimension resources and truncated to int. Field
     * initializers run after the superclass constructor returns, so mContext must already be set
     * by then.
     */
    private final int mMaxImageWidth = (int) mContext.getResources().getDimension(R.dimen.chat_item_image_max_width);

    private final int mMaxImageHeight = (int) mContext.getResources().getDimension(R.dimen.chat_item_image_max_height);

    private final int mMinHeight = (int) mContext.getResources().getDimension(R.dimen.chat_item_image_min_height);

    private final int mMinWidth = (int) mContext.getResources().getDimension(R.dimen.chat_item_image_min_width);

    /**
     * Long images are capped at the same height as ordinary previews.
     */
    private final int mMaxLongImgHeight = mMaxImageHeight;

    /**
     * File ids for which loadImage has already requested a download of an item flagged with
     * getE2ee() 1. It is checked before each request, so rebinding the same row does not start the
     * download again. Entries are only ever added in this class.
     */
    private final Set<Long> mDownloadedList = new HashSet<>();

    public ChatMessageFavoriteAdapter(Context context, List<MsgFavoriteList.MsgFavoriteItem> data) {
        super(context, data);
    }

    /**
     * Inflates the common favorite card, empties its layout_content_parent frame so only the given
     * message layout ends up there, then adds that layout. Every caller here passes attachToRoot
     * false, so inflate returns the message view unattached and addView places it. The card, not
     * the message view, becomes the holder's itemView.
     */
    public View itemView(
            @LayoutRes int layoutMessgRes,
            @Nullable ViewGroup parent,
            boolean attachToRoot
    ) {
        View favoriteItemView = mInflater.inflate(R.layout.item_chat_favorite, parent, attachToRoot);
        FrameLayout focusFrameLayout = favoriteItemView.findViewById(R.id.layout_content_parent);
        focusFrameLayout.removeAllViews();

        View messageItemView = mInflater.inflate(layoutMessgRes, focusFrameLayout, attachToRoot);
        focusFrameLayout.addView(messageItemView);

        return favoriteItemView;
    }

    /**
     * The stored message type doubles as the view type, so creation and binding agree on the
     * holder class. Positions past the data list fall back to the base class type.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < mData.size()) {
            return mData.get(position).getMsgType();
        }
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parentViewGroup, int viewType) {
        // Types 2, 3, 5, 8, 1 and 17 each get their own holder and layout. Any other type falls
        // through to the text holder, which is the holder unknownMessage casts to during the full
        // bind.
        if (2 == viewType) {
            return new FavoriteFileHolder(itemView(R.layout.item_chat_msg_file, parentViewGroup, false));
        } else if (3 == viewType) {
            return new FavoriteImageHolder(itemView(R.layout.item_chat_msg_img, parentViewGroup, false));
        } else if (5 == viewType) {
            return new FavoriteMergeHolder(itemView(R.layout.item_chat_msg_merge, parentViewGroup, false));
        } else if (8 == viewType) {
            return new FavoriteVoiceHolder(itemView(R.layout.item_chat_msg_voice, parentViewGroup, false));
        } else if (1 == viewType) {
            return new FavoriteTextHolder(itemView(R.layout.item_chat_msg_text_fav, parentViewGroup, false));
        } else if (17 == viewType) {
            return new FavoriteBroadcastHolder(itemView(R.layout.item_chat_msg_broadcast_fav, parentViewGroup, false));
        }
        return new FavoriteTextHolder(itemView(R.layout.item_chat_msg_text_fav, parentViewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind, which is handed to the superclass. Otherwise
        // each known payload string is checked on its own, so one notification carrying several
        // payloads applies every matching update in turn.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }

        // Skips a position that no longer exists because the data list shrank before this partial
        // update ran.
        if (position >= mData.size()) {
            return;
        }

        MsgFavoriteList.MsgFavoriteItem item = mData.get(position);
        // Hides the link preview for text and broadcast holders. Other holder types ignore this
        // payload.
        if (payloads.contains("notify_text_message_url")) {
            if (holder instanceof FavoriteTextHolder) {
                ((FavoriteTextHolder) holder).mTextMsgLinkDetectTv.setVisibility(View.GONE);
            }

            if (holder instanceof FavoriteBroadcastHolder) {
                ((FavoriteBroadcastHolder) holder).mTextMsgLinkDetectTv.setVisibility(View.GONE);
            }
        }

        if (payloads.contains("notify_chat_file_download_progress")) {
            if (holder instanceof FavoriteFileHolder) {
                L.d_debug("ChatMessageFavoriteAdapter", "onBindViewHolder: update download file progress ");
                FavoriteFileHolder fileHolder = (FavoriteFileHolder) holder;
                // While progress arrives, the button is forced to the cancel label and wired to
                // action 3, the same action fileListener picks for task state 1. The bubble's
                // click is removed, so only the button reacts.
                fileHolder.mFileBtn.setText(R.string.message_file_cancel);
                fileHolder.mFileProgressBar.setVisibility(View.VISIBLE);
                fileHolder.mFileProgressBar.setProgress(item.getFileProgress());

                OnFileOperateImpl fileOperationListener = new ChatBaseAdapter.OnFileOperateImpl(3, position, item);
                fileHolder.mFileBtn.setOnClickListener(fileOperationListener);
                fileHolder.mMsgFrame.setOnClickListener(null);
            } else if (holder instanceof FavoriteImageHolder) {
                L.d_debug("ChatMessageFavoriteAdapter", "onBindViewHolder: update download image progress ");
                FavoriteImageHolder imageHolder = (FavoriteImageHolder) holder;
                imageHolder.mImgProgressBar.setVisibility(View.VISIBLE);
                imageHolder.mImgProgressBar.setProgress(item.getFileProgress());
            }
        }

        // Task state 1 is the only state treated as downloading, both here and in the full bind.
        // For files, the label and both click listeners are rebuilt from the current state through
        // fileButtonState and fileListener. This replaces the overrides that the progress payload
        // set.
        if (payloads.contains("notify_chat_file_download_status")) {
            if (holder instanceof FavoriteFileHolder) {
                boolean isDownloading = (1 == item.getTaskState());
                FavoriteFileHolder fileHolder = (FavoriteFileHolder) holder;
                fileHolder.mFileBtn.setText(fileButtonState(item));
                fileHolder.mFileProgressBar.setVisibility(isDownloading ? View.VISIBLE : View.GONE);
                fileHolder.mFileBtn.setOnClickListener(fileListener(position, item));
                fileHolder.mMsgFrame.setOnClickListener(fileListener(position, item));
            } else if (holder instanceof FavoriteImageHolder) {
                boolean isDownloading = (1 == item.getTaskState());
                FavoriteImageHolder imageHolder = (FavoriteImageHolder) holder;
                imageHolder.mImgProgressBar.setVisibility(isDownloading ? View.VISIBLE : View.GONE);
            }
        }

        if (payloads.contains("MESSAGE_VOICE_PROGRESS")) {
            if (holder instanceof FavoriteVoiceHolder) {
                FavoriteVoiceHolder voiceHolder = (FavoriteVoiceHolder) holder;

                VoiceMsgState voiceMsgState = item.getVoiceMsgState();
                // With voice state present, the play button turns INVISIBLE (keeping its space)
                // and the spinner shows while downloading. The icon swaps between pause and play.
                // The seek bar moves only when isFromUser is false.
                if (null != voiceMsgState) {
                    boolean isLoading = voiceMsgState.isDownloading;
                    boolean isPlaying = voiceMsgState.isPlaying;
                    voiceHolder.mVoicePlayBtn.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
                    voiceHolder.mLoadProgressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
                    voiceHolder.mVoicePlayBtn.setImageResource(isPlaying ? R.mipmap.ic_chat_message_voice_pause : R.mipmap.ic_chat_message_voice_play);
                    if (!isFromUser) {
                        voiceHolder.mSeekBar.setProgress(progress(item));
                    }
                    voiceHolder.mVoiceLengthTv.setText(mDurationFormat.format(currentDuration(item)));
                } else {
                    // The duration payload is read only inside the progress branch and only when
                    // there is no voice state. The label then shows the full length from the
                    // message body through currentDuration.
                    if (payloads.contains("MESSAGE_VOICE_DURATION")) {
                        voiceHolder.mVoiceLengthTv.setText(mDurationFormat.format(currentDuration(item)));
                    }
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The casts rely on getItemViewType having returned this same msgType when the holder was
        // created. Unknown types reach unknownMessage with the text holder that onCreateViewHolder
        // makes by default.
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

    private void textMessage(@NonNull FavoriteTextHolder viewHolder, MsgFavoriteList.MsgFavoriteItem item, int position) {
        messageItemBackground(viewHolder, item);

        // userAvatar also wires the position button, so calling it covers both the avatar and that
        // button.
        userAvatar(viewHolder, item, position);

        messageTime(viewHolder, item);

        fixTextMessagePadding(viewHolder.mPlainTextMsgTv, item);

        textMessageCollapse(viewHolder.mTextExpand, viewHolder.mTextExpandBtn, item, position);

        // showTextMessage picks the collapsed or full spannable based on the item's collapse flag.
        viewHolder.mPlainTextMsgTv.setText(showTextMessage(item));
        // LinkMovementClickMethod lets spans in the text take taps. The transparent highlight
        // keeps a tapped span from being painted in the default highlight colour.
        viewHolder.mPlainTextMsgTv.setMovementMethod(LinkMovementClickMethod.getInstance());
        viewHolder.mPlainTextMsgTv.setHighlightColor(Color.TRANSPARENT);
        viewHolder.mPlainTextMsgTv.setOnLongClickListener(new OnSelectableTextViewLongClickImpl(viewHolder.mPlainTextMsgTv, position));
        // When this row is the one whose text is being selected, the selection helper is
        // re-applied to the freshly bound TextView. The holder may be a recycled view, so the
        // helper needs the current views.
        if (mInSelectingPos == position) {
            getHelper().updateTextView(viewHolder.mPlainTextMsgTv, viewHolder.mMsgFrame);
        }

        // The link preview area and its divider line are always hidden in favorites.
        viewHolder.mTextMsgLinkDetectTv.setVisibility(View.GONE);

        viewHolder.mTextLinkLine.setVisibility(View.GONE);
        viewHolder.mTextLinkLine.setBackgroundColor(ActivityCompat.getColor(mContext, R.color.color_E9E9E9));

        // The whole card gets the same long-click handler as the text, built on the text view.
        viewHolder.itemView.setOnLongClickListener(
                new OnSelectableTextViewLongClickImpl(viewHolder.mPlainTextMsgTv, position)
        );
    }

    private void fileMessage(@NonNull FavoriteFileHolder viewHolder, MsgFavoriteList.MsgFavoriteItem item, int position) {
        messageItemBackground(viewHolder, item);

        userAvatar(viewHolder, item, position);

        messageTime(viewHolder, item);

        // ChatHelper.dealFileMessage parses the item into a FileMessageEntity, which supplies the
        // icon, name and formatted size.
        FileMessageEntity messageEntity = ChatHelper.dealFileMessage(item);

        boolean isDownloading = (1 == item.getTaskState());

        viewHolder.mFileIv.setImageResource(FileUtil.getFileIcon(messageEntity.getFileName()));
        viewHolder.mFileSizeTv.setText(FileUtil.formatFileSize(messageEntity.getFilesize()));
        viewHolder.mFileNameTv.setText(messageEntity.getFileName());
        viewHolder.mMsgFrame.setOnLongClickListener(new OnMessageLongClickImpl(position, item.getMsgBody()));
        // The card's handler is given mMsgFrame as its anchor view, unlike the bubble's own
        // handler, which takes only position and body.
        viewHolder.itemView.setOnLongClickListener(new OnMessageLongClickImpl(viewHolder.mMsgFrame, position, item.getMsgBody()));

        viewHolder.mFileProgressBar.setProgress(item.getFileProgress());
        viewHolder.mFileProgressBar.setVisibility(isDownloading ? View.VISIBLE : View.GONE);

        // The label and the click action both come from the task state, the same mapping the
        // status payload reuses. For example, state 0 with the file on disk shows the open label
        // and uses action 2.
        viewHolder.mFileBtn.setText(fileButtonState(item));
        OnFileOperateImpl fileOperationListener = fileListener(position, item);
        viewHolder.mFileBtn.setOnClickListener(fileOperationListener);
        viewHolder.mMsgFrame.setOnClickListener(fileOperationListener);
    }

    private void imageMessage(@NonNull FavoriteImageHolder viewHolder, MsgFavoriteList.MsgFavoriteItem item, int position) {
        // Unlike the other binders, this one sets no background resource on the bubble.
        userAvatar(viewHolder, item, position);

        messageTime(viewHolder, item);

        FileMessageEntity messageEntity = ChatHelper.dealFileMessage(item);
        // isLongImage decides whether mImageLargeIv is shown over the preview.
        boolean isLongImg = isLongImage(messageEntity);
        boolean isDownloading = (1 == item.getTaskState());

        viewHolder.mImageLargeIv.setVisibility(isLongImg ? View.VISIBLE : View.GONE);
        viewHolder.mImgProgressBar.setVisibility(isDownloading ? View.VISIBLE : View.GONE);
        viewHolder.mImgProgressBar.setProgress(item.getFileProgress());

        // The bubble, the card and the image itself all open the long-click menu, and the image's
        // handler anchors on the image view. A plain tap on the image goes to OnImageClickImpl.
        viewHolder.mMsgFrame.setOnLongClickListener(new OnMessageLongClickImpl(viewHolder.mMsgFrame, position, item.getMsgBody()));
        viewHolder.itemView.setOnLongClickListener(new OnMessageLongClickImpl(viewHolder.mMsgFrame, position, item.getMsgBody()));
        viewHolder.mImageIv.setOnLongClickListener(new OnMessageLongClickImpl(viewHolder.mImageIv, position, item.getMsgBody()));
        viewHolder.mImageIv.setOnClickListener(new OnImageClickImpl(item));

        // loadImage sizes the view, then either loads the image or requests a download.
        loadImage(viewHolder.mImageIv, item, messageEntity);
    }

    private void mergeMessage(@NonNull FavoriteMergeHolder viewHolder, MsgFavoriteList.MsgFavoriteItem item, int position) {
        messageItemBackground(viewHolder, item);

        messageTime(viewHolder, item);

        userAvatar(viewHolder, item, position);

        // GsonUtil.json turns the body into a JSONObject. The opt getters return defaults for
        // missing keys instead of throwing: an empty string, 0 or null.
        JSONObject mergeMessageBody = GsonUtil.json(item.getMsgBody());
        String mergeTitle = mergeMessageBody.optString("title", "");
        int sessionType = mergeMessageBody.optInt("sessionType");
        long bigAccount = mergeMessageBody.optLong("userIdBigger");
        String bigName = mergeMessageBody.optString("userNameBigger");
        String smallName = mergeMessageBody.optString("userNameSmaller");
        JSONArray msgCollect = mergeMessageBody.optJSONArray("msgList");

        L.d_debug(TAG, " >>> merge msgBody: %s", item.getMsgBody());

        // Nothing is bound unless the body carries a msgList array.
        if (null != msgCollect) {
            L.d_debug(TAG, "sessionType: %d", sessionType);
            SpannableString mergeTitleStr;
            // Session type 1 builds the title from both participants, with the other party first.
            // If the bigger user id belongs to the current account, the smaller name leads. For
            // example, if the bigger id is the current user named "B" and the smaller is "A", the
            // call is getMergeMessageTitle(ctx, "A", "B").
            if (sessionType == 1) {
                boolean isBigAccount = ChatManager.newInstance().isMe(bigAccount);
                String title = ChatHelper.getMergeMessageTitle(mContext,
                        isBigAccount ? smallName : bigName,
                        isBigAccount ? bigName : smallName
                );
                // The span covers the whole title from 0 to its length. Text inserted at either
                // edge would fall outside it.
                mergeTitleStr = new SpannableString(title);
                mergeTitleStr.setSpan(new ChatMergeTitleSpan(viewHolder.mMsgFrame, isBigAccount ? smallName : bigName, isBigAccount ? bigName : smallName),
                        0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // Other session types use the body's title field, which defaults to an empty
                // string.
                String title = ChatHelper.getMergeMessageTitle(mContext, mergeTitle);
                mergeTitleStr = new SpannableString(title);
                mergeTitleStr.setSpan(new ChatMergeTitleSpan(viewHolder.mMsgFrame, mergeTitle),
                        0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            viewHolder.mMergeMsgTitleTv.setText(mergeTitleStr);
            // mergeMsgSpannable is taken as already built on the item; this method does not
            // compute it.
            viewHolder.mMergeMsgTv.setText(item.mergeMsgSpannable);
            // The title and the bubble share the click handler for this position. Long-clicks on
            // either, or on the card anchored to the bubble, open the message menu.
            viewHolder.mMergeMsgTitleTv.setOnClickListener(new OnItemClickImpl(position));
            viewHolder.mMergeMsgTitleTv.setOnLongClickListener(new OnMessageLongClickImpl(position, item.getMsgBody()));
            viewHolder.mMsgFrame.setOnClickListener(new OnItemClickImpl(position));
            viewHolder.mMsgFrame.setOnLongClickListener(new OnMessageLongClickImpl(position, item.getMsgBody()));
            viewHolder.itemView.setOnLongClickListener(new OnMessageLongClickImpl(viewHolder.mMsgFrame, position, item.getMsgBody()));
        }
    }

    private void voiceMessage(@NonNull FavoriteVoiceHolder viewHolder, MsgFavoriteList.MsgFavoriteItem item, int position) {
        messageItemBackground(viewHolder, item);

        messageTime(viewHolder, item);

        userAvatar(viewHolder, item, position);

        // Without voice state the row shows as idle: play icon, no spinner.
        boolean isLoading = false;
        boolean isPlaying = false;
        VoiceMsgState voiceMsgState = item.getVoiceMsgState();
        if (null != voiceMsgState) {
            isPlaying = voiceMsgState.isPlaying;
            isLoading = voiceMsgState.isDownloading;
        }

        viewHolder.mLoadProgressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        viewHolder.mVoicePlayBtn.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
        viewHolder.mVoicePlayBtn.setImageResource(isPlaying ? R.mipmap.ic_chat_message_voice_pause : R.mipmap.ic_chat_message_voice_play);

        // Sets the track tint and its mode. setProgressBackgroundTintBlendMode exists only from
        // Android Q (API 29), hence the version check below.
        viewHolder.mSeekBar.setProgressBackgroundTintList(ActivityCompat.getColorStateList(mContext, R.color.color_EBEBEB));
        viewHolder.mSeekBar.setProgressBackgroundTintMode(PorterDuff.Mode.SRC_OVER);
        // The maximum is the prepared player duration, or else the body's duration times 1000,
        // narrowed to int. For example, a body duration of 7 with no prepared state gives 7000.
        viewHolder.mSeekBar.setMax(voiceDuration(item));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            viewHolder.mSeekBar.setProgressBackgroundTintBlendMode(BlendMode.DARKEN);
        }
        // Progress is written only when isFromUser is false. Otherwise the seek bar keeps the
        // position it already has.
        if (!isFromUser) {
            viewHolder.mSeekBar.setProgress(progress(item));
        }

        viewHolder.mSeekBar.setOnSeekBarChangeListener(new ChatBaseAdapter.OnVoiceSeekChangListenerImpl(position, item));
        // The label shows currentDuration: the playback position once prepared, otherwise the full
        // length. The value is wrapped in a Date for mDurationFormat.
        viewHolder.mVoiceLengthTv.setText(mDurationFormat.format(new Date(currentDuration(item))));
        viewHolder.mVoicePlayBtn.setOnClickListener(new ChatBaseAdapter.OnVoicePlayListenerImpl(position, item));

        // The play button, seek bar, bubble and card all open the message menu on long press. The
        // seek bar's and the card's handlers carry mMsgFrame as anchor.
        viewHolder.mVoicePlayBtn.setOnLongClickListener(new OnMessageLongClickImpl(position, item.getMsgBody()));
        viewHolder.mSeekBar.setOnSeekBarLongClickListener(new OnSeekBarLongClickImpl(viewHolder.mMsgFrame, position, item.getMsgBody()));
        viewHolder.mMsgFrame.setOnLongClickListener(new OnMessageLongClickImpl(position, item.getMsgBody()));
        viewHolder.itemView.setOnLongClickListener(new OnMessageLongClickImpl(viewHolder.mMsgFrame, position, item.getMsgBody()));
    }

    /**
     * Shows a fixed unknown-message string in the text layout. No click or long-click handlers are
     * attached.
     */
    private void unknownMessage(@NonNull FavoriteTextHolder viewHolder, MsgFavoriteList.MsgFavoriteItem item, int position) {
        messageItemBackground(viewHolder, item);

        messageTime(viewHolder, item);

        userAvatar(viewHolder, item, position);

        fixTextMessagePadding(viewHolder.mPlainTextMsgTv, item);

        viewHolder.mPlainTextMsgTv.setText(mContext.getString(R.string.chat_unknown_message));
    }

    /**
     * Same steps as textMessage, applied to the broadcast holder's mTextMsgTv. The highlight
     * colour is left as it is.
     */
    private void broadcastMessage(@NonNull FavoriteBroadcastHolder viewHolder, MsgFavoriteList.MsgFavoriteItem item, int position) {
        messageItemBackground(viewHolder, item);
        messageTime(viewHolder, item);
        userAvatar(viewHolder, item, position);

        fixTextMessagePadding(viewHolder.mTextMsgTv, item);
        textMessageCollapse(viewHolder.mTextExpand, viewHolder.mTextExpandBtn, item, position);
        viewHolder.mTextMsgTv.setText(showTextMessage(item));
        viewHolder.mTextMsgTv.setMovementMethod(LinkMovementClickMethod.getInstance());
        viewHolder.mTextMsgTv.setOnLongClickListener(new OnSelectableTextViewLongClickImpl(viewHolder.mTextMsgTv, position));
        viewHolder.itemView.setOnLongClickListener(
                new OnSelectableTextViewLongClickImpl(viewHolder.mTextMsgTv, position)
        );
        if (mInSelectingPos == position) {
            getHelper().updateTextView(viewHolder.mTextMsgTv, viewHolder.mMsgFrame);
        }

        viewHolder.mTextMsgLinkDetectTv.setVisibility(View.GONE);
        viewHolder.mTextLinkLine.setVisibility(View.GONE);
        viewHolder.mTextLinkLine.setBackgroundColor(ActivityCompat.getColor(mContext, R.color.color_E9E9E9));
    }

    private void userAvatar(@NonNull FavoriteBaseHolder viewHolder, MsgFavoriteList.MsgFavoriteItem item, int position) {
        // Broadcast items (type 17) get the fixed assistant icon on a transparent background, no
        // URL and no status badge. The sender name comes from the parsed broadcast entity, or from
        // item.getFrom() when getBroadcast returns null. No avatar click listener is set in this
        // branch.
        if (17 == item.getMsgType()) {
            BroadcastAssistantEntity broadcastBean = MessageBodyUtil.getBroadcast(item);

            viewHolder.mAvatarStatusView.setVisibility(View.GONE);
            String url = "";
            int res = R.mipmap.ic_chat_broadcast_assistant;
            AvatarView.Config config = new AvatarView.Config(
                    new Object[]{res, R.color.transparent, ""},
                    url
            );
            viewHolder.mAvatarView.setTextAvatar(config);
            viewHolder.mUsernameTv.setVisibility(View.VISIBLE);
            viewHolder.mUsernameTv.setText(null != broadcastBean ? broadcastBean.getFrom() : item.getFrom());
        } else {
            // Other items look up the sender in the contact cache by the numeric form of
            // getFrom(), converted with ContactHelper.safeLong. A remote avatar URL is used only
            // when a contact is found; otherwise the config holds just the resource derived from
            // the display name.
            long username = ContactHelper.safeLong(item.getFrom());
            UCMContactAccount contact = ContactCache.newCache()
                    .getImAccounts().get(username);

            String name = item.getName();
            Object[] res = ContactHelper.avatarImageRes(mContext, name);
            AvatarView.Config config = null != contact ? new AvatarView.Config(res, ContactHelper.avatarURL(mContext, contact)) : new AvatarView.Config(res, "");

            viewHolder.mUsernameTv.setVisibility(View.VISIBLE);
            viewHolder.mUsernameTv.setText(name);

            viewHolder.mAvatarView.setVisibility(View.VISIBLE);
            viewHolder.mAvatarView.setTextAvatar(config);

            viewHolder.mAvatarStatusView.setVisibility(View.VISIBLE);
            // statusRes is called with a null contact whenever the cache lookup found nothing.
            viewHolder.mAvatarStatusView.setImageResource(ContactHelper.statusRes(mContext, contact));

            viewHolder.mAvatarView.setOnClickListener(new ChatBaseAdapter.onChatAvatarClickImpl(item, item.getFromToLong()));
        }
        // Both branches end by wiring the position button for this item and position.
        setupButtonClickListener(viewHolder, item, position);
    }

    private void setupButtonClickListener(@NonNull FavoriteBaseHolder viewHolder, MsgFavoriteList.MsgFavoriteItem item, int position) {
        viewHolder.mMsgPositionBtn.setOnClickListener(
                new ChatBaseAdapter.OnItemChildViewClickImpl(item, position)
        );
    }

    private void messageTime(@NonNull FavoriteBaseHolder viewHolder, MsgFavoriteList.MsgFavoriteItem item) {
        // ChatTimeUtils turns the raw message time into the display text.
        String msgTimeTxt = ChatTimeUtils.formatChatMessageDate(mContext, item.getMsgTime());
        viewHolder.mMsgTimeTv.setText(msgTimeTxt);
    }

    private void messageItemBackground(@NonNull FavoriteBaseHolder holder, MsgFavoriteList.MsgFavoriteItem item) {
        // Text, broadcast and big-emoji items share the full emoji background. Every other type
        // that calls this gets chat_from_text_message_background.
        boolean isBigEmoji = isBigEmoji(item);
        boolean isTextMessage = (1 == item.getMsgType());
        boolean isBroadcastMessage = (17 == item.getMsgType());

        holder.mMsgFrame.setBackgroundResource(
                (isBigEmoji || isTextMessage || isBroadcastMessage) ? R.drawable.chat_emoji_full_message_background : R.drawable.chat_from_text_message_background
        );
    }

    private void fixTextMessagePadding(@NonNull View textMessageContainer, MsgFavoriteList.MsgFavoriteItem item) {
        // Vertical padding is margin_11 on both sides and start padding is zero. End padding
        // widens from margin_12 to margin_17 whenever a collapsed spannable exists, the same
        // condition under which textMessageCollapse shows the expand area.
        int paddingVert = (int) mContext.getResources().getDimension(R.dimen.margin_11);
        int endPx = (int) mContext.getResources().getDimension(R.dimen.margin_12);
        int showExpandBtn = (int) mContext.getResources().getDimension(R.dimen.margin_17);

        boolean needShowExpandBtn = item.getCollapseSpannable() != null;
        int paddingEnd = needShowExpandBtn ? showExpandBtn : endPx;
        textMessageContainer.setPaddingRelative(0, paddingVert, paddingEnd, paddingVert);
    }

    private CharSequence showTextMessage(MsgFavoriteList.MsgFavoriteItem messageItem) {
        // With the collapse flag set, the collapsed spannable is preferred. It falls back to the
        // full one when none exists, so the view is never given a null collapsed text.
        boolean isCollapsed = messageItem.isCollapse();

        if (!isCollapsed) {
            return messageItem.getTextMsgSpannable();
        } else {
            return messageItem.getCollapseSpannable() == null ? messageItem.getTextMsgSpannable() : messageItem.getCollapseSpannable();
        }
    }

    private void textMessageCollapse(@NonNull View textExpand, @NonNull ImageButton textExpandBtn, MsgFavoriteList.MsgFavoriteItem item, int position) {
        // The expand area is shown only when a collapsed spannable exists. With the collapse flag
        // set, it gets the shadow background and the expand icon; otherwise it is transparent with
        // the collapse icon. The area and the button report through the same child-click handler.
        boolean isShowAll = item.isCollapse();

        textExpand.setVisibility(item.getCollapseSpannable() != null ? View.VISIBLE : View.GONE);
        textExpand.setBackgroundResource(isShowAll ? R.mipmap.img_chat_text_message_expand_shadow : R.color.transparent);
        textExpandBtn.setImageResource(isShowAll ? R.mipmap.ic_chat_text_message_expand : R.mipmap.ic_chat_text_message_collapse);
        textExpand.setOnClickListener(new ChatBaseAdapter.OnItemChildViewClickImpl(item, position));
        textExpandBtn.setOnClickListener(new ChatBaseAdapter.OnItemChildViewClickImpl(item, position));
    }

    @Deprecated
    private boolean isRecognizeLink(MsgFavoriteList.MsgFavoriteItem item) {
        MessagePreloadCache preloadCache = MessagePreloadCache.newCache();
        return preloadCache.isPreloadTaskRunning(item);
    }

    @Deprecated
    private void textMessagePreviewURL(@NonNull LinearLayout textLinkContainer, View anchorView, MsgFavoriteList.MsgFavoriteItem item, int position) {
        List<URLLink> urlLinkList = item.getURLLinks();
        L.d_debug(TAG, "textMessagePreviewURL: %d", urlLinkList.size());
        textLinkContainer.removeAllViews();
        textLinkContainer.setVisibility(urlLinkList.isEmpty() ? View.GONE : View.VISIBLE);
        for (URLLink link : urlLinkList) {
            /*
             * skip links whose preview was not loaded successfully
             */
            if (!link.isSuccessful()) {
                continue;
            }

            View itemView = mInflater.inflate(R.layout.item_chat_msg_text_link_preview, textLinkContainer, false);
            TextView tvTitle = itemView.findViewById(R.id.tv_url_title);
            TextView tvOverview = itemView.findViewById(R.id.tv_url_description);
            TextView tvUrl = itemView.findViewById(R.id.tv_url_copy);
            ImageView ivIcon = itemView.findViewById(R.id.iv_url_icon);
            ImageButton ibUrlCopy = itemView.findViewById(R.id.ib_url_copy);

            tvTitle.setText(link.getTitle());
            tvOverview.setText(link.getDescription());
            tvOverview.setVisibility(TextUtils.isEmpty(link.getDescription()) ? View.GONE : View.VISIBLE);
            tvUrl.setText(link.getUrl());
            if (!TextUtils.isEmpty(link.getIconUrl())) {
                Glide.with(ivIcon.getContext())
                        .load(link.getIconUrl())
                        .downsample(DownsampleStrategy.CENTER_OUTSIDE)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.chat_imag_loading_background_shape)
                        .error(R.mipmap.ic_chat_link_default_icon)
                        .into(ivIcon);
            }

            String msgBody = item.getMsgBody();
            if (17 == item.getMsgType()) {
                BroadcastAssistantEntity broadcastBean = MessageBodyUtil.getBroadcast(item);
                if (null != broadcastBean) {
                    msgBody = broadcastBean.getBody();
                }
            }

            ibUrlCopy.setOnClickListener(new OnTextMessageURLPreviewCopyClickImpl(link.getUrl()));
            itemView.setOnClickListener(new OnTextMessageURLPreviewClickImpl(link.getUrl()));
            itemView.setOnLongClickListener(
                    new OnMessageLongClickImpl(anchorView, position, msgBody)
            );

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.margin_8);
            itemView.setLayoutParams(layoutParams);
            textLinkContainer.addView(itemView);
        }
    }

    private int voiceDuration(MsgFavoriteList.MsgFavoriteItem messageItem) {
        // Prefers the prepared player's duration. Before preparation it falls back to the body's
        // duration times 1000, and the long result is narrowed to int for the seek bar maximum.
        VoiceMsgState voiceMsgState = messageItem.getVoiceMsgState();
        return (int) (null != voiceMsgState && voiceMsgState.isPrepared ? voiceMsgState.duration : ChatHelper.dealFileMessage(messageItem).getDuration() * 1000L);
    }

    private int progress(MsgFavoriteList.MsgFavoriteItem messageItem) {
        // Playback progress, or 0 when the item has no voice state.
        VoiceMsgState voiceMsgState = messageItem.getVoiceMsgState();
        return null != voiceMsgState ? voiceMsgState.progress : 0;
    }

    private long currentDuration(MsgFavoriteList.MsgFavoriteItem item) {
        // Once prepared, this returns the current progress rather than the total. Otherwise it
        // returns the full length from the body, so a duration of 12 becomes 12000. The label
        // therefore tracks position during playback and shows the full length before it.
        VoiceMsgState voiceMsgState = item.getVoiceMsgState();
        return null != voiceMsgState && voiceMsgState.isPrepared ? voiceMsgState.progress : (ChatHelper.dealFileMessage(item).getDuration() * 1000L);
    }

    private void loadImage(@NonNull ImageView imageView, MsgFavoriteList.MsgFavoriteItem item, FileMessageEntity messageEntity) {
        String pathOrUrl;
        boolean isLocalFile;
        // The source starts from the item. An empty file path, or a path that is not a non-empty
        // regular file, means the small image URL; otherwise the local file is used.
        if (TextUtils.isEmpty(item.getFilePath())) {
            pathOrUrl = item.getSmallImageUrl();
            isLocalFile = false;
        } else {
            File sourceFile = new File(item.getFilePath());
            if (sourceFile.isFile() && sourceFile.length() > 0L) {
                pathOrUrl = item.getFilePath();
                isLocalFile = true;
            } else {
                pathOrUrl = item.getSmallImageUrl();
                isLocalFile = false;
            }
        }

        L.d_debug(TAG, "pathOrUrl: %s", pathOrUrl);

        // For merged-message history, the item's own path is discarded. The file record is fetched
        // by file id from the local database, and its path wins only if that file exists with
        // content. Failing that, a preview download URL is built from the account info and treated
        // as remote.
        if (isMergeMessageHistory) {
            IMFile file = IMDBCommon.getFileByFileId(mContext, messageEntity.getFileId());
            L.d_debug(TAG, " merge message file: %s", file == null ? "" : file.toString());
            if (file != null && !TextUtils.isEmpty(file.getFilePath())) {
                File sourceFile = new File(file.getFilePath());

                if (sourceFile.exists() && sourceFile.length() > 0) {
                    pathOrUrl = file.getFilePath();
                    isLocalFile = true;
                } else {
                    pathOrUrl = "";
                    isLocalFile = false;
                }
            } else {
                pathOrUrl = "";
                isLocalFile = false;
            }

            if (TextUtils.isEmpty(pathOrUrl)) {
                pathOrUrl = getSmallImagePath(sCurrentAccount, messageEntity.getFileId(), item);
                isLocalFile = false;
            }
        }

        // The display size is computed from the entity, the message and the chosen path, within
        // the min and max bounds. Default and maximum width both come from getDefaultWidth, and
        // long images are capped at mMaxLongImgHeight.
        ImgSizeInfo imgSizeInfo = ImgPreviewSizeHelper.newBuilder()
                .fileEntity(messageEntity)
                .message(item)
                .imgFilePath(pathOrUrl)
                .defHeight(mMaxImageHeight)
                .defWidth(getDefaultWidth(item))
                .maxWidth(getDefaultWidth(item))
                .maxHeight(mMaxImageHeight)
                .minWidth(mMinWidth)
                .minHeight(mMinHeight)
                .longImgHeight(mMaxLongImgHeight)
                .handle(mContext);

        // The view's layout size is set before any image arrives. A recycled view therefore takes
        // the new message's size at once instead of the last one it showed.
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = imgSizeInfo.getWidth();
        layoutParams.height = imgSizeInfo.getHeight();
        imageView.setLayoutParams(layoutParams);

        int cornerRadius = mContext.getResources().getDimensionPixelSize(R.dimen.size_6);

        // Items with getE2ee() 1 and no local file are never loaded from a URL. The first bind for
        // a file id shows the loading shape, records the id and asks FileTaskHelper to download.
        // Later binds show the failure icon when task state is 2 and the loading shape otherwise.
        if (item.getE2ee() == 1 && !isLocalFile) {
            if (mDownloadedList.contains(messageEntity.getFileId())) {
                if (item.getTaskState() == 2) {
                    imageView.setImageResource(R.mipmap.image_load_failure_icon);
                } else {
                    imageView.setImageResource(R.drawable.chat_imag_loading_background_shape);
                }
            } else {
                imageView.setImageResource(R.drawable.chat_imag_loading_background_shape);
                mDownloadedList.add(messageEntity.getFileId());
                FileParameter downloadInChat = FileParameterFactory.getDownloadInChat(mContext, sCurrentAccount, item);
                FileTaskHelper.getInstance().downloadFile(mContext, downloadInChat);
            }
            return;
        }

        L.d_debug(TAG, "final path: %s", pathOrUrl);
        // Local files load by path, and remote ones are wrapped in CacheUrlUtils. CenterCrop runs
        // before RoundedCorners, so the corners are rounded on the cropped result rather than cut
        // away by the crop. DiskCacheStrategy.ALL caches both the source and the transformed data.
        Glide.with(imageView.getContext())
                .load(isLocalFile ? pathOrUrl : new CacheUrlUtils(pathOrUrl))
                .downsample(DownsampleStrategy.CENTER_OUTSIDE)
                .transform(new CenterCrop(), new RoundedCorners(cornerRadius))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.chat_imag_loading_background_shape)
                .error(R.mipmap.image_load_failure_icon)
                .into(imageView);
    }

    private int getDefaultWidth(HistoryMsg.MessageItem messageItem) {
        // Items with a positive getRelMsgSeq get a preview narrower by margin_20. For example, a
        // 240 px maximum and a 20 px margin give 220 px; other items use the full maximum.
        long relMsgSeq = messageItem.getRelMsgSeq();
        if (relMsgSeq > 0) {
            return mMaxImageWidth - mContext.getResources().getDimensionPixelSize(R.dimen.margin_20);
        }
        return mMaxImageWidth;
    }


    /**
     * Returns "" when the message manager has no info for the account. Otherwise it builds an
     * https URL on the account's HTTPS address with the path gsim/files/download, which
     * addPathSegments splits into three segments. The query carries the token, a fixed tid, the
     * session id, the file id, preview=1 and the message seq, and HttpUrl percent-encodes each
     * value.
     */
    public String getSmallImagePath(int account, long fileId, MsgFavoriteList.MsgFavoriteItem item) {
        IMInfoEntity info = MessageManager.instance(mContext)
                .getInfo(account);

        if (info == null) return "";

        return HttpUrl.parse("https://" + info.getHttpsAddr()).newBuilder()
                .addPathSegments("gsim/files/download")
                .addQueryParameter("token", info.getToken())
                .addQueryParameter("tid", "1234567890")
                .addQueryParameter("sessionId", String.valueOf(item.getSessionId()))
                .addQueryParameter("fileId", String.valueOf(fileId))
                .addQueryParameter("preview", "1")
                .addQueryParameter("seq", String.valueOf(item.getMsgSeq()))
                .build()
                .toString();
    }

    /*
     * an image taller than four times its width
     * is considered a long image
     */
    private boolean isLongImage(FileMessageEntity fileMessageEntity) {
        // Both size strings must be non-empty, but only the one from getSize() is parsed, and it
        // must match mBigImagePattern or the result is false.
        String rawSizeStr = fileMessageEntity.getPreviewSize(), previewSizeStr = fileMessageEntity.getSize();

        try {
            if (
                    TextUtils.isEmpty(rawSizeStr)
                            || TextUtils.isEmpty(previewSizeStr)
            ) {
                return false;
            }

            if (mBigImagePattern.matcher(previewSizeStr).matches()) {
                String[] rawSize = previewSizeStr.split("x");

                // width
                int width = Common.dip2px(mContext, Integer.parseInt(rawSize[0]));
                // height
                int height = Common.dip2px(mContext, Integer.parseInt(rawSize[1]));

                // Both parts are scaled by the same dip2px, so the ratio stays close to the raw
                // one. "100x500" gives 0.2 and counts as long, "100x300" gives about 0.33 and does
                // not, and an exact "100x400" counts.
                return height > width && (width * 1f / height) <= 0.25f;
            }
        } catch (Exception e) {
            // A number that fails to parse or overflows is logged, and the image is treated as not
            // long.
            e.printStackTrace();
        }
        return false;
    }

    private OnFileOperateImpl fileListener(int position, MsgFavoriteList.MsgFavoriteItem item) {
        // Maps the task state to the action passed to OnFileOperateImpl. State 0 gives 2 if a file
        // exists at getFilePath() and 1 otherwise, state 1 gives 3, and every other state gives 1.
        int taskState = item.getTaskState();
        int action;
        if (taskState == 0) {
            action = isFileExist(item.getFilePath()) ?
                    2 : 1;
        } else if (taskState == 1) {
            action = 3;
        } else {
            action = 1;
        }
        L.d_debug(TAG, "file task state: %d, file action: %d", taskState, action);
        return new ChatBaseAdapter.OnFileOperateImpl(action, position, item);
    }

    private String fileButtonState(MsgFavoriteList.MsgFavoriteItem item) {
        // Picks the label per state. State 0 shows the open label when the file exists and the
        // re-download label when it does not; 1 shows cancel, 2 shows re-download, and any other
        // value shows the plain download label. States 2 and other values share action 1 but
        // differ in label.
        int taskState = item.getTaskState();
        String text;
        if (taskState == 0) {
            text = isFileExist(item.getFilePath()) ?
                    mContext.getString(R.string.chat_open_file) :
                    mContext.getString(R.string.message_file_re_download);
        } else if (taskState == 1) {
            text = mContext.getString(R.string.message_file_cancel);
        } else if (taskState == 2) {
            text = mContext.getString(R.string.message_file_re_download);
        } else {
            text = mContext.getString(R.string.chat_down_file);
        }
        L.d_debug(TAG, "file button text: %s", text);
        return text;
    }

    private boolean isBigEmoji(MsgFavoriteList.MsgFavoriteItem item) {
        // Only text items qualify. The whole body must match PATTERN_EMOJI_FULL, and the emoji are
        // then counted one by one with PATTERN_EMOJI. At most three counts as big, so two emoji
        // give true and four give false.
        int msgType = item.getMsgType();
        if (1 != msgType)
            return false;

        int msgEmojiCount = 0;
        boolean isBigEmoji = EmojiUtil.PATTERN_EMOJI_FULL.matcher(item.getMsgBody()).matches();
        if (isBigEmoji) {
            Matcher matcher = EmojiUtil.PATTERN_EMOJI.matcher(item.getMsgBody());
            while (matcher.find()) {
                msgEmojiCount++;
            }
        }

        L.d_debug(TAG, "isBigEmoji count: %d, matches: %b", msgEmojiCount, isBigEmoji);

        return msgEmojiCount <= 3 && isBigEmoji;
    }

    @Override
    public void onShowOptionMenu() {
        super.onShowOptionMenu();
        if (!(mInSelectingPos >= 0 && mInSelectingPos < mData.size())) {
            return;
        }

        if (mRecyclerView == null) {
            return;
        }

        if (null == onChatMessageLongClickListener) {
            return;
        }

        HistoryMsg.MessageItem messageItem = mData.get(mInSelectingPos);
        RecyclerView.ViewHolder itemViewHolder = mRecyclerView.findViewHolderForAdapterPosition(mInSelectingPos);
        if (itemViewHolder == null) {
            return;
        }

        if (itemViewHolder instanceof FavoriteTextHolder) {
            View optionAnchorView = ((FavoriteTextHolder) itemViewHolder).mMsgFrame;
            onChatMessageLongClickListener.onMessageLongClick(
                    optionAnchorView,
                    mInSelectingPos,
                    messageItem.getMsgBody()
            );
        } else if (itemViewHolder instanceof FavoriteBroadcastHolder) {
            // Broadcast rows report the body extracted from the broadcast entity, or an empty
            // string when getBroadcast returns null, rather than the raw stored body used for text
            // rows. Holders of any other type get no callback.
            BroadcastAssistantEntity broadcastBean = MessageBodyUtil.getBroadcast(messageItem);
            String body = "";
            if (null != broadcastBean) {
                body = broadcastBean.getBody();
            }
            View optionAnchorView = ((FavoriteBroadcastHolder) itemViewHolder).mMsgFrame;
            onChatMessageLongClickListener.onMessageLongClick(
                    optionAnchorView,
                    mInSelectingPos,
                    body
            );
        }
    }

}
