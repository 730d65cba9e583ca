/*
 * Adds the file row views to the base holder: a name, a size, an open button, an icon, an emoji
 * text, a progress bar and a divider line. It does not override resetLayout, so the empty base
 * version applies and each of these views keeps the state set by its previous bind.
 */
package com.cynonex.wave.ucm.ui.chat.ui.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynonex.wavesdk.R;

public class ChatFileHolder extends ChatBaseHolderV2 {
    public TextView mFileNameTv;
    public TextView mFileSizeTv;
    public TextView mFileBtn;
    public ImageView mFileIv;

    public TextView mEmojiTv;
    public ProgressBar mFileProgressBar;
    public View mDivideLine;

    public ChatFileHolder(View itemView) {
        super(itemView);
        mFileNameTv = itemView.findViewById(R.id.tv_file_name);
        mFileSizeTv = itemView.findViewById(R.id.tv_file_size);
        mFileBtn = itemView.findViewById(R.id.btn_open_file);
        mFileIv = itemView.findViewById(R.id.iv_file);
        mEmojiTv = itemView.findViewById(R.id.tv_file_message_emoji);
        mFileProgressBar = itemView.findViewById(R.id.progressbar_file);
        mDivideLine = itemView.findViewById(R.id.line_divider_button);
    }
}
