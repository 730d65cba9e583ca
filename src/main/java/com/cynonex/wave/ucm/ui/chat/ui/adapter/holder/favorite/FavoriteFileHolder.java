/*
 * Extends the favorite base holder with the views of a file row: the name, the size, an open
 * button, an icon, emoji text, a progress bar and a divider line. All of them are looked up once
 * in the constructor.
 */
package com.cynonex.wave.ucm.ui.chat.ui.adapter.holder.favorite;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynonex.wavesdk.R;

public class FavoriteFileHolder extends FavoriteBaseHolder {

    public TextView mFileNameTv;
    public TextView mFileSizeTv;
    public TextView mFileBtn;
    public ImageView mFileIv;
    public TextView mEmojiTv;
    public ProgressBar mFileProgressBar;
    public View mDivideLine;

    /**
     * The super call runs first, so the shared views are found before these.
     */
    public FavoriteFileHolder(View message) {
        super(message);
        mFileNameTv = message.findViewById(R.id.tv_file_name);
        mFileSizeTv = message.findViewById(R.id.tv_file_size);
        mFileBtn = message.findViewById(R.id.btn_open_file);
        mFileIv = message.findViewById(R.id.iv_file);
        mEmojiTv = message.findViewById(R.id.tv_file_message_emoji);
        mFileProgressBar = message.findViewById(R.id.progressbar_file);
        mDivideLine = message.findViewById(R.id.line_divider_button);
    }
}
