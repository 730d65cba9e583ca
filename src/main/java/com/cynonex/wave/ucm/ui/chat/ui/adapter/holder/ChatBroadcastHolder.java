/*
 * Extends the base message holder with a selectable message text, a URL preview area with its
 * detected-link text and divider line, and a detail button with its constraint Group. The Group
 * lets binding code show or hide the detail button views together with one visibility call.
 */
package com.cynonex.wave.ucm.ui.chat.ui.adapter.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.cynonex.wave.ucm.ui.chat.ui.widget.selectabletextview.SelectableTextView;
import com.cynonex.wavesdk.R;

/**
 * 广播
 */
public class ChatBroadcastHolder extends ChatBaseHolderV2 {
    public SelectableTextView mTextMsgTv;
    public LinearLayout mPreviewLayout;
    public TextView mTextMsgLinkDetectTv;
    public View mTextLinkLine;
    public Group mGroupDetail;
    public TextView mTextDetailBtn;

    public ChatBroadcastHolder(View itemView) {
        super(itemView);
        mTextMsgTv = itemView.findViewById(R.id.tv_text_message);
        mPreviewLayout = itemView.findViewById(R.id.layout_url_preview);
        mTextMsgLinkDetectTv = itemView.findViewById(R.id.tv_url_detect);
        mTextLinkLine = itemView.findViewById(R.id.view_link_line);
        mGroupDetail = itemView.findViewById(R.id.group_detail_btn);
        mTextDetailBtn = itemView.findViewById(R.id.tv_detail_btn);
    }
}
