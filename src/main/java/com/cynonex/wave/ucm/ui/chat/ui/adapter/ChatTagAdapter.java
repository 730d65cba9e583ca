/*
 * Shows a list of strings as tags, one text row per item, using the inflater and data list
 * provided by ChatBaseAdapter.
 */
package com.cynonex.wave.ucm.ui.chat.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wavesdk.R;

import java.util.List;

public class ChatTagAdapter extends ChatBaseAdapter<String> {


    public ChatTagAdapter(Context context, List<String> data) {
        super(context, data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TagViewHolder(mInflater.inflate(R.layout.item_chat_tag, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TagViewHolder tagViewHolder = (TagViewHolder) holder;
        // The list holds Strings, so the instanceof check only filters out null entries, and those
        // leave the row's text unchanged.
        Object dataItem = mData.get(position);
        if (dataItem instanceof String) {
            tagViewHolder.tvTag.setText(dataItem.toString());
        }
    }

    private static class TagViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTag;

        public TagViewHolder(View itemView) {
            super(itemView);
            tvTag = itemView.findViewById(R.id.tv_tag);
        }
    }
}
