/*
 * Shows a list of tag strings, one TextView row per tag, using the context, inflater and data list
 * that come from ChatBaseAdapter.
 */
package com.cynonex.chat.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.chat.ui.R;

import java.util.List;

public class ChatTagAdapter extends ChatBaseAdapter<String> {

    public ChatTagAdapter(Context context,
        List<String> tags) {
        super(context, tags);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same layout, whatever the view type.
        return new TagViewHolder(
                mInflater.inflate(R.layout.item_chat_tag, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TagViewHolder tagViewHolder = (TagViewHolder) holder;
        // Only String items update the text; any other item leaves whatever the recycled row
        // showed before.
        Object o = mData.get(position);
        if (o instanceof String) {
            tagViewHolder.tvTag.setText(o.toString());
        }
    }

    /* ------------------------------ Holder Class ---------------------------------- */
    private static class TagViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTag;

        public TagViewHolder(View itemView) {
            super(itemView);
            tvTag = itemView.findViewById(R.id.tv_tag);
        }
    }
}
