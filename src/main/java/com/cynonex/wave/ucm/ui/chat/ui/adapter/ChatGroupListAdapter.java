/*
 * Binds group sessions into list rows that show the group name, a combined avatar and no message
 * preview. The name is highlighted against a search keyword that the caller sets. The caller can
 * also supply a map of precomputed highlight indexes keyed by group name. highlight prefers those
 * indexes and falls back to matching the keyword itself. Row clicks are handed to OnItemClickImpl
 * with the bound position.
 */
package com.cynonex.wave.ucm.ui.chat.ui.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.ui.widget.CombinedMultiView;
import com.cynonex.wavesdk.R;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ChatGroupListAdapter extends ChatBaseAdapter<IMSession> {

    /**
     * Keyed by exact group name, with index arrays passed to ContactHelper.highlight;
     * ConcurrentHashMap rejects null keys and values, so setIndexMap throws on a map holding them.
     */
    private Map<String, int[]> indexMap = new ConcurrentHashMap<>();
    private String keyword;

    public ChatGroupListAdapter(Context context, List<IMSession> data) {
        super(context, data);
    }

    /**
     * Replaces the contents rather than merging, so entries from an earlier search never survive,
     * and later changes to the caller's map are not seen.
     */
    public void setIndexMap(Map<String, int[]> indexMap) {
        this.indexMap.clear();
        this.indexMap.putAll(indexMap);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GroupViewHolder(mInflater.inflate(R.layout.item_chat_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        IMSession session = mData.get(position);
        final GroupViewHolder viewHolder = (GroupViewHolder) holder;
        viewHolder.sessionNameTv.setText(highlight(session.getGroupName()));
        // Group rows reuse the chat list layout but hide its message line.
        viewHolder.sessionMessageTv.setVisibility(View.GONE);
        viewHolder.combinedAvatar.setCombinedFactory(newCombinedFactory(session));
        viewHolder.itemView.setOnClickListener(new OnItemClickImpl(position));
    }

    /**
     * With no keyword the text comes back unstyled and the index map is ignored even if filled;
     * otherwise an entry for the exact text wins over keyword matching.
     */
    private SpannableString highlight(String text) {
        if (TextUtils.isEmpty(keyword)) {
            return new SpannableString(text);
        }
        if (indexMap.containsKey(text)) {
            return ContactHelper.highlight(mContext, text, indexMap.get(text));
        }
        return ContactHelper.highlight(mContext, text, keyword);
    }

    private static class GroupViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView sessionNameTv;
        TextView sessionMessageTv;
        CombinedMultiView combinedAvatar;
        public GroupViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            sessionNameTv = itemView.findViewById(R.id.tv_conversation_name);
            sessionMessageTv = itemView.findViewById(R.id.tv_message);
            combinedAvatar = itemView.findViewById(R.id.tv_avatar);
        }
    }

}
