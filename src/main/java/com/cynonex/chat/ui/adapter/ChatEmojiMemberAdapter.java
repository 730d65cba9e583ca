/*
 * Lists the emoji reactions made by users. Each row shows the emoji image, the user's avatar, name
 * and presence status. When the contact cache holds the user's id, the name and avatar are built
 * from that contact. Otherwise a generic avatar and the name stored on the bean are used. The
 * current user's name is drawn in a different colour, and when their contact is cached it is also
 * wrapped in the schedule_invite_me format string. There is one view type, so every row uses
 * item_emoji_reply.
 */
package com.cynonex.chat.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.chat.bean.ChatEmojiBean;
import com.cynonex.chat.manager.ChatManager;
import com.cynonex.chat.ui.R;
import com.cynonex.chat.ui.widget.AvatarStatusView;
import com.cynonex.chat.ui.widget.AvatarView;
import com.cynonex.chat.util.EmojiUtil;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;

import java.util.List;

public class ChatEmojiMemberAdapter extends ChatBaseAdapter<ChatEmojiBean> {

    public ChatEmojiMemberAdapter(Context context, List<ChatEmojiBean> list) {
        super(context, list);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ChatEmojiBean chatEmojiBean = mData.get(position);

        EmojiViewHolder emojiViewHolder = (EmojiViewHolder) holder;
        // EmojiUtil turns the bean's emoji value into a drawable resource for the row.
        emojiViewHolder.emojiIv.setImageResource(EmojiUtil.getEmojiRes(chatEmojiBean.getEmoji()));

        long userId = chatEmojiBean.getUserId();
        String userName = chatEmojiBean.getUserName();

        // Computed once and used for both the name format and the text colour below.
        boolean isMe = ChatManager.newInstance().isMe(userId);

        // Looks the id up in the cached IM accounts; the formatted "me" name is only applied
        // inside this branch.
        if (ContactCache.newCache().getImAccounts().containsKey(userId)) {
            UCMContactAccount contactAccount = ContactCache.newCache().getImAccounts().get(userId);
            String fullName = ContactHelper.fullName(mContext, contactAccount);
            emojiViewHolder.contactAvatarIv.setTextAvatar(ContactHelper.avatarConfig(mContext, contactAccount));

            // schedule_invite_me is used as a format string with the full name as its single
            // argument.
            String displayName = isMe ? String.format(mContext.getString(com.cynonex.ucm.R.string.schedule_invite_me), fullName) : fullName;
            emojiViewHolder.contactNameTv.setText(displayName);
        } else {
            // If the contact is not cached, the avatar uses the resource from avatarImageRes for
            // an empty string and has no text.
            emojiViewHolder.contactAvatarIv.setTextAvatar(new AvatarView.Config(ContactHelper.avatarImageRes(mContext, ""), ""));
            emojiViewHolder.contactNameTv.setText(chatEmojiBean.getUserName());
        }

        // Status comes from the user id in both branches, so it is shown even for contacts that
        // are not cached.
        emojiViewHolder.contactStatusIv.setImageResource(ContactHelper.statusRes(mContext, userId));

        // The colour is set on every bind, so a recycled row does not keep the highlight colour
        // from a previous "me" row.
        emojiViewHolder.contactNameTv.setTextColor(ActivityCompat.getColor(mContext, isMe ? com.cynonex.ucm.R.color.color_4795ED : R.color.black));

        emojiViewHolder.itemView.setOnClickListener(new OnItemClickImpl(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EmojiViewHolder(mInflater.inflate(R.layout.item_emoji_reply, parent, false));
    }

    static class EmojiViewHolder extends RecyclerView.ViewHolder {

        AvatarView contactAvatarIv;
        TextView contactNameTv;
        AvatarStatusView contactStatusIv;
        ImageView emojiIv;

        public EmojiViewHolder(View itemView) {
            super(itemView);

            contactAvatarIv = itemView.findViewById(R.id.iv_contact_avatar);
            contactNameTv = itemView.findViewById(R.id.tv_contact_name);
            contactStatusIv = itemView.findViewById(R.id.iv_contact_status);
            emojiIv = itemView.findViewById(R.id.iv_emoji);
        }
    }
}
