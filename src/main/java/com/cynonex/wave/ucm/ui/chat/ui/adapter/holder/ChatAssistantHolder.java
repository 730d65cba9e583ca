/*
 * Holds references to the views of a row with a title, a cancel reason, a description, a time, a
 * room number and password with their tag icons, a host, and detail and join buttons. Binding code
 * fills these views without repeated lookups. The constructor resolves each field once from the
 * inflated item view by resource id. After that, the fields are plain public state that whoever
 * binds the row reads and writes. Any id missing from the layout leaves its field null, so the
 * layout must declare all of them.
 */
package com.cynonex.wave.ucm.ui.chat.ui.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wavesdk.R;

public class ChatAssistantHolder extends RecyclerView.ViewHolder {
    public ConstraintLayout assistantLy;
    public TextView assistantTv;
    public TextView assistantTitle;
    public TextView assistantCancelReason;
    public TextView assistantDescription;
    public TextView assistantTime;
    public TextView assistantRoomNum;
    public TextView assistantPW;
    public ImageView meetingNumberTagView;

    public ImageView pwdTagView;
    public TextView assistantHost;
    public TextView assistantDetailBtn;
    public TextView assistantJoinBtn;
    public TextView itemTime;

    public TextView itemDate;

    /**
     * The remind text and its start and end views use the same ids as in ChatBaseHolderV2 and
     * ChatNotifyHolder, so all three row types carry the same new-message marker views.
     */
    public TextView mNewMessageRemindTv;
    public View mNewMessageRemindStart;
    public View mNewMessageRemindEnd;

    public LinearLayout btnLy;
    public LinearLayout titleLy;

    /**
     * Each lookup runs once per holder. RecyclerView reuses the holder for later rows, so these
     * references stay valid across rebinds.
     */
    public ChatAssistantHolder(View itemView) {
        super(itemView);
        assistantLy = itemView.findViewById(R.id.assistant_ly);
        assistantTv = itemView.findViewById(R.id.tv_avatar_assistant);
        assistantTitle = itemView.findViewById(R.id.assistant_title_tv);
        assistantCancelReason = itemView.findViewById(R.id.assistant_cancel_reason_tv);
        assistantDescription = itemView.findViewById(R.id.assistant_description_tv);
        assistantTime = itemView.findViewById(R.id.assistant_time_tv);
        assistantRoomNum = itemView.findViewById(R.id.meeting_room_number_tv);
        assistantPW = itemView.findViewById(R.id.password_number_tv);
        pwdTagView = itemView.findViewById(R.id.iv_meeting_pwd_tag);
        assistantHost = itemView.findViewById(R.id.host_name_tv);
        assistantDetailBtn = itemView.findViewById(R.id.assistant_details_tv);
        assistantJoinBtn = itemView.findViewById(R.id.assistant_join_tv);
        itemTime = itemView.findViewById(R.id.tv_time);
        itemDate = itemView.findViewById(R.id.tv_message_date);
        btnLy = itemView.findViewById(R.id.control_btn_ly);
        titleLy = itemView.findViewById(R.id.assistant_top_lg);
        meetingNumberTagView = itemView.findViewById(R.id.iv_meeting_number_tag);
        mNewMessageRemindTv = itemView.findViewById(R.id.tv_new_message_remind);
        mNewMessageRemindStart = itemView.findViewById(R.id.view_new_message_remind_start);
        mNewMessageRemindEnd = itemView.findViewById(R.id.view_new_message_remind_end);
    }
}
