/*
 * Shows a grid of emoji images with one extra footer slot after the last emoji. getItemCount
 * reports the list size plus one, and getItemViewType marks that final index as type 1. For type
 * 1, onCreateViewHolder builds a blank full-width view whose height comes from the margin_48
 * dimension, and onBindViewHolder leaves it alone. Each emoji cell gets a click handler for its
 * position, and long presses are passed to an optional OnChatEmojiLongClickListener.
 */
package com.cynonex.chat.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.chat.bean.EmojiBean;
import com.cynonex.chat.listener.OnChatEmojiLongClickListener;
import com.cynonex.chat.ui.R;

import java.util.List;

public class ChatEmojiAdapter extends ChatBaseAdapter<EmojiBean> {

    /**
     * Optional; when it is null, long presses are still consumed but nothing is reported.
     */
    OnChatEmojiLongClickListener onChatEmojiLongClickListener;

    public ChatEmojiAdapter(Context context, List<EmojiBean> list) {
        super(context, list);
    }

    public void setOnChatEmojiLongClickListener(OnChatEmojiLongClickListener onChatEmojiLongClickListener) {
        this.onChatEmojiLongClickListener = onChatEmojiLongClickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only emoji slots are bound. With 5 emojis, positions 0–4 bind data, and position 5 is
        // the footer, where mData.get(5) would be out of range.
        if (getItemViewType(position) == 0) {
            EmojiBean bean = mData.get(position);
            EmojiViewHolder emojiViewHolder = (EmojiViewHolder) holder;
            emojiViewHolder.ivEmoji.setImageResource(bean.getEmojiRes());
            // New listeners are made on every bind and keep the position from bind time, so the
            // list must be rebound after items move.
            emojiViewHolder.itemView.setOnClickListener(new OnItemClickImpl(position));
            emojiViewHolder.itemView.setOnLongClickListener(new OnChatEmojiItemLongClickImpl(position));
        }
    }

    @Override
    public int getItemCount() {
        return mData.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is found by index alone: the slot equal to mData.size(), one past the last
        // emoji.
        if (position == mData.size()) {
            return 1;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 0) {
            return new EmojiViewHolder(mInflater.inflate(R.layout.item_emoji, parent, false));
        } else {
            // The footer is an empty View with MATCH_PARENT width and margin_48 pixels of height,
            // which leaves a blank row after the emojis.
            View v = new View(mContext);
            int margin_48 = mContext.getResources().getDimensionPixelSize(R.dimen.margin_48);
            v.setLayoutParams(new GridLayoutManager.LayoutParams(GridLayoutManager.LayoutParams.MATCH_PARENT, margin_48));
            return new FooterViewHolder(v);
        }
    }

    private class OnChatEmojiItemLongClickImpl implements View.OnLongClickListener {

        int position;

        public OnChatEmojiItemLongClickImpl(int position) {
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            if (onChatEmojiLongClickListener != null) {
                onChatEmojiLongClickListener.onChatEmojiLongClick(v, position);
            }
            // Returns true whether or not a listener is set, so a long press never also fires the
            // click handler.
            return true;
        }
    }

    static class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class EmojiViewHolder extends RecyclerView.ViewHolder {

        ImageView ivEmoji;
        /**
         * Hides the inherited itemView field; both hold the same view passed to the constructor.
         */
        View itemView;

        public EmojiViewHolder(View itemView) {
            super(itemView);
            this.ivEmoji = itemView.findViewById(R.id.iv_emoji);
            this.itemView = itemView;
        }
    }
}
