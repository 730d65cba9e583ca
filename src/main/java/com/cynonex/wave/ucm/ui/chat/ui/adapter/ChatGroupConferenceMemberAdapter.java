/*
 * Lists conference members using the same row layout as the group member list. The owner gets a
 * badge and other members can get a remove button when editing is on. When editing is off, each
 * row shows a selection checkbox instead. Its state comes from the copied list of selected ids,
 * matched by each member's unique key. The current user always shows as checked and disabled. Name
 * and extension text is highlighted from precomputed ranges or the search keyword. Remove taps go
 * to the kick-out listener with the row position.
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
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatUserKickOutListener;
import com.cynonex.wave.ucm.ui.chat.task.search.Result;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarStatusView;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatGroupConferenceMemberAdapter extends ChatBaseAdapter<UCMContactAccount> {

    public static final String TAG = "ChatGroupConferenceMemberAdapter";

    private long groupOwnerId;

    private boolean isEditable;

    private String searchKeyword;

    /**
     * Holds the unique keys of selected members. The checkbox state is read from it on each bind.
     */
    private final List<String> selectIds=new ArrayList<>();

    private OnChatUserKickOutListener onChatUserKickOutListener;

    private Map<String, Result.MatchRange> matchRangeMap = new HashMap<>();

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

    /**
     * Copies the given ids, so later changes to the caller's list have no effect until this is
     * called again.
     */
    public void setSelectIds(List<String> selectIds) {
        this.selectIds.clear();
        this.selectIds.addAll(selectIds);
    }

    public void setOnChatUserKickOutListener(OnChatUserKickOutListener listener) {
        this.onChatUserKickOutListener = listener;
    }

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
        UCMContactAccount u = mData.get(position);

        h.tvAvatar.setTextAvatar(null);
        String displayName = ContactHelper.fullName(mContext, u);

        // The name falls back from the helper's full name to the raw full name, then to the
        // extension.
        if (TextUtils.isEmpty(displayName))
            displayName = u.getFullname();
        h.tvAvatar.setTextAvatar(ContactHelper.avatarConfig(mContext, u));
        h.tvUsername.setText(highlight(TextUtils.isEmpty(displayName) ? u.getExtension() : displayName));
        h.tvExtension.setText(highlight(u.getExtension()));
        h.ivStatus.setVisibility(View.VISIBLE);
        h.itemView.setOnClickListener(new OnItemClickImpl(position));
        // The owner id is 0 until setGroupOwnerId is called.
        boolean isGroupOwner = u.getUser_id() == groupOwnerId;
        // Both views are reset before the owner check, so recycled rows don't keep stale state.
        h.tvOwner.setVisibility(View.GONE);
        h.btnRemove.setVisibility(View.GONE);
        if (isGroupOwner) {
            h.tvOwner.setVisibility(View.VISIBLE);
        } else {
            h.btnRemove.setVisibility(isEditable ? View.VISIBLE : View.GONE);
        }

        // The checkbox and the remove button are never shown together. Editing shows remove
        // buttons, and otherwise checkboxes appear.
        h.checkBox.setVisibility(isEditable ? View.GONE : View.VISIBLE);
        h.checkBox.setImageResource(getCheckBoxImageResource(u));

        // Attached to every row, the owner's included, though the owner's button stays hidden. The
        // position is fixed at bind time.
        h.btnRemove.setOnClickListener(new OnRemoveClickImpl(position));

        h.ivStatus.setImageResource(ContactHelper.statusRes(mContext, u));
    }

    /**
     * Both null and empty content give an empty span. Other text uses its precomputed range if the
     * exact text is a key, or else the search keyword.
     */
    public SpannableString highlight(String content) {
        if (TextUtils.isEmpty(content)) {
            return new SpannableString("");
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
     * The current user is always checked and disabled, whatever the selection. Others are checked
     * when their unique key is in selectIds and checkable otherwise.
     */
    public int getCheckBoxImageResource(UCMContactAccount u) {
        boolean existMember = selectIds.contains(ContactHelper.uniqueKey(u));
        if (ContactHelper.isMe(u)) {
            return R.mipmap.ic_checkbox_checked_disable;
        } else {
            return existMember ? R.mipmap.ic_checkbox_checked : R.mipmap.ic_checkbox_checkable;
        }
    }
}
