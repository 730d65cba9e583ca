/*
 * Holds the bubbles in arrival order in one list and keeps the RecyclerView in step by sending the
 * matching insert, remove, change or full-refresh notice after each change. Messages are matched
 * by sequence number: recall and edit items carry the sequence of the message they refer to
 * through getRelMsgSeq.
 */
package com.cynonex.wave.ucm.ui.phone.chatbuble;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.wavesdk.R;
import com.garnelio.phone.bean.LineObj;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat bubbles shown over a meeting, oldest first.
 */
public class ChatBubbleAdapter extends RecyclerView.Adapter<ChatBubbleAdapter.BubbleHolder> {
    private final List<ChatBubbleData> mDataList = new ArrayList<>();

    public void addNewData(ChatBubbleData data) {
        mDataList.add(data);
        // The new item is always at the end, so its index is the size minus one.
        notifyItemInserted(mDataList.size() - 1);
    }

    /**
     * Removes the bubble of the message with this sequence number; false when none is shown.
     */
    public boolean deleteMsg(long msgSeq) {
        // Linear search; only the first bubble with this sequence is removed.
        for (int i = 0; i < mDataList.size(); i++) {
            if (mDataList.get(i).getMsgSeq() == msgSeq) {
                mDataList.remove(i);
                // Notified after removal with the old index, so the list drops the right row.
                notifyItemRemoved(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the bubble of the message a recall notice refers to.
     */
    public boolean deleteMsg(HistoryMsg.MessageItem recallItem) {
        return deleteMsg(recallItem.getRelMsgSeq());
    }

    /**
     * Shows the new text of an edited message in its bubble.
     */
    public boolean editMsg(Context context, LineObj lineObj, HistoryMsg.MessageItem editItem) {
        for (int i = 0; i < mDataList.size(); i++) {
            ChatBubbleData data = mDataList.get(i);
            if (data.getMsgSeq() == editItem.getRelMsgSeq()) {
                // The text is rebuilt from the edit item's own type and body, so an edit item of
                // file or image type shows that label.
                data.setContent(ChatBubbleData.content(context, editItem));
                notifyItemChanged(i);
                return true;
            }
        }
        return false;
    }

    public void clearAll() {
        mDataList.clear();
        // A full refresh, since every row goes at once.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BubbleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_bubble_item, parent, false);
        return new BubbleHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BubbleHolder holder, int position) {
        // Positions index the list directly, so the list may change only together with the notices
        // above.
        ChatBubbleData data = mDataList.get(position);
        holder.nameTextView.setText(data.getName());
        holder.contentTextView.setText(data.getContent());
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    static class BubbleHolder extends RecyclerView.ViewHolder {
        final TextView nameTextView;
        final TextView contentTextView;

        BubbleHolder(View view) {
            super(view);
            nameTextView = view.findViewById(R.id.name_text_view);
            contentTextView = view.findViewById(R.id.content_text_view);
        }
    }
}
