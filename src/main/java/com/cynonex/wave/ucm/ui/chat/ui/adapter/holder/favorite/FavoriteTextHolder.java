/*
 * Holds the views of a text favorite row on top of the shared ones: the selectable message text,
 * an emoji reply text, a divider and reply button, the URL preview area with its link text and
 * line, and the expand area with its button.
 */
package com.cynonex.wave.ucm.ui.chat.ui.adapter.holder.favorite;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.wave.ucm.ui.chat.ui.widget.selectabletextview.SelectableTextView;
import com.cynonex.wavesdk.R;

public class FavoriteTextHolder extends FavoriteBaseHolder {

    public SelectableTextView mPlainTextMsgTv;
    public TextView mEmojiReplyTv;
    public View mDividerLine;
    public TextView mReplyBtn;
    public LinearLayout mPreviewLayout;
    public TextView mTextMsgLinkDetectTv;
    public View mTextLinkLine;
    public View mTextExpand;
    public ImageButton mTextExpandBtn;

    /**
     * Each field is found once here; a field whose id is missing from the inflated layout stays
     * null.
     */
    public FavoriteTextHolder(View message) {
        super(message);
        mPlainTextMsgTv = message.findViewById(R.id.tv_text_message);
        mEmojiReplyTv = message.findViewById(R.id.tv_reply_emoji);
        mDividerLine = message.findViewById(R.id.divider_line);
        mReplyBtn = message.findViewById(R.id.btn_reply);
        mPreviewLayout = message.findViewById(R.id.layout_url_preview);
        mTextMsgLinkDetectTv = message.findViewById(R.id.tv_url_detect);
        mTextLinkLine = message.findViewById(R.id.view_link_line);
        mTextExpand = message.findViewById(R.id.layout_text_msg_expand);
        mTextExpandBtn = message.findViewById(R.id.btn_text_msg_expand);
    }
}
