/*
 * Lists who can be @-mentioned in a chat, including a special "mention everyone" row. The rows are
 * either contact accounts or User members. A contact account shows its avatar, highlighted name,
 * extension, presence and an owner badge. A User member is looked up in the contact cache to get a
 * richer avatar and extension. The mode number passed in decides the badge text and whether
 * extensions appear. Each row, whatever its type, sends taps to the shared item-click handler.
 */
package com.cynonex.wave.ucm.ui.chat.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.contact.sdk.IMContactCache;
import com.cynonex.wave.ucm.bean.xml.User;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarStatusView;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;

import java.util.List;

public class ChatGroupAtAdapter<T> extends ChatBaseAdapter<T> {

    public static final String TAG = "ChatGroupAtAdapter";
    /**
     * Marks the "mention everyone" row. It is matched against the account type for contact
     * accounts and against the extension for User items.
     */
    public static final String ACCOUNT_ALL = "ALL";

    private long ownerUserId = 0;
    /**
     * Mode number. 0 labels the badge as group owner and any other value labels it as host. Only 1
     * also hides extensions (see isConfChat). For example, 2 shows the host label but keeps
     * extensions.
     */
    private final int mAccount;

    private String searchKeyword;

    public ChatGroupAtAdapter(Context context, List<T> data, int account) {
        super(context, data);
        mAccount = account;
    }

