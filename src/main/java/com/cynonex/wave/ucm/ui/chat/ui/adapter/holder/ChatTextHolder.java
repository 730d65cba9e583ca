/*
 * Extends the base holder with a selectable message text, an emoji reply text, a reply button with
 * its divider, and a URL preview area with detected-link text and a divider line. Its ids for the
 * text, emoji, divider and reply button match those in ChatEncryptHolder.
 */
package com.cynonex.wave.ucm.ui.chat.ui.adapter.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.wave.ucm.ui.chat.ui.widget.selectabletextview.SelectableTextView;
import com.cynonex.wavesdk.R;

/**
 * 文本消息
 */
public class ChatTextHolder extends ChatBaseHolderV2 {
    public SelectableTextView mPlainTextMsgTv;
    public TextView mEmojiReplyTv;
    public View mDividerLine;
    public TextView mReplyBtn;
    public LinearLayout mPreviewLayout;
    public TextView mTextMsgLinkDetectTv;
    public View mTextLinkLine;

    public ChatTextHolder(View itemView) {
        super(itemView);
        mPlainTextMsgTv = itemView.findViewById(R.id.tv_text_message);
        mEmojiReplyTv = itemView.findViewById(R.id.tv_reply_emoji);
        mDividerLine = itemView.findViewById(R.id.divider_line);
        mReplyBtn = itemView.findViewById(R.id.btn_reply);
        mPreviewLayout = itemView.findViewById(R.id.layout_url_preview);
        mTextMsgLinkDetectTv = itemView.findViewById(R.id.tv_url_detect);
        mTextLinkLine = itemView.findViewById(R.id.view_link_line);
    }

    /**
     * Hides only the divider and reply button; the preview views keep their last visibility.
     */
    @Override
    public void resetLayout() {
        super.resetLayout();
        mDividerLine.setVisibility(View.GONE);
        mReplyBtn.setVisibility(View.GONE);
    }
}
