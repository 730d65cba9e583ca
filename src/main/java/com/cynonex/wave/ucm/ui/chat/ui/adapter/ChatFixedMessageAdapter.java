/*
 * Binds a list of FixMsgResult.FixMsgItem rows into RecyclerView holders, one holder class per
 * message type, each wrapped in the shared item_chat_fixed frame. getItemViewType returns the
 * item's msgType, onCreateViewHolder picks a holder for that number, and the full onBindViewHolder
 * sends each row to a per-type bind method that fills avatar, time, bubble and content and
 * installs click and long-click listeners. The payload overload refreshes only link, download
 * progress, download status and voice playback views without a full rebind. Image binding reads
 * the dimension fields to size every preview, and shares the mDownloadedList set across binds so
 * an encrypted remote image starts at most one download per file id from this adapter.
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
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
 * 聊天收藏适配器
 */
public class ChatFixedMessageAdapter extends ChatBaseAdapter<FixMsgResult.FixMsgItem> {
    public static final String TAG = "ChatMessageFavoriteAdapter";
    /**
     * Accepts only a size string of digits, an "x" and digits, such as "720x1280"; isLongImage
     * parses a size only after it matches, so the split there yields exactly two numeric parts.
     */
    private final Pattern mBigImagePattern = Pattern.compile("^[0-9]+x[0-9]+$");
    /**
     * File ids of end-to-end-encrypted images whose download loadImage has already started; when
     * an id is present, a later bind shows a placeholder or failure icon instead of starting
     * another download. Entries are only ever added in this class.
     */
    private final Set<Long> mDownloadedList = new HashSet<>();
    /**
     * Pixel limits for image previews, read once in the constructor and handed to
     * ImgPreviewSizeHelper in loadImage.
     */
    private final int mMaxImageWidth;
    private final int mMaxImageHeight;
    private final int mMinHeight;
    private final int mMinWidth;
    private final int mMaxLongImgHeight;

    /**
     * Constructor
     *
     * @param context context
     * @param data    list
     */
    public ChatFixedMessageAdapter(Context context, List<FixMsgResult.FixMsgItem> data) {
        super(context, data);
        // getDimension returns pixels as a float, so each cast drops the fraction; the long-image
        // height below simply reuses the max image height.
        mMaxImageWidth = (int) mContext.getResources().getDimension(R.dimen.chat_item_image_max_width);
        mMaxImageHeight = (int) mContext.getResources().getDimension(R.dimen.chat_item_image_max_height);
        mMinHeight = (int) mContext.getResources().getDimension(R.dimen.chat_item_image_min_height);
        mMinWidth = (int) mContext.getResources().getDimension(R.dimen.chat_item_image_min_width);
        mMaxLongImgHeight = mMaxImageHeight;
    }

    /**
     * Inflates the common wrapper layout and places the type-specific content layout in its
     * layout_content_parent frame, so every holder finds both the shared views (avatar, time,
     * bubble) and its own. removeAllViews empties that frame first. All callers pass false for
     * isAttachToRoot, so the inner inflate returns the content view itself, which addView then
     * attaches.
     */
    public View itemView(int contentLayout, ViewGroup parent, boolean isAttachToRoot) {
        View rootView = mInflater.inflate(R.layout.item_chat_fixed, parent, isAttachToRoot);
        FrameLayout frameLayout = rootView.findViewById(R.id.layout_content_parent);
        frameLayout.removeAllViews();
        frameLayout.addView(mInflater.inflate(contentLayout, frameLayout, isAttachToRoot));
        return rootView;
    }

