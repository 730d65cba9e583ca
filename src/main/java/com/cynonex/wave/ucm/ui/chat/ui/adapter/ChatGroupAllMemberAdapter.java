/*
 * Shows every member of a group chat as a row with avatar, name, extension and presence status,
 * and marks the owner. In edit mode it also shows remove buttons, and in multi-choice mode it
 * shows checkboxes. The host sets the owner id, the modes, the search keyword and any precomputed
 * match ranges before the list binds. Each row reads these on every bind, so after changing one
 * the host must rebind to show it. A remove tap goes to the kick-out listener, and a status
 * payload refreshes only the presence icon, not the whole row.
 */
package com.cynonex.wave.ucm.ui.chat.ui.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatUserKickOutListener;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.task.search.Result;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarStatusView;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatGroupAllMemberAdapter<T> extends ChatBaseAdapter<T> {

    public static final String TAG = "ChatGroupAllMemberAdapter";

    private long groupOwnerId;

    private boolean isEditable;

    private String searchKeyword;

    private OnChatUserKickOutListener onChatUserKickOutListener;

    /**
     * Keyed by the exact text shown, such as a name or extension. When a key matches, its stored
     * range is highlighted instead of searching for the keyword again.
     */
    private Map<String, Result.MatchRange> matchRangeMap = new HashMap<>();

    public ChatGroupAllMemberAdapter(Context context, List<T> data) {
        super(context, data);
    }

    public void setEditable(boolean editable) {
        isEditable = editable;
    }

    private boolean isOwnerTransfer;

    public void setOwnerTransfer(boolean ownerTransfer) {
        isOwnerTransfer = ownerTransfer;
    }

    public void setGroupOwnerId(long groupOwnerId) {
        this.groupOwnerId = groupOwnerId;
    }

    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }

    public void setOnChatUserKickOutListener(OnChatUserKickOutListener listener) {
        this.onChatUserKickOutListener = listener;
    }

    /**
     * Copies the entries into this adapter's own map, so later changes to the caller's map have no
     * effect here.
     */
    public void setMatchRangeMap(Map<String, Result.MatchRange> matchRangeMap) {
        this.matchRangeMap.clear();
        this.matchRangeMap.putAll(matchRangeMap);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MemberViewHolder(mInflater.inflate(R.layout.item_chat_group_member_all, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MemberViewHolder h = (MemberViewHolder) holder;
        Object item = mData.get(position);

        // Holders are recycled, so the avatar is cleared before a possible new one is set.
        h.tvAvatar.setTextAvatar(null);
        if (item instanceof UCMContactAccount) {
            UCMContactAccount u = (UCMContactAccount) item;
            String displayName = ContactHelper.fullName(mContext, u);

            // The name falls back in order: the helper's full name, then the raw full name, and
            // then (see the next setText) the extension.
            if (TextUtils.isEmpty(displayName))
                displayName = u.getFullname();
            h.tvAvatar.setTextAvatar(ContactHelper.avatarConfig(mContext, u));

            h.tvUsername.setText(highlight(TextUtils.isEmpty(displayName) ? u.getExtension() : displayName));
            h.tvExtension.setText(highlight(u.getExtension()));
            h.ivStatus.setVisibility(View.VISIBLE);
            h.itemView.setOnClickListener(new OnItemClickImpl(position));
            // A long press on the row is active only in owner-transfer mode. Passing null removes
            // a listener a recycled row may still carry.
            h.itemView.setOnLongClickListener(isOwnerTransfer?new onItemLongClickImpl(position):null);
            // The owner id is 0 until setGroupOwnerId is called, so a member whose user id is 0
            // would count as owner.
            boolean isGroupOwner = u.getUser_id() == groupOwnerId;
            // Both views are hidden first so a recycled row never keeps the badge or button from
            // its last member.
            h.tvOwner.setVisibility(View.GONE);
            h.btnRemove.setVisibility(View.GONE);
            if (isGroupOwner) {
                h.tvOwner.setVisibility(View.VISIBLE);
            } else {
                h.btnRemove.setVisibility(isEditable ? View.VISIBLE : View.GONE);
                // The listener stores the position at bind time. A row that moves without
                // rebinding reports its old position.
                h.btnRemove.setOnClickListener(new OnRemoveClickImpl(position));
            }

            h.checkBox.setVisibility(isMultiChoice ? View.VISIBLE : View.GONE);
            if (isMultiChoice) {
                h.checkBox.setImageResource(getCheckBoxImageResource(u));
            }
            // In multi-choice mode, taps on the avatar and name act like a tap on the whole row,
            // so they toggle the item.
            if (isMultiChoice) {
                h.avatarView.setOnClickListener(new OnItemClickImpl(position));
                h.nameView.setOnClickListener(new OnItemClickImpl(position));
            }
            // Only when neither owner transfer nor multi-choice is on do the avatar and name open
            // the member by user id and take long presses.
            if (!isOwnerTransfer) {
                if (!isMultiChoice) {
                    h.avatarView.setOnClickListener(new onChatAvatarClickImpl(u.getUser_id()));
                    h.nameView.setOnClickListener(new onChatAvatarClickImpl(u.getUser_id()));
                    h.nameView.setOnLongClickListener(new onItemLongClickImpl(position));
                    h.avatarView.setOnLongClickListener(new onItemLongClickImpl(position));
                }
            }

            h.ivStatus.setImageResource(ContactHelper.statusRes(mContext, u));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Guards against a partial bind for a position the data no longer holds, for example after
        // the list shrank. It logs and skips.
        if (position >= getItemCount()) {
            L.w(TAG, "the index %d array out of bounds data size !!! ", position);
            return;
        }
        // An empty payload list asks for a full bind, which goes to the superclass's
        // three-argument method.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            // The "notify_status_changed" payload swaps only the presence icon. Other payloads
            // change nothing.
            if (payloads.contains("notify_status_changed")) {
                Object item = mData.get(position);
                if (item instanceof UCMContactAccount) {
                    UCMContactAccount u = (UCMContactAccount) item;
                    ((MemberViewHolder) holder).ivStatus.setImageResource(ContactHelper.statusRes(mContext, u));
                }
            }
        }
    }

    /**
     * Null or empty content gives an empty span. Otherwise the content is highlighted with its
     * precomputed range if one exists, or else by searching for the current keyword.
     */
    public SpannableString highlight(String content) {
        if (TextUtils.isEmpty(content)) {
            return new SpannableString(content == null ? "" : content);
        }
        if (matchRangeMap.containsKey(content)) {
            return ContactHelper.highlight(mContext, content, matchRangeMap.get(content));
        } else {
            return ContactHelper.highlight(mContext, content, searchKeyword);
        }
    }


    private static class MemberViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        public TextView tvUsername;

        public TextView tvExtension;
        public AvatarView tvAvatar;
        public TextView tvOwner;
        public ImageButton btnRemove;
        public AvatarStatusView ivStatus;
        public View nameView;
        public View avatarView;
        public ImageView checkBox;

        public MemberViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            tvUsername = (TextView) itemView.findViewById(R.id.tv_user_name);
            tvExtension = (TextView) itemView.findViewById(R.id.tv_extension);
            tvAvatar = (AvatarView) itemView.findViewById(R.id.tv_avatar);
            tvOwner = (TextView) itemView.findViewById(R.id.tv_owner);
            btnRemove = (ImageButton) itemView.findViewById(R.id.btn_remove);
            ivStatus = (AvatarStatusView) itemView.findViewById(R.id.iv_status);
            nameView = itemView.findViewById(R.id.layout_name);
            avatarView = itemView.findViewById(R.id.layout_avatar);
            checkBox = (ImageView) itemView.findViewById(R.id.iv_check_box);
        }
    }

    /**
     * Passes the tapped view and the position captured at bind time to the kick-out listener. It
     * does nothing if no listener is set.
     */
    private class OnRemoveClickImpl implements View.OnClickListener {

        public int position;

        public OnRemoveClickImpl(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (onChatUserKickOutListener != null) {
                onChatUserKickOutListener.onChatUserKickOut(v, position);
            }
        }

    }

    /**
     * Picks the checkbox icon for multi-choice. A current group member gets checked-disabled. A
     * non-member whose account type is "conference_room" or "videoconf_room" gets
     * checkable-disabled. Any other account gets plain checkable.
     */
    public int getCheckBoxImageResource(UCMContactAccount u) {
        ContactCache.newCache().getMeAccount().getExtension();
        boolean existMember = ChatManager.newInstance().getGroupMemberIds().contains(u.getUser_id());
        String accountType = u.getAccount_type();
        boolean isConferenceRoom = "conference_room".equals(accountType) || "videoconf_room".equals(accountType);
        if (existMember) {
            return R.mipmap.ic_checkbox_checked_disable;
        } else {
            return isConferenceRoom ? R.mipmap.ic_checkbox_checkable_disable : R.mipmap.ic_checkbox_checkable;
        }
    }
}
