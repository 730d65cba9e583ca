/*
 * Lists group chat sessions by name, each row showing a combined multi-member avatar built by
 * newCombinedFactory, and hides the message line. Names are highlighted only while a keyword is
 * set: a precomputed range for the exact group name wins, and otherwise ContactHelper matches the
 * keyword. Row taps report the position through OnItemClickImpl. setIndexMap and setKeyword only
 * store values, so the list changes on the next bind.
 */
package com.cynonex.chat.ui.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.chat.ui.R;
import com.cynonex.chat.ui.widget.CombinedMultiView;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.wave.ucm.contact.component.ContactHelper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ChatGroupListAdapter extends ChatBaseAdapter<IMSession> {
    private String keyword;
    /**
     * A ConcurrentHashMap, so setIndexMap throws NullPointerException if the given map holds a
     * null key or value.
     */
    private Map<String, int[]> indexMap = new ConcurrentHashMap<>();

    public ChatGroupListAdapter(Context context, List<IMSession> data) {
        super(context, data);
    }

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
        View view = mInflater.inflate(R.layout.item_chat_list, parent, false);
        return new GroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        IMSession session = mData.get(position);
        GroupViewHolder groupViewHolder = (GroupViewHolder) holder;

        groupViewHolder.sessionNameTv.setText(highlight(session.getGroupName()));
        // Only the group name is shown, so the message line is hidden on every bind.
        groupViewHolder.sessionMessageTv.setVisibility(View.GONE);
        groupViewHolder.combinedAvatar.setCombinedFactory(newCombinedFactory(session));

        groupViewHolder.itemView.setOnClickListener(new OnItemClickImpl(position));
    }

    /**
     * Unlike the member adapters, an empty keyword returns the plain name and skips indexMap
     * entirely. With a keyword, an exact-name entry such as {"Sales": [0, 3]} colors "Sal";
     * otherwise ContactHelper highlights by keyword.
     */
    private SpannableString highlight(String name) {
        if (TextUtils.isEmpty(keyword)) {
            return new SpannableString(name);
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
        return ContactHelper.highlight(mContext, name, this.keyword);
    }

    private static class GroupViewHolder extends RecyclerView.ViewHolder {
        TextView sessionNameTv;
        TextView sessionMessageTv;
        CombinedMultiView combinedAvatar;
        View itemView;

        /**
         * Caches child views once; the combined avatar view uses the tv_avatar id.
         */
        public GroupViewHolder(View inflate) {
            super(inflate);
            itemView = inflate;
            sessionNameTv = inflate.findViewById(R.id.tv_conversation_name);
            sessionMessageTv = inflate.findViewById(R.id.tv_message);
            combinedAvatar = inflate.findViewById(R.id.tv_avatar);
        }
    }
}
