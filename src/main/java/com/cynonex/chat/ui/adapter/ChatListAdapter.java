package com.cynonex.chat.ui.adapter;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.chat.listener.OnConversationListLongClickListener;
import com.cynonex.chat.manager.ChatManager;
import com.cynonex.chat.ui.R;
import com.cynonex.chat.ui.widget.AvatarStatusView;
import com.cynonex.chat.ui.widget.CombinedMultiView;
import com.cynonex.chat.util.ChatHelper;
import com.cynonex.chat.util.EmojiUtil;
import com.cynonex.chat.util.L;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.contact.sdk.IMContactCache;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.UnreadStatus;
import com.cynonex.wave.ucm.common.ChatTimeUtils;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.invite.component.InviteComponent;

import java.util.List;
import java.util.regex.Matcher;

public class ChatListAdapter extends ChatBaseAdapter<IMSession> {
    private static final String TAG = "ChatListAdapter";

    private boolean isForward;

    /**
     * -1 means no row is long-pressed; the matching row gets a grey highlight.
     */
    private int longPressIndex = -1;

    private OnConversationListLongClickListener onConversationListLongClickListener;

    public ChatListAdapter(Context context, List<IMSession> list) {
        super(context, list);

    }

    public void setOnConversationListLongClickListener(OnConversationListLongClickListener onConversationListLongClickListener) {
        this.onConversationListLongClickListener = onConversationListLongClickListener;
    }

    public void setLongPressIndex(int longPressIndex) {
        this.longPressIndex = longPressIndex;
    }

    public void setForward(boolean forward) {
        isForward = forward;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_chat_list, parent, false);
        return new ConversationHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ConversationHolder conversationHolder = (ConversationHolder) holder;

        IMSession item = mData.get(position);
        int messageType = item.getLastMsgType();
        boolean hasDraft = ChatManager.newInstance().hasDraft(item.getSessionId());

        boolean isGroup = ChatHelper.isChatGroup(item);

        // Session type 3 marks a multi-party session: no presence icon, and unread shown as a red
        // dot instead of a count.
        boolean isMultiple = item.getSessionType() == 3;

        boolean isMe = ChatManager.newInstance().isMe(item.getLastMsgFrom());

        // A session counts as unread only when it has an entry in unreadMap and its count is above
        // zero.
        boolean isUnread = unreadMap.containsKey(item.getSessionId());


        boolean isLongPress = longPressIndex >= 0 && longPressIndex == position;
        // Listeners are cleared before rebinding so a recycled holder never fires for its old
        // position while being filled.
        conversationHolder.itemView.setOnClickListener(null);
        conversationHolder.itemView.setOnLongClickListener(null);
        conversationHolder.itemView.setBackgroundColor(ActivityCompat.getColor(mContext, isLongPress ? R.color.color_E9E9E9 : com.cynonex.ucm.R.color.transparent));

        if (isGroup) {
            //组成员
            conversationHolder.combinedAvatar.setCombinedFactory(newCombinedFactory(item));

        } else {
            //单聊
            conversationHolder.combinedAvatar.setCombinedFactory(newCombinedFactory(item));
        }

        /*
         * Chat name
         */
        if (isGroup) {
            conversationHolder.tvConversation.setText(item.getGroupName());
            conversationHolder.ivStatus.setVisibility(View.GONE);
        } else {
            long accountId = ChatHelper.chatId(item);
            conversationHolder.tvConversation.setText(chatUsername(accountId, item, false));

            conversationHolder.ivStatus.setVisibility(isMultiple ? View.GONE : View.VISIBLE);
            if (!isMultiple) {
                conversationHolder.ivStatus.setImageResource(ContactHelper.statusRes(mContext, ChatHelper.chatId(item)));
            }
        }

        //设置最后消息时间
        conversationHolder.tvTime.setText(ChatTimeUtils.formatLastMessageTime(mContext, item.getLastMsgCreateTime()));

        UnreadStatus.UnreadList unreadList = unreadMap.get(item.getSessionId());
        boolean atMe = false;
        boolean hasAt = false;
        long unreadCount = 0;
        if (unreadList != null) {
            unreadCount = unreadList.getUnreadCount();
            long unreadAtSeq = unreadList.getUnreadAtSeq();
            // An @ mention only counts while there are still unread messages; unread at-type 1
            // means the mention targets this user.
            hasAt = unreadAtSeq > 0 && unreadCount > 0;
            if (hasAt) {
                atMe = unreadList.getUnreadAtType() == 1;
            }
        }


