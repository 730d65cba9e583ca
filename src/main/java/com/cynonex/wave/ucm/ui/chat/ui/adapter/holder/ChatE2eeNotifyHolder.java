/*
 * Plain holder, not derived from the base message holder. It carries only a notice text view and a
 * time view and resolves both ids once in its constructor.
 */
package com.cynonex.wave.ucm.ui.chat.ui.adapter.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wavesdk.R;

public class ChatE2eeNotifyHolder extends RecyclerView.ViewHolder {
    public TextView mMessageNotifyTv;
    public TextView tvTime;

    public ChatE2eeNotifyHolder(View itemView) {
        super(itemView);
        mMessageNotifyTv = itemView.findViewById(R.id.tv_message_notify);
        tvTime = itemView.findViewById(R.id.tv_time);
    }
}
