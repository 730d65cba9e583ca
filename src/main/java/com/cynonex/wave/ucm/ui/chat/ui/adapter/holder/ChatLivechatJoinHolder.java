/*
 * Builds on the base holder with a title, a description, a link text, an accept button and an
 * image button for copying the link. The title, description and accept button use the same ids as
 * ChatLivechatCallHolder; the link and copy views are resolved only here.
 */
package com.cynonex.wave.ucm.ui.chat.ui.adapter.holder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cynonex.wavesdk.R;

/**
 * 频道邀请
 */
public class ChatLivechatJoinHolder extends ChatBaseHolderV2 {
    public TextView mMsgTitleTv;
    public TextView mMsgDescTv;
    public TextView mMsgLinkTv;
    public TextView mAcceptBtn;
    public ImageButton mCopyBtn;

    public ChatLivechatJoinHolder(View itemView) {
        super(itemView);
        mMsgTitleTv = itemView.findViewById(R.id.tv_msg_call_title);
        mMsgDescTv = itemView.findViewById(R.id.tv_msg_call_desc);
        mMsgLinkTv = itemView.findViewById(R.id.tv_msg_call_link);
        mAcceptBtn = itemView.findViewById(R.id.btn_live_chat_accept_call);
        mCopyBtn = itemView.findViewById(R.id.ib_call_link_copy);
    }
}
