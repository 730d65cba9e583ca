/*
 * RecyclerView adapter for a row of small avatars, one per chosen forward target, each either a
 * contact account or a chat session. Each avatar is built by a CombinedFactoryImpl from the item.
 * A status indicator is shown for contacts, and for sessions whose type is 1; otherwise it is
 * hidden.
 */
package com.cynonex.chat.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.chat.factory.CombinedFactoryImpl;
import com.cynonex.chat.ui.R;
import com.cynonex.chat.ui.widget.AvatarStatusView;
import com.cynonex.chat.ui.widget.CombinedMultiView;
import com.cynonex.chat.util.ChatHelper;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;

import java.util.List;
import java.util.Map;

public class ChatForwardAvatarAdapter<T> extends ChatBaseAdapter<T> {
    public static final String TAG = ChatForwardAvatarAdapter.class.getSimpleName();

    public ChatForwardAvatarAdapter(Context context, List<T> data) {
        super(context, data);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AvatarViewHolder(mInflater.inflate(R.layout.item_chat_forward_avatar, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AvatarViewHolder viewHolder = (AvatarViewHolder) holder;
        T item = mData.get(position);
        // A contact supplies its own status, so no cache lookup is needed.
        if (item instanceof UCMContactAccount){
            UCMContactAccount account = (UCMContactAccount) item;
            viewHolder.ivStatus.setVisibility(View.VISIBLE);
            viewHolder.ivStatus.setImageResource(ContactHelper.statusRes(mContext, account));
            viewHolder.combinedAvatar.setCombinedFactory(new CombinedFactoryImpl(mContext, account));
        } else if (item instanceof IMSession){
            IMSession session = (IMSession) item;
            // Only a session of type 1 shows a status; its peer account is found in ContactCache
            // under the id from ChatHelper.chatId, and may be null if the id is absent.
            boolean isChat = session.getSessionType() == 1;
            viewHolder.ivStatus.setVisibility(isChat ? View.VISIBLE : View.GONE);
            viewHolder.combinedAvatar.setCombinedFactory(new CombinedFactoryImpl(mContext, session));
            if (isChat) {
                Map<Long, UCMContactAccount> accounts = ContactCache.newCache().getImAccounts();
                UCMContactAccount account = accounts.get(ChatHelper.chatId(session));
                viewHolder.ivStatus.setImageResource(ContactHelper.statusRes(mContext, account));
            }
        }
    }

    /**
     * Caches the avatar and status views once per inflated row.
     */
    static class AvatarViewHolder extends RecyclerView.ViewHolder {
        CombinedMultiView combinedAvatar;
        AvatarStatusView ivStatus;

        public AvatarViewHolder(@NonNull View itemView) {
            super(itemView);
            combinedAvatar = itemView.findViewById(R.id.combinedAvatar);
            ivStatus = itemView.findViewById(R.id.iv_status);
        }
    }
}
