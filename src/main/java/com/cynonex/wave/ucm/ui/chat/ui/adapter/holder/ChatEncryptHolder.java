/*
 * Builds on the base message holder with a selectable text, an emoji reply text, a reply button
 * with its divider, and an image button for adding a key.
 */
package com.cynonex.wave.ucm.ui.chat.ui.adapter.holder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cynonex.wave.ucm.ui.chat.ui.widget.selectabletextview.SelectableTextView;
import com.cynonex.wavesdk.R;

public class ChatEncryptHolder extends ChatBaseHolderV2 {
    public SelectableTextView mPlainTextMsgTv;
    public TextView mEmojiReplyTv;
    public View mDividerLine;
    public TextView mReplyBtn;
    public ImageButton mAddE2eeKeyBtn;

    public ChatEncryptHolder(View itemView) {
        super(itemView);
        mPlainTextMsgTv = itemView.findViewById(R.id.tv_text_message);
        mEmojiReplyTv = itemView.findViewById(R.id.tv_reply_emoji);
        mDividerLine = itemView.findViewById(R.id.divider_line);
        mReplyBtn = itemView.findViewById(R.id.btn_reply);
        mAddE2eeKeyBtn = itemView.findViewById(R.id.ib_add_e2ee_key);
    }

    /**
     * Hides the divider and reply button after the base reset, so a recycled holder shows neither
     * until binding makes them visible again. The emoji text and key button are left as they were.
     */
    @Override
    public void resetLayout() {
        super.resetLayout();
        mDividerLine.setVisibility(View.GONE);
        mReplyBtn.setVisibility(View.GONE);
    }
}