        /*
         * Unread view
         */
        boolean showUnread = isUnread && unreadCount > 0;
        // Dnd value 1 means do-not-disturb: the count badge is hidden and only a red dot marks
        // unread.
        boolean isDndOn = item.getDnd() == 1;
        conversationHolder.dndIv.setVisibility(isDndOn ?View.VISIBLE : View.GONE);
        if (showUnread) {
            conversationHolder.dndRedIv.setVisibility((isMultiple || isDndOn)? View.VISIBLE : View.GONE);
            // Counts above 99 are capped, e.g. 150 shows "99+", 42 shows "42".
            String count = unreadCount > 99 ? "99+" : "" + unreadCount;
            conversationHolder.tvUnread.setVisibility(isDndOn || isMultiple ? View.GONE : View.VISIBLE);
            conversationHolder.tvUnread.setText(count);

        } else {
            conversationHolder.tvUnread.setVisibility(View.GONE);
            conversationHolder.dndRedIv.setVisibility(View.GONE);
            // Reset text so a recycled holder does not keep an old count.
            conversationHolder.tvUnread.setText("");
        }

        /*
         * Last message
         */
        switch (messageType) {
            // image, file
            case 2:
            case 3: {
                // A pending draft takes precedence over the last message preview for most message
                // types.
                if (hasDraft) {
                    conversationHolder.tvMessage.setText(matchMessage(item.getLastMsgBody(), item, hasAt, atMe));

                } else {
                    SpannableStringBuilder sb = dealFileDisplayName(item);
                    conversationHolder.tvMessage.setText(sb);

                }
                break;
            }
            // system notification
            case 4: {

                if (hasDraft) {
                    conversationHolder.tvMessage.setText(matchMessage(item.getLastMsgBody(), item, hasAt, atMe));

                } else {
                    conversationHolder.tvMessage.setText(systemNotificationMessage(item));

                }
                break;
            }
            // merged messages
            case 5: {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                if (hasDraft) {
                    builder.append(matchMessage(item.getLastMsgBody(), item, hasAt, atMe));

                } else {
                    // The sender may be missing from the contact cache; then the stored last
                    // message name is used instead.
                    String name = ContactHelper.fullName(mContext, ContactCache.newCache().getImAccounts().get(item.getLastMsgFrom()));
                    builder.append(TextUtils.isEmpty(name) ? item.getLastMsgName() : name)
                            .append(": ");

                    builder.append(ChatHelper.formatMergeTitle(mContext));
                }

                conversationHolder.tvMessage.setText(builder);
                break;
            }
            // voice
            case 8: {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                if (!hasDraft) {
                    builder.append(voiceMessage(item));

                } else {
                    builder.append(matchMessage(item.getLastMsgBody(), item, hasAt, atMe));
                }

                conversationHolder.tvMessage.setText(builder);
                break;
            }
            // meeting
            case 7: {
                // Meeting messages also overwrite the conversation title set earlier, so this must
                // run after the name block.
                conversationHolder.tvConversation.setText(mContext.getResources().getString(R.string.assistant_meeting));
                conversationHolder.tvMessage.setText(dealMeetingDisplayName(item, unreadCount));
                break;
            }
            default:
                conversationHolder.tvMessage.setText(matchMessage(item.getLastMsgBody(), item, hasAt, atMe));
                break;
        }

        conversationHolder.itemView.setOnLongClickListener(new OnConversationLongClickImpl(position));
        conversationHolder.itemView.setOnClickListener(new OnItemClickImpl(position));

        /*
         * Checkbox
         */
        conversationHolder.ivCheckBox.setVisibility(isMultiChoice ? View.VISIBLE : View.GONE);
        if (isForward) {
            conversationHolder.ivCheckBox.setImageResource(InviteComponent.newInstance().isChecked(item)
                    ? R.mipmap.ic_checkbox_checked : R.mipmap.ic_checkbox_checkable);

        } else {
            conversationHolder.ivCheckBox.setImageResource(InviteComponent.newInstance().isChecked(item)
                    ? R.mipmap.ic_checkbox_checked : R.mipmap.ic_checkbox_checkable);
        }