    @Override
    public int getItemViewType(int position) {
        // Rows inside mData use their msgType as view type, so the numbers here must stay in step
        // with onCreateViewHolder and the full onBindViewHolder; positions past the list fall back
        // to the base class's type.
        if (position < mData.size()) {
            // 重载收藏列表的类型
            return mData.get(position).getMsgType();
        }
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Maps view types to holders; any unmatched type falls through to a FavoriteTextHolder,
        // which is exactly the holder unknownMessage casts to in the full bind.
        if (2 == viewType) {
            // 文件
            return new FavoriteFileHolder(itemView(R.layout.item_chat_msg_file, parent, false));
        } else if (3 == viewType) {
            // 图片
            return new FavoriteImageHolder(itemView(R.layout.item_chat_msg_img, parent, false));
        } else if (5 == viewType) {
            // 合并消息
            return new FavoriteMergeHolder(itemView(R.layout.item_chat_msg_merge, parent, false));
        } else if (8 == viewType) {
            // 语音
            return new FavoriteVoiceHolder(itemView(R.layout.item_chat_msg_voice, parent, false));
        } else if (1 == viewType) {
            // 收藏文本
            return new FavoriteTextHolder(itemView(R.layout.item_chat_msg_text, parent, false));
        } else if (17 == viewType) {
            // 广播助手
            return new FavoriteBroadcastHolder(itemView(R.layout.item_chat_msg_broadcast, parent, false));
        }
        // 未知的消息类型
        return new FavoriteTextHolder(itemView(R.layout.item_chat_msg_text, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position,
                                 @NonNull List<Object> payloads) {
        // With no payload this becomes a full rebind done by the base class; otherwise only the
        // views named by each payload string are touched, and several payloads can apply in one
        // call.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }

        if (position < mData.size()) {
            FixMsgResult.FixMsgItem item = mData.get(position);
            // A link refresh only hides the link detect view on text and broadcast holders.
            if (payloads.contains("notify_text_message_url")) {
                if (holder instanceof FavoriteTextHolder) {
                    ((FavoriteTextHolder) holder).mTextMsgLinkDetectTv.setVisibility(View.GONE);
                }
                if (holder instanceof FavoriteBroadcastHolder) {
                    ((FavoriteBroadcastHolder) holder).mTextMsgLinkDetectTv.setVisibility(View.GONE);
                }
            }
            // While progress arrives the file is treated as downloading: the button shows the
            // cancel text and gets action 3, the same action fileListener picks for taskState 1,
            // and the bubble loses its click listener so only the button reacts.
            if (payloads.contains("notify_chat_file_download_progress")) {
                if (holder instanceof FavoriteFileHolder) {
                    L.d_debug(TAG, "onBindViewHolder: update download file progress ");
                    FavoriteFileHolder favoriteFileHolder = (FavoriteFileHolder) holder;
                    favoriteFileHolder.mFileBtn.setText(R.string.message_file_cancel);
                    favoriteFileHolder.mFileProgressBar.setVisibility(View.VISIBLE);
                    favoriteFileHolder.mFileProgressBar.setProgress(item.getFileProgress());

                    OnFileOperateImpl fileOperateImpl = new OnFileOperateImpl(3, position, item);
                    favoriteFileHolder.mFileBtn.setOnClickListener(fileOperateImpl);
                    favoriteFileHolder.mMsgFrame.setOnClickListener(null);
                } else if (holder instanceof FavoriteImageHolder) {
                    L.d_debug(TAG, "onBindViewHolder: update download image progress ");
                    FavoriteImageHolder favoriteImageHolder = (FavoriteImageHolder) holder;
                    favoriteImageHolder.mImgProgressBar.setVisibility(View.VISIBLE);
                    favoriteImageHolder.mImgProgressBar.setProgress(item.getFileProgress());
                }
            }

            // On a status change the button text and both listeners are recomputed from taskState
            // through fileButtonState and fileListener, restoring the bubble click removed during
            // progress; the progress bar stays visible only for taskState 1.
            if (payloads.contains("notify_chat_file_download_status")) {
                if (holder instanceof FavoriteFileHolder) {
                    boolean isDownloading = 1 == item.getTaskState();
                    FavoriteFileHolder favoriteFileHolder = (FavoriteFileHolder) holder;
                    favoriteFileHolder.mFileBtn.setText(fileButtonState(item));
                    favoriteFileHolder.mFileProgressBar.setVisibility(isDownloading ? View.VISIBLE : View.GONE);
                    favoriteFileHolder.mFileBtn.setOnClickListener(fileListener(position, item));
                    favoriteFileHolder.mMsgFrame.setOnClickListener(fileListener(position, item));
                } else if (holder instanceof FavoriteImageHolder) {
                    boolean isDownloading = 1 == item.getTaskState();
                    ((FavoriteImageHolder) holder).mImgProgressBar.setVisibility(isDownloading ? View.VISIBLE : View.GONE);
                }
            }

            // Voice updates read VoiceMsgState: while downloading the play button turns INVISIBLE,
            // keeping its space, and the spinner shows; the icon switches between pause and play
            // with isPlaying.
            if (payloads.contains("MESSAGE_VOICE_PROGRESS")) {
                if (holder instanceof FavoriteVoiceHolder) {
                    FavoriteVoiceHolder favoriteVoiceHolder = (FavoriteVoiceHolder) holder;
                    VoiceMsgState voiceMsgState = item.getVoiceMsgState();
                    if (voiceMsgState != null) {
                        boolean isDownloading = voiceMsgState.isDownloading;
                        boolean isPlaying = voiceMsgState.isPlaying;

                        favoriteVoiceHolder.mVoicePlayBtn.setVisibility(isDownloading ? View.INVISIBLE : View.VISIBLE);
                        favoriteVoiceHolder.mLoadProgressBar.setVisibility(isDownloading ? View.VISIBLE : View.GONE);
                        favoriteVoiceHolder.mVoicePlayBtn.setImageResource(isPlaying ? R.mipmap.ic_chat_message_voice_pause : R.mipmap.ic_chat_message_voice_play);

                        // The seek bar is moved only when isFromUser is false.
                        if (!isFromUser) {
                            favoriteVoiceHolder.mSeekBar.setProgress(progress(item));
                        }
                        // Shows currentDuration, which is the playback position once the player is
                        // prepared and the full length before that.
                        favoriteVoiceHolder.mVoiceLengthTv.setText(mDurationFormat.format(currentDuration(item)));
                    } else {
                        // With no voice state yet, only a duration payload in the same batch
                        // updates the length label.
                        if (payloads.contains("MESSAGE_VOICE_DURATION")) {
                            favoriteVoiceHolder.mVoiceLengthTv.setText(mDurationFormat.format(currentDuration(item)));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The casts rely on onCreateViewHolder having built the holder for the same msgType; an
        // unknown type gets a FavoriteTextHolder on both sides, so the final cast holds.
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
            unknownMessage((FavoriteTextHolder) holder, item, position);
        }
    }

    private void textMessage(FavoriteTextHolder holder, FixMsgResult.FixMsgItem item, int position) {
        messageItemBackground(holder, item);
        userAvatar(holder, item);
        messageTime(holder, item);

        // Padding is set on each bind so the text sits flush left with the vertical and right
        // spacing from fixTextMessagePadding.
        fixTextMessagePadding(holder.mPlainTextMsgTv);
        // 使用SpannableString处理解析链接
        holder.mPlainTextMsgTv.setText(item.textMsgSpannable);
        holder.mPlainTextMsgTv.setMovementMethod(LinkMovementClickMethod.getInstance());
        holder.mPlainTextMsgTv.setHighlightColor(Color.TRANSPARENT);
        // Both the text and the whole row start text selection on long press, always for this
        // row's TextView.
        holder.mPlainTextMsgTv.setOnLongClickListener(new OnSelectableTextViewLongClickImpl(holder.mPlainTextMsgTv, position));
        holder.itemView.setOnLongClickListener(new OnSelectableTextViewLongClickImpl(holder.mPlainTextMsgTv, position));
        // When this row is the one whose text is being selected, the selection helper is pointed
        // at the newly bound TextView and bubble.
        if (mInSelectingPos == position) {
            getHelper().updateTextView(holder.mPlainTextMsgTv, holder.mMsgFrame);
        }
        // Link preview area and separator are hidden on every text bind.
        holder.mTextMsgLinkDetectTv.setVisibility(View.GONE);
        holder.mTextLinkLine.setVisibility(View.GONE);
        holder.mTextLinkLine.setBackgroundColor(ActivityCompat.getColor(mContext, R.color.color_E9E9E9));
    }

    private void fileMessage(FavoriteFileHolder holder, FixMsgResult.FixMsgItem item, int position) {
        messageItemBackground(holder, item);
        userAvatar(holder, item);
        messageTime(holder, item);

        // dealFileMessage turns the item into a FileMessageEntity for icon, size and name;
        // isDownloading is taskState 1, the same rule the payload path uses.
        FileMessageEntity entity = ChatHelper.dealFileMessage(item);
        boolean isDownloading = 1 == item.getTaskState();

        holder.mFileIv.setImageResource(FileUtil.getFileIcon(entity.getFileName()));
        holder.mFileSizeTv.setText(FileUtil.formatFileSize(entity.getFilesize()));
        holder.mFileNameTv.setText(entity.getFileName());
        // The bubble and the row both open the message menu; the row's listener anchors it to the
        // bubble.
        holder.mMsgFrame.setOnLongClickListener(new OnMessageLongClickImpl(position, item.getMsgBody()));
        holder.itemView.setOnLongClickListener(new OnMessageLongClickImpl(holder.mMsgFrame, position, item.getMsgBody()));

        holder.mFileProgressBar.setProgress(item.getFileProgress());
        holder.mFileProgressBar.setVisibility(isDownloading ? View.VISIBLE : View.GONE);

        holder.mFileBtn.setText(fileButtonState(item));
        // One listener serves both the button and the bubble, so a tap anywhere on the bubble
        // performs the action the button text names.
        OnFileOperateImpl fileOperateImpl = fileListener(position, item);
        holder.mFileBtn.setOnClickListener(fileOperateImpl);
        holder.mMsgFrame.setOnClickListener(fileOperateImpl);
    }

    private void imageMessage(FavoriteImageHolder holder, FixMsgResult.FixMsgItem item, int position) {
        // Unlike the other bind methods, no bubble background is set for image rows.
        userAvatar(holder, item);
        messageTime(holder, item);

        FileMessageEntity entity = ChatHelper.dealFileMessage(item);
        // isLongImage flags tall, narrow pictures whose width is at most a quarter of their
        // height; the large-image marker view is shown only for them.
        boolean isLargeImg = isLongImage(entity);
        boolean isDownloading = 1 == item.getTaskState();
        holder.mImageLargeIv.setVisibility(isLargeImg ? View.VISIBLE : View.GONE);
        holder.mImgProgressBar.setVisibility(isDownloading ? View.VISIBLE : View.GONE);
        holder.mImgProgressBar.setProgress(item.getFileProgress());
        holder.mMsgFrame.setOnLongClickListener(new OnMessageLongClickImpl(holder.mMsgFrame, position, item.getMsgBody()));

        holder.mImageIv.setOnLongClickListener(new OnMessageLongClickImpl(holder.mImageIv, position, item.getMsgBody()));
        holder.itemView.setOnLongClickListener(new OnMessageLongClickImpl(holder.mMsgFrame, position, item.getMsgBody()));
        // Tapping the picture goes to OnImageClickImpl; long press on picture, bubble or row opens
        // the message menu anchored to the picture or the bubble.
        holder.mImageIv.setOnClickListener(new OnImageClickImpl(item));
        // 调整图片
        loadImage(holder.mImageIv, item, entity);
    }

    private void mergeMessage(FavoriteMergeHolder holder, FixMsgResult.FixMsgItem item, int position) {
        messageItemBackground(holder, item);
        messageTime(holder, item);
        userAvatar(holder, item);

        JSONObject jsonMessage;
        String title;
        long userIdBigger;
        String userNameBigger;
        String userNameSmaller;
        int sessionType;
        JSONArray msgList;
        // The merged body is JSON; the opt calls give an empty string, 0 or null for missing keys,
        // and a missing msgList skips all of the binding below.
        jsonMessage = GsonUtil.json(item.getMsgBody());
        title = jsonMessage.optString("title", "");
        sessionType = jsonMessage.optInt("sessionType");
        userIdBigger = jsonMessage.optLong("userIdBigger");
        userNameBigger = jsonMessage.optString("userNameBigger");
        userNameSmaller = jsonMessage.optString("userNameSmaller");
        msgList = jsonMessage.optJSONArray("msgList");
        L.d_debug(TAG, " >>> merge msgBody: %s", item.getMsgBody());

        if (msgList != null) {
            L.d_debug(TAG, "sessionType: %d", sessionType);
            String titleText = "";
            SpannableString titleSpan;
            // For sessionType 1 the title uses two names ordered by whether the current user owns
            // userIdBigger: if so, the smaller-side name comes first and the user's own name
            // second; if not, the bigger-side name comes first. Other session types use the stored
            // title.
            if (sessionType == 1) {
                boolean isMe = ChatManager.newInstance().isMe(userIdBigger);
                String secondCallName = isMe ? userNameBigger : userNameSmaller;
                String firstCallName = isMe ? userNameSmaller : userNameBigger;
                titleText = ChatHelper.getMergeMessageTitle(mContext, firstCallName, secondCallName);
                titleSpan = new SpannableString(titleText);
                ChatMergeTitleSpan mergeTitleSpan = new ChatMergeTitleSpan(holder.mMsgFrame, firstCallName, secondCallName);
                // The title span covers the whole title text, from 0 to its length.
                titleSpan.setSpan(mergeTitleSpan, 0, titleText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                titleText = ChatHelper.getMergeMessageTitle(mContext, title);
                titleSpan = new SpannableString(titleText);
                ChatMergeTitleSpan mergeTitleSpan = new ChatMergeTitleSpan(holder.mMsgFrame, title);
                titleSpan.setSpan(mergeTitleSpan, 0, titleText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.mMergeMsgTitleTv.setText(titleSpan);
            // The body uses mergeMsgSpannable prepared beforehand; taps on the title and the
            // bubble both go to OnItemClickImpl with this position.
            holder.mMergeMsgTv.setText(item.mergeMsgSpannable);

            holder.mMergeMsgTitleTv.setOnClickListener(new OnItemClickImpl(position));
            holder.mMergeMsgTitleTv.setOnLongClickListener(new OnMessageLongClickImpl(position, item.getMsgBody()));
            holder.mMsgFrame.setOnClickListener(new OnItemClickImpl(position));
            holder.mMsgFrame.setOnLongClickListener(new OnMessageLongClickImpl(position, item.getMsgBody()));
            holder.itemView.setOnLongClickListener(new OnMessageLongClickImpl(holder.mMsgFrame, position, item.getMsgBody()));
        }
    }

    private void voiceMessage(FavoriteVoiceHolder holder, FixMsgResult.FixMsgItem item, int position) {
        messageItemBackground(holder, item);
        messageTime(holder, item);
        userAvatar(holder, item);

        // Defaults apply when no VoiceMsgState exists yet: not playing and not downloading.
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
        // The track behind the progress gets a light grey tint drawn over the original.
        holder.mSeekBar.setProgressBackgroundTintList(ActivityCompat.getColorStateList(mContext, R.color.color_EBEBEB));
        holder.mSeekBar.setProgressBackgroundTintMode(PorterDuff.Mode.SRC_OVER);

        // The max comes from voiceDuration, so it shares the scale of the progress values read
        // from the voice state.
        holder.mSeekBar.setMax(voiceDuration(item));
        // setProgressBackgroundTintBlendMode exists only from API 29, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            BlendMode blendMode = BlendMode.DARKEN;
            holder.mSeekBar.setProgressBackgroundTintBlendMode(blendMode);
        }

        if (!isFromUser) {
            holder.mSeekBar.setProgress(progress(item));
        }
        // Seek changes go to OnVoiceSeekChangListenerImpl with this row's position and item.
        holder.mSeekBar.setOnSeekBarChangeListener(new OnVoiceSeekChangListenerImpl(position, item));

        holder.mVoiceLengthTv.setText(mDurationFormat.format(new Date(currentDuration(item))));
        holder.mVoicePlayBtn.setOnClickListener(new OnVoicePlayListenerImpl(position, item));
        holder.mVoicePlayBtn.setOnLongClickListener(new OnMessageLongClickImpl(position, item.getMsgBody()));

        // 长按拖动气泡
        holder.mSeekBar.setOnSeekBarLongClickListener(new OnSeekBarLongClickImpl(holder.mMsgFrame, position, item.getMsgBody()));

        // Long press on the play button, seek bar, bubble or row opens the same message menu; the
        // seek bar and row listeners anchor it to the bubble.
        holder.mMsgFrame.setOnLongClickListener(new OnMessageLongClickImpl(position, item.getMsgBody()));
        holder.itemView.setOnLongClickListener(new OnMessageLongClickImpl(holder.mMsgFrame, position, item.getMsgBody()));
    }

    private void unknownMessage(FavoriteTextHolder holder, FixMsgResult.FixMsgItem item, int position) {
        messageItemBackground(holder, item);
        messageTime(holder, item);
        userAvatar(holder, item);

        // Unknown types show a fixed localized placeholder text with text padding and get no click
        // or long-click listeners.
        fixTextMessagePadding(holder.mPlainTextMsgTv);
        holder.mPlainTextMsgTv.setText(mContext.getString(R.string.chat_unknown_message));
    }

    private void broadcastMessage(FavoriteBroadcastHolder holder, FixMsgResult.FixMsgItem item, int position) {
        messageItemBackground(holder, item);
        messageTime(holder, item);
        // userAvatar runs before the body is parsed and sets the username from item.getFrom(); the
        // branch below overrides it with the sender from the parsed broadcast.
        userAvatar(holder, item);
        fixTextMessagePadding(holder.mTextMsgTv);

        // getBroadcast parses the body; a null result clears the text and hides the username.
        BroadcastAssistantEntity broadcastAssistant = MessageBodyUtil.getBroadcast(item);
        if (broadcastAssistant != null) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // 标题
            SpannableString spannableString = new SpannableString(broadcastAssistant.getTitle());
            // The title is dark and bold, and a newline separates it from the body.
            spannableString.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(mContext, R.color.color_222222)), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new BoldStyleSpan(Typeface.NORMAL), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(spannableString);
            builder.append("\n");

            // 内容
            Spannable spannable = matchMessage(broadcastAssistant.getBody());
            // matchMessage builds the body spannable, and a ChatLineHeightSpan built from the
            // broadcast entity is laid over the whole body.
            spannable.setSpan(new ChatLineHeightSpan(mContext, broadcastAssistant), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(spannable);

            holder.mTextMsgTv.setText(builder);
            holder.mUsernameTv.setText(broadcastAssistant.getFrom());
            holder.mUsernameTv.setVisibility(View.VISIBLE);
        } else {
            holder.mTextMsgTv.setText("");
            holder.mUsernameTv.setVisibility(View.GONE);
        }

        // Links are clickable and long press starts text selection, the same handling as plain
        // text rows.
        holder.mTextMsgTv.setMovementMethod(LinkMovementClickMethod.getInstance());
        holder.mTextMsgTv.setOnLongClickListener(new OnSelectableTextViewLongClickImpl(holder.mTextMsgTv, position));
        holder.itemView.setOnLongClickListener(new OnSelectableTextViewLongClickImpl(holder.mTextMsgTv, position));
        if (mInSelectingPos == position) {
            getHelper().updateTextView(holder.mTextMsgTv, holder.mMsgFrame);
        }
        holder.mTextMsgLinkDetectTv.setVisibility(View.GONE);
        holder.mTextLinkLine.setVisibility(View.GONE);
        holder.mTextLinkLine.setBackgroundColor(ActivityCompat.getColor(mContext, R.color.color_E9E9E9));
    }

    private void userAvatar(FavoriteBaseHolder holder, FixMsgResult.FixMsgItem item) {
        // Broadcast rows show a fixed assistant icon with no status dot, and the localized
        // assistant name as session name.
        if (17 == item.getMsgType()) {
            holder.mAvatarStatusView.setVisibility(View.GONE);
            holder.mAvatarView.setTextAvatar(new AvatarView.Config(new Object[]{R.mipmap.ic_chat_broadcast_assistant, R.color.transparent, ""}, ""));
            holder.mUsernameTv.setVisibility(View.VISIBLE);
            holder.mUsernameTv.setText(item.getFrom());
            holder.mSessionNameTv.setText(mContext.getString(R.string.chat_broadcast_assistant));
        } else {
            // Other rows treat from as a numeric account id; safeLong converts it and the result
            // keys the IM account cache, whose entry supplies the avatar URL while the item's name
            // supplies the text avatar.
            long fromSipAccountId = ContactHelper.safeLong(item.getFrom());
            UCMContactAccount contactAccount = ContactCache.newCache().getImAccounts().get(fromSipAccountId);
            String accountName = item.getName();
            AvatarView.Config config = new AvatarView.Config(ContactHelper.avatarImageRes(mContext, accountName), ContactHelper.avatarURL(mContext, contactAccount));
            holder.mUsernameTv.setVisibility(View.VISIBLE);

            holder.mUsernameTv.setText(accountName);
            holder.mAvatarView.setVisibility(View.VISIBLE);
            holder.mAvatarView.setTextAvatar(config);

            // The status dot comes from the cached account; the session name is the item's
            // collapse user name.
            holder.mAvatarStatusView.setVisibility(View.VISIBLE);
            holder.mAvatarStatusView.setImageResource(ContactHelper.statusRes(mContext, contactAccount));
            holder.mSessionNameTv.setText(item.getCollapseUserName());
            // Avatar taps receive the item and its sender as a long.
            holder.mAvatarView.setOnClickListener(new onChatAvatarClickImpl(item, item.getFromToLong()));
        }
    }


    private void messageTime(FavoriteBaseHolder holder, FixMsgResult.FixMsgItem item) {
        String timeStr = ChatTimeUtils.formatChatMessageDate(mContext, item.getMsgTime());
        holder.mMsgTimeTv.setText(timeStr);
    }

    /**
     * Type 1 rows and big-emoji rows get the emoji-full background, all others the regular bubble;
     * since isBigEmoji can only be true for type 1, the choice depends on msgType alone.
     */
    private void messageItemBackground(FavoriteBaseHolder holder, FixMsgResult.FixMsgItem item) {
        boolean isBigEmoji = isBigEmoji(item);
        boolean isPlainText = 1 == item.getMsgType();
        holder.mMsgFrame.setBackgroundResource(!isBigEmoji && !isPlainText ? R.drawable.chat_from_text_message_background : R.drawable.chat_emoji_full_message_background);
    }

    /**
     * Sets left padding to 0, top and bottom to margin_11 and right to margin_12, replacing
     * whatever padding the layout had.
     */
    private void fixTextMessagePadding(View view) {
        int paddingVerticalY = (int) mContext.getResources().getDimension(R.dimen.margin_11);
        int paddingRight = (int) mContext.getResources().getDimension(R.dimen.margin_12);
        view.setPadding(0, paddingVerticalY, paddingRight, paddingVerticalY);
    }

    /**
     * Reports whether the preload cache still has a link task running for this item.
     */
    private boolean isRecognizeLink(FixMsgResult.FixMsgItem item) {
        return MessagePreloadCache.newCache().isPreloadTaskRunning(item);
    }


    /**
     * Rebuilds a link preview list: the container is cleared, made visible when there is any
     * URLLink, and gets one inflated row per link whose isSuccessful is true, so failed links add
     * no row. Each row shows title, description only if non-empty, the URL and an icon.
     */
    private void textMessagePreviewURL(LinearLayout linearLayout, View anchor, FixMsgResult.FixMsgItem msgItem, int position) {
        List<URLLink> urlLinkList = msgItem.getURLLinks();
        L.d_debug(TAG, "textMessagePreviewURL: %d", urlLinkList.size());
        linearLayout.removeAllViews();
        linearLayout.setVisibility(urlLinkList.isEmpty() ? View.GONE : View.VISIBLE);
        for (URLLink link : urlLinkList) {
            if (link.isSuccessful()) {
                View urlView = mInflater.inflate(R.layout.item_chat_msg_text_link_preview, linearLayout, false);
                TextView titleTv = urlView.findViewById(R.id.tv_url_title);
                TextView descriptionTv = urlView.findViewById(R.id.tv_url_description);
                TextView copyURLTv = urlView.findViewById(R.id.tv_url_copy);
                ImageView urlIconIV = urlView.findViewById(R.id.iv_url_icon);
                ImageButton copyIconBtn = urlView.findViewById(R.id.ib_url_copy);

                titleTv.setText(link.getTitle());
                descriptionTv.setText(link.getDescription());
                descriptionTv.setVisibility(TextUtils.isEmpty(link.getDescription()) ? View.GONE : View.VISIBLE);
                copyURLTv.setText(link.getUrl());

                // An empty icon URL skips Glide, leaving the icon view as inflated; otherwise a
                // placeholder shows while loading and a default link icon on error.
                if (!TextUtils.isEmpty(link.getIconUrl())) {
                    Glide.with(urlIconIV.getContext())
                            .load(link.getIconUrl())
                            .downsample(DownsampleStrategy.CENTER_OUTSIDE)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.chat_imag_loading_background_shape)
                            .error(R.mipmap.ic_chat_link_default_icon)
                            .into(urlIconIV);
                }

                // Long press on a preview hands the menu the text to act on: the raw body, or for
                // type 17 the parsed broadcast body when parsing succeeds.
                String msgBody = msgItem.getMsgBody();
                if (17 == msgItem.getMsgType()) {
                    BroadcastAssistantEntity broadcast = MessageBodyUtil.getBroadcast(msgItem);
                    if (broadcast != null) {
                        msgBody = broadcast.getBody();
                    }
                }

                copyIconBtn.setOnClickListener(new OnTextMessageURLPreviewCopyClickImpl(link.getUrl()));
                urlView.setOnClickListener(new OnTextMessageURLPreviewClickImpl(link.getUrl()));
                urlView.setOnLongClickListener(new OnMessageLongClickImpl(anchor, position, msgBody));

                // Rows fill the width with a margin_8 gap below each.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.bottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.margin_8);
                urlView.setLayoutParams(layoutParams);
                linearLayout.addView(urlView);
            }
        }
    }

    /**
     * The prepared player's duration is used when available; otherwise the entity duration times
     * 1000, e.g. 12 gives 12000. The long is cast to int for the seek bar max.
     */
    private int voiceDuration(FixMsgResult.FixMsgItem item) {
        VoiceMsgState voiceMsgState = item.getVoiceMsgState();
        long duration = voiceMsgState != null && voiceMsgState.isPrepared ? voiceMsgState.duration
                : ChatHelper.dealFileMessage(item).getDuration() * 1000L;
        return (int) duration;
    }

    /**
     * Current playback progress, or 0 when no voice state exists.
     */
    private int progress(FixMsgResult.FixMsgItem item) {
        VoiceMsgState voiceMsgState = item.getVoiceMsgState();
        return voiceMsgState != null ? voiceMsgState.progress : 0;
    }

    /**
     * A prepared player gives its progress; otherwise the full duration times 1000, so the label
     * shows the whole length until playback is prepared, e.g. entity duration 12 gives 12000.
     */
    private long currentDuration(FixMsgResult.FixMsgItem item) {
        VoiceMsgState voiceMsgState = item.getVoiceMsgState();
        long progressLong = voiceMsgState != null && voiceMsgState.isPrepared ? voiceMsgState.progress
                : ChatHelper.dealFileMessage(item).getDuration() * 1000L;
        return progressLong;
    }

    private void loadImage(ImageView imageView, FixMsgResult.FixMsgItem item, FileMessageEntity entity) {
        String pathOrUrl = "";
        boolean isLocalPath = false;
        // Prefers the item's local file when it is a file with non-zero length, else the small
        // image URL; isLocalPath records which one was chosen because Glide loads the two
        // differently below.
        if (TextUtils.isEmpty(item.getFilePath())) {
            pathOrUrl = item.getSmallImageUrl();
        } else {
            File file = new File(item.getFilePath());
            if (file.isFile() && file.length() > 0) {
                pathOrUrl = item.getFilePath();
                isLocalPath = true;
            } else {
                pathOrUrl = item.getSmallImageUrl();
            }
        }
        L.d_debug(TAG, "pathOrUrl: %s", pathOrUrl);
        // 如果是合并消息，且预览图没有的话，构建预览图URL
        if (isMergeMessageHistory) {
            // For merge history the database file for this file id wins when it exists and is
            // non-empty.
            IMFile imFile = IMDBCommon.getFileByFileId(mContext, entity.getFileId());
            L.d_debug(TAG, " merge message file: %s", imFile == null ? "" : imFile.toString());
            // 从数据库查询
            String filePath = "";
            if (imFile != null && !TextUtils.isEmpty(imFile.getFilePath())) {
                File file = new File(imFile.getFilePath());
                if (file.exists() && file.length() > 0L) {
                    filePath = imFile.getFilePath();
                    pathOrUrl = filePath;
                    isLocalPath = true;
                }
            }

            // Without that database file the path becomes a preview URL built from the current
            // account, file id and item, counted as remote even if an item file was found above.
            if (TextUtils.isEmpty(filePath)) {
                filePath = getSmallImagePath(sCurrentAccount, entity.getFileId(), item);
                pathOrUrl = filePath;
                isLocalPath = false;
            }
        }

        // 设置View的宽高
        ImgSizeInfo imgSizeInfo = ImgPreviewSizeHelper.newBuilder()
                .fileEntity(entity)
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
        // The helper's width and height, bounded by the min and max fields and getDefaultWidth,
        // are applied to the ImageView before loading so the row already has its final size while
        // the picture arrives.
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = imgSizeInfo.getWidth();
        params.height = imgSizeInfo.getHeight();
        imageView.setLayoutParams(params);
        int radiusCorner = mContext.getResources().getDimensionPixelSize(R.dimen.size_6);

        // Encrypted remote images skip Glide: the first bind for a file id shows the placeholder,
        // records the id and starts a download through FileTaskHelper; later binds return early,
        // showing the failure icon when taskState is 2 and the placeholder otherwise, without
        // starting another download.
        if (item.getE2ee() == 1  && !isLocalPath) {
            if (mDownloadedList.contains(entity.getFileId())){
                if (item.getTaskState() == 2) {
                    imageView.setImageResource(R.mipmap.image_load_failure_icon);
                } else {
                    imageView.setImageResource(R.drawable.chat_imag_loading_background_shape);
                }
                return;
            }
            imageView.setImageResource(R.drawable.chat_imag_loading_background_shape);
            mDownloadedList.add(entity.getFileId());
            FileParameter fileParameter = FileParameterFactory.getDownloadInChat(mContext, sCurrentAccount, item);
            FileTaskHelper.getInstance().downloadFile(mContext, fileParameter);
        } else {
            L.d_debug(TAG, "final path: %s", pathOrUrl);
            // Local paths load as plain strings, remote ones wrapped in CacheUrlUtils; the picture
            // is center-cropped with size_6 rounded corners and disk caching covers both source
            // and transformed data.
            Glide.with(imageView.getContext())
                    .load(isLocalPath ? pathOrUrl : new CacheUrlUtils(pathOrUrl))
                    .downsample(DownsampleStrategy.CENTER_OUTSIDE)
                    .transform(new CenterCrop(), new RoundedCorners(radiusCorner))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.chat_imag_loading_background_shape)
                    .error(R.mipmap.image_load_failure_icon)
                    .into(imageView);
        }
    }

    /**
     * Rows with a positive relMsgSeq get the max width reduced by margin_20; others use the full
     * max width, which serves as both default and maximum width in loadImage.
     */
    private int getDefaultWidth(HistoryMsg.MessageItem item) {
        if (item.getRelMsgSeq() > 0) {
            return mMaxImageWidth - mContext.getResources().getDimensionPixelSize(R.dimen.margin_20);
        }
        return mMaxImageWidth;
    }

    /**
     * Builds an https download URL on the account's HTTPS address with path gsim/files/download
     * and query parameters for the account token, session id, file id, a preview flag and the
     * message seq. Returns an empty string when MessageManager has no info for the account, and
     * loadImage then uses that as the remote path.
     */
    public String getSmallImagePath(int sipAccountId, long fileId, FixMsgResult.FixMsgItem item) {
        IMInfoEntity infoEntity = MessageManager.instance(mContext).getInfo(sipAccountId);
        if (infoEntity == null) {
            return "";
        }
        HttpUrl.Builder builder = HttpUrl.parse("https://" + infoEntity.getHttpsAddr())
                .newBuilder()
                .addPathSegments("gsim/files/download")
                .addQueryParameter("token", infoEntity.getToken())
                .addQueryParameter("tid", "1234567890")
                .addQueryParameter("sessionId", String.valueOf(item.getSessionId()))
                .addQueryParameter("fileId", String.valueOf(fileId))
                .addQueryParameter("preview", "1")
                .addQueryParameter("seq", String.valueOf(item.getMsgSeq()));
        return builder.build().toString();
    }

    /**
     * Returns true only for a tall, narrow image: size must match the pattern and previewSize must
     * be non-empty, both numbers pass through dip2px, then height must exceed width and width
     * divided by height be at most 0.25. E.g. "200x900" gives about 0.22 and true, "300x900" gives
     * 0.33 and false. A parse failure is caught and yields false.
     */
    private boolean isLongImage(FileMessageEntity entity) {
        String preSize = entity.getPreviewSize();
        String size = entity.getSize();
        try {
            if (!TextUtils.isEmpty(preSize) && !TextUtils.isEmpty(size)) {
                Matcher matcher = mBigImagePattern.matcher(size);
                if (matcher.matches()) {
                    String[] sizeStr = size.split("x");
                    int width = Common.dip2px(mContext, Integer.parseInt(sizeStr[0]));
                    int high = Common.dip2px(mContext, Integer.parseInt(sizeStr[1]));
                    if (high > width && width * 1.0F / high <= 0.25F) {
                        return true;
                    }
                }
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Chooses the action code for button and bubble from taskState: 0 with an existing local file
     * gives 2, 0 without one gives 1, 1 gives 3, anything else gives 1. fileButtonState makes the
     * same split for the button text, so the two must change together.
     */
    private OnFileOperateImpl fileListener(int position, FixMsgResult.FixMsgItem item) {
        int taskState = item.getTaskState();
        int fileAction = 1;
        if (0 == taskState) {
            if (isFileExist(item.getFilePath())) {
                fileAction = 2;
            } else {
                fileAction = 1;
            }
        } else if (1 == taskState) {
            fileAction = 3;
        } else {
            fileAction = 1;
        }
        L.d_debug(TAG, "file task state: %d, file action: %d", taskState, fileAction);
        return new OnFileOperateImpl(fileAction, position, item);
    }

    /**
     * Button text for the same states: 0 gives open when the file exists and re-download when not,
     * 1 gives cancel, 2 gives re-download, any other value the plain download text.
     */
    private String fileButtonState(FixMsgResult.FixMsgItem item) {
        int taskState = item.getTaskState();
        int actionStringRes = 0;
        if (0 == taskState) {
            if (isFileExist(item.getFilePath())) {
                actionStringRes = R.string.chat_open_file;
            } else {
                actionStringRes = R.string.message_file_re_download;
            }
        } else if (1 == taskState) {
            actionStringRes = R.string.message_file_cancel;
        } else if (2 == taskState) {
            actionStringRes = R.string.message_file_re_download;
        } else {
            actionStringRes = R.string.chat_down_file;
        }
        String fileButtonText = mContext.getString(actionStringRes);
        L.d_debug(TAG, "file button text: %s", fileButtonText);
        return fileButtonText;
    }

    /**
     * A type 1 body counts as a big emoji only when the whole body matches PATTERN_EMOJI_FULL and
     * PATTERN_EMOJI finds at most three emoji in it, e.g. two emoji give true and four give false;
     * counting runs only after the full match, and other types always give false.
     */
    private boolean isBigEmoji(FixMsgResult.FixMsgItem item) {
        boolean bigEmoji = false;

        int messageType = item.getMsgType();
        if (1 == messageType) {
            boolean matches = EmojiUtil.PATTERN_EMOJI_FULL.matcher(item.getMsgBody()).matches();
            int count = 0;
            if (matches) {
                Matcher matcher = EmojiUtil.PATTERN_EMOJI.matcher(item.getMsgBody());
                while (matcher.find()) {
                    count++;
                }
            }

            L.d_debug(TAG, "isBigEmoji count: %d, matches: %b", count, matches);
            bigEmoji = count <= 3 && matches;
        }
        return bigEmoji;
    }

    /**
     * After the base class shows the menu, re-sends the long click for the row whose text is
     * selected, provided that position is inside mData, the RecyclerView and listener are set and
     * the row has a laid-out holder. Text rows pass their raw body, broadcast rows the parsed
     * broadcast body or an empty string; other holder types get no callback.
     */
    @Override
    public void onShowOptionMenu() {
        super.onShowOptionMenu();
        if (mInSelectingPos < 0 || mInSelectingPos >= mData.size()) {
            return;
        }

        if (mRecyclerView == null) {
            return;
        }

        if (onChatMessageLongClickListener == null) {
            return;
        }
        HistoryMsg.MessageItem messageItem = mData.get(mInSelectingPos);
        RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(mInSelectingPos);
        if (viewHolder == null) {
            return;
        }

        if (viewHolder instanceof FavoriteTextHolder) {
            FavoriteTextHolder textHolder = (FavoriteTextHolder) viewHolder;
            View anchor = textHolder.mMsgFrame;
            onChatMessageLongClickListener.onMessageLongClick(anchor, mInSelectingPos, messageItem.getMsgBody());
            return;
        }

        if (viewHolder instanceof FavoriteBroadcastHolder) {
            BroadcastAssistantEntity broadcastAssistantEntity = MessageBodyUtil.getBroadcast(messageItem);
            String content = broadcastAssistantEntity != null ? broadcastAssistantEntity.getBody() : "";
            FavoriteBroadcastHolder textHolder = (FavoriteBroadcastHolder) viewHolder;
            View anchor = textHolder.mMsgFrame;
            onChatMessageLongClickListener.onMessageLongClick(anchor, mInSelectingPos, content);
            return;
        }
    }
}
