/*
 * Renders conference members, typed to UCMContactAccount, with the same name fallback,
 * highlighting, owner label and remove button rules as the group member list. Outside edit mode
 * each row shows a checkbox whose icon comes from selectIds and whether the row is the current
 * user. In edit mode the checkbox is hidden and non-owners get a remove button. Remove taps reach
 * the kick-out listener with the row position, and row taps go through OnItemClickImpl. Setters
 * only store values, so rows change on the next bind.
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
import com.cynonex.chat.ui.R;
import com.cynonex.chat.ui.widget.AvatarStatusView;
import com.cynonex.chat.ui.widget.AvatarView;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.contact.component.ContactHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatGroupConferenceMemberAdapter extends ChatBaseAdapter<UCMContactAccount> {

    public static final String TAG = ChatGroupConferenceMemberAdapter.class.getSimpleName();

    private long groupOwnerId;
    private boolean isEditable;
    private String searchKeyword;
    private OnChatUserKickOutListener onChatUserKickOutListener;

    private final Map<String, int[]> indexMap = new HashMap<>();
    /**
     * Holds ContactHelper.uniqueKey values of checked members, copied in by setSelectIds so later
     * caller changes do not leak in.
     */
    private final List<String> selectIds = new ArrayList<>();

    public ChatGroupConferenceMemberAdapter(Context context, List<UCMContactAccount> data) {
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

    public void setSelectIds(List<String> selectIds) {
        this.selectIds.clear();
        this.selectIds.addAll(selectIds);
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
        UCMContactAccount contactAccount = mData.get(position);
        // Clears the avatar so a reused holder does not show the previous contact while this one
        // is set.
        memberViewHolder.tvAvatar.setTextAvatar(null);
        // The title falls back from ContactHelper.fullName to the account's full name, and then to
        // the extension when both are empty.
        String fullName = ContactHelper.fullName(mContext, contactAccount);
        if (TextUtils.isEmpty(fullName)) {
            fullName = contactAccount.getFullname();
        }

        memberViewHolder.tvAvatar.setTextAvatar(ContactHelper.avatarConfig(mContext, contactAccount));
        memberViewHolder.tvUsername.setText(highlight(TextUtils.isEmpty(fullName) ? contactAccount.getExtension() : fullName));
        memberViewHolder.tvExtension.setText(highlight(contactAccount.getExtension()));
        memberViewHolder.ivStatus.setVisibility(View.VISIBLE);

        memberViewHolder.itemView.setOnClickListener(new OnItemClickImpl(position));

        long userId = contactAccount.getUser_id();
        boolean isOwner = userId == groupOwnerId;
        // Reset before the branch because holders are reused, so an old owner label or remove
        // button does not stay visible.
        memberViewHolder.tvOwner.setVisibility(View.GONE);
        memberViewHolder.btnRemove.setVisibility(View.GONE);
        if (isOwner) {
            memberViewHolder.tvOwner.setVisibility(View.VISIBLE);
        } else {
            memberViewHolder.btnRemove.setVisibility(isEditable ? View.VISIBLE : View.GONE);
        }

        // Checkbox and edit mode are mutually exclusive. While editing, the owner row shows
        // neither a checkbox nor a remove button.
        memberViewHolder.checkBox.setVisibility(isEditable ? View.GONE : View.VISIBLE);
        memberViewHolder.checkBox.setImageResource(getCheckBoxImageResource(contactAccount));

        // Attached on every row, but only taps on a visible button can reach it.
        memberViewHolder.btnRemove.setOnClickListener(new OnRemoveClickImpl(position));
        memberViewHolder.ivStatus.setImageResource(ContactHelper.statusRes(mContext, contactAccount));
    }

    /**
     * Null or empty text yields an empty span. A precomputed {start, end} range for the exact text
     * takes priority over keyword matching and must lie within the text.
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

    /**
     * The current user's row is always checked and disabled, even if absent from selectIds. Others
     * show checked only when their unique key is in selectIds, e.g. selectIds ["a","b"] checks the
     * rows keyed "a" and "b".
     */
    public int getCheckBoxImageResource(UCMContactAccount contactAccount) {
        boolean selected = selectIds.contains(ContactHelper.uniqueKey(contactAccount));
        if (ContactHelper.isMe(contactAccount)) {
            return R.mipmap.ic_checkbox_checked_disable;
        } else {
            return selected ? R.mipmap.ic_checkbox_checked : R.mipmap.ic_checkbox_checkable;
        }
    }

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
     * Keeps the bind-time position and does nothing when no kick-out listener is set.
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
