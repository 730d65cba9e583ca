/*
 * Adds the views of a text-style row to the shared favorite ones: selectable message text, a URL
 * preview area, link detection text with its line, and an expand area with its button.
 */
package com.cynonex.wave.ucm.ui.chat.ui.adapter.holder.favorite;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.wave.ucm.ui.chat.ui.widget.selectabletextview.SelectableTextView;
import com.cynonex.wavesdk.R;

public class FavoriteBroadcastHolder extends FavoriteBaseHolder {
    public SelectableTextView mTextMsgTv;
    public LinearLayout mPreviewLayout;
    public TextView mTextMsgLinkDetectTv;
    public View mTextLinkLine;
    public View mTextExpand;
    public ImageButton mTextExpandBtn;

    public FavoriteBroadcastHolder(View message) {
        super(message);
        // Uses itemView, which the ViewHolder constructor has just set to the same view as
        // message, so these lookups match the sibling holders.
        mTextMsgTv = itemView.findViewById(R.id.tv_text_message);
        mPreviewLayout = itemView.findViewById(R.id.layout_url_preview);
        mTextMsgLinkDetectTv = itemView.findViewById(R.id.tv_url_detect);
        mTextLinkLine = itemView.findViewById(R.id.view_link_line);
        mTextExpand = itemView.findViewById(R.id.layout_text_msg_expand);
        mTextExpandBtn = itemView.findViewById(R.id.btn_text_msg_expand);
    }
}
