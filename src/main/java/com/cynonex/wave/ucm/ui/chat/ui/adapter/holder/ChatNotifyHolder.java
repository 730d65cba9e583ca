/*
 * Standalone holder, not derived from the base message holder, for a row with a notice text, a
 * date, a time and the new-message marker. It uses the same date and marker ids as
 * ChatBaseHolderV2 but its own id for the time, so its time view is not the one the message rows
 * use.
 */
package com.cynonex.wave.ucm.ui.chat.ui.adapter.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wavesdk.R;

/**
 * 系统消息、日期分割
 */
public class ChatNotifyHolder extends RecyclerView.ViewHolder {
    public TextView mSystemMsgNotifyTv;
    public TextView mSystemMsgNotifyDateTv;
    public TextView mSystemMsgNotifyTimeTv;
    public TextView mNewMessageRemindTv;
    public View mNewMessageRemindStart;
    public View mNewMessageRemindEnd;

    public ChatNotifyHolder(View itemView) {
        super(itemView);
        mSystemMsgNotifyTv = itemView.findViewById(R.id.tv_message_notify);
        mSystemMsgNotifyDateTv = itemView.findViewById(R.id.tv_message_date);
        mSystemMsgNotifyTimeTv = itemView.findViewById(R.id.tv_time_notify);
        mNewMessageRemindTv = itemView.findViewById(R.id.tv_new_message_remind);
        mNewMessageRemindStart = itemView.findViewById(R.id.view_new_message_remind_start);
        mNewMessageRemindEnd = itemView.findViewById(R.id.view_new_message_remind_end);
    }
}
