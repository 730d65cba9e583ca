/*
 * Message holder that adds three groups of views to the base ones. The first is an image view with
 * its large marker and circular progress. The second is a sender name, replied content and a
 * replied-image container, together with the reply text, divider, reply button and emoji. The
 * third is a link preview area with its detected-link text and divider line. Only part of these is
 * reset between binds, as the override below shows.
 */
package com.cynonex.wave.ucm.ui.chat.ui.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.wave.ucm.ui.chat.ui.widget.CircleProgressView;
import com.cynonex.wave.ucm.ui.chat.ui.widget.selectabletextview.SelectableTextView;
import com.cynonex.wavesdk.R;

public class ChatRepliedHolder extends ChatBaseHolderV2 {
    public ImageView mImageIv;
    public ImageView mImageLargeIv;
    public CircleProgressView mImgProgressBar;

    public TextView mSenderNameTv;
    public TextView mRepliedContentTv;
    public View mRepliedImgView;
    public SelectableTextView mReplyTextTv;
    public View mDividerLine;
    public TextView mReplyBtn;
    public TextView mEmojiTv;

    public LinearLayout mPreviewLayout;
    public TextView mTextMsgLinkDetectTv;
    public View mTextLinkLine;

    public ChatRepliedHolder(View itemView) {
        super(itemView);
        mImageIv = itemView.findViewById(R.id.iv_image);
        mImageLargeIv = itemView.findViewById(R.id.large_img_tag);
        mImgProgressBar = itemView.findViewById(R.id.circle_progress_image);

        mSenderNameTv = itemView.findViewById(R.id.tv_sender_name);
        mRepliedContentTv = itemView.findViewById(R.id.tv_replied_content);
        mRepliedImgView = itemView.findViewById(R.id.layout_replied_img);
        mReplyTextTv = itemView.findViewById(R.id.tv_reply);
        mDividerLine = itemView.findViewById(R.id.line_divider_button);
        mReplyBtn = itemView.findViewById(R.id.btn_reply);
        mEmojiTv = itemView.findViewById(R.id.tv_emoji_replied);

        mPreviewLayout = itemView.findViewById(R.id.layout_reply_link_preview);
        mTextMsgLinkDetectTv = itemView.findViewById(R.id.tv_reply_url_detect);
        mTextLinkLine = itemView.findViewById(R.id.view_link_line);
    }

    /**
     * Hides the divider, reply button and replied-image container. The image views, emoji and link
     * preview are not reset here, so binding must set their visibility each time.
     */
    @Override
    public void resetLayout() {
        super.resetLayout();
        mDividerLine.setVisibility(View.GONE);
        mReplyBtn.setVisibility(View.GONE);
        mRepliedImgView.setVisibility(View.GONE);
    }
}
