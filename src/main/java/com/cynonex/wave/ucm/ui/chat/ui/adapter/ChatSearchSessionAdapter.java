/*
 * Shows session-only search results using the same row layout as the combined search list. It
 * hides the section header, divider, extension, status and pin views, so each row is just an
 * avatar and a highlighted name. setKeyword and setSearchMatch provide the highlighting input. A
 * session's group name is first looked up in the match map, and the keyword is used when no
 * matching range is stored. Row clicks go through OnItemClickImpl with the bound position.
 */
package com.cynonex.wave.ucm.ui.chat.ui.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.factory.CombinedFactoryImpl;
import com.cynonex.wave.ucm.ui.chat.task.search.Result;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarStatusView;
import com.cynonex.wave.ucm.ui.chat.ui.widget.combined.CombinedView;
import com.cynonex.wavesdk.R;

import java.util.List;
import java.util.Map;

/**
 * Session search adapter
 */

public class ChatSearchSessionAdapter extends ChatBaseAdapter<IMSession> {

    /**
     * Fallback text for ContactHelper.highlight when searchMatch has no usable range.
     */
    String keyword;
    /**
     * Keyed by session group name. highKeyword reads it without a null check, so it must be set
     * before any row binds.
     */
    Map<String, Result.MatchRange> searchMatch;

    public ChatSearchSessionAdapter(Context context, List<IMSession> data) {
        super(context, data);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setSearchMatch(Map<String, Result.MatchRange> searchMatch) {
        this.searchMatch = searchMatch;
    }

    @NonNull
    @Override
    public SearchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SearchViewHolder(mInflater.inflate(R.layout.item_chat_search, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SearchViewHolder viewHolder = (SearchViewHolder) holder;
        IMSession session = mData.get(position);
        // Every optional view is reset on each bind because holders are recycled from the shared
        // layout; only the item line is forced visible.
        viewHolder.dividerView.setVisibility(View.GONE);
        viewHolder.moreView.setVisibility(View.GONE);
        viewHolder.tvExtension.setVisibility(View.GONE);
        viewHolder.ivStatus.setVisibility(View.GONE);
        viewHolder.topIv.setVisibility(View.GONE);
        viewHolder.itemLine.setVisibility(View.VISIBLE);
        viewHolder.tvName.setText(highKeyword(session.getGroupName()));
        viewHolder.combinedMultiView.drawCombined(new CombinedFactoryImpl(session, 3));
        viewHolder.itemView.setOnClickListener(new OnItemClickImpl(position));
    }

    private SpannableString highKeyword(String text) {
        // A stored range that reports a match colors the text from begin to end. A missing key or
        // a null or non-matching range falls back to keyword highlighting.
        if (searchMatch.containsKey(text)) {
            Result.MatchRange matchRange = searchMatch.get(text);
            if (matchRange != null && matchRange.match()) {
                SpannableString spannableString = new SpannableString(text);
                spannableString.setSpan(new ForegroundColorSpan(
                                ActivityCompat.getColor(mContext, R.color.color_4795ED)),
                        matchRange.begin, matchRange.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return spannableString;
            }
        }
        return ContactHelper.highlight(mContext, text, keyword);
    }

    /**
     * Mirrors the view lookups of ChatSearchAdapter's holder for item_chat_search.
     */
    public static class SearchViewHolder extends RecyclerView.ViewHolder {

        CombinedView combinedMultiView;
        TextView tvName;
        TextView tvExtension;
        TextView tvType;
        TextView tvMore;
        View moreView;
        View contentView;
        AvatarStatusView ivStatus;
        ImageView topIv;
        View dividerView;
        View itemLine;

        public SearchViewHolder(@NonNull View itemView) {
            super(itemView);
            combinedMultiView = itemView.findViewById(R.id.combinedAvatar);
            tvName = itemView.findViewById(R.id.tv_name);
            tvExtension = itemView.findViewById(R.id.tv_extension);
            tvType = itemView.findViewById(R.id.tv_search_type);
            tvMore = itemView.findViewById(R.id.tv_search_more);
            moreView = itemView.findViewById(R.id.layout_more);
            contentView = itemView.findViewById(R.id.layout_content);
            ivStatus = itemView.findViewById(R.id.iv_status);
            topIv = itemView.findViewById(R.id.iv_top);
            dividerView = itemView.findViewById(R.id.view_divider_search);
            itemLine = itemView.findViewById(R.id.item_line);
        }
    }

}
