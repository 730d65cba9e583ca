/*
 * Renders a list of group members for a RecyclerView and fills only the rows whose item is a
 * UCMContactAccount; rows of any other type keep just a cleared avatar. Each row shows name,
 * extension, presence status and avatar, plus an owner label for the group owner or a remove
 * button for everyone else while editing. In multi-choice mode a checkbox icon appears, and avatar
 * and name taps act like row taps. Text highlighting first uses precomputed match ranges from
 * setIndexMap, and otherwise the search keyword. None of the setters refresh the list, so new
 * values show only on the next bind.
 */
package com.cynonex.chat.ui.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.chat.listener.OnChatUserKickOutListener;
import com.cynonex.chat.manager.ChatManager;
import com.cynonex.chat.ui.R;
import com.cynonex.chat.ui.widget.AvatarStatusView;
import com.cynonex.chat.ui.widget.AvatarView;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatGroupAllMemberAdapter<T> extends ChatBaseAdapter<T> {

    public static final String TAG = ChatGroupAllMemberAdapter.class.getSimpleName();

    private long groupOwnerId;
    private boolean isEditable;
    private String searchKeyword;
    private OnChatUserKickOutListener onChatUserKickOutListener;

    /**
     * Maps an exact display string to a two-element {start, end} range to color. setIndexMap
     * copies the entries, so later changes to the caller's map do not reach this one.
     */
    private Map<String, int[]> indexMap = new HashMap<>();

    public ChatGroupAllMemberAdapter(Context context, List<T> data) {
        super(context, data);
    }

    public void setEditable(boolean editable) {
        isEditable = editable;
    }

    public void setGroupOwnerId(long groupOwnerId) {
        this.groupOwnerId = groupOwnerId;
    }

    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }

    public void setOnChatUserKickOutListener(OnChatUserKickOutListener onChatUserKickOutListener) {
        this.onChatUserKickOutListener = onChatUserKickOutListener;
    }

    public void setIndexMap(Map<String, int[]> indexMap) {
        this.indexMap.clear();
        this.indexMap.putAll(indexMap);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_chat_group_member_all, parent, false);
        return new MemberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MemberViewHolder memberViewHolder = (MemberViewHolder) holder;
        T AccountOrUser = mData.get(position);
        // Clears the avatar first so a recycled holder does not keep the previous row's picture.
        memberViewHolder.tvAvatar.setTextAvatar(null);
        if (AccountOrUser instanceof UCMContactAccount) {
            UCMContactAccount ucmContactAccount = (UCMContactAccount) AccountOrUser;
            // The name falls back in three steps: ContactHelper.fullName, then the account's own
            // full name, then (below) the extension. With both names empty and extension "1002",
            // the row title reads "1002".
            String name = ContactHelper.fullName(mContext, ucmContactAccount);
            if (TextUtils.isEmpty(name)) {
                name = ucmContactAccount.getFullname();
            }

            memberViewHolder.tvAvatar.setTextAvatar(ContactHelper.avatarConfig(mContext, ucmContactAccount));
            memberViewHolder.tvUsername.setText(highlight(TextUtils.isEmpty(name) ? ucmContactAccount.getExtension() : name));
            memberViewHolder.tvExtension.setText(highlight(ucmContactAccount.getExtension()));
            memberViewHolder.ivStatus.setVisibility(View.VISIBLE);

            // Every listener captures the position at bind time and reports that index until the
            // row is bound again.
            memberViewHolder.itemView.setOnClickListener(new OnItemClickImpl(position));

            long userId = ((UCMContactAccount) AccountOrUser).getUser_id();
            boolean isOwner = userId == groupOwnerId;
            // Both views are reset to hidden because holders are reused, so one branch below turns
            // on only what this row needs.
            memberViewHolder.tvOwner.setVisibility(View.GONE);
            memberViewHolder.btnRemove.setVisibility(View.GONE);
            if (isOwner) {
                memberViewHolder.tvOwner.setVisibility(View.VISIBLE);
            } else {
                // Only non-owners can get a remove button, and only while editing; the owner row
                // shows the owner label instead. A tap on btnRemove reports this row's position.
                memberViewHolder.btnRemove.setVisibility(isEditable ? View.VISIBLE : View.GONE);
                memberViewHolder.btnRemove.setOnClickListener(new OnRemoveClickImpl(position));
            }

            // The checkbox icon is set only in multi-choice mode. Otherwise the view is hidden and
            // its old image does not matter.
            memberViewHolder.checkBox.setVisibility(isMultiChoice ? View.VISIBLE : View.GONE);
            if (isMultiChoice) {
                memberViewHolder.checkBox.setImageResource(getCheckBoxImageResource((UCMContactAccount) AccountOrUser));
            }

            // In multi-choice mode, avatar and name taps forward to the row click. Otherwise they
            // open the member by user id, and a long press reports the position.
            if (isMultiChoice) {
                memberViewHolder.avatarView.setOnClickListener(new OnItemClickImpl(position));
                memberViewHolder.nameView.setOnClickListener(new OnItemClickImpl(position));
            } else {
                memberViewHolder.avatarView.setOnClickListener(new onChatAvatarClickImpl(ucmContactAccount.getUser_id()));
                memberViewHolder.nameView.setOnClickListener(new onChatAvatarClickImpl(ucmContactAccount.getUser_id()));
                memberViewHolder.nameView.setOnLongClickListener(new onItemLongClickImpl(position));
                memberViewHolder.avatarView.setOnLongClickListener(new onItemLongClickImpl(position));
            }

            memberViewHolder.ivStatus.setImageResource(ContactHelper.statusRes(mContext, ucmContactAccount));
        }
    }

    /**
     * Returns an empty span for null or empty text. If the exact text has a range in indexMap,
     * that range [indexes[0], indexes[1]) gets the color, e.g. "Alice Smith" with {0, 5} colors
     * "Alice". Otherwise ContactHelper highlights by searchKeyword. Because lookup is by text,
     * names and extensions share the one map. The range must fit inside the text or setSpan
     * throws.
     */
    public SpannableString highlight(String name) {
        if (TextUtils.isEmpty(name)) {
            return new SpannableString(name == null ? "" : name);
        }
        if (indexMap.containsKey(name)) {
            int[] indexes = indexMap.get(name);
            if (indexes != null) {
                SpannableString text = new SpannableString(name);
                text.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(mContext, com.cynonex.ucm.R.color.color_4795ED)),
                        indexes[0], indexes[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return text;
            }
        }
        return ContactHelper.highlight(mContext, name, searchKeyword);
    }

    // Current group members are shown checked and locked; meeting rooms cannot be picked.
    public int getCheckBoxImageResource(UCMContactAccount contactAccount) {
        ContactCache.newCache().getMeAccount().getExtension();
        // A row counts as selected when its user id is in ChatManager's current group member ids.
        boolean selected = ChatManager.newInstance().getGroupMemberIds().contains(contactAccount.getUser_id());
        String account_type = contactAccount.getAccount_type();
        // Two account types, conference_room and videoconf_room, count as rooms.
        boolean isResource = "conference_room".equals(account_type) || "videoconf_room".equals(account_type);
        // Membership is checked before room type, so a room that is already a member shows the
        // checked-disabled icon rather than the checkable-disabled one.
        if (selected) {
            return R.mipmap.ic_checkbox_checked_disable;
        } else {
            return isResource ? R.mipmap.ic_checkbox_checkable_disable : R.mipmap.ic_checkbox_checkable;
        }
    }

    /**
     * Looks up each child view once at creation, so binding reuses the cached references.
     */
    private static class MemberViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        public TextView tvUsername;
        public TextView tvExtension;
        public AvatarView tvAvatar;
        public TextView tvOwner;
        public AvatarStatusView ivStatus;
        public ImageButton btnRemove;
        public View avatarView;
        public View nameView;
        public ImageView checkBox;

        public MemberViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            tvUsername = itemView.findViewById(R.id.tv_user_name);
            tvExtension = itemView.findViewById(R.id.tv_extension);
            tvAvatar = itemView.findViewById(R.id.tv_avatar);
            tvOwner = itemView.findViewById(R.id.tv_owner);
            btnRemove = itemView.findViewById(R.id.btn_remove);
            ivStatus = itemView.findViewById(R.id.iv_status);
            nameView = itemView.findViewById(R.id.layout_name);
            avatarView = itemView.findViewById(R.id.layout_avatar);
            checkBox = itemView.findViewById(R.id.iv_check_box);
        }
    }

    /**
     * Sends remove-button taps to the kick-out listener with the row position fixed at bind time.
     * If no listener is set, the tap is ignored.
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
}