    public void setOwnerUserId(long ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GroupAtViewHolder(mInflater.inflate(R.layout.item_chat_group_at, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = mData.get(position);
        GroupAtViewHolder groupAtViewHolder = (GroupAtViewHolder) holder;
        groupAtViewHolder.tvAvatar.setTextAvatar(null);
        if (0 == mAccount)
            groupAtViewHolder.tvGroupOwner.setText(R.string.chat_group_owner);
        else
            groupAtViewHolder.tvGroupOwner.setText(R.string.host);

        if (item instanceof UCMContactAccount) {
            UCMContactAccount u = (UCMContactAccount) item;

            boolean isAll = ACCOUNT_ALL.equals(u.getAccount_type());
            // Compares with ownerUserId, which stays 0 until setOwnerUserId is called.
            boolean isGroupOwner = ownerUserId == u.getUser_id();
            // Extensions are hidden for the "mention everyone" row and in conference mode.
            // Presence is hidden only for the "mention everyone" row.
            groupAtViewHolder.tvExtension.setVisibility(!isAll && !isConfChat() ? View.VISIBLE : View.GONE);
            groupAtViewHolder.ivStatus.setVisibility(isAll ? View.GONE : View.VISIBLE);
            if (isAll) {
                groupAtViewHolder.tvAvatar.setTextAvatar(null);
                // The "mention everyone" row uses a fixed icon as the avatar background instead of
                // a text avatar.
                groupAtViewHolder.tvAvatar.setBackgroundResource(R.mipmap.ic_chat_at_all);
                groupAtViewHolder.tvUsername.setText(mContext.getString(R.string.chat_group_at_all));
                groupAtViewHolder.tvGroupOwner.setVisibility(View.GONE);
            } else {
                // Clears the "ALL" icon a recycled row may carry; the layout sets no background.
                groupAtViewHolder.tvAvatar.setBackground(null);
                groupAtViewHolder.tvAvatar.setTextAvatar(ContactHelper.avatarConfig(mContext, u));
                // Uses ChatHelper's full name with no extension fallback, unlike the member-list
                // adapters.
                String displayName = ChatHelper.fullName(mContext, u);
                groupAtViewHolder.tvUsername.setText(ContactHelper.highlight(mContext, displayName, searchKeyword));
                groupAtViewHolder.tvExtension.setText(ContactHelper.highlight(mContext, u.getExtension(), searchKeyword));
                // The owner badge shows on member rows only for the owner; the "ALL" row hides it.
                groupAtViewHolder.tvGroupOwner.setVisibility(isGroupOwner ? View.VISIBLE : View.GONE);
                groupAtViewHolder.ivStatus.setImageResource(ContactHelper.statusRes(mContext, u));
            }
        } else if (item instanceof User) {
            User u = (User) mData.get(position);
            boolean isAll = ACCOUNT_ALL.equals(u.getExtension());
            groupAtViewHolder.tvExtension.setVisibility(!isAll && !isConfChat() ? View.VISIBLE : View.GONE);
            groupAtViewHolder.ivStatus.setVisibility(isAll ? View.GONE : View.VISIBLE);
            if (isAll) {
                groupAtViewHolder.tvAvatar.setTextAvatar(null);
                groupAtViewHolder.tvAvatar.setBackgroundResource(R.mipmap.ic_chat_at_all);
                groupAtViewHolder.tvUsername.setText(mContext.getString(R.string.chat_group_at_all));
                groupAtViewHolder.tvGroupOwner.setVisibility(View.GONE);
            } else {
                // Clears the "ALL" icon a recycled row may carry; the layout sets no background.
                groupAtViewHolder.tvAvatar.setBackground(null);
                // For User items, ownership comes from an "admin" role, not from ownerUserId.
                boolean isGroupOwner = u.getRoles().getEntries().contains("admin");
                Object[] defaultImageRes = ContactHelper.avatarImageRes(mContext, u.getDisplayText());
                UCMContactAccount account = null;
                // With an IM user id, the cached contact account is looked up by that id parsed as
                // a long. A hit gives its avatar and the extension shown for this device. A miss
                // falls back to a default avatar built from the display text, and that text then
                // fills the extension slot.
                if (!TextUtils.isEmpty(u.getImUserId())) {
                    account = ContactCache.newCache().
                            getImAccounts().get(ContactHelper.safeLong(u.getImUserId()));
                    L.d("", "_________" + account);
                }
                if (account != null) {
                    groupAtViewHolder.tvAvatar.setTextAvatar(ContactHelper.avatarConfig(mContext, account));
                    groupAtViewHolder.tvExtension.setText(ContactHelper.highlight(mContext, account.getDisplayExtension(IMContactCache.instance().getLocalDeviceId()), searchKeyword));
                } else {
                    groupAtViewHolder.tvAvatar.setTextAvatar(new AvatarView.Config(defaultImageRes, ""));
                    groupAtViewHolder.tvExtension.setText(ContactHelper.highlight(mContext, u.getDisplayText(), searchKeyword));
                }
                groupAtViewHolder.tvUsername.setText(ContactHelper.highlight(mContext, ContactHelper.getMemberDisplayName(u), searchKeyword));
                groupAtViewHolder.tvGroupOwner.setVisibility(isGroupOwner ? View.VISIBLE : View.GONE);
                // User rows never show presence, even when a cached account was found.
                groupAtViewHolder.ivStatus.setVisibility(View.GONE);
            }
        }
        // Set for every row, including "mention everyone", so a tap always reaches the item-click
        // handler with its position.
        groupAtViewHolder.itemView.setOnClickListener(new OnItemClickImpl(position));
    }

    private static class GroupAtViewHolder extends RecyclerView.ViewHolder {

        private AvatarView tvAvatar;
        private TextView tvUsername;
        private TextView tvExtension;
        private TextView tvGroupOwner;
        private AvatarStatusView ivStatus;
        private View itemView;

        public GroupAtViewHolder(View itemView) {
            super(itemView);
            tvAvatar = (AvatarView) itemView.findViewById(R.id.tv_avatar);
            tvUsername = (TextView) itemView.findViewById(R.id.tv_user_name);
            tvExtension = (TextView) itemView.findViewById(R.id.tv_extension);
            tvGroupOwner = (TextView) itemView.findViewById(R.id.tv_group_owner);
            ivStatus = (AvatarStatusView) itemView.findViewById(R.id.iv_status);
            this.itemView = itemView;
        }
    }

    private boolean isConfChat() {
        L.d_debug(TAG, "isConfChat: %d", mAccount);
        // A mode of exactly 1 counts as a conference chat. Every other value, 0 included, does
        // not.
        return 1 == mAccount;
    }
}
