/*
 * Lists message search results, each row showing an avatar, a user name, a time and the message
 * text, all taken ready-made from ChatSearchMessageData. setDataList replaces the whole list with
 * a full refresh, and appendData adds a page at the end. Taps go to an InnerListener with the
 * tapped position and its data.
 */
package com.cynonex.wave.ucm.ui.chat.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.ucm.ui.chat.bean.ChatSearchMessageData;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for message search results in a chat
 */

public class ChatSearchMessageAdapter extends RecyclerView.Adapter<ChatSearchMessageAdapter.MainViewHolder> {
    /**
     * Owned by the adapter; callers change it only through setDataList and appendData, which copy
     * entries in.
     */
    private final List<ChatSearchMessageData> mDataList = new ArrayList<>();
    private final Context mContext;
    private final LayoutInflater mInflater;
    private InnerListener mListener;

    public ChatSearchMessageAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Clears before adding, so passing an empty list empties the view.
     */
    public void setDataList(List<ChatSearchMessageData> list) {
        mDataList.clear();
        mDataList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Notifies only the inserted range: with 20 rows and 10 appended, rows 20 to 29 are announced
     * and the existing rows stay bound.
     */
    public void appendData(List<ChatSearchMessageData> list) {
        int startPosition = mDataList.size();
        mDataList.addAll(list);
        notifyItemRangeInserted(startPosition, list.size());
    }

    public void setListener(InnerListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public MainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View contentView = mInflater.inflate(R.layout.item_chat_search_message_item_main, parent, false);
        MainViewHolder viewHolder = new MainViewHolder(contentView);
        // One listener per holder, set at creation rather than on each bind. It resolves the
        // position when tapped, so rows shifted by later updates still report their current index.
        contentView.setOnClickListener((v) -> {
            // Adapter position follows pending updates and is NO_POSITION while the whole list is
            // being replaced; such taps are ignored.
            int layoutPosition = viewHolder.getAdapterPosition();
            if (layoutPosition == RecyclerView.NO_POSITION) {
                return;
            }
            // With no listener set, taps do nothing.
            if (null != mListener) {
                mListener.onClickItem(layoutPosition, mDataList.get(layoutPosition));
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MainViewHolder holder, int position) {
        ChatSearchMessageData data = mDataList.get(position);
        holder.avatarView.setTextAvatar(data.getConfig());
        holder.titleTextView.setText(data.getUserName());
        holder.timeTextView.setText(data.getTime());
        holder.contentTextView.setText(data.getContent());
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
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

    public interface InnerListener {
        void onClickItem(int position, ChatSearchMessageData data);
    }
}
