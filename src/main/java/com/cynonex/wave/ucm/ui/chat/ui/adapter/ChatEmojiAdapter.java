/*
 * Shows an emoji grid followed by one blank footer row. The item count is the emoji count plus
 * one, and getItemViewType marks the last position as type 1. onCreateViewHolder builds either an
 * inflated emoji cell or a bare spacer View, and onBindViewHolder fills only type 0 cells. Taps go
 * to the base class's item click handling and long presses go to the listener set through
 * setOnChatEmojiLongClickListener, both carrying the position.
 */
package com.cynonex.wave.ucm.ui.chat.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.ucm.ui.chat.bean.EmojiBean;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatEmojiLongClickListener;
import com.cynonex.wavesdk.R;

import java.util.List;

public class ChatEmojiAdapter extends ChatBaseAdapter<EmojiBean> {
    OnChatEmojiLongClickListener onChatEmojiLongClickListener;

    public ChatEmojiAdapter(Context mContext,
            List<EmojiBean> mData) {
        super(mContext, mData);
    }

    public void setOnChatEmojiLongClickListener(OnChatEmojiLongClickListener onChatEmojiLongClickListener) {
        this.onChatEmojiLongClickListener = onChatEmojiLongClickListener;
    }

    @Override
    public int getItemCount() {
        // The extra slot is the footer: with 3 emojis the count is 4, positions 0 to 2 are emojis
        // and position 3 is the footer.
        return mData.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == mData.size()) {
            return 1;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new EmojiViewHolder(mInflater.inflate(R.layout.item_emoji, parent, false));
        }

        // The footer is a plain View spanning the full width, with a fixed height taken from the
        // margin_48 dimension; it is given GridLayoutManager.LayoutParams so it sits in the grid
        // like the other cells.
        View view = new View(mContext);
        int height = mContext.getResources().getDimensionPixelSize(R.dimen.margin_48);
        view.setLayoutParams(new GridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return new FooterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Footer rows fall through with nothing to bind, so mData.get is never called with the
        // out-of-range last index.
        int type = getItemViewType(position);
        if (type == 0) {
            EmojiBean bean = mData.get(position);
            EmojiViewHolder viewHolder = (EmojiViewHolder) holder;
            viewHolder.ivEmoji.setImageResource(bean.getEmojiRes());
            viewHolder.itemView.setOnClickListener(new OnItemClickImpl(position));
            viewHolder.itemView.setOnLongClickListener(new OnChatEmojiItemLongClickImpl(position));
        }
    }

    static class EmojiViewHolder extends RecyclerView.ViewHolder{
        ImageView ivEmoji;
        View itemView;
        public EmojiViewHolder(@NonNull View itemView) {
            super(itemView);
            ivEmoji = itemView.findViewById(R.id.iv_tab_emoji);
            this.itemView = itemView;
        }
    }

    static class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    private class OnChatEmojiItemLongClickImpl implements View.OnLongClickListener {

        int position;

        public OnChatEmojiItemLongClickImpl(int position) {
            this.position = position;
        }

        @Override
        public boolean onLongClick(View view) {
            if (onChatEmojiLongClickListener != null) {
                onChatEmojiLongClickListener.onChatEmojiLongClick(view, position);
            }
            // Returning true consumes the long press, so the row's click listener does not also
            // fire when the finger lifts; true is returned even when no listener has been set.
            return true;
        }
    }
}
