/*
 * Renders the candidate list for an @-mention picker, accepting items that are either
 * UCMContactAccount or User. A special row whose marker equals ACCOUNT_ALL (the account type for
 * contacts, the extension for User) shows the "@all" icon and text and hides extension, status and
 * owner label. Member rows show name and extension highlighted by the search keyword. The owner
 * label's text depends on the account value passed to the constructor, and which rows show it
 * depends on item type. Every row, of any type, reports taps through OnItemClickImpl with its
 * position.
 */
package com.cynonex.chat.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.chat.ui.R;
import com.cynonex.chat.ui.widget.AvatarStatusView;
import com.cynonex.chat.ui.widget.AvatarView;
import com.cynonex.chat.util.ChatHelper;
import com.cynonex.chat.util.L;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.contact.sdk.IMContactCache;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.entity.xml.User;
import com.garnelio.phone.base.LineObj;
import com.garnelio.phone.base.LineStatusBase;

import java.util.List;

public class ChatGroupAtAdapter<T> extends ChatBaseAdapter<T> {
    public static final String ACCOUNT_ALL = "ALL";

    public static final String TAG = "ChatGroupAtAdapter";

    /**
     * Starts at 0, so until setOwnerUserId is called any contact whose user id is 0 is treated as
     * owner.
     */
    private long ownerUserId = 0;

    private String searchKeyword;
    /**
     * Chooses the owner label text: 0 gives the group-owner string, and any other value gives the
     * host string.
     */
    private final int mAccount;

    private final LineObj lineObj = LineStatusBase.instance().getActiveLine();

    public ChatGroupAtAdapter(Context context, List<T> data, int account) {
        super(context, data);
        this.mAccount = account;
    }

    public void setOwnerUserId(long ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_chat_group_at, parent, false);
        return new GroupAtViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final T o = mData.get(position);
        GroupAtViewHolder groupViewHolder = (GroupAtViewHolder) holder;
        groupViewHolder.tvAvatar.setTextAvatar(null);
        // The label text is set on every bind, while each branch below decides whether it is
        // visible.
        if (mAccount == 0) {
            groupViewHolder.tvGroupOwner.setText(R.string.chat_group_owner);
        } else {
            groupViewHolder.tvGroupOwner.setText(com.cynonex.ucm.R.string.host);
        }

