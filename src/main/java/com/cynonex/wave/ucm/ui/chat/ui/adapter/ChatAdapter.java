/*
 * Turns a list of chat history messages into RecyclerView rows. getItemViewType gives each
 * HistoryMsg.MessageItem a numeric view type through the base adapter's itemViewType, and one
 * extra last position holds a fixed-height spacer. onCreateViewHolder picks a holder class and
 * layout for each type, and the full onBindViewHolder sends each holder class to its own binder,
 * such as textMessage, imageMessage or voteMessage. Most binders first run the same steps in
 * order: userAvatar, messageTime, messageSending and msgReadReceipt. The payload overload redraws
 * only the views named by string payload keys. Shared state decides highlights, checkboxes, read
 * marks and link previews: sequence numbers, multi-choice mode, the selected position and the
 * account id from the base adapter, plus two drawable caches held here.
 */
package com.cynonex.wave.ucm.ui.chat.ui.adapter;

import android.content.Context;
import android.graphics.BlendMode;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.common.IMDBCommon;
import com.cynonex.im.sdk.common.MessageBodyUtil;
import com.cynonex.im.sdk.db.entity.IMFile;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.AssistantMeetingEntity;
import com.cynonex.im.sdk.entity.BroadcastAssistantEntity;
import com.cynonex.im.sdk.entity.FileMessageEntity;
import com.cynonex.im.sdk.entity.FileParameter;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.IMInfoEntity;
import com.cynonex.im.sdk.entity.LivechatConfEntity;
import com.cynonex.im.sdk.entity.NodeEntity;
import com.cynonex.im.sdk.entity.NodesEntity;
import com.cynonex.im.sdk.entity.PollListEntity;
import com.cynonex.im.sdk.entity.ReplyBodyEntity;
import com.cynonex.im.sdk.entity.URLLink;
import com.cynonex.im.sdk.entity.VoiceMsgState;
import com.cynonex.im.sdk.entity.VoteEntity;
import com.cynonex.im.sdk.filetask.FileTaskHelper;
import com.cynonex.im.sdk.manager.MessageManager;
import com.cynonex.wave.ucm.common.ChatTimeUtils;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.MeetingHelper;
import com.cynonex.wave.ucm.common.TimeUtils;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.manager.LinkMovementClickMethod;
import com.cynonex.wave.ucm.ui.chat.manager.MessagePreloadCache;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.manager.SpannedCache;
import com.cynonex.wave.ucm.ui.chat.manager.VoteCache;
import com.cynonex.wave.ucm.ui.chat.span.BoldStyleSpan;
import com.cynonex.wave.ucm.ui.chat.span.CenterAlignImageSpan;
import com.cynonex.wave.ucm.ui.chat.span.ChatLineHeightSpan;
import com.cynonex.wave.ucm.ui.chat.span.ChatMergeTitleSpan;
import com.cynonex.wave.ucm.ui.chat.span.URLClickSpan;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.holder.ChatAssistantHolder;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.holder.ChatBaseHolderV2;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.holder.ChatBroadcastHolder;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.holder.ChatDividerHolder;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.holder.ChatE2eeNotifyHolder;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.holder.ChatEncryptHolder;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.holder.ChatFileHolder;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.holder.ChatImgHolder;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.holder.ChatLastHolder;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.holder.ChatLivechatCallHolder;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.holder.ChatLivechatJoinHolder;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.holder.ChatLivechatNodesHolder;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.holder.ChatMergeHolder;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.holder.ChatNotifyHolder;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.holder.ChatRepliedHolder;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.holder.ChatTextHolder;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.holder.ChatVoiceHolder;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.holder.ChatVoteHolder;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.holder.ViewFactory;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.impl.E2eeRestKeyClickSpan;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;
import com.cynonex.wave.ucm.ui.chat.ui.widget.selectabletextview.SelectableTextView;
import com.cynonex.wave.ucm.ui.chat.util.CacheUrlUtils;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.EmojiUtil;
import com.cynonex.wave.ucm.ui.chat.util.FileParameterFactory;
import com.cynonex.wave.ucm.ui.chat.util.FileUtil;
import com.cynonex.wave.ucm.ui.chat.util.GsonUtil;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.chat.util.MessageHelper;
import com.cynonex.wave.ucm.ui.chat.util.imgpreviewsizehelper.ImgPreviewSizeHelper;
import com.cynonex.wave.ucm.ui.chat.util.imgpreviewsizehelper.ImgSizeInfo;
import com.cynonex.wave.ucm.ui.chat.util.text.TextMessageSpannableHelper;
import com.cynonex.wave.ucm.ui.chat.util.text.TextSpannedFactory;
import com.cynonex.wave.ucm.ui.setting.e2ee.E2eeBrowseClickSpan;
import com.cynonex.wave.ucm.view.dialog.AssistantMeetingPop;
import com.cynonex.wavesdk.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adapter over HistoryMsg.MessageItem rows; mData, mContext, mInflater, sCurrentAccount and the
 * various highlight sequence numbers used below come from ChatBaseAdapter, so changes to those
 * fields there affect every binder in this class.
 */
public class ChatAdapter extends ChatBaseAdapter<HistoryMsg.MessageItem> {

    private static final boolean DEBUG = false;
    private static final String TAG = "ChatAdapter";

    public static final int NOTIFY_PROGRESS = 1;

    /**
     * File ids for which loadImage has already started a download of an encrypted image. The set
     * is private and only ever added to here, so each file id triggers at most one download
     * request from this adapter instance. Later binds of the same file show a loading or failure
     * placeholder instead.
     */
    private final Set<Long> mDownloadedList = new HashSet<>();

    /**
     * Matches a size string made only of decimal digits around an "x", such as "200x900".
     * isLongImage checks it before splitting and parsing, so a malformed size returns false
     * instead of reaching Integer.parseInt.
     */
    Pattern pattern = Pattern.compile("^[0-9]+x[0-9]+$");

    /**
     * One ColorDrawable per color resource id, filled by itemBackgroundDrawable, so every row with
     * the same highlight color reuses one drawable instead of allocating a new one on each bind.
     */
    private final ConcurrentHashMap<Integer, Drawable> mItemBackgroundDrawables = new ConcurrentHashMap<>();

    /**
     * Read-receipt icon drawables keyed by resource id and filled on first use by msgReadLabel;
     * rows showing the same icon share one Drawable instance.
     */
    private final ConcurrentHashMap<Integer, Drawable> mMsgReadDrawables = new ConcurrentHashMap<>();

    /**
     * Preview size limits in pixels, read once from dimension resources in the constructor and
     * passed to ImgPreviewSizeHelper by loadImage.
     */
    private final int mMaxImageWidth;
    private final int mMaxImageHeight;
    int mMinHeight;
    int mMinWidth;

    /**
     * The long-image height cap starts equal to the normal max height. Only the height is handed
     * to the size helper; the width field is set but not passed there.
     */
    int mMaxLongImgHeight;
    int mMaxLongImgWidth;

    /**
     * Set through setShowMsgReadStatus. While it is false, msgRead hides the read icon on every
     * row it handles.
     */
    boolean isShowMsgReadStatus;

    /**
     * Label of the reply button, taken from index 2 of the chat popup menu string array.
     */
    private final String replyBtnText;

    /**
     * Height in pixels of the trailing spacer row, computed from 16 dp in the constructor.
     */
    int mViewHeight;

