/*
 * Adds a title, a description and an accept button to the base holder. It looks them up by the
 * same ids that ChatLivechatJoinHolder uses for those three views.
 */
package com.cynonex.wave.ucm.ui.chat.ui.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.cynonex.wavesdk.R;

/**
 * 实时通话
 */
public class ChatLivechatCallHolder extends ChatBaseHolderV2 {
    public TextView mMsgTitleTv;

    public TextView mMsgDescTv;
    public TextView mAcceptBtn;

    public ChatLivechatCallHolder(View itemView) {
        super(itemView);
        mMsgTitleTv = itemView.findViewById(R.id.tv_msg_call_title);
        mMsgDescTv = itemView.findViewById(R.id.tv_msg_call_desc);
        mAcceptBtn = itemView.findViewById(R.id.btn_live_chat_accept_call);
    }
}
