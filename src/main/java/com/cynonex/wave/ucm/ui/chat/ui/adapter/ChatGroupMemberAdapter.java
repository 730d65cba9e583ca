/*
 * Renders a group chat's member grid in a RecyclerView, turning each UCMContactAccount item into
 * an avatar, a name, a presence icon, an owner tag and, in edit mode, a delete button. An entry
 * whose account type is "Add" becomes an add-member tile. When the cached session for the
 * conversation has type 3 or 8, every other contact is drawn as an assistant. setOwnerId and
 * setEditable only store values read on the next bind, so the list must be refreshed after
 * changing them. Delete clicks reach the registered listener through a per-position click object,
 * and a payload bind refreshes just the status icon.
 */
package com.cynonex.wave.ucm.ui.chat.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarStatusView;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;

import java.util.List;

public class ChatGroupMemberAdapter<T> extends ChatBaseAdapter<T> {

    public static final String TAG = "ChatGroupMemberAdapter";
    /**
     * Read at bind time: the delete button appears only on non-owner rows while this is true.
     */
    private boolean isEditable;
    /**
     * Compared with each contact's user id; it stays 0 until setOwnerId is called.
     */
    private long ownerId;
    /**
     * Key for the SessionCache lookup done on every bind of a non-add contact.
     */
    private long conversationId;

