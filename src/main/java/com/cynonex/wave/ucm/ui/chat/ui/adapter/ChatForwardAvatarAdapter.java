/*
 * Draws a compact avatar row for selected accounts or sessions, each with an online-status badge
 * and an optional name below. A full bind draws the combined avatar and the name and also
 * refreshes the badge through updateAccountOnlineStatus. A partial bind carrying the
 * "notify_status_changed" payload refreshes only that badge and leaves the avatar and name as
 * drawn. showUsername is read on every bind, so set it before binding.
 */
package com.cynonex.wave.ucm.ui.chat.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.factory.CombinedFactoryImpl;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarStatusView;
import com.cynonex.wave.ucm.ui.chat.ui.widget.combined.CombinedView;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wavesdk.R;

import java.util.List;

public class ChatForwardAvatarAdapter<T> extends ChatBaseAdapter<T> {
    public static final String TAG = "ChatForwardAvatarAdapter";

    /**
     * When false, the name view is hidden and its text is not refreshed.
     */
    boolean showUsername;

    public ChatForwardAvatarAdapter(Context context, List<T> list) {
        super(context, list);
    }

    public void setShowUsername(boolean showUsername) {
        this.showUsername = showUsername;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.item_chat_forward_avatar, parent, false);
        return new AvatarViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind, which is handed to the superclass.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }

        // Guards against a position that no longer exists in mData when a payload update arrives.
        if(position >= mData.size()){
            return;
        }

        // Any other payload is ignored, leaving the row as last drawn.
        if (payloads.contains("notify_status_changed")) {
            updateAccountOnlineStatus((AvatarViewHolder) holder, mData.get(position));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AvatarViewHolder vh = (AvatarViewHolder) holder;
        Object data = mData.get(position);
        updateAccountOnlineStatus(vh, data);
        if (data instanceof UCMContactAccount) {
            UCMContactAccount ucmContactAccount = (UCMContactAccount) data;
            vh.combinedAvatar.drawCombined(new CombinedFactoryImpl(mContext, ucmContactAccount));
            vh.tvUsername.setVisibility(showUsername ? View.VISIBLE : View.GONE);
            if (showUsername) {
                String showName = ContactHelper.fullName(mContext, ucmContactAccount);
                boolean me = ContactHelper.isMe(ucmContactAccount);
                // The current user is labeled with R.string.me instead of the full name.
                vh.tvUsername.setText(me ? mContext.getText(R.string.me) : showName);
            }
        } else if (data instanceof IMSession) {
            IMSession session = (IMSession) data;
            vh.combinedAvatar.drawCombined(new CombinedFactoryImpl(mContext, session));
            vh.tvUsername.setVisibility(showUsername ? View.VISIBLE : View.GONE);
            if (showUsername) {
                if (ChatHelper.isChatGroup(session)) {
                    vh.tvUsername.setText(session.getGroupName());
                } else {
                    long chatId = ChatHelper.chatId(session);
                    // A single-chat name comes from the peer account, looked up by chat id in the
                    // contact cache's IM accounts.
                    UCMContactAccount account = ContactCache.newCache().getImAccounts().get(chatId);
                    String username = ContactHelper.fullName(mContext, account);
                    vh.tvUsername.setText(username);
                }
            }
        }
    }

    /**
     * Accounts always show their status badge. Sessions show the peer's status only for single
     * chats and hide the badge otherwise, so a recycled holder never keeps a stale badge. Data of
     * any other type leaves the badge untouched.
     */
    private void updateAccountOnlineStatus(AvatarViewHolder vh, Object data) {
        if (data instanceof UCMContactAccount) {
            UCMContactAccount account = (UCMContactAccount) data;
            int status = ContactHelper.statusRes(mContext, account);
            vh.ivStatus.setImageResource(status);
            vh.ivStatus.setVisibility(View.VISIBLE);
        }

        if (data instanceof IMSession) {
            IMSession session = (IMSession) data;
            boolean chatSingle = ChatHelper.isChatSingle(session);
            if (chatSingle) {
                long chatId = ChatHelper.chatId(session);
                UCMContactAccount account = ContactCache.newCache().getImAccounts().get(chatId);
                int status = ContactHelper.statusRes(mContext, account);
                vh.ivStatus.setImageResource(status);
                vh.ivStatus.setVisibility(View.VISIBLE);
            } else {
                vh.ivStatus.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds the three views of item_chat_forward_avatar, looked up once per holder.
     */
    static class AvatarViewHolder extends RecyclerView.ViewHolder {
        CombinedView combinedAvatar;
        AvatarStatusView ivStatus;
        TextView tvUsername;

        public AvatarViewHolder(@NonNull View itemView) {
            super(itemView);
            combinedAvatar = itemView.findViewById(R.id.combinedAvatar);
            ivStatus = itemView.findViewById(R.id.iv_status);
            tvUsername = itemView.findViewById(R.id.tv_user_name);
        }
    }
}