        if (o instanceof UCMContactAccount) {
            UCMContactAccount ucmContactAccount = (UCMContactAccount) o;
            boolean isAll = ACCOUNT_ALL.equals(ucmContactAccount.getAccount_type());
            boolean isOwner = ownerUserId == ucmContactAccount.getUser_id();
            groupViewHolder.tvExtension.setVisibility(isAll ? View.GONE : View.VISIBLE);
            groupViewHolder.ivStatus.setVisibility(isAll ? View.GONE : View.VISIBLE);
            if (isAll) {
                groupViewHolder.tvAvatar.setTextAvatar(null);
                // The background set here is restored to the layout default on member rows.
                groupViewHolder.tvAvatar.setBackgroundResource(R.mipmap.ic_chat_at_all);
                groupViewHolder.tvUsername.setText(mContext.getString(R.string.chat_group_at_all));
                groupViewHolder.tvGroupOwner.setVisibility(View.GONE);
            } else {
                groupViewHolder.tvAvatar.setBackground(groupViewHolder.defaultAvatarBackground);
                groupViewHolder.tvAvatar.setTextAvatar(ContactHelper.avatarConfig(mContext, ucmContactAccount));
                groupViewHolder.tvUsername.setText(ContactHelper.highlight(mContext, ChatHelper.fullName(mContext, ucmContactAccount), searchKeyword));
                groupViewHolder.tvExtension.setText(ContactHelper.highlight(mContext, ucmContactAccount.getExtension(), searchKeyword));
                // The owner label is shown on member rows only for the owner; the "@all" row hides it.
                groupViewHolder.tvGroupOwner.setVisibility(isOwner ? View.VISIBLE : View.GONE);

                groupViewHolder.ivStatus.setImageResource(ContactHelper.statusRes(mContext, ucmContactAccount));
            }
        } else if (o instanceof User) {
            // Reads the same element as o, this time cast to User.
            User user = (User) mData.get(position);
            boolean isAll = ACCOUNT_ALL.equals(user.getExtension());
            groupViewHolder.tvExtension.setVisibility(isAll ? View.GONE : View.VISIBLE);
            groupViewHolder.ivStatus.setVisibility(isAll ? View.GONE : View.VISIBLE);
            if (isAll) {
                groupViewHolder.tvAvatar.setTextAvatar(null);
                groupViewHolder.tvAvatar.setBackgroundResource(R.mipmap.ic_chat_at_all);
                groupViewHolder.tvUsername.setText(mContext.getString(R.string.chat_group_at_all));
                groupViewHolder.tvGroupOwner.setVisibility(View.GONE);
            } else {
                groupViewHolder.tvAvatar.setBackground(groupViewHolder.defaultAvatarBackground);
                // For User rows the owner label follows the "admin" role, not ownerUserId.
                boolean isAdmin = user.getRoles().getEntries().contains("admin");
                // Avatar resources built from the display text, used only when no cached contact
                // matches below.
                Object[] objects = ContactHelper.avatarImageRes(mContext, user.getDisplayText());

                L.d(TAG, "userId: %s", user.getImUserId());
                UCMContactAccount contactAccount = null;
                // A non-empty IM user id is parsed as a long and looked up in the contact cache's
                // IM accounts. An id that is not a number makes parseLong throw
                // NumberFormatException.
                if (!TextUtils.isEmpty(user.getImUserId())) {
                    contactAccount = (UCMContactAccount) ContactCache.newCache().getImAccounts().get(Long.parseLong(user.getImUserId()));
                    L.d("", "_________" + contactAccount);
                }
                // With a cached contact, the avatar and the device-specific display extension come
                // from that contact. Without one, the avatar comes from the display text and the
                // extension line repeats the display text.
                if (contactAccount != null) {
                    groupViewHolder.tvAvatar.setTextAvatar(ContactHelper.avatarConfig(mContext, contactAccount));
                    groupViewHolder.tvExtension.setText(ContactHelper.highlight(mContext, contactAccount.getDisplayExtension(IMContactCache.instance().getLocalDeviceId()), searchKeyword));
                } else {
                    groupViewHolder.tvAvatar.setTextAvatar(new AvatarView.Config(objects, ""));
                    groupViewHolder.tvExtension.setText(ContactHelper.highlight(mContext, user.getDisplayText(), searchKeyword));
                }
                groupViewHolder.tvUsername.setText(ContactHelper.highlight(mContext, user.getDisplayText(), searchKeyword));
                groupViewHolder.tvGroupOwner.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
                // Hides status on User rows, overriding the VISIBLE set above for non-"@all" rows.
                groupViewHolder.ivStatus.setVisibility(View.GONE);
            }
        }
        groupViewHolder.itemView.setOnClickListener(new OnItemClickImpl(position));
    }

    private static class GroupAtViewHolder extends RecyclerView.ViewHolder {
        private AvatarView tvAvatar;
        private TextView tvUsername;
        private TextView tvExtension;
        private TextView tvGroupOwner;
        private AvatarStatusView ivStatus;
        private View itemView;
        private Drawable defaultAvatarBackground;

        public GroupAtViewHolder(View itemView) {
            super(itemView);
            tvAvatar = itemView.findViewById(R.id.tv_avatar);
            // Captured at creation before any bind changes it, so it holds the layout's original
            // avatar background for member rows to restore.
            defaultAvatarBackground = tvAvatar.getBackground();
            tvUsername = itemView.findViewById(R.id.tv_user_name);
            tvExtension = itemView.findViewById(R.id.tv_extension);
            tvGroupOwner = itemView.findViewById(R.id.tv_group_owner);
            ivStatus = itemView.findViewById(R.id.iv_status);
            this.itemView = itemView;
        }
    }
}