    public ChatGroupMemberAdapter(Context context, List<T> data, long conversationId) {
        super(context, data);
        this.conversationId = conversationId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public void setEditable(boolean isEditable) {
        this.isEditable = isEditable;
    }

    public interface onDeleteGroupMemberListener {
        /**
         * delete item method
         *
         * @param position position where to delete
         */
        void onDeleteGroupMember(int position);
    }

    /**
     * While null, delete clicks do nothing.
     */
    private onDeleteGroupMemberListener onDeleteGroupMemberListener;

    public void setOnDeleteGroupMemberListener(onDeleteGroupMemberListener onDeleteGroupMemberListener) {
        this.onDeleteGroupMemberListener = onDeleteGroupMemberListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        return new ChatGroupMemberAdapter.MemberViewHolder(mInflater.inflate(R.layout.item_chat_group_member, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever builds MemberViewHolder.
        ChatGroupMemberAdapter.MemberViewHolder viewHolder = (ChatGroupMemberAdapter.MemberViewHolder) holder;
        T data = mData.get(position);
        // Resets a recycled holder first, so a row bound earlier as a contact does not keep its
        // text avatar or delete button.
        viewHolder.avatarView.setTextAvatar(null);
        viewHolder.ibDelete.setVisibility(View.GONE);
        // The listener captures this bind's position, so a click reports that index until the row
        // is bound again.
        viewHolder.ibDelete.setOnClickListener(new ChatGroupMemberAdapter.DeleteGroupMemberListenerImpl(position));

        // Items of any other type get only the resets above and no new item click listener.
        if (data instanceof UCMContactAccount) {
            UCMContactAccount contact = (UCMContactAccount) data;
            String name = ContactHelper.fullName(mContext, contact);
            if (TextUtils.isEmpty(name)) {
                name = contact.getFullname();
            }
            // The literal comes first, so a null account type simply fails the check.
            if ("Add".equals(contact.getAccount_type())) {
                viewHolder.avatarView.setBackgroundResource(R.mipmap.ic_chat_group_member_add);
                viewHolder.avatarView.setTextAvatar(null);
                viewHolder.tvUsername.setText(mContext.getString(R.string.chat_group_member_add));
                viewHolder.ivStatus.setVisibility(View.GONE);
                viewHolder.tvOwner.setVisibility(View.GONE);
                viewHolder.tvUsername.setSingleLine(false);
                viewHolder.tvUsername.setMaxLines(2);
            } else {
                // Undoes the two-line name that an "Add" tile may have left on this holder.
                viewHolder.tvUsername.setSingleLine(true);

                // The session is looked up again on every bind; with type 3 or 8, each non-add
                // member row shows the same assistant label.
                IMSession imSession = SessionCache.newCache().getSession(conversationId);
                // session type 3: meeting assistant
                if (imSession != null && imSession.getSessionType() == 3) {
                    viewHolder.avatarView.setBackgroundResource(R.mipmap.ic_chat_meeting_assistant);
                    viewHolder.avatarView.setTextAvatar(null);
                    viewHolder.tvUsername.setText(R.string.assistant_meeting);
                    viewHolder.tvUsername.setVisibility(View.VISIBLE);
                    viewHolder.ivStatus.setVisibility(View.GONE);
                    viewHolder.tvOwner.setVisibility(View.GONE);
                    viewHolder.avatarView.setClickable(false);
                // session type 8: broadcast assistant
                } else if (imSession != null && imSession.getSessionType() == 8) {
                    viewHolder.avatarView.setBackgroundResource(R.mipmap.ic_chat_meeting_assistant);
                    viewHolder.avatarView.setTextAvatar(null);
                    viewHolder.tvUsername.setText(R.string.chat_broadcast_assistant);
                    viewHolder.tvUsername.setVisibility(View.VISIBLE);
                    viewHolder.ivStatus.setVisibility(View.GONE);
                    viewHolder.tvOwner.setVisibility(View.GONE);
                    viewHolder.avatarView.setClickable(false);
                } else {
                    // For example, with ownerId 42 only the contact whose user id is 42 gets the
                    // owner tag.
                    boolean isOwner = (ownerId == contact.getUser_id());

                    // Clears the add or assistant image a recycled holder carries; the layout sets
                    // no background.
                    viewHolder.avatarView.setBackground(null);
                    viewHolder.avatarView.setTextAvatar(ContactHelper.avatarConfig(mContext, contact));
                    viewHolder.tvUsername.setText(TextUtils.isEmpty(name) ? contact.getExtension() : name);
                    viewHolder.tvUsername.setVisibility(View.VISIBLE);
                    viewHolder.ivStatus.setVisibility(View.VISIBLE);
                    viewHolder.ivStatus.setImageResource(ContactHelper.statusRes(mContext, contact));
                    viewHolder.tvOwner.setVisibility(isOwner ? View.VISIBLE : View.GONE);
                    // Owners never get a delete button; for example, isEditable true with isOwner
                    // true still gives GONE.
                    viewHolder.ibDelete.setVisibility(isEditable && !isOwner ? View.VISIBLE : View.GONE);
                }
            }

            // Set for every contact row, the add tile included, with the position captured at this
            // bind.
            viewHolder.itemView.setOnClickListener(new ChatBaseAdapter.OnItemClickImpl(position));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List<Object> payloads) {
        // Skips a partial bind that arrives after the data has shrunk, logging the index instead
        // of throwing.
        if (position >= getItemCount()) {
            L.w(TAG, "the index %d array out of bounds for data", position);
            return;
        }

        // An empty payload list means a full rebind, so the base class handles it.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(viewHolder, position, payloads);
            return;
        }

        // Only the presence icon is refreshed; payloads other than this key change nothing.
        if (payloads.contains("notify_status_changed")) {
            T data = mData.get(position);
            if (data instanceof UCMContactAccount) {
                UCMContactAccount contactAccount = (UCMContactAccount) data;
                MemberViewHolder holder = (MemberViewHolder) viewHolder;
                holder.ivStatus.setImageResource(ContactHelper.statusRes(
                        mContext, contactAccount));
            }
        }
    }

    /**
     * Looks up the row's child views once, so binding does not repeat findViewById.
     */
    static class MemberViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public AvatarView avatarView;
        public TextView tvUsername;
        public AvatarStatusView ivStatus;
        public ImageButton ibDelete;
        public TextView tvOwner;

        public MemberViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            tvUsername = itemView.findViewById(R.id.tv_user_name);
            tvOwner = itemView.findViewById(R.id.tv_owner);
            avatarView = itemView.findViewById(R.id.tv_avatar);
            ivStatus = itemView.findViewById(R.id.iv_status);
            ibDelete = itemView.findViewById(R.id.ib_delete);
        }
    }

    /**
     * Forwards delete button clicks to the registered listener.
     */
    private class DeleteGroupMemberListenerImpl implements View.OnClickListener {
        /**
         * Fixed when the row is bound, not when the click happens.
         */
        int position;

        public DeleteGroupMemberListenerImpl(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (onDeleteGroupMemberListener != null) {
                onDeleteGroupMemberListener.onDeleteGroupMember(position);
            }
        }
    }

}
