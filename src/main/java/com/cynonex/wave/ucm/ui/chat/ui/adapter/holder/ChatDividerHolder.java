package com.cynonex.wave.ucm.ui.chat.ui.adapter.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wavesdk.R;

/**
 * Divider between a conference's earlier history and this chat: a notice with the group name and
 * a time.
 */
public class ChatDividerHolder extends RecyclerView.ViewHolder {
    public TextView tvMessage;
    public TextView tvTime;

    public ChatDividerHolder(@NonNull View itemView) {
        super(itemView);
        tvMessage = itemView.findViewById(R.id.tv_message);
        tvTime = itemView.findViewById(R.id.tv_time);
    }
}