    /**
     * Reads all size limits once. getDimension returns a float pixel value, and the int casts
     * truncate it, so 279.5 px becomes 279.
     */
    public ChatAdapter(Context context, List<HistoryMsg.MessageItem> data) {
        super(context, data);

        mMaxImageWidth = (int) mContext.getResources().getDimension(R.dimen.chat_item_image_max_width);
        mMaxImageHeight = (int) mContext.getResources().getDimension(R.dimen.chat_item_image_max_height);

        mMinHeight = (int) mContext.getResources().getDimension(R.dimen.chat_item_image_min_height);
        mMinWidth = (int) mContext.getResources().getDimension(R.dimen.chat_item_image_min_width);
        mMaxLongImgHeight = mMaxImageHeight;
        mMaxLongImgWidth = (int) mContext.getResources().getDimension(R.dimen.margin_80);
        // The chat_popup_menu array must have at least three entries, or construction throws
        // ArrayIndexOutOfBoundsException.
        replyBtnText = context.getResources().getStringArray(R.array.chat_popup_menu)[2];

        // applyDimension scales by the display density, so on a screen with density 2.0 the spacer
        // is 16 × 2.0 = 32 px tall.
        mViewHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                mContext.getResources().getDisplayMetrics());
    }

    /**
     * Besides storing the chat partner in the base class, precomputes that user's avatar resource
     * array. setupFromAvatarConfig overwrites the same field for each non-live-chat message it
     * binds, so the field holds whichever of the two ran last.
     */
    @Override
    public void setChatUser(long chatUser) {
        super.setChatUser(chatUser);
        chatUserConfig = ContactHelper.avatarImageRes(mContext, chatUser);
    }

    /**
     * Avatar resource array shared across binds; written by setChatUser and by
     * setupFromAvatarConfig.
     */
    private Object[] chatUserConfig;

    /**
     * Only flips the flag read by msgRead, so the change shows on each row the next time that row
     * is bound.
     */
    public void setShowMsgReadStatus(boolean showRead) {
        this.isShowMsgReadStatus = showRead;
    }

    /**
     * One more than the number of messages, because the last position is always the spacer row; an
     * empty message list still yields one row.
     */
    @Override
    public int getItemCount() {
        return mData.size() + 1;
    }

    /**
     * The position equal to mData.size() is the spacer and gets the fixed type -1001. Every other
     * position uses the base class mapping, whose codes are the cases in onCreateViewHolder below.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == mData.size()) {
            return -1001;
        }
        return itemViewType(mData.get(position));
    }

    /**
     * Builds a holder for a view type. -1001 is the spacer, built in code without inflating a
     * layout; -1002 is the history divider. Paired codes such as 101 and 102 share one holder and
     * layout, and ViewFactory receives the exact code. Any type not listed in the switch falls
     * through to the meeting assistant holder at the end.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The spacer is a bare View that is MATCH_PARENT wide and mViewHeight pixels tall; it
        // carries no message data.
        if (viewType == -1001) {
            View view = new View(mContext);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, mViewHeight);

            view.setLayoutParams(layoutParams);
            return new ChatLastHolder(view);
        } else if (viewType == -1002) {
            return new ChatDividerHolder(
                    mInflater.inflate(R.layout.item_chat_history_divider, parent, false));
        }

        switch (viewType) {
            case 4:
                return new ChatNotifyHolder(mInflater.inflate(R.layout.item_chat_msg_notify, parent, false));

            case 103:
            case 104:
                return new ChatRepliedHolder(ViewFactory.newBuilder()//item_chat_msg_reply
                        .layoutResId(R.layout.item_chat_msg_reply)
                        .inflater(mInflater).attachToRoot(false)
                        .viewType(viewType).parent(parent)
                        .build().buildView());

            // 2601, 1801 and 1802 also get ChatTextHolder. The full bind later sends 1801 and 1802
            // to livechatNextNodeMessage and the other text codes to textMessage.
            case 101:
            case 102:
            case 2601:
            case 1801:
            case 1802:
                return new ChatTextHolder(ViewFactory.newBuilder()//item_chat_msg_text
                        .layoutResId(R.layout.item_chat_msg_text)
                        .inflater(mInflater).attachToRoot(false)
                        .viewType(viewType).parent(parent)
                        .build().buildView());

            case 1901:
            case 1902:
                return new ChatLivechatJoinHolder(ViewFactory.newBuilder()
                        .layoutResId(R.layout.item_chat_msg_livechat_join)
                        .inflater(mInflater).attachToRoot(false)
                        .viewType(viewType).parent(parent)
                        .build().buildView());

            case 801:
            case 802:
                return new ChatVoiceHolder(ViewFactory.newBuilder()//item_chat_msg_voice
                        .layoutResId(R.layout.item_chat_msg_voice)
                        .inflater(mInflater).attachToRoot(false)
                        .viewType(viewType).parent(parent)
                        .build().buildView());

            case 301:
            case 302:
                return new ChatImgHolder(
                        ViewFactory.newBuilder()//item_chat_msg_img
                                .layoutResId(R.layout.item_chat_msg_img)
                                .inflater(mInflater).attachToRoot(false)
                                .viewType(viewType).parent(parent)
                                .build().buildView());

            case 201:
            case 202:
                return new ChatFileHolder(
                        ViewFactory.newBuilder()//item_chat_msg_file
                                .layoutResId(R.layout.item_chat_msg_file)
                                .inflater(mInflater).attachToRoot(false)
                                .viewType(viewType).parent(parent)
                                .build().buildView());

            // All eight codes share the vote layout. The full bind treats 1301, 1302, 1501 and
            // 1502 as votes and 1401, 1402, 1601 and 1602 as questionnaires.
            case 1301:
            case 1302:
            case 1401:
            case 1402:
            case 1501:
            case 1502:
            case 1601:
            case 1602:
                return new ChatVoteHolder(ViewFactory.newBuilder()//item_chat_msg_vote
                        .layoutResId(R.layout.item_chat_msg_vote)
                        .inflater(mInflater).attachToRoot(false)
                        .viewType(viewType).parent(parent)
                        .build().buildView());

            // -101 and -102 reuse the text holder and layout; the full bind sends them to
            // unknownMessage, which shows a fixed placeholder text.
            case -101:
            case -102:
                return new ChatTextHolder(ViewFactory.newBuilder()  //item_chat_msg_text
                        .layoutResId(R.layout.item_chat_msg_text)
                        .inflater(mInflater).attachToRoot(false)
                        .viewType(viewType).parent(parent)
                        .build().buildView());

            // Encrypted messages reuse the text layout but get their own holder class, which the
            // full bind routes to encryptMessage.
            case 601:
            case 602:
                return new ChatEncryptHolder(ViewFactory.newBuilder()
                        //item_chat_msg_text
                        .layoutResId(R.layout.item_chat_msg_text)
                        .inflater(mInflater).attachToRoot(false)
                        .viewType(viewType).parent(parent)
                        .build().buildView());

            case 23:
                return new ChatE2eeNotifyHolder(mInflater.inflate(R.layout.item_chat_e2ee_notify, parent, false));
            case 501:
            case 502:
                return new ChatMergeHolder(ViewFactory.newBuilder()//item_chat_msg_merge
                        .layoutResId(R.layout.item_chat_msg_merge)
                        .inflater(mInflater).attachToRoot(false)
                        .viewType(viewType).parent(parent)
                        .build().buildView());

            case 17:
                return new ChatBroadcastHolder(ViewFactory.newBuilder()
                        .layoutResId(R.layout.item_chat_msg_broadcast)
                        .inflater(mInflater).attachToRoot(false)
                        .viewType(viewType).parent(parent)
                        .build().buildView());
            case 2001:
            case 2002:
                return new ChatLivechatCallHolder(ViewFactory.newBuilder()
                        .layoutResId(R.layout.item_chat_msg_livechat_call)
                        .inflater(mInflater).attachToRoot(false)
                        .viewType(viewType).parent(parent)
                        .build().buildView());
            case 2101:
            case 2102:
                return new ChatLivechatNodesHolder(ViewFactory.newBuilder()
                        .layoutResId(R.layout.item_chat_msg_livechat_notes)
                        .inflater(mInflater).attachToRoot(false)
                        .viewType(viewType).parent(parent)
                        .build().buildView());

            // Unlisted codes leave the switch here and reach the assistant holder below.
            default:
        }

        return new ChatAssistantHolder(mInflater.inflate(R.layout.item_chat_meeting_assistant, parent, false));
    }

    /**
     * Partial refresh. With no payloads it hands off to the base class, which is the full-bind
     * path. Otherwise the string keys are tested in a fixed order, and the first matching block
     * updates only its views and returns. Status, multi-choice, checked and contacts keys are
     * handled together in one block. If no known key matches, the last branch updates progress or
     * sending state by holder class.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }

        // The spacer position has no message item, so partial updates aimed at it are dropped; the
        // check also keeps mData.get from reading past the list.
        if (position >= mData.size()) {
            return;
        }

        HistoryMsg.MessageItem item = mData.get(position);

        // Only the row highlight is redrawn, for example after the edit or reply sequence in the
        // base class changed to or from this message.
        if (payloads.contains("notify_edit_message_background")) {
            if (holder instanceof ChatBaseHolderV2) {
                messageItemBackground(((ChatBaseHolderV2) holder), item);
            }
            return;
        }

        // Refreshes the broadcast avatar once a help-desk plugin icon URL is available on the
        // message.
        if (payloads.contains("notify_broadcast_help_desk_icon_update")) {
            if (holder instanceof ChatBroadcastHolder) {
                broadcastAvatar(((ChatBroadcastHolder) holder), item);
            }
            return;
        }
        // The title is rewritten only when the message type is 20; other messages bound to this
        // holder are left as they are.
        if (payloads.contains("notify_live_chat_call_visitor_name")) {
            if (holder instanceof ChatLivechatCallHolder) {
                ChatLivechatCallHolder mHolder = (ChatLivechatCallHolder) holder;
                if (20 == item.getMsgType()) {
                    String visitorName = ChatHelper.livechatVisitorName(item.getSessionId());
                    mHolder.mMsgTitleTv.setText(String.format(mContext
                            .getString(R.string.chat_live_chat_request_call), visitorName));
                }
            }
            return;
        }

        // Refreshes only the spinner and the failure icon. Unlike messageSending, it does not
        // rebind the failure click listener or the multi-choice state.
        if (payloads.contains("notify_message_send_status")) {
            if (holder instanceof ChatBaseHolderV2) {
                updateMessageSending(((ChatBaseHolderV2) holder), item, isFrom(item));
            }
            return;
        }

        // Re-applies item.textMsgSpannable without rebinding the rest of the row. Text rows and
        // reply rows keep that spannable in different views, so both holder kinds are checked.
        if (payloads.contains("notify_at_message_read_status")) {
            if (holder instanceof ChatTextHolder) {
                ChatTextHolder mHolder = (ChatTextHolder) holder;
                mHolder.mPlainTextMsgTv.setText(item.textMsgSpannable);
            }

            if (holder instanceof ChatRepliedHolder) {
                ChatRepliedHolder mHolder = (ChatRepliedHolder) holder;
                mHolder.mReplyTextTv.setText(item.textMsgSpannable);
            }
            return;
        }

        // Link previews are ready. The "detecting link" label is hidden, and the preview list is
        // rebuilt from item.getURLLinks() in whichever of the three holder kinds shows text.
        if (payloads.contains("notify_text_message_url")) {
            if (holder instanceof ChatTextHolder) {
                ChatTextHolder mHolder = (ChatTextHolder) holder;

                mHolder.mTextMsgLinkDetectTv.setVisibility(View.GONE);

                textMessagePreviewURL(mHolder.mPreviewLayout, mHolder.mMsgFrame, item, position);
            }
            if (holder instanceof ChatRepliedHolder) {
                ChatRepliedHolder mHolder = (ChatRepliedHolder) holder;

                mHolder.mTextMsgLinkDetectTv.setVisibility(View.GONE);

                textMessagePreviewURL(mHolder.mPreviewLayout, mHolder.mMsgFrame, item, position);
            }

            if (holder instanceof ChatBroadcastHolder) {
                ChatBroadcastHolder mHolder = (ChatBroadcastHolder) holder;

                mHolder.mTextMsgLinkDetectTv.setVisibility(View.GONE);

                textMessagePreviewURL(mHolder.mPreviewLayout, mHolder.mMsgFrame, item, position);
            }
            return;
        }

        // Only the read-receipt icon is recomputed; msgReadReceipt ignores holder kinds that have
        // no read mark.
        if (payloads.contains("notify_message_read")) {
            msgReadReceipt(holder, item);
            return;
        }

        // Recomputes the vote button text and color. If the vote body cannot be parsed, the button
        // is left unchanged.
        if (payloads.contains("notify_vote_status")) {
            if (holder instanceof ChatVoteHolder) {
                ChatVoteHolder mHolder = (ChatVoteHolder) holder;
                VoteEntity entity = MessageBodyUtil.getVote(item);
                if (entity != null) {
                    mHolder.mVoteBtn.setText(getVoteButtonText(item, entity));
                    mHolder.mVoteBtn.setTextColor(voteButtonTextColor(item));
                }
            }
            return;
        }

        // Redraws only the date header. Rows that are not ChatBaseHolderV2 but are assistant rows
        // update their own itemDate view in the same way.
        if (payloads.contains("notify_message_date_time")) {
            if (holder instanceof ChatBaseHolderV2) {
                messageDateTime(((ChatBaseHolderV2) holder), item);
            }

            if (holder instanceof ChatAssistantHolder) {
                ChatAssistantHolder mHolder = (ChatAssistantHolder) holder;
                boolean isDateTime = item.isDateTime();
                mHolder.itemDate.setVisibility(isDateTime ? View.VISIBLE : View.GONE);
                mHolder.itemDate.setText(isDateTime ? ChatTimeUtils.formatChatMessageDate(mContext, item.getTime()) : "");
                mHolder.itemDate.setBackgroundResource(dateTimeBackgroundResource());
            }

            return;
        }

        // Rewrites only the vote subject text from the parsed vote entity.
        if (payloads.contains("notify_vote_update")) {
            ChatVoteHolder mHolder = (ChatVoteHolder) holder;
            VoteEntity entity = MessageBodyUtil.getVote(item);
            if (entity != null) {
                mHolder.mVoteSubjectTv.setText(entity.getSubject());
            }
            return;
        }

        // These four keys may arrive in one payload list, so each is checked on its own and the
        // block returns once after all of them.
        boolean isStatus = payloads.contains("notify_status_changed")
                || payloads.contains("notify_multi-choose_changed");
        boolean isStateChecked = payloads.contains("notify_status_checked");
        boolean unUserAvatar = payloads.contains("notify_contacts_changed");
        if (isStatus || isStateChecked || unUserAvatar) {
            if (payloads.contains("notify_status_changed")) {
                updateAccountStatus(holder, item);
            }

            if (payloads.contains("notify_multi-choose_changed")) {
                // Requires the holder's direct superclass to be exactly ChatBaseHolderV2. A holder
                // that reaches it through another subclass, or a holder that is ChatBaseHolderV2
                // itself, does not pass this test, unlike an instanceof check.
                String className = holder.getClass().getSuperclass() != null ? holder.getClass().getSuperclass().getCanonicalName() : "";
                if (ChatBaseHolderV2.class.getCanonicalName().equals(className)) {
                    changeMultiChoose(((ChatBaseHolderV2) holder), position, item);
                }
            }

            if (payloads.contains("notify_status_checked")) {
                String className = holder.getClass().getSuperclass() != null ? holder.getClass().getSuperclass().getCanonicalName() : "";
                if (ChatBaseHolderV2.class.getCanonicalName().equals(className)) {
                    chooseMultiMessage(((ChatBaseHolderV2) holder), item);
                }
            }

            // Contacts changed: avatar, name and status are redrawn. Merge rows are fully rebound
            // through mergeMessage, which also repeats the time, sending and read-receipt steps.
            if (payloads.contains("notify_contacts_changed")) {
                String className = holder.getClass().getSuperclass() != null ? holder.getClass().getSuperclass().getCanonicalName() : "";
                if (ChatBaseHolderV2.class.getCanonicalName().equals(className)) {
                    boolean isFrom = isFrom(item);
                    boolean hideAccountStatus = hideAccountStatus(item.getFromToLong());
                    userAvatar(((ChatBaseHolderV2) holder), item, isFrom, hideAccountStatus);
                    if (holder instanceof ChatMergeHolder) {
                        mergeMessage(((ChatMergeHolder) holder), item, position, isFrom, hideAccountStatus);
                    }
                }
            }
            return;
        }

        // No known key matched, so the payload is treated as a transfer or sending update for the
        // holder's message kind.
        if (holder instanceof ChatImgHolder) {
            ChatImgHolder mHolder = (ChatImgHolder) holder;
            // Forces the image progress bar visible at the current file progress and hides the
            // failure icon if the layout has one.
            mHolder.mImgProgressBar.setVisibility(View.VISIBLE);
            mHolder.mImgProgressBar.setProgress(item.getFileProgress());
            if (mHolder.mSendFail != null) {
                mHolder.mSendFail.setVisibility(View.GONE);
            }
        } else if (holder instanceof ChatVoiceHolder) {
            ChatVoiceHolder mHolder = (ChatVoiceHolder) holder;

            VoiceMsgState state = item.getVoiceMsgState();
            if (state != null) {
                // The voice keys exclude one another here: progress wins over duration, and
                // duration wins over upload.
                if (payloads.contains("MESSAGE_VOICE_PROGRESS")) {
                    boolean isLoad = state.isDownloading;
                    boolean isPlaying = state.isPlaying;

                    mHolder.mVoicePlayBtn.setVisibility(isLoad ? View.INVISIBLE : View.VISIBLE);
                    mHolder.mLoadProgressBar.setVisibility(isLoad ? View.VISIBLE : View.GONE);
                    mHolder.mVoicePlayBtn.setImageResource(isPlaying ? R.mipmap.ic_chat_message_voice_pause : R.mipmap.ic_chat_message_voice_play);
                    // The seek bar position is not written while the base-class flag isFromUser is
                    // set.
                    if (!isFromUser) {
                        mHolder.mSeekBar.setProgress(progress(item));
                    }
                    // currentDuration returns the playback progress once the player is prepared
                    // and the full length before that, both in milliseconds.
                    mHolder.mVoiceLengthTv.setText(mDurationFormat.format(currentDuration(item)));
                } else if (payloads.contains("MESSAGE_VOICE_DURATION")) {
                    mHolder.mVoiceLengthTv.setText(mDurationFormat.format(currentDuration(item)));
                } else if (payloads.contains("MESSAGE_VOICE_UPLOAD")) {
                    // Passes isFrom as false, so the spinner, the failure icon and its retry
                    // listener are refreshed just as for a message this client sends.
                    messageSending(mHolder, position, item, false);
                }
            }
        } else if (holder instanceof ChatTextHolder) {
            ChatTextHolder mHolder = (ChatTextHolder) holder;
            // A text row reaching this fallback is shown as sending: the failure icon is hidden
            // and the spinner is shown.
            showSendMessageFail(mHolder, false);
            showSendingProgressBar(mHolder, true);
        } else if (holder instanceof ChatFileHolder) {
            ChatFileHolder mHolder = (ChatFileHolder) holder;
            showSendMessageFail(mHolder, false);
            // A transfer is running, so the button reads Cancel and uses operation 3, the same
            // code fileListener gives task state 1. Clearing the frame listener leaves the button
            // as the only tap target.
            mHolder.mFileBtn.setText(R.string.message_file_cancel);

            mHolder.mFileProgressBar.setVisibility(View.VISIBLE);
            mHolder.mFileProgressBar.setProgress(item.getFileProgress());

            OnFileOperateImpl listener = new OnFileOperateImpl(3, position, item);
            mHolder.mFileBtn.setOnClickListener(listener);
            mHolder.mMsgFrame.setOnClickListener(null);
        }
    }

    /**
     * Full bind. The spacer gets nothing, and divider and E2EE notice rows are built from session
     * or subtype data. Every other row first gets its row and bubble backgrounds if it is a
     * ChatBaseHolderV2, then goes to exactly one binder chosen by holder class. isFrom and
     * hideAccountStatus are computed once here and passed down.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        int itemViewType = getItemViewType(position);

        if (itemViewType == -1001) {
            // Spacer row: only a log call, since the view has no content to bind.
            L.w(TAG, "");
        } else if (holder instanceof ChatDividerHolder) {
            ChatDividerHolder mHolder = (ChatDividerHolder) holder;
            // Looks up the group session for this message to name it in the divider text. With no
            // cached session the name stays empty.
            SessionCache cache = SessionCache.newCache();
            IMSession session = cache.getGroupSession(mData.get(position).getSessionId());
            String groupName = "";
            if (session != null) {
                groupName = session.getGroupName();
            }
            String tx = String.format(mContext.getString(R.string.chat_message_notify_type_conf_history), groupName);
            SpannableString string = new SpannableString(tx);
            // Bolds the group name at the first place indexOf finds it in the formatted text. An
            // empty name gives a zero-length span at index 0.
            int index = tx.indexOf(groupName);
            string.setSpan(new BoldStyleSpan(0), index, (index + groupName.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            mHolder.tvMessage.setText(string);
            // The divider shows the current clock time, not the time of any message.
            mHolder.tvTime.setText(TimeUtils.formatTime(mContext, System.currentTimeMillis()));
        } else if (holder instanceof ChatE2eeNotifyHolder) {
            e2eeNotifyMessage(((ChatE2eeNotifyHolder) holder), position);
        } else {
            HistoryMsg.MessageItem item = mData.get(position);
            boolean hideAccountStatus = hideAccountStatus(item.getFromToLong());
            boolean isFrom = isFrom(item);

            if (holder instanceof ChatBaseHolderV2) {
                ChatBaseHolderV2 mHolder = (ChatBaseHolderV2) holder;
                messageItemBackground(mHolder, item);//current item want to background
                // Runs after the row highlight so that each bind sets the bubble drawable again,
                // whatever kind of message the recycled holder showed before.
                messageContentBackground(mHolder, item, isFrom);
            }

            if (holder instanceof ChatVoiceHolder) {
                ChatVoiceHolder mHolder = (ChatVoiceHolder) holder;
                mHolder.resetLayout();
                voiceMessage(mHolder, item, position, isFrom, hideAccountStatus);
            } else if (holder instanceof ChatTextHolder) {
                if (itemViewType == 1801 || itemViewType == 1802) {
                    livechatNextNodeMessage(((ChatTextHolder) holder), item, position, isFrom, hideAccountStatus);
                } else if (itemViewType == -101 || itemViewType == -102) {
                    unknownMessage(((ChatTextHolder) holder), item, position, isFrom, hideAccountStatus);
                } else {
                    textMessage(((ChatTextHolder) holder), item, position, isFrom, hideAccountStatus);
                }
            } else if (holder instanceof ChatEncryptHolder) {
                encryptMessage(((ChatEncryptHolder) holder), item, position, isFrom, hideAccountStatus);
            } else if (holder instanceof ChatFileHolder) {
                fileMessage(((ChatFileHolder) holder), item, position, isFrom, hideAccountStatus);
            } else if (holder instanceof ChatImgHolder) {
                imageMessage(((ChatImgHolder) holder), item, position, isFrom, hideAccountStatus);
            } else if (holder instanceof ChatRepliedHolder) {
                repliedMessage(((ChatRepliedHolder) holder), item, position, isFrom, hideAccountStatus);
            } else if (holder instanceof ChatMergeHolder) {
                mergeMessage(((ChatMergeHolder) holder), item, position, isFrom, hideAccountStatus);
            } else if (holder instanceof ChatVoteHolder) {
                ChatVoteHolder mHolder = (ChatVoteHolder) holder;
                // Within the shared vote holder, the exact view type decides between vote and
                // questionnaire binding.
                if (itemViewType == 1301
                        || itemViewType == 1302 || itemViewType == 1501 || itemViewType == 1502) {
                    voteMessage(mHolder, item, position, isFrom, hideAccountStatus);
                } else {
                    questionnaireMessage(mHolder, item, position, isFrom, hideAccountStatus);
                }
            } else if (holder instanceof ChatNotifyHolder) {
                systemNotifyMessage(((ChatNotifyHolder) holder), item, item.isDateTime());
            } else if (holder instanceof ChatBroadcastHolder) {
                broadcastMessage(((ChatBroadcastHolder) holder), item, position);
            } else if (holder instanceof ChatAssistantHolder) {
                meetingMessage(item, ((ChatAssistantHolder) holder), item.isDateTime());
            } else if (holder instanceof ChatLivechatCallHolder) {
                livechatCallMessage(((ChatLivechatCallHolder) holder), item, position, isFrom, hideAccountStatus);
            } else if (holder instanceof ChatLivechatJoinHolder) {
                livechatJoinConf(((ChatLivechatJoinHolder) holder), item, position, isFrom, hideAccountStatus);
            } else if(holder instanceof ChatLivechatNodesHolder){
                livechatNodesMessage(((ChatLivechatNodesHolder) holder), item, position, isFrom, hideAccountStatus);
            }
        }
    }

    /**
     * Picks the bubble drawable. The base choice depends on isFrom, and on the other side also on
     * whether the type is 5 (file). A full-emoji message with no related message gets the
     * borderless emoji background. Image types use it unless there is a related message or an
     * emoji reply. File, vote, live-chat join and live-chat call types force the file background
     * on the non-isFrom side.
     */
    private void messageContentBackground(ChatBaseHolderV2 holder, HistoryMsg.MessageItem current, boolean isFrom) {

        int backgroundResource;

        // The deleted state only counts in search-detail mode; anywhere else a deleted message
        // keeps its normal bubble.
        final boolean isDeleted = isSearchMessageDetail && current.isDeleted();

        // A relMsgInfo value counts only while the message is not treated as deleted, so a deleted
        // quoted reply falls back to the plain rules.
        final boolean hasRelMsg = !TextUtils.isEmpty(current.getRelMsgInfo()) && !isDeleted;

        final boolean isEmojiFullBg = isChangeMessageBackground(current);

        final boolean isFile = current.getMsgType() == 5;

        if (isFrom) {
            backgroundResource = R.drawable.chat_from_text_message_background;
        } else {
            backgroundResource = isFile ?
                    R.drawable.chat_to_file_message_background
                    : R.drawable.chat_to_text_message_background;
        }

        if (!hasRelMsg && isEmojiFullBg) {
            backgroundResource = R.drawable.chat_emoji_full_message_background;
        }

        int itemViewType = itemViewType(current);

        // Image rows: a plain image with no relMsgInfo and no emoji reply gets the borderless
        // emoji background. Once an emoji reply exists, the bubble picked from isFrom and the file
        // type stays.
        if (itemViewType == 301
                || itemViewType == 302) {
            boolean hasEmojiReply = current.getEmojiLastSeq() > 0L && hasReplyEmoji(current.getEmojiBody());
            if (!hasRelMsg && !hasEmojiReply) {
                backgroundResource = R.drawable.chat_emoji_full_message_background;
            }
            holder.mMsgFrame.setBackgroundResource(backgroundResource);
            return;
        }

        // These types keep the isFrom bubble on one side, and on the other side always get the
        // file background, whatever the emoji check chose.
        if ((itemViewType == 201
                || itemViewType == 202
                || itemViewType == 1301
                || itemViewType == 1302
                || itemViewType == 1401
                || itemViewType == 1402
                || itemViewType == 1901
                || itemViewType == 1902
                || itemViewType == 2001
                || itemViewType == 2002
        )) {
            if (!isFrom) {
                backgroundResource = R.drawable.chat_to_file_message_background;
            }

            holder.mMsgFrame.setBackgroundResource(backgroundResource);
            return;
        }

        holder.mMsgFrame.setBackgroundResource(backgroundResource);
    }


    /**
     * Tints the whole row with a translucent highlight color when isNeedChange matches and makes
     * it transparent otherwise. Drawables come from the per-color cache, so at most two instances
     * serve all rows here.
     */
    private void messageItemBackground(ChatBaseHolderV2 holder, HistoryMsg.MessageItem current) {
        boolean change = isNeedChange(current);
        int color = change ? R.color.color_1A4795ED : R.color.transparent;
        holder.mMsgItemFrame.setBackground(itemBackgroundDrawable(color));
    }

    /**
     * Creates and stores a ColorDrawable the first time a color id is asked for, then returns the
     * stored one on later calls.
     */
    private Drawable itemBackgroundDrawable(int color) {
        Drawable drawable = mItemBackgroundDrawables.get(color);
        if (drawable == null) {
            drawable = new ColorDrawable(ActivityCompat.getColor(mContext, color));
            mItemBackgroundDrawables.put(color, drawable);
        }
        return drawable;
    }

    /**
     * True when this message's sequence equals any of the base adapter's highlight targets.
     * Last-read, reply and new-@-me targets must be positive to count, while newMsgSeq and
     * editMsgSeq match from 0 upward. For example, editMsgSeq 0 highlights a message whose seq is
     * 0.
     */
    private boolean isNeedChange(HistoryMsg.MessageItem current) {
        long currentSeq = current.getMsgSeq();
        boolean a = (lastReadMsgSeq > 0L && lastReadMsgSeq == currentSeq);
        boolean b = (replyMsgSeq > 0L && replyMsgSeq == currentSeq);
        boolean c = (newAtMeMsgSeq > 0L && newAtMeMsgSeq == currentSeq);
        boolean d = (newMsgSeq >= 0 && newMsgSeq == currentSeq);
        boolean e = (editMsgSeq >= 0 && editMsgSeq == currentSeq);

        return a || b || c || d || e;
    }

    /**
     * After the shared avatar, time, sending and read steps, shows the auto-response text and then
     * one inflated menu row per next node. Existing menu rows are removed first so that a recycled
     * holder never keeps rows from its previous message. The menu group is hidden when the node
     * list is empty.
     */
    private void livechatNodesMessage(ChatLivechatNodesHolder holder, HistoryMsg.MessageItem current, int position,
                                      boolean isFrom, boolean hideAccountStatus) {

        userAvatar(holder, current, isFrom, hideAccountStatus);
        messageTime(holder, current);
        messageSending(holder, position, current, isFrom);
        msgReadReceipt(holder, current);

        // The auto-response text is replaced only when a spannable exists; otherwise the view
        // keeps its earlier text.
        if (current.getTextMsgSpannable() != null) {
            holder.mAutoRespondMessageTv.setText(current.getTextMsgSpannable());
            holder.mAutoRespondMessageTv.setMovementMethod(LinkMovementClickMethod.getInstance());
        }

        NodesEntity entity = MessageBodyUtil.getNodes(current);
        // If the body yields no nodes entity, both the menu contents and the group visibility stay
        // as they were.
        if (entity != null) {
            List<NodeEntity> entityList = entity.getNextNodes();
            holder.mAutoRespondMenu.removeAllViews();
            for (int i = 0; i < entityList.size(); i++) {
                NodeEntity menuEntity = entityList.get(i);
                View convertView = mInflater.inflate(R.layout.item_chat_msg_livechat_next_node, holder.mAutoRespondMenu, false);
                TextView nameTV = convertView.findViewById(R.id.tv_responder_menu_name);
                View line = convertView.findViewById(R.id.view_menu_divider_line);
                // no divider below the last node
                line.setVisibility(i < entityList.size() - 1 ? View.VISIBLE : View.GONE);
                nameTV.setText(menuEntity.getName());
                nameTV.setMovementMethod(LinkMovementClickMethod.getInstance());
                // Each name view gets its own click listener bound to that node, so a tap acts on
                // the chosen node.
                nameTV.setOnClickListener(new OnLivechatNodeClickImpl(menuEntity));
                holder.mAutoRespondMenu.addView(convertView);
            }

            holder.mAutoRespondGroup.setVisibility(entityList.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Live-chat next-node messages render like plain text. After the shared four steps they show
     * only the message's cached spannable, with no reply button, previews or emoji replies.
     */
    private void livechatNextNodeMessage(ChatTextHolder holder, HistoryMsg.MessageItem current, int position,
                                         boolean isFrom, boolean hideAccountStatus) {

        userAvatar(holder, current, isFrom, hideAccountStatus);
        messageTime(holder, current);
        messageSending(holder, position, current, isFrom);
        msgReadReceipt(holder, current);

        holder.mPlainTextMsgTv.setText(current.getTextMsgSpannable());
    }


    /**
     * Shows a call request titled with the visitor name for the session and a fixed description.
     * The accept button always gets a click listener, and its text turns grey when the message
     * flags the conference link as invalid.
     */
    private void livechatCallMessage(ChatLivechatCallHolder holder, HistoryMsg.MessageItem current, int position,
                                     boolean isFrom, boolean hideAccountStatus) {


        userAvatar(holder, current, isFrom, hideAccountStatus);
        messageTime(holder, current);
        messageSending(holder, position, current, isFrom);
        msgReadReceipt(holder, current);

        String visitorName = ChatHelper.livechatVisitorName(current.getSessionId());
        holder.mMsgTitleTv.setText(String.format(mContext.getString(R.string.chat_live_chat_request_call), visitorName));
        holder.mMsgTitleTv.getPaint().setFakeBoldText(true);
        holder.mMsgDescTv.setText(mContext.getString(R.string.chat_live_chat_request_call_desc));

        holder.mAcceptBtn.setOnClickListener(new OnItemChildViewClickImpl(current, position));
        holder.mAcceptBtn.setText(mContext.getString(R.string.video_accept));

        holder.mAcceptBtn.setTextColor(ActivityCompat.getColor(mContext, R.color.color_2286F0));
        holder.mAcceptBtn.setTextColor(ActivityCompat.getColor(mContext,
                current.isLivechatConfLinkInvalid() ? R.color.color_C4C7CC : R.color.color_2286F0));
    }

    /**
     * Shows the conference URL as one clickable, colored link across the whole text, and a bold
     * title naming who started the conference. Join and Copy buttons each get a listener on this
     * message and position. The accept button turns grey when the link is flagged invalid.
     */
    private void livechatJoinConf(ChatLivechatJoinHolder holder, HistoryMsg.MessageItem current, int position,
                                  boolean isFrom, boolean hideAccountStatus) {

        userAvatar(holder, current, isFrom, hideAccountStatus);
        messageTime(holder, current);
        messageSending(holder, position, current, isFrom);
        msgReadReceipt(holder, current);

        LivechatConfEntity entity = MessageBodyUtil.getLivechatConf(current);
        if (entity != null) {
            String linkData = entity.getConfUrl();

            // The URL serves as both the displayed text and the link target, and both spans cover
            // its full length.
            SpannableString spannableString = new SpannableString(linkData);
            URLClickSpan urlClickSpan = new URLClickSpan(mContext,
                    sCurrentAccount,
                    linkData,
                    linkData,
                    true,
                    false);

            spannableString.setSpan(urlClickSpan, 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(SpannedCache.newCache()
                            .getForegroundColorSpan(mContext, R.color.color_4C9BE6),
                    0, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            holder.mMsgLinkTv.setText(spannableString);
            holder.mMsgLinkTv.setMovementMethod(LinkMovementClickMethod.getInstance());
        }

        // The description is the join label followed by ": ", shown above the link view.
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(mContext.getString(R.string.link_join));
        stringBuilder.append(": ");

        ChatManager manager = ChatManager.newInstance();

        // The title uses the "I" string when the sender is the current user and the chat username
        // otherwise.
        String nick = manager.isMe(current.getFromToLong()) ?
                mContext.getString(R.string.chat_i) : chatUsername(current);

        holder.mMsgTitleTv.setText(String.format(mContext
                .getString(R.string.chat_live_chat_start_conf), nick));

        holder.mMsgTitleTv.getPaint().setFakeBoldText(true);
        holder.mMsgDescTv.setText(stringBuilder);

        holder.mAcceptBtn.setOnClickListener(new OnItemChildViewClickImpl(current, position));
        holder.mCopyBtn.setOnClickListener(new OnItemChildViewClickImpl(current, position));
        holder.mAcceptBtn.setText(mContext.getString(R.string.chat_join));

        holder.mAcceptBtn.setTextColor(ActivityCompat.getColor(mContext,
                current.isLivechatConfLinkInvalid() ? R.color.color_C4C7CC : R.color.color_2286F0));
    }

    /**
     * Broadcast rows skip the avatar helpers: the status dot is hidden and broadcastAvatar picks
     * the image. The body is a bold, colored title line followed by the matched body text with a
     * line-height span. With no parsed entity, the text is cleared and the sender name hidden.
     */
    private void broadcastMessage(ChatBroadcastHolder holder, HistoryMsg.MessageItem current, int position) {
        holder.resetLayout();
        holder.mAvatarStatusView.setVisibility(View.GONE);

        messageTime(holder, current);
        // isFrom is passed as true, so messageSending skips the spinner and failure icon and only
        // updates multi-choice state.
        messageSending(holder, position, current, true);
        broadcastAvatar(holder, current);

        BroadcastAssistantEntity entity = MessageBodyUtil.getBroadcast(current);
        if (entity != null) {

            SpannableStringBuilder builder = new SpannableStringBuilder();

            SpannableString title = new SpannableString(entity.getTitle());
            title.setSpan(SpannedCache.newCache().getForegroundColorSpan(mContext, R.color.color_222222), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            title.setSpan(new BoldStyleSpan(0), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(title);
            builder.append("\n");

            Spannable body = TextMessageSpannableHelper.matchMessage(mContext, sCurrentAccount,
                    entity.getBody(), false, TextSpannedFactory.newFactory().newSpanned(0));

            // The line-height span is applied to the body only, not the title line, and is built
            // from the entity.
            body.setSpan(new ChatLineHeightSpan(mContext, entity), 0, body.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(body);

            holder.mTextMsgTv.setText(builder);

            holder.mUsernameTv.setText(entity.getFrom());
            holder.mUsernameTv.setVisibility(View.VISIBLE);
        } else {
            holder.mTextMsgTv.setText("");
            holder.mUsernameTv.setVisibility(View.GONE);
        }

        holder.mTextMsgTv.setMovementMethod(LinkMovementClickMethod.getInstance());
        // Long presses on the text or on the frame both start text selection on the same
        // selectable text view for this position.
        holder.mTextMsgTv.setOnLongClickListener(new OnSelectableTextViewLongClickImpl(holder.mTextMsgTv, position));

        // The detail group is shown only for broadcasts that ChatHelper marks as coming from a
        // plugin.
        boolean isShowFrame = ChatHelper.isBroadcastPlugin(current);
        holder.mGroupDetail.setVisibility(isShowFrame ? View.VISIBLE : View.GONE);
        holder.mTextDetailBtn.setOnClickListener(new OnItemChildViewClickImpl(current, position));
        holder.mMsgFrame.setOnLongClickListener(new OnSelectableTextViewLongClickImpl(holder.mTextMsgTv, position));

        // If this row holds the active text selection, the selection helper is pointed at the
        // newly bound views.
        if (mInSelectingPos == position) {
            getHelper().updateTextView(holder.mTextMsgTv, holder.mMsgFrame);
        }

        // While link detection for this message is still running, the "detecting" label and its
        // divider show. Once any links exist, the label is hidden after the previews are built.
        List<URLLink> links = current.getURLLinks();
        boolean isLoading = isRecognizeLink(current);

        holder.mTextMsgLinkDetectTv.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        holder.mTextLinkLine.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        holder.mTextLinkLine.setBackgroundColor(ActivityCompat.getColor(mContext, R.color.color_E9E9E9));

        textMessagePreviewURL(holder.mPreviewLayout, holder.mMsgFrame, current, position);

        if (!links.isEmpty()) {
            holder.mTextMsgLinkDetectTv.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the built-in broadcast icon unless the broadcast has a plugin id and the message
     * carries a help-desk icon URL. In that case the URL is loaded over the default avatar
     * background.
     */
    private void broadcastAvatar(ChatBroadcastHolder holder, HistoryMsg.MessageItem current) {
        BroadcastAssistantEntity broadcast = MessageBodyUtil.getBroadcast(current);
        if (broadcast != null) {
            if (TextUtils.isEmpty(broadcast.getPluginId())) {
                holder.mAvatarView.setTextAvatar(new AvatarView.Config(
                        new Object[]{R.mipmap.ic_chat_broadcast_assistant, R.color.transparent, ""}, ""));

            } else {

                String iconUrl = current.getHelpDeskPluginIcon();
                if (TextUtils.isEmpty(iconUrl)) {
                    holder.mAvatarView.setTextAvatar(new AvatarView.Config(
                            new Object[]{R.mipmap.ic_chat_broadcast_assistant, R.color.transparent, ""}, ""));
                } else {
                    holder.mAvatarView.setTextAvatar(new AvatarView.Config(
                            new Object[]{R.drawable.chat_user_avatar_default_background, R.color.transparent, ""}, iconUrl));
                }
            }
        } else {
            holder.mAvatarView.setTextAvatar(new AvatarView.Config(
                    new Object[]{R.mipmap.ic_chat_broadcast_assistant, R.color.transparent, ""}, ""));
        }
    }

    /**
     * Shows the vote label, subject and at most the first two answer options of the first
     * question. Each option reads as number, dot, content and percent string, for example "1.Yes"
     * followed by that option's percent. Buttons and clicks work only when the message belongs to
     * the original session, as isEnableViewVote checks.
     */
    private void voteMessage(ChatVoteHolder holder, HistoryMsg.MessageItem current, int position,
                             boolean isFrom, boolean hideAccountStatus) {

        userAvatar(holder, current, isFrom, hideAccountStatus);
        messageTime(holder, current);
        messageSending(holder, position, current, isFrom);
        msgReadReceipt(holder, current);

        // Flag 1 selects the vote icon for the label.
        voteLabelStartDrawable(holder.mVoteLabelTv, 1);

        // Clears both option texts so a recycled holder does not show options from another vote.
        resetVoteOptionText(holder);

        VoteEntity entity = MessageBodyUtil.getVote(current);
        if (entity != null) {
            int msgType = current.getMsgType();
            boolean hintSelf = false;
            String label = MessageHelper.msgLabel(mContext, msgType, hintSelf, false);

            holder.mVoteLabelTv.setText(label);
            holder.mVoteLabelTv.setTextColor(ActivityCompat.getColor(mContext, R.color.color_2286F0));
            holder.mVoteSubjectTv.setText(entity.getSubject());

            List<VoteEntity.Question> questions = entity.getQuestions();
            if (!questions.isEmpty()) {

                VoteEntity.Question question = questions.get(0);
                // calcPercentStr is read by option index, so it must hold at least as many entries
                // as the options shown.
                List<String> voteCount = question.calcPercentStr(msgType);
                ArrayList<VoteEntity.Answer> options = question.getAnswerOptions();

                // The loop stops after the second option. With a single option, only the first
                // text view is filled.
                for (int i = 0; i < options.size(); i++) {
                    String percent = voteCount.get(i);
                    String content = options.get(i).getContent();
                    String position_no = String.valueOf((i + 1));
                    if (i == 0) {
                        holder.mVoteOption1Tv.setVisibility(View.VISIBLE);
                        holder.mVoteOption1Tv.setText(String.format("%1$s.%2$s%3$s", position_no, content, percent));
                    }

                    if (i == 1) {
                        holder.mVoteOption2Tv.setVisibility(View.VISIBLE);
                        holder.mVoteOption2Tv.setText(String.format("%1$s.%2$s%3$s", position_no, content, percent));
                        break;
                    }
                }
            }

            holder.mVoteBtn.setText(getVoteButtonText(current, entity));
            holder.mVoteBtn.setTextColor(voteButtonTextColor(current));

            holder.mVoteBtn.setOnClickListener(new OnChatItemVoteClickImpl(position, current, entity));
            holder.mVoteContentLayout.setOnClickListener(new OnChatItemVoteClickImpl(position, current, entity));
        }

        // When the message's session differs from originSessionId, the button is hidden and both
        // click listeners are cleared, while the long-press menu stays.
        boolean isEnableViewVote = isEnableViewVote(current);
        holder.mVoteBtn.setVisibility(isEnableViewVote ? View.VISIBLE : View.GONE);
        if (!isEnableViewVote) {
            holder.mVoteBtn.setOnClickListener(null);
            holder.mVoteContentLayout.setOnClickListener(null);
        }

        holder.mVoteContentLayout.setOnLongClickListener(new OnMessageLongClickImpl(position, current.getMsgBody()));
        holder.mMsgFrame.setOnLongClickListener(new OnMessageLongClickImpl(position, current.getMsgBody()));

        emojiQuickReply(current, holder.mEmojiReplyTv);
    }


    private void resetVoteOptionText(ChatVoteHolder holder) {
        holder.mVoteOption1Tv.setText("");
        holder.mVoteOption2Tv.setText("");
    }

    /**
     * Same layout as voteMessage, but with the questionnaire icon, a green label, and up to the
     * first two question texts numbered "1." and "2." instead of answer percents.
     */
    private void questionnaireMessage(ChatVoteHolder holder, HistoryMsg.MessageItem current, int position,
                                      boolean isFrom, boolean hideAccountStatus) {

        userAvatar(holder, current, isFrom, hideAccountStatus);
        messageTime(holder, current);
        messageSending(holder, position, current, isFrom);
        msgReadReceipt(holder, current);

        voteLabelStartDrawable(holder.mVoteLabelTv, 2);
        resetVoteOptionText(holder);

        VoteEntity entity = MessageBodyUtil.getVote(current);
        if (entity != null) {
            int msgType = current.getMsgType();
            boolean hintSelf = false;
            String label = MessageHelper.msgLabel(mContext, msgType, hintSelf, false);
            holder.mVoteLabelTv.setText(label);
            holder.mVoteLabelTv.setTextColor(ActivityCompat.getColor(mContext, R.color.color_3AC25C));

            holder.mVoteSubjectTv.setText(entity.getSubject());

            List<VoteEntity.Question> questions = entity.getQuestions();

            // Iterates over every question, but only indices 0 and 1 write to a view.
            for (int i = 0; i < questions.size(); i++) {
                VoteEntity.Question question = questions.get(i);

                if (i == 0) {
                    holder.mVoteOption1Tv.setVisibility(View.VISIBLE);
                    holder.mVoteOption1Tv.setText(String.format("%s.%s", i + 1, question.getContent()));
                }

                if (i == 1) {
                    holder.mVoteOption2Tv.setVisibility(View.VISIBLE);
                    holder.mVoteOption2Tv.setText(String.format("%s.%s", i + 1, question.getContent()));
                }
            }

            holder.mVoteBtn.setText(getVoteButtonText(current, entity));
            holder.mVoteBtn.setTextColor(voteButtonTextColor(current));

            holder.mVoteBtn.setOnClickListener(new OnChatItemVoteClickImpl(position, current, entity));
            holder.mVoteContentLayout.setOnClickListener(new OnChatItemVoteClickImpl(position, current, entity));
        }

        boolean isEnableViewVote = isEnableViewVote(current);
        holder.mVoteBtn.setVisibility(isEnableViewVote ? View.VISIBLE : View.GONE);
        if (!isEnableViewVote) {
            holder.mVoteBtn.setOnClickListener(null);
            holder.mVoteContentLayout.setOnClickListener(null);
        }

        holder.mVoteContentLayout.setOnLongClickListener(new OnMessageLongClickImpl(position, current.getMsgBody()));
        holder.mMsgFrame.setOnLongClickListener(new OnMessageLongClickImpl(position, current.getMsgBody()));

        emojiQuickReply(current, holder.mEmojiReplyTv);
    }

    /**
     * A vote can be opened only when the message's session id equals originSessionId from the base
     * adapter.
     */
    private boolean isEnableViewVote(HistoryMsg.MessageItem current) {
        long sessionId = current.getSessionId();
        return originSessionId == sessionId;
    }

    /**
     * Flag 1 picks the vote icon and any other value the questionnaire icon. Bounds are set to the
     * intrinsic size because setCompoundDrawablesRelative draws with the bounds the drawable
     * already has.
     */
    private void voteLabelStartDrawable(TextView labelTv, int flag) {
        boolean isVote = 1 == flag;
        int labelDrawId = isVote ? R.mipmap.ic_chat_msg_vote_big : R.mipmap.ic_chat_msg_questionnaire_big;

        Drawable noteDrawable = ActivityCompat.getDrawable(mContext, labelDrawId);
        if (noteDrawable != null) {
            noteDrawable.setBounds(0, 0, noteDrawable.getIntrinsicWidth(),
                    noteDrawable.getIntrinsicHeight());
        }
        labelTv.setCompoundDrawablesRelative(noteDrawable, null, null, null);
    }

    /**
     * Types 15 and 16 always read "view result". For other types, until VoteCache reports its
     * status as loaded, the text reads "getting result". With a cached poll, status 2 and status 0
     * choose by poll type, and any other status chooses by creator, whether the user has voted,
     * and allowView. Without a cached poll, questionnaires read "view result" for the sender and
     * "ended" for others, and every other poll reads "view result".
     */
    private String getVoteButtonText(HistoryMsg.MessageItem current, VoteEntity entity) {

        int msgType = current.getMsgType();
        long fromId = current.getFromToLong();

        String voteBtnText = "";
        if (16 == msgType
                || 15 == msgType) {
            voteBtnText = mContext.getString(R.string.chat_view_vote_result);
        } else {
            if (VoteCache.newCache().isHasStatus()) {

                int pollId = entity.getPollId();
                int pollType = entity.getPollType();

                PollListEntity.PollBean bean = VoteCache.newCache().getPoll(sCurrentAccount, pollId);
                if (bean != null) {
                    int polled = bean.getPolled();
                    int status = bean.getStatus();
                    long createId = bean.getUserId();
                    boolean isHasPolled = polled == 1;
                    boolean allowView = entity.getAllowView() == 1;
                    boolean isMeCreate = ChatManager.newInstance().isMe(createId);
                    // Status 2: votes read "view result", and questionnaires read "view result"
                    // for their creator and "ended" for others. Poll types other than 1 and 2
                    // leave the text empty.
                    if (status == 2) {
                        if (1 == pollType) {
                            voteBtnText = mContext.getString(R.string.chat_view_vote_result);
                        } else if (2 == pollType) {
                            voteBtnText = mContext.getString(isMeCreate ? R.string.chat_view_vote_result : R.string.chat_questionnaire_end);
                        }
                    } else if (status == 0) {
                        if (2 == pollType) {
                            voteBtnText = mContext.getString(R.string.chat_questionnaire_fill_in);
                        } else if (1 == pollType) {
                            voteBtnText = MessageHelper.msgLabel(mContext, 13, false, false);
                        }
                    } else if (2 == pollType) {
                        // Other statuses for questionnaires: the creator sees the result. Others
                        // see "fill in" until they have answered, then "view result" if allowView
                        // is 1, else "filled out".
                        if (isMeCreate) {
                            voteBtnText = mContext.getString(R.string.chat_view_vote_result);
                        } else {
                            voteBtnText = mContext.getString(isHasPolled ? allowView ? R.string.chat_view_vote_result :
                                    R.string.chat_questionnaire_filled_out : R.string.chat_questionnaire_fill_in);
                        }
                    } else if (1 == pollType) {
                        if (isMeCreate) {
                            voteBtnText = mContext.getString(R.string.chat_view_vote_result);
                        } else {
                            // Example: pollType 1, not the creator, polled = 1 and allowView = 0
                            // gives the "voted" string. Before voting, the vote type string is
                            // shown with any "[" and "]" characters removed.
                            voteBtnText = isHasPolled ? mContext.getString(allowView ? R.string.chat_view_vote_result : R.string.chat_vote_voted) : mContext.getString(R.string.chat_message_type_vote).replace("[", "").replace("]", "");
                        }
                    }
                } else if (2 == pollType) {
                    voteBtnText = mContext.getString(ChatManager.newInstance().isMe(fromId) ? R.string.chat_view_vote_result : R.string.chat_questionnaire_end);
                } else {
                    voteBtnText = mContext.getString(R.string.chat_view_vote_result);
                }

            } else {
                voteBtnText = mContext.getString(R.string.chat_vote_result_getting);
            }
        }
        return voteBtnText;
    }

    /**
     * Blue when the button text is final (types 15 and 16, or poll status loaded), grey while the
     * text still reads "getting result".
     */
    private int voteButtonTextColor(HistoryMsg.MessageItem current) {
        int msgType = current.getMsgType();
        boolean enable = 16 == msgType
                || 15 == msgType || VoteCache.newCache().isHasStatus();

        return ActivityCompat.getColor(mContext, enable ? R.color.color_2E80DD : R.color.color_C4C7CC);
    }

    /**
     * Subtype 12 shows the settings description followed by a clickable learn-more span. Subtype
     * 13 shows a reset-key tip with a clickable reset span. Any other subtype leaves the notice
     * text unchanged. The time label shows the current clock, and LinkMovementMethod makes the
     * spans respond to taps.
     */
    private void e2eeNotifyMessage(ChatE2eeNotifyHolder holder, int position) {
        int msgType = mData.get(position).getMsgSubType();
        if (msgType == 12) {
            SpannableStringBuilder builder = new SpannableStringBuilder();

            builder.append(mContext.getString(R.string.chat_e2ee_settings_description));

            SpannableString learnMore = new SpannableString(mContext.getString(R.string.chat_e2ee_secret_learn_more));
            learnMore.setSpan(new E2eeBrowseClickSpan(mContext,
                            "https://documentation.example/results-page/?wd_asp=1&asp_s=end%20to%20end%20encryption%20chat&exact=true&category=UCM6300%20Ecosystem"),
                    0, learnMore.length()
                    , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            builder.append(learnMore);

            holder.mMessageNotifyTv.setText(builder);
        } else if (msgType == 13) {

            String mResetKeyMsg = mContext.getString(R.string.chat_e2ee_button_reset);//Reset
            String tip = String.format(mContext.getString(R.string.chat_e2ee_reset_key_message), mResetKeyMsg);
            // The reset span runs from the first occurrence of the reset word to the end of the
            // tip, so any text after that word is clickable too.
            int index = tip.indexOf(mResetKeyMsg);

            SpannableString resetText = new SpannableString(tip);
            resetText.setSpan(new E2eeRestKeyClickSpan(mContext, onChatE2eeSecretResetListener), index, tip.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.mMessageNotifyTv.setText(resetText);
        }
        holder.tvTime.setText(TimeUtils.formatTime(mContext, System.currentTimeMillis()));
        holder.mMessageNotifyTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Fallback for message types this adapter cannot render: the shared four steps, then a fixed
     * "unknown message" text.
     */
    private void unknownMessage(ChatTextHolder holder, HistoryMsg.MessageItem current, int position,
                                boolean isFrom, boolean hideAccountStatus) {

        userAvatar(holder, current, isFrom, hideAccountStatus);
        messageTime(holder, current);
        messageSending(holder, position, current, isFrom);
        msgReadReceipt(holder, current);

        holder.mPlainTextMsgTv.setText(mContext.getString(R.string.chat_unknown_message));
    }

    /**
     * Shows time, notification text and an optional date header. Click handlers are removed in
     * multi-choice mode and for re-edit notices from the current user, so taps there do not reach
     * the row touch handler.
     */
    private void systemNotifyMessage(ChatNotifyHolder holder, HistoryMsg.MessageItem current, boolean isDateTime) {
        boolean reEditMsg = isReEditMessage(current);

        holder.mSystemMsgNotifyTimeTv.setText(TimeUtils.formatTime(mContext, current.getTime()));

        holder.mSystemMsgNotifyTv.setText(systemNotificationMessage(current));
        holder.mSystemMsgNotifyTv.setMovementMethod(LinkMovementMethod.getInstance());

        holder.mSystemMsgNotifyDateTv.setVisibility(isDateTime ? View.VISIBLE : View.GONE);
        holder.mSystemMsgNotifyDateTv.setText(isDateTime ? ChatTimeUtils.formatChatMessageDate(mContext, current.getTime()) : "");
        holder.mSystemMsgNotifyDateTv.setBackgroundResource(dateTimeBackgroundResource());

        holder.itemView.setOnClickListener(isMultiChoice || reEditMsg ? null : new OnChatItemTouchImpl());
        holder.mSystemMsgNotifyTv.setOnClickListener(isMultiChoice || reEditMsg ? null : new OnChatItemTouchImpl());

        // Notify rows have their own holder class, so the first-unread marker is set through a
        // copy of firstUnreadMessageRemind for that holder.
        firstUnreadNotifyMessageRemind(holder, current);
    }


    /**
     * A re-edit notice is type 4, subtype 7, sent by the current user.
     */
    private boolean isReEditMessage(HistoryMsg.MessageItem item) {
        int msgType = item.getMsgType();
        int msgSubType = item.getMsgSubType();
        return 4 == msgType
                && 7 == msgSubType
                && ChatManager.newInstance().isMe(item.getFromToLong());
    }

    /**
     * The quoted part shows either an image preview (reply entity type 3) or the quoted text
     * fitted through adjustTextWidth. The reply button and divider appear only on isFrom rows
     * whose body mentions the current user, and only outside merged-history and search-detail
     * views. Link previews are rebuilt as in textMessage.
     */
    private void repliedMessage(ChatRepliedHolder holder, HistoryMsg.MessageItem current, int position,
                                boolean isFrom, boolean hideAccountStatus) {
        holder.resetLayout();

        userAvatar(holder, current, isFrom, hideAccountStatus);
        messageTime(holder, current);
        messageSending(holder, position, current, isFrom);
        msgReadReceipt(holder, current);

        ReplyBodyEntity entity = MessageBodyUtil.getReply(current);
        boolean isAtMe = MessageHelper.hasAtMe(current.getMsgBody());

        if (entity != null) {
            boolean isImg = entity.getType() == 3;

            // Replying is offered only in the live conversation, not in merged history or search
            // detail.
            boolean canReply = !isMergeMessageHistory && !isSearchMessageDetail;

            holder.mRepliedImgView.setVisibility(isImg ? View.VISIBLE : View.GONE);
            holder.mRepliedContentTv.setVisibility(isImg ? View.GONE : View.VISIBLE);

            holder.mReplyBtn.setVisibility(isFrom && isAtMe && canReply ? View.VISIBLE : View.GONE);
            holder.mDividerLine.setVisibility(isFrom && isAtMe && canReply ? View.VISIBLE : View.GONE);
            // The reply listener and label are set on every isFrom row, while the visibility above
            // decides whether the button can be seen.
            if (isFrom) {
                holder.mReplyBtn.setOnClickListener(new OnMessageReplyImpl(current, isAtMe));
                holder.mReplyBtn.setText(replyBtnText);
            }

            holder.mSenderNameTv.setText(senderName(entity));

            holder.mReplyTextTv.setMovementMethod(LinkMovementClickMethod.getInstance());
            holder.mReplyTextTv.setText(current.textMsgSpannable);

            holder.mReplyTextTv.setOnLongClickListener(new OnSelectableTextViewLongClickImpl(holder.mReplyTextTv, position));
            holder.mMsgFrame.setOnLongClickListener(new OnSelectableTextViewLongClickImpl(holder.mReplyTextTv, position));


            // If this row holds the active text selection, the selection helper is reattached to
            // the new views.
            if (getHelper() != null && mInSelectingPos == position) {
                getHelper().updateTextView(holder.mReplyTextTv, holder.mMsgFrame);
            }


            if (isImg) {
                FileMessageEntity fileMsg = ChatHelper.dealFileMessage(current);
                // For an image quote, the "long image" badge, click handlers, image load and
                // progress bar follow the same rules as imageMessage.
                boolean islageyImg = isLongImage(fileMsg);

                holder.mImageIv.setOnLongClickListener(new OnMessageLongClickImpl(holder.mMsgFrame, position, current.getMsgBody()));
                holder.mImageIv.setOnClickListener(new OnImageClickImpl(current));

                holder.mImageLargeIv.setVisibility(islageyImg ? View.VISIBLE : View.GONE);

                loadImage(holder.mImageIv, current, fileMsg);


                boolean inProgress = current.getTaskState() == 1;
                holder.mImgProgressBar.setVisibility(inProgress ? View.VISIBLE : View.GONE);
                holder.mImgProgressBar.setProgress(current.getFileProgress());
            } else {
                // The quoted text width is the screen width minus 167 dp, converted by
                // Common.dip2px; adjustTextWidth also receives 12F and 4.
                int width = Common.getScreenWidth(mContext) - Common.dip2px(mContext, 167F);
                Spannable spannable = TextMessageSpannableHelper.adjustTextWidth(
                        TextMessageSpannableHelper.matchMessage(mContext, sCurrentAccount,
                                relMsgBody(current), true,
                                TextSpannedFactory.newFactory().newSpanned(-1)), 12F, 4, width);

                holder.mRepliedContentTv.setText(spannable);
            }
        }

        emojiQuickReply(current, holder.mEmojiTv);

        List<URLLink> links = current.getURLLinks();
        boolean isLoading = isRecognizeLink(current);

        holder.mTextMsgLinkDetectTv.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        holder.mTextLinkLine.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        holder.mTextLinkLine.setBackgroundColor(ActivityCompat.getColor(mContext,
                isFrom ? R.color.color_E9E9E9 : R.color.color_B1D2F7));

        textMessagePreviewURL(holder.mPreviewLayout, holder.mMsgFrame, current, position);

        if (!links.isEmpty()) {
            holder.mTextMsgLinkDetectTv.setVisibility(View.GONE);
        }
    }

    /**
     * Parses the quoted sender id, or uses 0 when it is empty. Only for account 0 is the contact
     * cache asked for a full name; otherwise, or when the id is not cached, the name stored in the
     * reply body is used. A colon is appended, so a stored name "Name" shows as "Name:".
     */
    private String senderName(ReplyBodyEntity replyBody) {

        long uid = TextUtils.isEmpty(replyBody.getFrom()) ? 0L : ContactHelper.safeLong(replyBody.getFrom());

        UCMContactAccount account = sCurrentAccount == 0
                ? ContactCache.newCache().getImAccounts().get(uid) : null;

        String nickName = account == null ? replyBody.getName() : ContactHelper.fullName(mContext, account);

        return nickName + ":";
    }

    /**
     * After the shared steps, shows the image with its long-image badge and progress, and sets
     * open and long-press handlers. The image view and the frame each carry their own long-press
     * anchor. The frame gets 10/10/10/5 padding when an emoji reply is shown, and no padding
     * otherwise, so a plain image fills its borderless bubble.
     */
    private void imageMessage(ChatImgHolder holder, HistoryMsg.MessageItem current, int position,
                              boolean isFrom, boolean hideAccountStatus) {

        userAvatar(holder, current, isFrom, hideAccountStatus);
        messageTime(holder, current);
        messageSending(holder, position, current, isFrom);
        msgReadReceipt(holder, current);

        FileMessageEntity fileMsg = ChatHelper.dealFileMessage(current);
        boolean islageyImg = isLongImage(fileMsg);
        // Task state 1 means the transfer is running, which is the only case where the progress
        // bar shows.
        boolean inProgress = current.getTaskState() == 1;

        holder.mImageLargeIv.setVisibility(islageyImg ? View.VISIBLE : View.GONE);
        holder.mImgProgressBar.setVisibility(inProgress ? View.VISIBLE : View.GONE);
        holder.mImgProgressBar.setProgress(current.getFileProgress());

        holder.mMsgFrame.setOnLongClickListener(new OnMessageLongClickImpl(holder.mMsgFrame, position, current.getMsgBody()));
        holder.mImageIv.setOnLongClickListener(new OnMessageLongClickImpl(holder.mImageIv, position, current.getMsgBody()));
        holder.mImageIv.setOnClickListener(new OnImageClickImpl(current));

        loadImage(holder.mImageIv, current, fileMsg);

        emojiQuickReply(current, holder.mEmojiTv);

        boolean isReplyEmoji = current.getEmojiLastSeq() > 0L && hasReplyEmoji(current.getEmojiBody());
        int l = isReplyEmoji ? mContext.getResources().getDimensionPixelSize(R.dimen.margin_10) : 0;
        int t = isReplyEmoji ? mContext.getResources().getDimensionPixelSize(R.dimen.margin_10) : 0;
        int r = isReplyEmoji ? mContext.getResources().getDimensionPixelSize(R.dimen.margin_10) : 0;
        int b = isReplyEmoji ? mContext.getResources().getDimensionPixelSize(R.dimen.margin_5) : 0;

        holder.mMsgFrame.setPadding(l, t, r, b);
    }

    /**
     * Shows the cached spannable in a selectable view with underlined, clickable links and no
     * press highlight. A reply button appears for mentions, as in repliedMessage. Then come emoji
     * replies, the deleted state in search detail, big-emoji padding, and link previews.
     * resetLayout runs first so that a recycled holder starts from its default layout.
     */
    private void textMessage(ChatTextHolder holder, HistoryMsg.MessageItem current, int position,
                             boolean isFrom, boolean hideAccountStatus) {
        holder.resetLayout();
        userAvatar(holder, current, isFrom, hideAccountStatus);
        messageTime(holder, current);
        messageSending(holder, position, current, isFrom);
        msgReadReceipt(holder, current);

        holder.mPlainTextMsgTv.setText(current.textMsgSpannable);
        holder.mPlainTextMsgTv.setDrawUnderline(true);
        holder.mPlainTextMsgTv.setMovementMethod(LinkMovementClickMethod.getInstance());
        // Highlight color 0 makes the link press highlight fully transparent.
        holder.mPlainTextMsgTv.setHighlightColor(0);
        holder.mPlainTextMsgTv.setOnLongClickListener(new OnSelectableTextViewLongClickImpl(holder.mPlainTextMsgTv, position));
        holder.mMsgFrame.setOnLongClickListener(new OnSelectableTextViewLongClickImpl(holder.mPlainTextMsgTv, position));

        if (getHelper() != null && mInSelectingPos == position) {
            getHelper().updateTextView(holder.mPlainTextMsgTv, holder.mMsgFrame);
        }

        // Replying is offered only in the live conversation, not in merged history or search
        // detail.
        boolean canReply = !isMergeMessageHistory && !isSearchMessageDetail;

        if (isFrom) {
            boolean isAtMe = MessageHelper.hasAtMe(current.getMsgBody());
            holder.mDividerLine.setVisibility(isAtMe && canReply ? View.VISIBLE : View.GONE);
            holder.mReplyBtn.setVisibility(isAtMe && canReply ? View.VISIBLE : View.GONE);
            holder.mReplyBtn.setText(replyBtnText);
            holder.mReplyBtn.setOnClickListener(new OnMessageReplyImpl(current, isAtMe));
        }

        emojiQuickReply(current, holder.mEmojiReplyTv);

        // Runs after the text is set, so that in search detail a deleted message replaces it with
        // the "deleted" notice.
        setMessageIsDeleted(current, holder.mMsgFrame, holder.mPlainTextMsgTv);

        // Runs after setMessageIsDeleted and sets all four paddings, so its values are the ones
        // that remain.
        fixedFullBigEmojiMargin(current, holder);

        List<URLLink> links = current.getURLLinks();
        boolean isLoading = isRecognizeLink(current);
        holder.mTextMsgLinkDetectTv.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        holder.mTextLinkLine.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        holder.mTextLinkLine.setBackgroundColor(ActivityCompat.getColor(mContext,
                isFrom ? R.color.color_E9E9E9 : R.color.color_B1D2F7));

        textMessagePreviewURL(holder.mPreviewLayout, holder.mMsgFrame, current, position);

        if (!links.isEmpty()) {
            holder.mTextMsgLinkDetectTv.setVisibility(View.GONE);
        }
    }

    /**
     * Default padding is margin_12 on both sides and margin_11 at top and bottom. A big-emoji
     * message with no emoji replies drops top and bottom padding. It then keeps only the right
     * side on isFrom rows and only the left side on the others, so the emoji sits against the
     * inner edge.
     */
    private void fixedFullBigEmojiMargin(HistoryMsg.MessageItem current, ChatTextHolder holder) {

        boolean isBigEmojiBody = isBigEmoji(current.getMsgBody());

        boolean fixed = isBigEmojiBody && noHasEmojiReplied(current);

        int l = 0, t = 0, r = 0, b = 0;

        l = mContext.getResources().getDimensionPixelSize(R.dimen.margin_12);
        t = mContext.getResources().getDimensionPixelSize(R.dimen.margin_11);
        r = l;
        b = t;

        if (fixed) {
            t = 0;
            b = 0;

            boolean isFrom = isFrom(current);
            l = isFrom ? 0 : l;
            r = isFrom ? r : 0;
        }

        holder.mPlainTextMsgTv.setPadding(l, t, r, b);
    }

    /**
     * An empty emoji body counts as no reply. This test is looser than emojiQuickReply, which also
     * needs emojiLastSeq above 0 and the "emojiInfo" marker.
     */
    private boolean noHasEmojiReplied(HistoryMsg.MessageItem current) {
        return TextUtils.isEmpty(current.getEmojiBody());
    }

    private boolean isBigEmoji(String body) {
        return EmojiUtil.isBigEmoji(body);
    }

    /**
     * True while MessagePreloadCache still has a link-detection task running for this message.
     */
    private boolean isRecognizeLink(HistoryMsg.MessageItem current) {
        return MessagePreloadCache.newCache().isPreloadTaskRunning(current);
    }

    /**
     * Rebuilds the preview container from scratch on every call. The container is visible whenever
     * the link list is non-empty, even if every link failed and no card gets added. Each
     * successful link gets one card with title, optional description, URL, optional icon, a copy
     * button, and tap and long-press handlers.
     */
    private void textMessagePreviewURL(LinearLayout parent, View messageFrame, HistoryMsg.MessageItem current, int position) {
        List<URLLink> links = current.getURLLinks();

        parent.removeAllViews();
        parent.setVisibility(links.isEmpty() ? View.GONE : View.VISIBLE);

        for (URLLink urlLink : links) {
            if (!urlLink.isSuccessful()) {
                continue;
            }

            View convertView = mInflater.inflate(R.layout.item_chat_msg_text_link_preview, parent, false);

            TextView title = convertView.findViewById(R.id.tv_url_title);
            TextView description = convertView.findViewById(R.id.tv_url_description);
            TextView content_url = convertView.findViewById(R.id.tv_url_copy);
            ImageView icon = convertView.findViewById(R.id.iv_url_icon);
            ImageButton copy_btn = convertView.findViewById(R.id.ib_url_copy);

            title.setText(urlLink.getTitle());

            description.setText(urlLink.getDescription());
            description.setVisibility(TextUtils.isEmpty(urlLink.getDescription()) ? View.GONE : View.VISIBLE);

            content_url.setText(urlLink.getUrl());

            // Without an icon URL, no Glide request is made and the icon view keeps its layout
            // default.
            if (!TextUtils.isEmpty(urlLink.getIconUrl())) {
                Glide.with(icon.getContext())
                        .load(urlLink.getIconUrl())
                        .downsample(DownsampleStrategy.CENTER_OUTSIDE)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.chat_image_loading_background_shape)
                        .error(R.mipmap.ic_chat_link_default_icon)
                        .into(icon);
            }

            // For broadcast type 17, the long-press text is the broadcast body, or the raw message
            // body when parsing fails.
            String contentText = current.getMsgBody();
            if (17 == current.getMsgType()) {
                BroadcastAssistantEntity entity = MessageBodyUtil.getBroadcast(current);
                contentText = entity != null ? entity.getBody() : current.getMsgBody();
            }

            copy_btn.setOnClickListener(new OnTextMessageURLPreviewCopyClickImpl(urlLink.getUrl()));
            convertView.setOnClickListener(new OnTextMessageURLPreviewClickImpl(urlLink.getUrl()));
            convertView.setOnLongClickListener(new OnMessageLongClickImpl(messageFrame, position, contentText));
            parent.addView(convertView);
        }
    }

    /**
     * Shows a fixed "encrypted message" notice. When messageType maps the type to 8, 2 or 3, that
     * type's label is put in front of it. isFrom rows hide the reply button. They show an add-key
     * button only when both E2EE checks pass for the account, though the listener is attached
     * either way.
     */
    private void encryptMessage(ChatEncryptHolder holder, HistoryMsg.MessageItem current, int position,
                                boolean isFrom, boolean hideAccountStatus) {
        holder.resetLayout();

        userAvatar(holder, current, isFrom, hideAccountStatus);
        messageTime(holder, current);
        messageSending(holder, position, current, isFrom);
        msgReadReceipt(holder, current);

        String encryptMessage = mContext.getString(R.string.chat_e2ee_encrypted_message);

        int msgType = messageType(current.getMsgType());
        if (msgType == 8) {
            String msgLabel = MessageHelper.msgLabel(mContext, msgType);
            encryptMessage = msgLabel + encryptMessage;
        } else if (msgType == 2) {
            String msgLabel = MessageHelper.msgLabel(mContext, msgType);
            encryptMessage = msgLabel + encryptMessage;
        } else if (msgType == 3) {
            String msgLabel = MessageHelper.msgLabel(mContext, msgType);
            encryptMessage = msgLabel + encryptMessage;
        }

        holder.mPlainTextMsgTv.setText(encryptMessage);

        if (isFrom) {
            holder.mDividerLine.setVisibility(View.GONE);
            holder.mReplyBtn.setVisibility(View.GONE);

            boolean showBtn = ChatHelper.enableE2ee(mContext, sCurrentAccount)
                    && ChatHelper.enableE2eeSecret(mContext, sCurrentAccount);
            holder.mAddE2eeKeyBtn.setVisibility(showBtn ? View.VISIBLE : View.GONE);
            holder.mAddE2eeKeyBtn.setOnClickListener(new OnAddE2eeKeyImpl());
            if (showBtn) {
                holder.mAddE2eeKeyBtn.setImageResource(R.mipmap.ic_chat_add_etee_key);
            }
        }

        emojiQuickReply(current, holder.mEmojiReplyTv);
        setMessageIsDeleted(current, holder.mMsgFrame, holder.mPlainTextMsgTv);
    }

    /**
     * After the shared steps, shows the file icon, size and name from the parsed file entity. The
     * progress bar shows only while the task state is 1. The button text comes from
     * fileButtonState, and the action from fileListener. The same listener serves the button and
     * the whole frame.
     */
    private void fileMessage(ChatFileHolder holder, HistoryMsg.MessageItem current, int position,
                             boolean isFrom, boolean hideAccountStatus) {

        FileMessageEntity fileMsg = ChatHelper.dealFileMessage(current);

        boolean inProgress = current.getTaskState() == 1;

        userAvatar(holder, current, isFrom, hideAccountStatus);
        messageTime(holder, current);
        messageSending(holder, position, current, isFrom);
        msgReadReceipt(holder, current);

        holder.mFileIv.setImageResource(FileUtil.getFileIcon(fileMsg.getFileName()));
        holder.mFileSizeTv.setText(FileUtil.formatFileSize(fileMsg.getFilesize()));
        holder.mFileNameTv.setText(fileMsg.getFileName());
        holder.mMsgFrame.setOnLongClickListener(new OnMessageLongClickImpl(position, current.getMsgBody()));

        holder.mFileProgressBar.setProgress(current.getFileProgress());
        holder.mFileProgressBar.setVisibility(inProgress ? View.VISIBLE : View.GONE);

        String btnText = fileButtonState(current, isFrom);
        holder.mFileBtn.setText(btnText);

        OnFileOperateImpl listener = fileListener(position, current);
        holder.mFileBtn.setOnClickListener(listener);
        holder.mMsgFrame.setOnClickListener(listener);

        emojiQuickReply(current, holder.mEmojiTv);
    }

    /**
     * The seek bar's maximum is the voice length in milliseconds, and its position comes from the
     * player state unless isFromUser is set. While the file downloads, the play button turns
     * INVISIBLE, keeping its space, and a progress spinner shows.
     */
    private void voiceMessage(ChatVoiceHolder holder, HistoryMsg.MessageItem current, int position,
                              boolean isFrom, boolean hideAccountStatus) {
        userAvatar(holder, current, isFrom, hideAccountStatus);
        messageTime(holder, current);
        messageSending(holder, position, current, isFrom);
        msgReadReceipt(holder, current);

        VoiceMsgState state = current.getVoiceMsgState();

        boolean isPlay = false;
        boolean isLoad = false;
        if (state != null) {
            isPlay = state.isPlaying;
            isLoad = state.isDownloading;
        }

        holder.mLoadProgressBar.setVisibility(isLoad ? View.VISIBLE : View.GONE);
        holder.mVoicePlayBtn.setVisibility(isLoad ? View.INVISIBLE : View.VISIBLE);
        holder.mVoicePlayBtn.setImageResource(isPlay ? R.mipmap.ic_chat_message_voice_pause : R.mipmap.ic_chat_message_voice_play);

        // The unplayed track is tinted by isFrom, and SRC_OVER draws the tint over the track
        // drawable.
        holder.mSeekBar.setProgressBackgroundTintList(ActivityCompat.getColorStateList(mContext, isFrom ? R.color.color_EBEBEB : R.color.white));
        holder.mSeekBar.setProgressBackgroundTintMode(PorterDuff.Mode.SRC_OVER);
        // Before the player is prepared, the maximum comes from the body: a stored duration of 12
        // gives 12 × 1000 = 12000 ms.
        holder.mSeekBar.setMax(voiceDuration(current));

        // setProgressBackgroundTintBlendMode exists only from API 29 (Q), so older devices keep
        // the PorterDuff mode set above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            holder.mSeekBar.setProgressBackgroundTintBlendMode(BlendMode.DARKEN);
        }

        if (!isFromUser) {
            holder.mSeekBar.setProgress(progress(current));
        }
        holder.mSeekBar.setOnSeekBarChangeListener(new OnVoiceSeekChangListenerImpl(position, current));

        // The length label shows currentDuration wrapped in a Date, which is the full length
        // before preparation and the playback position after.
        holder.mVoiceLengthTv.setText(mDurationFormat.format(new Date(currentDuration(current))));

        emojiQuickReply(current, holder.mVoiceEmojiTv);

        holder.mVoicePlayBtn.setOnClickListener(new OnVoicePlayListenerImpl(position, current));
        holder.mVoicePlayBtn.setOnLongClickListener(new OnMessageLongClickImpl(position, current.getMsgBody()));
        holder.mSeekBar.setOnSeekBarLongClickListener(new OnSeekBarLongClickImpl(holder.mMsgFrame, position, current.getMsgBody()));

        holder.mMsgFrame.setOnLongClickListener(new OnMessageLongClickImpl(position, current.getMsgBody()));
    }

    /**
     * The emoji-reply line appears only when emojiLastSeq is above 0 and the body contains the
     * "emojiInfo" marker. Otherwise it is hidden, its text cleared and its movement method
     * removed, so a recycled view keeps nothing clickable.
     */
    private void emojiQuickReply(HistoryMsg.MessageItem current, TextView emojiText) {
        boolean hasEmojiReply = current.getEmojiLastSeq() > 0L
                && hasReplyEmoji(current.getEmojiBody());

        emojiText.setVisibility(hasEmojiReply ? View.VISIBLE : View.GONE);
        emojiText.setText(hasEmojiReply ? matchEmojiReplyMessage(current) : "");
        emojiText.setMovementMethod(hasEmojiReply ? LinkMovementClickMethod.getInstance() : null);
    }

    /**
     * Maps task state to a button label. State 0 (idle) reads Open when the local file exists,
     * otherwise re-download on isFrom rows or download. State 1 reads Cancel. State 2 reads
     * re-download on isFrom rows, re-upload for the client's own uploads, and download otherwise.
     * Any other state reads download.
     */
    private String fileButtonState(HistoryMsg.MessageItem current, boolean isFrom) {
        String btnText;
        int fileTaskState = current.getTaskState();
        boolean isUpLoad = current.isUpload();
        if (fileTaskState == 0) {
            boolean isExit = isFileExist(current.getFilePath());
            btnText = isExit ? mContext.getString(R.string.chat_open_file) : mContext.getString(isFrom ? R.string.message_file_re_download : R.string.chat_down_file);
        } else if (fileTaskState == 1) {
            btnText = mContext.getString(R.string.message_file_cancel);
        } else if (fileTaskState == 2) {
            btnText = mContext.getString(isFrom ? R.string.message_file_re_download : isUpLoad ? R.string.message_file_re_upload : R.string.chat_down_file);
        } else {
            btnText = mContext.getString(R.string.chat_down_file);
        }

        return btnText;
    }

    /**
     * Operation codes: 2 (open) for state 0 with an existing local file, 3 (cancel) for state 1,
     * and 1 in every other case. For example, state 2 after a failure gives 1, the same code the
     * failure icon uses in messageSending.
     */
    private OnFileOperateImpl fileListener(int position, HistoryMsg.MessageItem current) {
        int fileTaskState = current.getTaskState();
        int fileState;
        if (fileTaskState == 0) {
            fileState = isFileExist(current.getFilePath()) ? 2 : 1;
        } else if (fileTaskState == 1) {
            fileState = 3;
        } else {
            fileState = 1;
        }
        return new OnFileOperateImpl(fileState, position, current);
    }

    /**
     * Builds the avatar config, then updates name, avatar, status dot and top margin in that
     * order. The sender's account comes from the contact cache and may be null, and each helper
     * handles the hidden-avatar case itself.
     */
    private void userAvatar(ChatBaseHolderV2 holder, HistoryMsg.MessageItem current,
                            boolean isFrom, boolean hideAccountStatus) {

        boolean isMulti = ChatHelper.isChatGroup(current.getSessionId());
        boolean showAvatar = current.isShowAvatar();
        UCMContactAccount account = ContactCache.newCache().getImAccounts()
                .get(current.getFromToLong());

        AvatarView.Config userConfig = setupAvatarConfig(current, account, isFrom, showAvatar);
        updateUsernameVisibility(holder, current, showAvatar, isFrom, isMulti);
        updateAvatarView(holder, userConfig, current, showAvatar, isFrom);
        updateAvatarStatusView(holder, account, showAvatar, hideAccountStatus);
        adjustMargin(holder, showAvatar);

    }

    /**
     * Returns null when the avatar is hidden; updateAvatarView does not read the config then.
     */
    private AvatarView.Config setupAvatarConfig(HistoryMsg.MessageItem current,
                                                UCMContactAccount account,
                                                boolean isFrom, boolean showAvatar) {
        if (showAvatar) {
            if (isFrom) {
                return setupFromAvatarConfig(current, account);
            } else {
                return setupSenderAvatarConfig(current, account);
            }
        }
        return null;
    }

    /**
     * In live chat, isFrom avatars are fixed icons, one for user live chats and another for the
     * rest. Otherwise the message's avatar resources are stored in chatUserConfig and paired with
     * the account's avatar URL.
     */
    private AvatarView.Config setupFromAvatarConfig(HistoryMsg.MessageItem current, UCMContactAccount account) {
        AvatarView.Config config;
        if (isLiveChat) {
            if (ChatHelper.isUserLiveChat(current.getSessionId())) {
                config = new AvatarView.Config(new Object[]{R.mipmap.ic_chat_user_live_chat, R.color.transparent, ""}, "");
            } else {
                config = new AvatarView.Config(new Object[]{R.mipmap.ic_chat_live_chat, R.color.transparent, ""}, "");
            }
        } else {
            chatUserConfig = ContactHelper.avatarImageRes(mContext, current);
            config = new AvatarView.Config(chatUserConfig, ContactHelper.avatarURL(mContext, account));
        }
        return config;
    }

    /**
     * Avatar for non-isFrom rows. Live chat shows the robot icon for robot messages. Account 1
     * uses the message's own avatar resources. Any other account uses the current user's id.
     */
    private AvatarView.Config setupSenderAvatarConfig(HistoryMsg.MessageItem current, UCMContactAccount account) {
        Object[] res;
        if (isLiveChat) {
            res = ChatHelper.isLiveChatRobot(current) ?
                    new Object[]{R.mipmap.ic_chat_live_chat_robot, R.color.transparent, ""} :
                    ContactHelper.avatarImageRes(mContext, current);
        } else if (1 == sCurrentAccount) {
            res = ContactHelper.avatarImageRes(mContext, current);
        } else {
            res = ContactHelper.avatarImageRes(mContext, ChatManager.newInstance().getUserId());
        }
        return new AvatarView.Config(res, ContactHelper.avatarURL(mContext, account));
    }

    /**
     * Shows the avatar with click handlers, or makes it and its status dot INVISIBLE. INVISIBLE
     * keeps their layout space, so consecutive messages stay aligned. Live-chat robot messages get
     * no avatar click handler.
     */
    private void updateAvatarView(ChatBaseHolderV2 holder, AvatarView.Config userConfig,
                                  HistoryMsg.MessageItem current, boolean showAvatar, boolean isFrom) {
        if (showAvatar) {
            holder.mAvatarView.setVisibility(View.VISIBLE);
            holder.mAvatarView.setTextAvatar(userConfig);

            if (isLiveChat) {
                holder.mAvatarView.setOnClickListener(ChatHelper.isLiveChatRobot(current) ? null :
                        new onChatAvatarClickImpl(current, current.getFromToLong()));
            } else {
                holder.mAvatarView.setOnClickListener(new onChatAvatarClickImpl(current, current.getFromToLong()));
            }

            if (isFrom) {
                holder.mAvatarView.setOnLongClickListener(new OnAvatarLongClickImpl(current.getFromToLong(), current));
            }
        } else {
            holder.mAvatarView.setVisibility(View.INVISIBLE);
            holder.mAvatarStatusView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The status dot shows only with a visible avatar and when hideAccountStatus is false. It then
     * reads its icon from the account, which may be null.
     */
    private void updateAvatarStatusView(ChatBaseHolderV2 holder, UCMContactAccount account,
                                         boolean showAvatar, boolean hideAccountStatus) {
        if (showAvatar) {
            holder.mAvatarStatusView.setVisibility(hideAccountStatus ? View.GONE : View.VISIBLE);
            if (!hideAccountStatus) {
                holder.mAvatarStatusView.setImageResource(ContactHelper.statusRes(mContext, account));
            }
        } else {
            holder.mAvatarStatusView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * On isFrom rows, the sender name shows only with a visible avatar in a group, merged-history
     * or account-1 view. chatUsername gets true as its second argument only outside merged history
     * and search detail. On other rows, the name is touched only in live chat, where robot
     * messages show a fixed robot label.
     */
    private void updateUsernameVisibility(ChatBaseHolderV2 holder, HistoryMsg.MessageItem current,
                                          boolean showAvatar, boolean isFrom, boolean isMulti) {
        if (isFrom) {
            if (showAvatar) {
                boolean display = isMulti || isShowMergeMessageDetail() || isConferenceChat();
                String nick = display ?
                        chatUsername(current, (!isMergeMessageHistory && !isSearchMessageDetail)) :
                        "";
                holder.mUsernameTv.setVisibility(display ? View.VISIBLE : View.GONE);
                holder.mUsernameTv.setText(nick);
            } else {
                holder.mUsernameTv.setVisibility(View.GONE);
                holder.mUsernameTv.setText("");
            }
        } else {
            if (isLiveChat) {
                String nick = ChatHelper.isLiveChatRobot(current) ?
                        mContext.getString(R.string.chat_live_chat_robot) :
                        chatUsername(current, false);
                holder.mUsernameTv.setVisibility(showAvatar ? View.VISIBLE : View.GONE);
                holder.mUsernameTv.setText(showAvatar ? nick : "");
            }
        }
    }

    /**
     * Account id 1 marks the conference chat.
     */
    private boolean isConferenceChat() {
        return 1 == sCurrentAccount;
    }

    private boolean isShowMergeMessageDetail() {
        return isMergeMessageHistory;
    }

    /**
     * Messages with an avatar start a new visual group and get margin_16 above them, while
     * follow-on messages get margin_8. The cast requires the frame to sit inside a
     * ConstraintLayout.
     */
    private void adjustMargin(ChatBaseHolderV2 holder, boolean showAvatar) {
        ConstraintLayout.LayoutParams constraintLayoutParams = (ConstraintLayout.LayoutParams) holder.mMsgItemFrame.getLayoutParams();
        constraintLayoutParams.topMargin = mContext.getResources().getDimensionPixelSize(showAvatar ? R.dimen.margin_16 : R.dimen.margin_8);
        holder.mMsgItemFrame.setLayoutParams(constraintLayoutParams);
    }

    /**
     * Sets the time, an "edited" label only when edit is 1, the date header and the first-unread
     * marker, in that order.
     */
    private void messageTime(ChatBaseHolderV2 holder, HistoryMsg.MessageItem current) {
        String msgEditedTime = getEditedLabel(current.getEdit() == 1);
        String mMsgTime = TimeUtils.formatTime(mContext, current.getTime());

        holder.mMsgTimeTv.setText(mMsgTime);
        holder.mMsgEditedTv.setText(msgEditedTime);
        holder.mMsgEditedTv.setVisibility(TextUtils.isEmpty(msgEditedTime) ? View.GONE : View.VISIBLE);

        messageDateTime(holder, current);

        firstUnreadMessageRemind(holder, current);
    }

    private void messageDateTime(ChatBaseHolderV2 holder, HistoryMsg.MessageItem current) {
        boolean isDateTime = current.isDateTime();
        holder.mMsgDateTv.setVisibility(isDateTime ? View.VISIBLE : View.GONE);
        holder.mMsgDateTv.setText(isDateTime ? ChatTimeUtils.formatChatMessageDate(mContext, current.getTime()) : "");
        holder.mMsgDateTv.setBackgroundResource(dateTimeBackgroundResource());
    }

    /**
     * Sets the spinner drawable only on the first show, when the bar has none yet. Layouts without
     * a spinner view are skipped.
     */
    private void showSendingProgressBar(ChatBaseHolderV2 holder, boolean isShow) {
        if (holder.mSendingPb != null) {
            holder.mSendingPb.setVisibility(isShow ? View.VISIBLE : View.GONE);
            if (isShow && holder.mSendingPb.getIndeterminateDrawable() == null) {
                holder.mSendingPb.setIndeterminateDrawable(ActivityCompat.getDrawable(mContext, R.drawable.chat_send_message_anim));
            }
        }
    }

    /**
     * Shows or hides the failure icon, setting its image only when shown. Layouts without that
     * view are skipped.
     */
    private void showSendMessageFail(ChatBaseHolderV2 holder, boolean isShow) {
        if (holder.mSendFail != null) {
            holder.mSendFail.setVisibility(isShow ? View.VISIBLE : View.GONE);
            if (isShow) {
                holder.mSendFail.setImageResource(R.mipmap.ic_chat_send_message_fail);
            }
        }
    }

    /**
     * Shows the "new messages" divider and label above the message whose seq equals
     * mFirstUnreadSeq.
     */
    private void firstUnreadMessageRemind(ChatBaseHolderV2 holder, HistoryMsg.MessageItem current) {
        boolean equal = current.getMsgSeq() == mFirstUnreadSeq;
        holder.mNewMessageRemindEnd.setVisibility(equal ? View.VISIBLE : View.GONE);
        holder.mNewMessageRemindStart.setVisibility(equal ? View.VISIBLE : View.GONE);
        holder.mNewMessageRemindTv.setVisibility(equal ? View.VISIBLE : View.GONE);
    }

    private void firstUnreadNotifyMessageRemind(ChatNotifyHolder holder, HistoryMsg.MessageItem current) {
        boolean equal = current.getMsgSeq() == mFirstUnreadSeq;
        holder.mNewMessageRemindEnd.setVisibility(equal ? View.VISIBLE : View.GONE);
        holder.mNewMessageRemindStart.setVisibility(equal ? View.VISIBLE : View.GONE);
        holder.mNewMessageRemindTv.setVisibility(equal ? View.VISIBLE : View.GONE);
    }

    /**
     * Only non-isFrom rows show send state. The spinner shows for state 1 unless the type is 2 or
     * 3, and the failure icon shows for state 2. Tapping the failure icon retries: types 2, 3 and
     * 8 through file operation 1, and others through OnMessageResendImpl. Multi-choice state is
     * updated for every row.
     */
    private void messageSending(ChatBaseHolderV2 holder, int position, HistoryMsg.MessageItem current, boolean isFrom) {

        if (!isFrom) {

            int sendStatus = current.getMsgState();
            int msgType = current.getMsgType();
            boolean isSending = sendStatus == 1 && msgType != 2 && msgType != 3;

            showSendingProgressBar(holder, isSending);
            showSendMessageFail(holder, sendStatus == 2);

            if (holder.mSendFail != null) {
                if (msgType == 2 || msgType == 3 || msgType == 8) {
                    holder.mSendFail.setOnClickListener(new OnFileOperateImpl(1, position, current));
                } else {
                    holder.mSendFail.setOnClickListener(new OnMessageResendImpl(current));
                }
            }
        }

        chooseMultiMessage(holder, current);
        changeMultiChoose(holder, position, current);
    }

    /**
     * Same visibility rules as messageSending, without rebinding the retry listener or the
     * multi-choice state.
     */
    private void updateMessageSending(ChatBaseHolderV2 holder, HistoryMsg.MessageItem current, boolean isFrom) {

        if (!isFrom) {

            int sendStatus = current.getMsgState();
            int msgType = current.getMsgType();
            boolean isSending = sendStatus == 1 && msgType != 2 && msgType != 3;

            showSendingProgressBar(holder, isSending);
            showSendMessageFail(holder, sendStatus == 2);

        }
    }

    /**
     * In multi-choice mode, the checkbox shows checked, checkable, or disabled when
     * enableMultiChoose rejects the message. On isFrom rows, the margin view is margin_38 wide
     * during multi-choice and margin_40 otherwise.
     */
    private void chooseMultiMessage(ChatBaseHolderV2 holder, final HistoryMsg.MessageItem current) {
        if (isMultiChoice) {
            boolean isSelect = isChecked(current);

            int chooseIcon = enableMultiChoose(current) ?
                    (isSelect ? R.mipmap.ic_checkbox_checked : R.mipmap.ic_checkbox_checkable) :
                    R.mipmap.ic_checkbox_checkable_disable;

            holder.mCheckBox.setImageResource(chooseIcon);
        }

        if (isFrom(current)) {
            ViewGroup.LayoutParams params = holder.mMarginView.getLayoutParams();
            params.width = (int) mContext.getResources().getDimension(isMultiChoice ? R.dimen.margin_38 : R.dimen.margin_40);
            holder.mMarginView.setLayoutParams(params);
        }
    }

    /**
     * In multi-choice mode, the whole row takes clicks as selection and intercepts child touches,
     * while the bubble and merge title ignore clicks. Otherwise, row taps go to
     * OnChatItemTouchImpl and bubble taps to OnItemClickImpl. Type 8 rows on the non-isFrom side
     * use margin_32 during multi-choice and margin_16 otherwise.
     */
    private void changeMultiChoose(ChatBaseHolderV2 holder, int position, HistoryMsg.MessageItem current) {
        holder.mParentFrameLayout.setOnClickListener(isMultiChoice ? new OnItemClickImpl(position) : new OnChatItemTouchImpl());
        holder.mParentFrameLayout.setInterceptTouchEvent(isMultiChoice);

        holder.mCheckBox.setVisibility(isMultiChoice ? View.VISIBLE : View.GONE);

        holder.mMsgFrame.setOnClickListener(isMultiChoice ? null : new OnItemClickImpl(position));

        if (holder instanceof ChatMergeHolder) {
            ChatMergeHolder mHolder = (ChatMergeHolder) holder;
            mHolder.mMergeMsgTitleTv.setOnClickListener(isMultiChoice ? null : new OnItemClickImpl(position));
        }

        if (isFrom(current)) {

            ViewGroup.LayoutParams params = holder.mMarginView.getLayoutParams();
            params.width = (int) mContext.getResources().getDimension(isMultiChoice ? R.dimen.margin_38 : R.dimen.margin_40);
            holder.mMarginView.setLayoutParams(params);
        } else {
            if (8 == current.getMsgType()) {
                ViewGroup.LayoutParams params = holder.mMarginView.getLayoutParams();
                params.width = (int) mContext.getResources().getDimension(isMultiChoice ? R.dimen.margin_32 : R.dimen.margin_16);
                holder.mMarginView.setLayoutParams(params);
            }
        }

    }

    /**
     * Acts only in search detail. A deleted message loses its bubble and shows a grey "deleted"
     * notice with no start padding. Any other message gets black text and margin_12 start padding
     * back, since a recycled view may carry the deleted styling.
     */
    private void setMessageIsDeleted(HistoryMsg.MessageItem current, View messageView, TextView contentTv) {
        if (!isSearchMessageDetail) return;

        if (current.isDeleted()) {
            messageView.setBackground(null);
            contentTv.setText(R.string.chat_message_delete_from_self);
            contentTv.setTextColor(ContextCompat.getColor(mContext, R.color.color_A7ACB3));
            contentTv.setPaddingRelative(0, contentTv.getPaddingTop(), contentTv.getPaddingEnd(), contentTv.getPaddingBottom());
        } else {
            contentTv.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            contentTv.setPaddingRelative(mContext.getResources().getDimensionPixelSize(R.dimen.margin_12),
                    contentTv.getPaddingTop(), contentTv.getPaddingEnd(), contentTv.getPaddingBottom());
        }
    }

    /**
     * Length in milliseconds: the player's duration once it is prepared, otherwise the body's
     * duration × 1000. The int cast keeps the value exact up to Integer.MAX_VALUE ms, about 24.8
     * days.
     */
    private int voiceDuration(HistoryMsg.MessageItem current) {
        VoiceMsgState state = current.getVoiceMsgState();
        long duration;
        if (state != null && state.isPrepared) {
            duration = state.duration;
        } else {
            FileMessageEntity fileEntity = ChatHelper.dealFileMessage(current);
            duration = fileEntity.getDuration() * 1000L;
        }
        return (int) duration;
    }

    /**
     * Playback position, or 0 when there is no player state yet.
     */
    private int progress(HistoryMsg.MessageItem current) {
        VoiceMsgState state = current.getVoiceMsgState();
        return state != null ? state.progress : 0;
    }

    /**
     * Before preparation this returns the full length, so the label shows the total time. After
     * preparation it returns state.progress, the elapsed time.
     */
    private long currentDuration(HistoryMsg.MessageItem current) {
        VoiceMsgState state = current.getVoiceMsgState();
        long duration;
        if (state != null && state.isPrepared) {
            duration = state.progress;
        } else {
            FileMessageEntity fileEntity = ChatHelper.dealFileMessage(current);
            duration = fileEntity.getDuration() * 1000L;
        }
        return duration;
    }

    /**
     * The status dot is hidden for account 1, in merged history or search detail, and when the
     * sender is not in the contact cache.
     */
    private boolean hideAccountStatus(long accountId) {
        UCMContactAccount account = ContactCache.newCache().getImAccounts().get(accountId);
        return sCurrentAccount == 1 || isMergeMessageHistory || isSearchMessageDetail || account == null;
    }

    /**
     * Builds a meeting card from the assistant entity: title and colors by conference type, host,
     * subject, time, room number with an area suffix, office location, cancel reason, and Join and
     * Details buttons. meetingMap keeps the highest message seq seen for each meeting id. When the
     * entity cannot be parsed, only an error title is shown.
     */
    private void meetingMessage(HistoryMsg.MessageItem current, final ChatAssistantHolder holder, boolean isDateTime) {

        AssistantMeetingEntity entity = MessageBodyUtil.getAssistant(current);
        String datetime = TimeUtils.formatTime(mContext, current.getTime());
        holder.itemTime.setText(datetime);

        if (entity != null) {
            String assistantId = MeetingHelper.uniqueIdForConf(entity);

            holder.assistantDetailBtn.setOnClickListener(new OnAssistantClickImpl(1, current, entity));
            holder.assistantJoinBtn.setOnClickListener(new OnAssistantClickImpl(2, current, entity));
            holder.assistantHost.setOnClickListener(new OnAssistantClickImpl(3, current, entity));

            // Join starts visible for conference types 3, 7 and 8; office meetings later switch it
            // off.
            boolean isVisibleJoinButton = entity.getConfType() == 3 ||
                    entity.getConfType() == 7 ||
                    entity.getConfType() == 8;

            // A meeting already in meetingMap gets black detail text and blue buttons, and the
            // stored seq rises when this message is newer. The button visibility set here is
            // replaced by the rules at the end of the method.
            Long messageId = meetingMap.get(assistantId);
            if (messageId != null) {
                holder.assistantTime.setTextColor(ActivityCompat.getColor(mContext, R.color.black));
                holder.assistantRoomNum.setTextColor(ActivityCompat.getColor(mContext, R.color.black));
                holder.assistantPW.setTextColor(ActivityCompat.getColor(mContext, R.color.black));
                holder.assistantDetailBtn.setTextColor(ActivityCompat.getColor(mContext, R.color.color_2286F0));
                holder.assistantJoinBtn.setTextColor(ActivityCompat.getColor(mContext, R.color.color_2286F0));
                holder.assistantJoinBtn.setVisibility(View.VISIBLE);
                holder.assistantDetailBtn.setVisibility(View.VISIBLE);

                if (current.getMsgSeq() > messageId) {
                    meetingMap.put(assistantId, current.getMsgSeq());
                }
            } else {
                meetingMap.put(assistantId, current.getMsgSeq());
            }

            // getMeArea(0) returns the local area; an empty local area counts as matching any
            // meeting area.
            String meArea = HttpManager.instance(mContext).getMeArea(0);
            boolean meetAreaSame = TextUtils.isEmpty(meArea) || meArea.equals(entity.getArea());
            boolean isEnd = (entity.getConfType() == 8);

            // Details are hidden for meet-now meetings, for ended meetings (type 8), and when the
            // meeting is in another area.
            boolean hideDetailBtn = AssistantMeetingPop.isMeetNow(entity) || isEnd || !meetAreaSame;

            String hostUserName = MeetingHelper.getDisplayNameFromId(mContext, entity);
            holder.assistantHost.setText(hostUserName);
            holder.assistantHost.setTextColor(ActivityCompat.getColor(mContext, R.color.color_2286F0));
            holder.assistantTitle.setText(ChatHelper.getMeetingTitleFromType(entity.getConfType(), mContext));
            String defaultTitle = mContext.getResources().getString(R.string.assistant_subject_default);
            String meetingTitle = String.format(defaultTitle, hostUserName);
            // A non-empty subject wins; otherwise the default template is filled with the host
            // name.
            meetingTitle = !TextUtils.isEmpty(entity.getSubject())
                    ? entity.getSubject() : meetingTitle;
            holder.assistantDescription.setText(meetingTitle);
            String time = ChatHelper.getAssistantTime(mContext, entity.getBegTime(), entity.getEndTime(), true);
            holder.assistantTime.setText(time);

            String confNumber = "";
            boolean isOffice = entity.isOfficeMeeting();

            String longPrivateNumber = "";

            if (isOffice) {
                longPrivateNumber = entity.getConfName();
            } else {
                longPrivateNumber = entity.getConfId();
            }

            // When the areas differ and the meeting has one, "(area)" is appended to the room
            // number in grey.
            if (!meetAreaSame && !TextUtils.isEmpty(entity.getArea())) {
                confNumber = "(" + entity.getArea() + ")";
            }

            holder.meetingNumberTagView.setImageResource(entity.isOfficeMeeting() ? R.mipmap.ic_meeting_office_detail_share : R.mipmap.meeting_room);
            holder.pwdTagView.setImageResource(entity.isOfficeMeeting() ? R.mipmap.ic_meeting_office_detail_share_location : R.mipmap.meeting_password);

            Drawable drawable;
            int leftPadding = 0;
            // Office meetings show a flag icon before the description with margin_8 padding, and
            // put their location in the password row, which is hidden when the location is empty.
            // They never show Join.
            if (entity.isOfficeMeeting()) {
                drawable = ActivityCompat.getDrawable(mContext, R.mipmap.ic_meeting_office_flag_alpha);
                leftPadding = mContext.getResources().getDimensionPixelSize(R.dimen.margin_8);

                boolean shareLocation = TextUtils.isEmpty(entity.getLocation());
                holder.assistantPW.setVisibility(shareLocation ? View.GONE : View.VISIBLE);
                holder.pwdTagView.setVisibility(shareLocation ? View.GONE : View.VISIBLE);

                isVisibleJoinButton = false;

                if (!shareLocation) {
                    holder.assistantPW.setText(entity.getLocation());
                }

            } else {
                // Non-office meetings hide the password row, although its text is still set to the
                // pin code.
                drawable = null;
                holder.assistantPW.setVisibility(View.GONE);
                holder.pwdTagView.setVisibility(View.GONE);

                holder.assistantPW.setText(entity.getPincode());
            }

            // The room number is the office conference name or the conference id, followed by the
            // area suffix. The row and its icon are hidden when both are empty.
            SpannableStringBuilder roomNumberText = new SpannableStringBuilder();
            if (!TextUtils.isEmpty(longPrivateNumber)) {
                roomNumberText.append(longPrivateNumber);
            }

            if (!TextUtils.isEmpty(confNumber)) {
                SpannableString spannableStr = new SpannableString(confNumber);
                spannableStr.setSpan(SpannedCache.newCache().getForegroundColorSpan(mContext, R.color.color_90969E), 0, confNumber.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);//指定颜色

                roomNumberText.append(spannableStr);
            }

            if (roomNumberText.length() > 0) {
                holder.assistantRoomNum.setText(roomNumberText);
                holder.assistantRoomNum.setVisibility(View.VISIBLE);
                holder.meetingNumberTagView.setVisibility(View.VISIBLE);
            } else {
                holder.assistantRoomNum.setVisibility(View.GONE);
                holder.meetingNumberTagView.setVisibility(View.GONE);
            }

            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            holder.assistantDescription.setCompoundDrawablesRelative(drawable, null, null, null);
            holder.assistantDescription.setCompoundDrawablePadding(leftPadding);

            holder.itemDate.setVisibility(isDateTime ? View.VISIBLE : View.GONE);
            holder.itemDate.setText(ChatTimeUtils.formatChatMessageDate(mContext, current.getTime()));
            holder.itemDate.setBackgroundResource(dateTimeBackgroundResource());

            holder.assistantJoinBtn.setVisibility(isVisibleJoinButton ? View.VISIBLE : View.GONE);
            holder.assistantDetailBtn.setVisibility(hideDetailBtn ? View.GONE : View.VISIBLE);
            // The button bar is hidden only when both Join and Details are hidden.
            holder.btnLy.setVisibility((isVisibleJoinButton || !hideDetailBtn) ? View.VISIBLE : View.GONE);

            // Types 5 and 6 get a grey header, 3 yellow, 7 and 8 orange, and all others blue.
            if (entity.getConfType() == 6 || entity.getConfType() == 5) {
                holder.assistantTitle.setBackgroundResource(R.drawable.assistant_title_bg_grey);
                holder.titleLy.setBackgroundResource(R.drawable.assistant_item_top_bg_grey);
            } else if (entity.getConfType() == 3) {
                holder.assistantTitle.setBackgroundResource(R.drawable.assistant_title_bg_yellow);
                holder.titleLy.setBackgroundResource(R.drawable.assistant_item_top_bg_yellow);
            } else if (entity.getConfType() == 7 || entity.getConfType() == 8) {
                holder.assistantTitle.setBackgroundResource(R.drawable.assistant_title_bg_orange);
                holder.titleLy.setBackgroundResource(R.drawable.assistant_item_top_bg_orange);
            } else {
                holder.assistantTitle.setBackgroundResource(R.drawable.assistant_title_bg_blue);
                holder.titleLy.setBackgroundResource(R.drawable.assistant_item_top_bg_blue);
            }
            // The cancel reason starts with "! ". Its first character is covered by a centered
            // icon span, so the icon appears followed by a space and the reason.
            if (!TextUtils.isEmpty(entity.getCancelReason())) {
                holder.assistantCancelReason.setVisibility(View.VISIBLE);
                SpannableStringBuilder builder = new SpannableStringBuilder("! ");
                CenterAlignImageSpan imageSpan = new CenterAlignImageSpan(mContext, R.mipmap.cancel_meeting_reason);
                builder.setSpan(imageSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.append(entity.getCancelReason());
                holder.assistantCancelReason.setText(builder);
            } else {
                holder.assistantCancelReason.setVisibility(View.GONE);
            }
        } else {
            holder.assistantTitle.setText(mContext.getResources().getString(R.string.assistant_meeting_title_error_msg));
        }

        // Same first-unread marker as firstUnreadMessageRemind, on the assistant holder's own
        // views.
        boolean equal = current.getMsgSeq() == mFirstUnreadSeq;
        holder.mNewMessageRemindEnd.setVisibility(equal ? View.VISIBLE : View.GONE);
        holder.mNewMessageRemindStart.setVisibility(equal ? View.VISIBLE : View.GONE);
        holder.mNewMessageRemindTv.setVisibility(equal ? View.VISIBLE : View.GONE);
    }

    private String getEditedLabel(boolean isEdit) {
        return isEdit ? mContext.getString(R.string.chat_message_edited_label) : "";
    }

    /**
     * A plain substring test for "emojiInfo" on the raw emoji body; the argument must not be null.
     */
    private boolean hasReplyEmoji(String emojiStr) {
        return emojiStr.contains("emojiInfo");
    }

    private int dateTimeBackgroundResource() {
        return R.color.transparent;
    }

    /**
     * Picks the image source, sizes the view, then loads it. A local path is used when it points
     * to a non-empty file, and the small image URL otherwise. In merged history, the stored IMFile
     * path is used if that file exists and is non-empty, else a preview URL built by
     * getSmallImagePath. Encrypted images without a local file are not loaded through Glide: the
     * first bind starts a download, and later binds show a placeholder that depends on the task
     * state.
     */
    private void loadImage(ImageView imageView, HistoryMsg.MessageItem current, FileMessageEntity fileMsg) {
        String fileUrl;
        boolean isFileUrl;

        if (TextUtils.isEmpty(current.getFilePath())) {
            fileUrl = current.getSmallImageUrl();
            isFileUrl = false;
        } else {
            File file = new File(current.getFilePath());
            if (file.isFile() && file.length() > 0L) {
                fileUrl = current.getFilePath();
                isFileUrl = true;
            } else {
                fileUrl = current.getSmallImageUrl();
                isFileUrl = false;
            }
        }

        if (isMergeMessageHistory) {
            IMFile imFile = IMDBCommon.getFileByFileId(mContext, fileMsg.getFileId());
            fileUrl = (imFile != null && !TextUtils.isEmpty(imFile.getFilePath()))
                    && (new File(imFile.getFilePath()).exists()
                    && new File(imFile.getFilePath()).length() > 0) ? imFile.getFilePath() : "";

            isFileUrl = !TextUtils.isEmpty(fileUrl);

            fileUrl = TextUtils.isEmpty(fileUrl) ? getSmallImagePath(sCurrentAccount, fileMsg.getFileId()) : fileUrl;
        }

        // Width and height come from ImgPreviewSizeHelper within these bounds and are applied to
        // the view before loading, so the row keeps its final size while the image is still
        // loading.
        ImgSizeInfo sizeInfo = ImgPreviewSizeHelper.newBuilder()
                .fileEntity(fileMsg)
                .message(current)
                .imgFilePath(fileUrl)
                .defHeight(mMaxImageHeight)
                .defWidth(getDefaultWidth(current))
                .maxWidth(getDefaultWidth(current))
                .maxHeight(mMaxImageHeight)
                .minWidth(mMinWidth)
                .minHeight(mMinHeight)
                .longImgHeight(mMaxLongImgHeight)
                .handle(mContext);

        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = sizeInfo.getWidth();
        params.height = sizeInfo.getHeight();
        imageView.setLayoutParams(params);

        int radius = mContext.getResources().getDimensionPixelSize(R.dimen.size_6);

        // The file id is recorded before the download starts, so rebinding this row never queues
        // the same download again. Task state 2 after that shows the failure icon, and any other
        // state shows the loading shape.
        if (current.getE2ee() == 1 && !isFileUrl)//is encrypt img message
        {
            if (mDownloadedList.contains(fileMsg.getFileId())) {
                if (current.getTaskState() == 2) {
                    imageView.setImageResource(R.mipmap.image_load_failure_icon);
                } else {
                    imageView.setImageResource(R.drawable.chat_image_loading_background_shape);
                }
            } else {
                imageView.setImageResource(R.drawable.chat_image_loading_background_shape);
                mDownloadedList.add(fileMsg.getFileId());
                FileParameter fileParameter = FileParameterFactory.getDownloadInChat(mContext, sCurrentAccount, current);
                FileTaskHelper.getInstance().downloadFile(mContext, fileParameter);
            }
        } else {
            // With neither a local path nor a URL, nothing is loaded and only a log line is
            // written.
            if (TextUtils.isEmpty(fileUrl)) {
                L.d(TAG, "loadImage: path or url is empty");
                return;
            }

            // Local paths load directly, and remote URLs are wrapped in CacheUrlUtils before being
            // passed to Glide. Every request downsamples, rounds the corners by size_6, and caches
            // on disk.
            Glide.with(imageView.getContext())
                    .load(isFileUrl ? fileUrl : new CacheUrlUtils(fileUrl))
                    .downsample(DownsampleStrategy.CENTER_OUTSIDE)
                    .transform(new RoundedCorners(radius))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.chat_image_loading_background_shape)
                    .error(R.mipmap.image_load_failure_icon)
                    .into(imageView);
        }
    }

    /**
     * Images in messages with a related message (relMsgSeq above 0) are margin_20 narrower than
     * mMaxImageWidth, leaving room in the reply layout.
     */
    private int getDefaultWidth(HistoryMsg.MessageItem current) {
        boolean hasReply = current.getRelMsgSeq() > 0L;

        return hasReply ? mMaxImageWidth - mContext.getResources().getDimensionPixelSize(R.dimen.margin_20) : mMaxImageWidth;
    }

    /**
     * Builds a preview download URL from the account's HTTPS address and token, the origin session
     * id, the file id, preview=1, and originFwdMsg as seq. Returns an empty string when
     * MessageManager has no info for the account.
     */
    public String getSmallImagePath(int accountId, long fileId) {
        IMInfoEntity infoEntity = MessageManager.instance(mContext)
                .getInfo(accountId);

        if (infoEntity == null) {
            return "";
        }

        HttpUrl.Builder urlBuilder = HttpUrl.parse("https://" + infoEntity.getHttpsAddr()).newBuilder();
        urlBuilder.addPathSegments("gsim/files/download");
        urlBuilder.addQueryParameter("token", infoEntity.getToken());
        urlBuilder.addQueryParameter("tid", "1234567890");
        urlBuilder.addQueryParameter("sessionId", String.valueOf(originSessionId));
        urlBuilder.addQueryParameter("fileId", String.valueOf(fileId));
        urlBuilder.addQueryParameter("preview", "1");
        urlBuilder.addQueryParameter("seq", String.valueOf(originFwdMsg));

        return urlBuilder.build().toString();
    }


    /**
     * Both size strings must be non-empty, but only size is parsed. It must match the WIDTHxHEIGHT
     * pattern. Both sides go through dip2px, and the image counts as long when it is taller than
     * wide with a width/height ratio of at most 0.25. For example, "200x900" gives about 0.22 and
     * counts as long, while "300x900" gives about 0.33 and does not. Parse failures are logged and
     * return false.
     */
    private boolean isLongImage(FileMessageEntity fileMsg) {
        String previewSize = fileMsg.getPreviewSize();
        String size = fileMsg.getSize();
        try {
            if (TextUtils.isEmpty(previewSize)
                    || TextUtils.isEmpty(size)) {
                return false;
            } else {
                if (pattern.matcher(size).matches()) {
                    String[] sizes = size.split("x");
                    int width = Common.dip2px(mContext, Integer.parseInt(sizes[0]));
                    int height = Common.dip2px(mContext, Integer.parseInt(sizes[1]));
                    if (height > width && width * 1.0f / height <= 0.25f) {
                        return true;
                    }
                }
                return false;
            }
        } catch (Exception e) {
            L.e(TAG, "isLongImage: %s", e);
        }

        return false;
    }

    /**
     * Parses the JSON body. When a msgList exists, it binds a clickable title span and the cached
     * merged-message spannable, with tap and long-press handlers on both the title and the frame.
     * A missing msgList leaves the title and content views as they were.
     */
    private void mergeMessage(ChatMergeHolder holder, HistoryMsg.MessageItem current, int position,
                              boolean isFrom, boolean hideAccountStatus) {
        userAvatar(holder, current, isFrom, hideAccountStatus);
        messageTime(holder, current);
        messageSending(holder, position, current, isFrom);
        msgReadReceipt(holder, current);

        JSONObject jsonObject = GsonUtil.json(current.getMsgBody());

        String mergeTitle = jsonObject.optString("title", "");
        int sessionType = jsonObject.optInt("sessionType");
        long userIdBigger = jsonObject.optLong("userIdBigger");
        String toUserName = jsonObject.optString("userNameBigger");
        String fromUserName = jsonObject.optString("userNameSmaller");

        JSONArray msgList = jsonObject.optJSONArray("msgList");

        if (msgList != null) {

            SpannableString spannableString;
            // Session type 1 titles use both names. If the current user holds userIdBigger,
            // fromUser is userNameBigger and toUser is userNameSmaller; otherwise the two are
            // swapped. Other session types use the stored title.
            if (sessionType == 1) {
                boolean isBigger = ChatManager.newInstance().isMe(userIdBigger);
                String fromUser = isBigger ? toUserName : fromUserName;
                String toUser = isBigger ? fromUserName : toUserName;

                String nickName = ChatHelper.getMergeMessageTitle(mContext, toUser, fromUser);

                spannableString = new SpannableString(nickName);
                spannableString.setSpan(new ChatMergeTitleSpan(holder.mMsgFrame, toUser, fromUser), 0, nickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                String mergeNickname = ChatHelper.getMergeMessageTitle(mContext, mergeTitle);
                spannableString = new SpannableString(mergeNickname);
                spannableString.setSpan(new ChatMergeTitleSpan(holder.mMsgFrame, mergeTitle), 0, mergeNickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            holder.mMergeMsgTitleTv.setText(spannableString);
            holder.mMergeMsgTv.setText(current.mergeMsgSpannable);

            holder.mMergeMsgTitleTv.setOnClickListener(new OnItemClickImpl(position));
            holder.mMergeMsgTitleTv.setOnLongClickListener(new OnMessageLongClickImpl(position, current.getMsgBody()));

            holder.mMsgFrame.setOnClickListener(new OnItemClickImpl(position));
            holder.mMsgFrame.setOnLongClickListener(new OnMessageLongClickImpl(position, current.getMsgBody()));
        }

    }

    /**
     * update account status switch listening
     *
     * @param holder recyclerView holder
     * @param item   current item
     */
    protected void updateAccountStatus(RecyclerView.ViewHolder holder, HistoryMsg.MessageItem item) {
        // Looks up the status icon by sender id, unlike updateAvatarStatusView, which uses the
        // cached account object. Only the six holder kinds below are updated; every other holder
        // keeps its icon.
        long fromToLong = item.getFromToLong();

        if (holder instanceof ChatTextHolder) {
            ((ChatTextHolder) holder).mAvatarStatusView.setImageResource(ContactHelper.statusRes(mContext, fromToLong));
        } else if (holder instanceof ChatFileHolder) {
            ((ChatFileHolder) holder).mAvatarStatusView.setImageResource(ContactHelper.statusRes(mContext, fromToLong));
        } else if (holder instanceof ChatImgHolder) {
            ((ChatImgHolder) holder).mAvatarStatusView.setImageResource(ContactHelper.statusRes(mContext, fromToLong));
        } else if (holder instanceof ChatMergeHolder) {
            ((ChatMergeHolder) holder).mAvatarStatusView.setImageResource(ContactHelper.statusRes(mContext, fromToLong));
        } else if (holder instanceof ChatRepliedHolder) {
            ((ChatRepliedHolder) holder).mAvatarStatusView.setImageResource(ContactHelper.statusRes(mContext, fromToLong));
        } else if (holder instanceof ChatVoiceHolder) {
            ((ChatVoiceHolder) holder).mAvatarStatusView.setImageResource(ContactHelper.statusRes(mContext, fromToLong));
        }
    }

    /**
     * Only these eight holder kinds can show a read mark; any other holder is ignored.
     */
    private void msgReadReceipt(RecyclerView.ViewHolder holder, HistoryMsg.MessageItem item) {
        if (holder instanceof ChatTextHolder) {
            msgRead(((ChatTextHolder) holder), item);
        } else if (holder instanceof ChatFileHolder) {
            msgRead(((ChatFileHolder) holder), item);
        } else if (holder instanceof ChatImgHolder) {
            msgRead(((ChatImgHolder) holder), item);
        } else if (holder instanceof ChatMergeHolder) {
            msgRead(((ChatMergeHolder) holder), item);
        } else if (holder instanceof ChatRepliedHolder) {
            msgRead(((ChatRepliedHolder) holder), item);
        } else if (holder instanceof ChatVoiceHolder) {
            msgRead(((ChatVoiceHolder) holder), item);
        } else if (holder instanceof ChatEncryptHolder) {
            msgRead(((ChatEncryptHolder) holder), item);
        } else if (holder instanceof ChatVoteHolder) {
            msgRead(((ChatVoteHolder) holder), item);
        }
    }

    /**
     * The mark shows only when read receipts are enabled for the account, isShowMsgReadStatus is
     * true and msgState is 0. In session type 1 with another user, it shows on the last-read or
     * last-sent seq. In types 7 and 11, it shows on the last-read seq only. Other session types
     * leave the icon as it was.
     */
    private void msgRead(ChatBaseHolderV2 holder, HistoryMsg.MessageItem messageItem) {
        if (holder.mMsgReadIv == null) {
            return;
        }

        long seq = messageItem.getMsgSeq();

        boolean isReadReceipt = ChatHelper.isEnableReadReceipt(mContext, sCurrentAccount);
        boolean isSendMessage = messageItem.getMsgState() == 0;

        if (isReadReceipt && isShowMsgReadStatus && isSendMessage) {
            if (1 == sessionType) {
                if (ChatManager.newInstance().isMe(chatUser)) {
                    holder.mMsgReadIv.setVisibility(View.GONE);
                } else {
                    boolean showImg = mLastReadSeq == seq || mLastSendSeq == seq;
                    showMsgReadStatus(holder, seq, showImg);
                }
            } else if (7 == sessionType
                    || 11 == sessionType) {
                showMsgReadStatus(holder, seq, mLastReadSeq == seq);
            }
        } else {
            holder.mMsgReadIv.setVisibility(View.GONE);
        }
    }

    /**
     * When one seq is both last-sent and last-read, the read icon wins because it is set second.
     * For example, seq 42 with mLastSendSeq 42 and mLastReadSeq 42 shows the read icon.
     */
    private void showMsgReadStatus(ChatBaseHolderV2 holder, long seq, boolean show) {
        holder.mMsgReadIv.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            if (seq == mLastSendSeq) {
                holder.mMsgReadIv.setImageDrawable(msgReadLabel(R.mipmap.ic_chat_message_unread));
            }
            if (seq == mLastReadSeq) {
                holder.mMsgReadIv.setImageDrawable(msgReadLabel(R.mipmap.ic_chat_message_read));
            }
        } else {
            holder.mMsgReadIv.setImageDrawable(null);
        }
    }

    /**
     * Returns one cached drawable per resource id, so every row showing the same read icon shares
     * one instance.
     */
    private Drawable msgReadLabel(int res) {
        Drawable drawable = mMsgReadDrawables.get(res);
        if (drawable == null) {
            drawable = ActivityCompat.getDrawable(mContext, res);
            mMsgReadDrawables.put(res, drawable);
        }
        return drawable;
    }

    /**
     * Shows the long-press menu again for the row whose text is selected. It passes the selectable
     * text view and the raw body, or for broadcasts the broadcast body. It returns without acting
     * when there is no selection, no RecyclerView or no listener, or when the row is not laid out.
     */
    @Override
    public void onShowOptionMenu() {
        if (mInSelectingPos < 0 || mInSelectingPos > mData.size()) {
            return;
        }
        if (mRecyclerView == null) {
            return;
        }
        if (onChatMessageLongClickListener == null) {
            return;
        }

        HistoryMsg.MessageItem current = mData.get(mInSelectingPos);
        RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(mInSelectingPos);
        if (holder == null) {
            return;
        }
        if (holder instanceof ChatTextHolder) {
            SelectableTextView textView = ((ChatTextHolder) holder).mPlainTextMsgTv;
            onChatMessageLongClickListener.onMessageLongClick(textView, mInSelectingPos, current.getMsgBody());
        } else if (holder instanceof ChatRepliedHolder) {
            SelectableTextView reply = ((ChatRepliedHolder) holder).mReplyTextTv;
            onChatMessageLongClickListener.onMessageLongClick(reply, mInSelectingPos, current.getMsgBody());
        }
        // A separate if rather than another else-if, so broadcast holders are tested even after
        // the text and reply checks above.
        if (holder instanceof ChatBroadcastHolder) {
            BroadcastAssistantEntity entity = MessageBodyUtil.getBroadcast(current);
            String data = entity != null ? entity.getBody() : "";
            SelectableTextView textView = ((ChatBroadcastHolder) holder).mTextMsgTv;
            onChatMessageLongClickListener.onMessageLongClick(textView, mInSelectingPos, data);
        }
    }
}
