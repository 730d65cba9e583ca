/*
 * Lists message search hits as rows showing a text avatar, sender name, time and content, held in
 * a list the adapter owns. setDataList replaces everything and redraws; appendData adds to the end
 * and reports only the inserted range, which suits loading further pages. Each row's click handler
 * is wired once per holder, looks up the position and item when tapped, and passes both to an
 * optional InnerListener.
 */
package com.cynonex.chat.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.chat.bean.ChatSearchMessageData;
import com.cynonex.chat.ui.widget.AvatarView;
import com.cynonex.ucm.R;

import java.util.ArrayList;
import java.util.List;

public class ChatSearchMessageAdapter extends RecyclerView.Adapter<ChatSearchMessageAdapter.MainViewHolder> {

    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * Filled only by copying from the lists given to setDataList and appendData, so later changes
     * to those lists do not reach the adapter.
     */
    private final List<ChatSearchMessageData> mDataList = new ArrayList<>();

    @Nullable
    private InnerListener mListener;

    public ChatSearchMessageAdapter(@NonNull Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(this.mContext);
    }

    public void setDataList(@NonNull List<ChatSearchMessageData> dataList) {
        mDataList.clear();
        mDataList.addAll(dataList);
        notifyDataSetChanged();
    }

    public void appendData(@NonNull List<ChatSearchMessageData> dataList) {
        // The insert starts at the old size: with 20 rows and 10 new ones, rows 20 to 29 are
        // reported as inserted.
        int index = mDataList.size();
        mDataList.addAll(dataList);
        notifyItemRangeInserted(index, dataList.size());
    }

    public void setListener(@Nullable InnerListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public MainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = mInflater.inflate(R.layout.item_chat_search_message_item_main, parent, false);
        MainViewHolder viewHolder = new MainViewHolder(inflate);
        // Set once for each created holder rather than on each bind, so the position is read at
        // tap time instead of being captured.
        inflate.setOnClickListener(v -> {
            // Adapter position follows pending updates and is NO_POSITION while the whole list is
            // being replaced; such taps are ignored.
            int position = viewHolder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // Taps are dropped while no listener is set.
            if (mListener != null) {
                mListener.onClickItem(position, mDataList.get(position));
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MainViewHolder viewHolder, int position) {
        // The position comes from RecyclerView and always lies below mDataList.size(), since
        // getItemCount reports that size.
        ChatSearchMessageData data = mDataList.get(position);
        viewHolder.avatarView.setTextAvatar(data.getConfig());
        viewHolder.titleTextView.setText(data.getUserName());
        viewHolder.timeTextView.setText(data.getTime());
        viewHolder.contentTextView.setText(data.getContent());
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public interface InnerListener {
        void onClickItem(int position, ChatSearchMessageData messageData);
    }

    static class MainViewHolder extends RecyclerView.ViewHolder {
        AvatarView avatarView;
        TextView titleTextView;
        TextView timeTextView;
        TextView contentTextView;

        public MainViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.avatar_view);
            titleTextView = itemView.findViewById(R.id.title_text_view);
            timeTextView = itemView.findViewById(R.id.time_text_view);
            contentTextView = itemView.findViewById(R.id.content_text_view);
        }
    }
}
