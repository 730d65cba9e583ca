/*
 * Lists who reacted with which emoji. Each ChatEmojiBean supplies the emoji, a user id and a
 * stored user name, and the row's emoji icon comes from EmojiUtil. The name and avatar come from
 * the cached contact for that id when ContactCache has one; otherwise they come from the bean's
 * own name, depending on sCurrentAccount. The current user's row gets the schedule_invite_me
 * wording and its own text color, and each row is clickable through the base class by position.
 */
package com.cynonex.wave.ucm.ui.chat.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.bean.ChatEmojiBean;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarStatusView;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;
import com.cynonex.wave.ucm.ui.chat.util.EmojiUtil;
import com.cynonex.wavesdk.R;

import java.util.List;

public class ChatEmojiMemberAdapter extends ChatBaseAdapter<ChatEmojiBean> {

    public ChatEmojiMemberAdapter(Context mContext,
            List<ChatEmojiBean> mData) {
        super(mContext, mData);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        return new EmojiViewHolder(mInflater.inflate(R.layout.item_emoji_reply, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        ChatEmojiBean bean = mData.get(i);
        EmojiViewHolder emojiViewHolder = (EmojiViewHolder) holder;

        emojiViewHolder.emojiIv.setImageResource(EmojiUtil.getEmojiRes(bean.getEmoji()));

        long accountId = bean.getUserId();
        boolean isMe = ChatManager.newInstance().isMe(accountId);
        String userName = bean.getUserName();

        // The contact cache is checked first, so a known contact's full name and avatar take
        // priority over the name stored with the reaction.
        boolean isExistAccount = ContactCache.newCache().getImAccounts().containsKey(accountId);
        if (isExistAccount) {
            UCMContactAccount account = ContactCache.newCache().getImAccounts().get(accountId);
            String fullName = ContactHelper.fullName(mContext, account);
            emojiViewHolder.contactAvatarIv.setTextAvatar(ContactHelper.avatarConfig(mContext, account));
            // For the current user, the full name is passed through the schedule_invite_me format
            // string instead of being shown bare.
            emojiViewHolder.contactNameTv.setText(isMe
                    ? String.format(mContext.getString(R.string.schedule_invite_me), fullName)
                    : fullName);
        } else {
            // Without a cached contact, a nonzero sCurrentAccount uses the stored user name for
            // both the avatar and the label, with the same current-user wording. When it is zero,
            // the avatar is built from an empty name and the label is the plain stored name, never
            // with the current-user wording.
            if (sCurrentAccount != 0) {
                emojiViewHolder.contactAvatarIv.setTextAvatar(
                        new AvatarView.Config(ContactHelper.avatarImageRes(mContext, userName), ""));
                emojiViewHolder.contactNameTv.setText(isMe
                        ? String.format(mContext.getString(R.string.schedule_invite_me), userName)
                        : userName);
            } else {
                emojiViewHolder.contactAvatarIv.setTextAvatar(
                        new AvatarView.Config(ContactHelper.avatarImageRes(mContext, ""), ""));
                emojiViewHolder.contactNameTv.setText(bean.getUserName());
            }
        }

        //contactStatusIv
        emojiViewHolder.contactStatusIv.setVisibility(sCurrentAccount != 0
                ? View.GONE : View.VISIBLE);
        // The status icon is visible only when sCurrentAccount is zero, as set just above, yet its
        // image is still set from the account id in both cases.
        emojiViewHolder.contactStatusIv.setImageResource(ContactHelper.statusRes(mContext, accountId));
        // The color is reset on every bind, so a recycled row that once showed the current user
        // does not keep that color for someone else.
        emojiViewHolder.contactNameTv.setTextColor(ActivityCompat.getColor(mContext, isMe
                ? R.color.color_4795ED : R.color.black));

        //item onClick
        emojiViewHolder.itemView.setOnClickListener(new OnItemClickImpl(i));
    }

    static class EmojiViewHolder extends RecyclerView.ViewHolder {
        AvatarView contactAvatarIv;
        TextView contactNameTv;
        AvatarStatusView contactStatusIv;
        ImageView emojiIv;

        public EmojiViewHolder(@NonNull View itemView) {
            super(itemView);
            contactAvatarIv = itemView.findViewById(R.id.iv_contact_avatar);
            contactNameTv = itemView.findViewById(R.id.tv_contact_name);
            contactStatusIv = itemView.findViewById(R.id.iv_contact_status);
            emojiIv = itemView.findViewById(R.id.iv_tab_emoji);
        }
    }
}
