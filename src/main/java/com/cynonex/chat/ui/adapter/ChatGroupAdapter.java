/*
 * RecyclerView adapter for a list of group chat sessions. Each bind sets the group name, a preview
 * of the last message chosen by its type, the last-message time, a click listener from the base
 * class and a combined avatar. Unread mention state comes from a map keyed by session id that
 * setUnreadListMap fills, and is passed to matchMessage so the preview can mark mentions.
 */
package com.cynonex.chat.ui.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.chat.ui.R;
import com.cynonex.chat.ui.widget.CombinedMultiView;
import com.cynonex.chat.util.ChatHelper;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.UnreadStatus;
import com.cynonex.wave.ucm.common.ChatTimeUtils;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ChatGroupAdapter extends ChatBaseAdapter<IMSession> {

    /**
     * Always filled in place by the setter, so readers see one map instance.
     */
    private Map<Long, UnreadStatus.UnreadList> unreadListMap = new ConcurrentHashMap<>();

    public ChatGroupAdapter(Context context, List<IMSession> data) {
        super(context, data);
    }

    /**
     * Copies the entries into the adapter's own map; call before binding, or refresh afterwards,
     * for the change to show.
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
        GroupViewHolder viewHolder = (GroupViewHolder) holder;
        IMSession groupInfo = mData.get(position);
        viewHolder.tvGroupName.setText(groupInfo.getGroupName());
        boolean atMe = false;
        boolean unreadAt = false;
        // An unread mention needs a positive at-sequence and a positive unread count; atMe is read
        // only when that holds, and is true only for at-type 1.
        UnreadStatus.UnreadList list = unreadListMap.get(groupInfo.getSessionId());
        if (list != null) {
            long count = list.getUnreadCount();
            unreadAt = list.getUnreadAtSeq() > 0L && count > 0;
            if (unreadAt) {
                atMe = list.getUnreadAtType() == 1;
            }
        }
        // Type 1 goes to matchMessage with the mention flags, type 4 to systemNotificationMessage,
        // and types 2 and 3 to dealFileDisplayName.
        if (groupInfo.getLastMsgType() == 1){
            viewHolder.tvGroupMessage.setText(matchMessage(groupInfo.getLastMsgBody(), groupInfo, unreadAt, atMe));
        } else if (groupInfo.getLastMsgType() == 4) {
            viewHolder.tvGroupMessage.setText(systemNotificationMessage(groupInfo));
        } else if (groupInfo.getLastMsgType() == 2 || groupInfo.getLastMsgType() == 3){
            SpannableStringBuilder builder = dealFileDisplayName(groupInfo);
            viewHolder.tvGroupMessage.setText(builder);
        } else if (groupInfo.getLastMsgType() == 5){
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // The sender's name comes from the contact cache by sender id; when it is empty, the
            // name stored on the session is used instead, and the merge title follows after ": ".
            long userId = groupInfo.getLastMsgFrom();
            UCMContactAccount account = ContactCache.newCache().getImAccounts().get(userId);
            String fullName = ContactHelper.fullName(mContext, account);
            fullName = TextUtils.isEmpty(fullName) ? groupInfo.getLastMsgName() : fullName;
            builder.append(fullName).append(": ");
            builder.append(ChatHelper.formatMergeTitle(mContext));
            viewHolder.tvGroupMessage.setText(builder);
        }
        viewHolder.tvTime.setText(ChatTimeUtils.formatLastMessageTime(mContext, groupInfo.getLastMsgCreateTime()));
        viewHolder.itemView.setOnClickListener(new OnItemClickImpl(position));
        viewHolder.combinedAvatar.setCombinedFactory(newCombinedFactory(groupInfo));
    }

    static class GroupViewHolder extends RecyclerView.ViewHolder {
        TextView tvTime;
        TextView tvGroupName;
        TextView tvGroupMessage;
        CombinedMultiView combinedAvatar;
        /**
         * Holds the same view that was passed to the superclass constructor.
         */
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
