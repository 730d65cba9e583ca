/*
 * Fills a RecyclerView with one row per contact account from the list handed to the base adapter.
 * onCreateViewHolder inflates the row layout into an AtReadHolder, which looks up its avatar, name
 * and status views once; onBindViewHolder then fills them through ContactHelper for the account at
 * that position and attaches the base class's click handler for that index.
 */
package com.cynonex.wave.ucm.ui.chat.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarStatusView;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;
import com.cynonex.wavesdk.R;

import java.util.List;

public class ChatAtReadAdapter extends ChatBaseAdapter<UCMContactAccount> {

    public ChatAtReadAdapter(Context mContext,
            List<UCMContactAccount> mData) {
        super(mContext, mData);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AtReadHolder(mInflater.inflate(R.layout.item_chat_at_read, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AtReadHolder atReadHolder = (AtReadHolder) holder;
        UCMContactAccount account = mData.get(position);
        String fullName = ContactHelper.fullName(mContext, account);

        atReadHolder.contactAvatarIv.setTextAvatar(ContactHelper.avatarConfig(mContext, account));
        atReadHolder.contactStatusIv.setImageResource(ContactHelper.statusRes(mContext, account));
        atReadHolder.contactNameTv.setText(fullName);

        // A new listener is set on every bind, so a recycled row always reports the position it
        // currently shows rather than the one it was first built for.
        atReadHolder.itemView.setOnClickListener(new OnItemClickImpl(position));
    }

    /**
     * Caches the three child views so that binding does not need a findViewById for each field.
     */
    private static class AtReadHolder extends RecyclerView.ViewHolder {
        AvatarView contactAvatarIv;
        TextView contactNameTv;
        AvatarStatusView contactStatusIv;

        public AtReadHolder(@NonNull View itemView) {
            super(itemView);
            contactAvatarIv = itemView.findViewById(R.id.iv_contact_avatar);
            contactNameTv = itemView.findViewById(R.id.tv_contact_name);
            contactStatusIv = itemView.findViewById(R.id.iv_contact_status);
        }
    }
}
