/*
 * Shows group chat sessions in a RecyclerView. Each row has the group name, a preview of the last
 * message chosen by its message type, a formatted last-message time and a combined avatar.
 * setUnreadListMap replaces the adapter's copy of per-session unread data, keyed by session id.
 * Row clicks report the position through OnItemClickImpl from ChatBaseAdapter.
 */
package com.cynonex.wave.ucm.ui.chat.ui.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.UnreadStatus;
import com.cynonex.wave.ucm.common.ChatTimeUtils;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.ui.widget.combined.CombinedView;
import com.cynonex.wave.ucm.ui.chat.util.MessageHelper;
import com.cynonex.wave.ucm.ui.chat.util.text.TextMessageSpannableHelper;
import com.cynonex.wavesdk.R;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ChatGroupAdapter extends ChatBaseAdapter<IMSession> {

    /**
     * Keyed by session id. ConcurrentHashMap rejects null keys and values, so the map passed in
     * must contain neither.
     */
    private Map<Long, UnreadStatus.UnreadList> unreadListMap = new ConcurrentHashMap<>();

    public ChatGroupAdapter(Context context, List<IMSession> dataList) {
        super(context, dataList);
    }

    /**
     * Clears and then copies the entries, so sessions missing from the new map lose their unread
     * data. A null argument throws at putAll after the old data has already been cleared.
     */
    public void setUnreadListMap(Map<Long, UnreadStatus.UnreadList> unreadListMap) {
        this.unreadListMap.clear();
        this.unreadListMap.putAll(unreadListMap);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GroupViewHolder(mInflater.inflate(R.layout.item_chat_group, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
        IMSession imSession = mData.get(position);
        groupViewHolder.tvGroupName.setText(imSession.getGroupName());

        SpannableStringBuilder builder;

        // Looked up by session id; a session with no entry gives null, and this block is skipped.
        UnreadStatus.UnreadList unreadList = unreadListMap.get(imSession.getSessionId());
        if (null != unreadList) {
            long unreadCount = unreadList.getUnreadCount();
            boolean hasUnreadAt = unreadList.getUnreadAtSeq() > 0 && unreadCount > 0;
            if (hasUnreadAt) {
                unreadList.getUnreadAtType();
            }
        }

        // Types 2 and 3 show a file display name, 4 a system notification and 5 the sender plus a
        // message label. Type 1 and any other type use the text spannable helper.
        if (imSession.getLastMsgType() == 1) {
            groupViewHolder.tvGroupMessage.setText(
                    TextMessageSpannableHelper.matchLastTextMsgSpannable(mContext, imSession));
        } else if (imSession.getLastMsgType() == 4) {
            groupViewHolder.tvGroupMessage.setText(systemNotificationMessage(imSession));
        } else if (imSession.getLastMsgType() == 2 || imSession.getLastMsgType() == 3) {
            builder = dealFileDisplayName(imSession);
            groupViewHolder.tvGroupMessage.setText(builder);
        } else if (imSession.getLastMsgType() == 5) {
            builder = new SpannableStringBuilder();
            // If the sender is not in the contact cache or has an empty name, the stored
            // last-message name is used instead, giving e.g. "Ann: " followed by the label.
            String username = ContactHelper.fullName(mContext, ContactCache.newCache().getImAccounts().get(imSession.getLastMsgFrom()));
            if (TextUtils.isEmpty(username)) {
                username = imSession.getLastMsgName();
            }
            builder.append(username).append(": ");
            builder.append(MessageHelper.msgLabel(mContext, imSession.getLastMsgType(), false));

            groupViewHolder.tvGroupMessage.setText(builder);
        } else {
            Spannable spannable = TextMessageSpannableHelper.matchLastTextMsgSpannable(mContext, imSession);
            groupViewHolder.tvGroupMessage.setText(spannable);
        }
        long lastMsgTime = imSession.getLastMsgCreateTime();
        groupViewHolder.tvTime.setText(ChatTimeUtils.formatLastMessageTime(mContext, lastMsgTime));

        groupViewHolder.itemView.setOnClickListener(new OnItemClickImpl(position));

        groupViewHolder.combinedAvatar.drawCombined(newCombinedFactory(imSession));
    }

    static class GroupViewHolder extends RecyclerView.ViewHolder {
        TextView tvTime, tvGroupName, tvGroupMessage;
        CombinedView combinedAvatar;
        View itemView;

        public GroupViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTime = itemView.findViewById(R.id.tv_group_create_time);
            tvGroupName = itemView.findViewById(R.id.tv_group_name);
            tvGroupMessage = itemView.findViewById(R.id.tv_group_message);
            combinedAvatar = itemView.findViewById(R.id.iv_group_avatar);

            this.itemView = itemView;
        }
    }
}
