/*
 * Adds an image view, a large-image marker, a circular progress view and an emoji text to the base
 * holder.
 */
package com.cynonex.wave.ucm.ui.chat.ui.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.wave.ucm.ui.chat.ui.widget.CircleProgressView;
import com.cynonex.wavesdk.R;

public class ChatImgHolder extends ChatBaseHolderV2 {
    public ImageView mImageIv;
    public ImageView mImageLargeIv;
    public CircleProgressView mImgProgressBar;
    public TextView mEmojiTv;

    public ChatImgHolder(View itemView) {
        super(itemView);
        mImageIv = itemView.findViewById(R.id.iv_image);
        mImageLargeIv = itemView.findViewById(R.id.large_img_tag);
        mImgProgressBar = itemView.findViewById(R.id.circle_progress_image);
        mEmojiTv = itemView.findViewById(R.id.tv_emoji);
    }

    /**
     * Hides the marker, the progress view and the emoji text. The image view itself is not
     * touched, so its last content remains until binding replaces it.
     */
    @Override
    public void resetLayout() {
        super.resetLayout();
        mImageLargeIv.setVisibility(View.GONE);
        mImgProgressBar.setVisibility(View.GONE);
        mEmojiTv.setVisibility(View.GONE);
    }
}