        conversationHolder.topIv.setVisibility(item.getSessionOnTop() == 1 ? View.VISIBLE : View.GONE);
        // In forward mode the preview line is replaced with member count or extension, so this
        // must run after the message switch.
        if (isForward) {
            if (ChatHelper.isChatGroup(item)) {
                conversationHolder.tvMessage.setText(String.format(mContext.getString(R.string.chat_group_members_size), ChatManager.newInstance().getGroupMembersSize(item.getSessionId())));

            } else {
                long accountId = ChatHelper.chatId(item);
                UCMContactAccount contactAccount = ContactCache.newCache().getImAccounts().get(accountId);
                // When the contact is not cached the message preview set above remains.
                if (contactAccount != null) {
                    conversationHolder.tvMessage.setText(contactAccount.getDisplayExtension(IMContactCache.instance().getLocalDeviceId()));

                }
            }
        }
    }

    /**
     * Shortens a truncated preview so the cut does not land inside an emoji; runs after layout via
     * post, and bails out if layout is not ready yet.
     */
    private void adjustTextForEmoji(ConversationHolder conversationHolder, IMSession item, boolean atMe, boolean hasAt) {
        conversationHolder.tvMessage.post(() -> {
            Layout layout = conversationHolder.tvMessage.getLayout();
            if (layout == null) {
                return;
            }
            String msg = item.getLastMsgBody();
            L.i(TAG, "msg: %s", msg);
            Matcher matcher = EmojiUtil.pattern.matcher(msg);
            if (matcher.groupCount() == 0) {
                return;
            }


            int lineCount = layout.getLineCount();
            // Ellipsis count of the last visible line; e.g. text length 30 with 10 ellipsized
            // gives 20 visible characters.
            int ellipsisCount = layout.getEllipsisCount(lineCount - 1);
            int textLength = layout.getText().length();
            L.i(TAG, "lineCount: %d, ellipsisCount: %d, length: %d", lineCount, ellipsisCount, textLength);
            if (ellipsisCount > 0) {
                int message_text_length = textLength - ellipsisCount;
                L.i(TAG, "subLength: %d", message_text_length);
                String emoji = null;
                int emojiEndIndex = message_text_length;
                while (matcher.find()) {
                    emoji = matcher.group();
                    // indexOf finds the first occurrence, so a repeated emoji is always measured
                    // at its first position.
                    int index = msg.indexOf(emoji, 0);
                    // If the visible length cuts through an emoji, the text is cut before it; e.g.
                    // emoji at 18 of length 4 with 20 visible gives a cut at 18.
                    if (message_text_length > index && message_text_length < index + emoji.length()) {
                        emojiEndIndex = index;
                        break;
                    }
                }

                StringBuilder subMessageBuilder = new StringBuilder(msg.substring(0, emojiEndIndex));

                L.i(TAG, "showLength: %d, subLength: %d", message_text_length, emojiEndIndex);
                // Pads with dots to keep the visible width, e.g. cut at 18 with 20 visible appends
                // two dots.
                if (emojiEndIndex < message_text_length) {
                    int append = message_text_length - emojiEndIndex;
                    for (int i = 0; i < append; i++) {
                        subMessageBuilder.append(".");
                    }
                }


                L.i(TAG, "subMessage: %s", subMessageBuilder.toString());
                conversationHolder.tvMessage.setText(matchMessage(subMessageBuilder.toString(), item, atMe, hasAt));

            }
        });
    }


    private class OnConversationLongClickImpl implements View.OnLongClickListener {
        int position;

        public OnConversationLongClickImpl(int position) {
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            if (onConversationListLongClickListener != null) {
                onConversationListLongClickListener.onConversationLongClick(v, position);
            }

            // Always consumes the long press, even with no listener set, so no click follows it.
            return true;
        }
    }

    static class ConversationHolder extends RecyclerView.ViewHolder {
        CombinedMultiView combinedAvatar;
        TextView tvConversation;
        TextView tvMessage;
        TextView tvTime;
        TextView tvUnread;
        AvatarStatusView ivStatus;
        ImageView ivCheckBox;
        ImageView topIv;
        ImageView dndIv;
        ImageView dndRedIv;
        View itemView;

        public ConversationHolder(View itemView) {
            super(itemView);
            this.combinedAvatar = itemView.findViewById(R.id.tv_avatar);
            this.tvConversation = itemView.findViewById(R.id.tv_conversation_name);
            this.tvMessage = itemView.findViewById(R.id.tv_message);
            this.tvTime = itemView.findViewById(R.id.tv_time);
            this.tvUnread = itemView.findViewById(R.id.tv_unread);
            this.ivStatus = itemView.findViewById(R.id.iv_status);
            this.ivCheckBox = itemView.findViewById(R.id.iv_check_box);
            this.topIv = itemView.findViewById(R.id.iv_top);
            this.dndIv = itemView.findViewById(R.id.dnd_img_icon);
            this.dndRedIv = itemView.findViewById(R.id.dnd_red_icon);
            this.itemView = itemView;
        }
    }
}
