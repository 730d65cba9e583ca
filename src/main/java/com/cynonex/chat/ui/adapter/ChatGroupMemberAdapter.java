/*
 * Renders the members of one group conversation as avatar tiles in a RecyclerView, with entries of
 * any type T but drawing only UCMContactAccount entries. Each bind picks one of three looks: an
 * "Add" placeholder tile, a single assistant tile when the conversation's session has type 3, or a
 * normal member with a text avatar, a status icon and an owner tag. The session is looked up
 * through ChatManager on every bind using the conversation id given to the constructor. The owner
 * tag depends on setOwnerId having been called before binding.
 */
package com.cynonex.chat.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.chat.manager.ChatManager;
import com.cynonex.chat.ui.R;
import com.cynonex.chat.ui.widget.AvatarStatusView;
import com.cynonex.chat.ui.widget.AvatarView;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.wave.ucm.contact.component.ContactHelper;

import java.util.List;

public class ChatGroupMemberAdapter<T> extends ChatBaseAdapter<T> {

    /**
     * Stays 0 until setOwnerId is called, so until then only a member whose user id is 0 gets the
     * owner tag.
     */
    private long ownerId;

    /**
     * Key used on each bind to fetch this conversation's IMSession from ChatManager.
     */
    private long conversationId;

    public ChatGroupMemberAdapter(Context context, List<T> list, long conversationId) {
        super(context, list);

        this.conversationId = conversationId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_chat_group_member, parent, false);
        return new MemberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MemberViewHolder memberViewHolder = (MemberViewHolder) holder;
        T obj = mData.get(position);
        // Cleared before the type check so a recycled holder never shows the previous member's
        // text avatar, even when the entry is not a UCMContactAccount.
        memberViewHolder.avatarView.setTextAvatar(null);

        if (obj instanceof UCMContactAccount) {
            //Data normal
            UCMContactAccount entity = (UCMContactAccount) obj;
            // Name falls back in order: ContactHelper's full name, then the entity's own full
            // name, then, at bind time, the extension.
            String name = ContactHelper.fullName(mContext, entity);
            if (TextUtils.isEmpty(name)){
                name = entity.getFullname();
            }
            boolean isOwner = ownerId == entity.getUser_id();
            // A placeholder entry marked "Add" reuses the member tile as the add button, hiding
            // status and owner views.
            if ("Add".equals(entity.getAccount_type())) {
                memberViewHolder.avatarView.setBackgroundResource(R.mipmap.ic_chat_group_member_add);
                memberViewHolder.avatarView.setTextAvatar(null);
                memberViewHolder.tvUsername.setText(mContext.getString(R.string.chat_group_member_add));
                memberViewHolder.ivStatus.setVisibility(View.GONE);
                memberViewHolder.tvOwner.setVisibility(View.GONE);
                // Holders are recycled, so the line settings are set in both branches: two lines
                // here for the add label, single line for members.
                memberViewHolder.tvUsername.setSingleLine(false);
                memberViewHolder.tvUsername.setMaxLines(2);

            } else {
                memberViewHolder.tvUsername.setSingleLine(true);
                IMSession session = ChatManager.newInstance().allConversations().get(conversationId);
                // A null session, for example a conversation id not in allConversations, falls
                // through to the normal member look.
                boolean assistantMeeting = session != null && session.getSessionType() == 3;
                if (assistantMeeting){
                    memberViewHolder.avatarView.setBackgroundResource(com.cynonex.ucm.R.mipmap.assistant_avatar_icon);
                    memberViewHolder.avatarView.setTextAvatar(null);
                    memberViewHolder.tvUsername.setText(R.string.assistant_meeting);
                    memberViewHolder.tvUsername.setVisibility(View.VISIBLE);
                    memberViewHolder.ivStatus.setVisibility(View.GONE);
                    memberViewHolder.tvOwner.setVisibility(View.GONE);
                    // Only this branch turns off clicks on the avatar; the other branches leave
                    // its clickable state as it was.
                    memberViewHolder.avatarView.setClickable(false);
                }else {
                    // avatarImageRes gives an Object[] for the text avatar, which draws its own
                    // background; the add or assistant image a recycled holder carries is cleared.
                    memberViewHolder.avatarView.setBackground(null);
                    memberViewHolder.avatarView.setTextAvatar(ContactHelper.avatarConfig(mContext, entity));
                    memberViewHolder.tvUsername.setText(TextUtils.isEmpty(name) ? entity.getExtension() : name);
                    memberViewHolder.tvUsername.setVisibility(View.VISIBLE);
                    memberViewHolder.ivStatus.setVisibility(View.VISIBLE);
                    memberViewHolder.ivStatus.setImageResource(ContactHelper.statusRes(mContext, entity));
                    memberViewHolder.tvOwner.setVisibility(isOwner ? View.VISIBLE : View.GONE);
                }
            }

            // The listener is built with the position at bind time, so it stays tied to that index
            // until the item is bound again.
            memberViewHolder.itemView.setOnClickListener(new OnItemClickImpl(position));
        }
    }

    /**
     * Caches the child views looked up once per inflated item_chat_group_member layout.
     */
    static class MemberViewHolder extends RecyclerView.ViewHolder {
        public TextView tvUsername;
        public TextView tvOwner;
        public AvatarView avatarView;
        public AvatarStatusView ivStatus;
        /**
         * Holds the same view passed to the superclass constructor.
         */
        public View itemView;

        public MemberViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.tvUsername = itemView.findViewById(R.id.tv_user_name);
            this.tvOwner = itemView.findViewById(R.id.tv_owner);
            this.avatarView = itemView.findViewById(R.id.tv_avatar);
            this.ivStatus = itemView.findViewById(R.id.iv_status);
        }
    }
}
