/*
 * Adds just two text views to the base holder, a title and a body text, and relies on the empty
 * base resetLayout.
 */
package com.cynonex.wave.ucm.ui.chat.ui.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.cynonex.wavesdk.R;

public class ChatMergeHolder extends ChatBaseHolderV2 {
    public TextView mMergeMsgTitleTv;
    public TextView mMergeMsgTv;

    public ChatMergeHolder(View itemView) {
        super(itemView);
        mMergeMsgTitleTv = itemView.findViewById(R.id.tv_msg_merge_title);
        mMergeMsgTv = itemView.findViewById(R.id.tv_msg_merge);
    }
}
