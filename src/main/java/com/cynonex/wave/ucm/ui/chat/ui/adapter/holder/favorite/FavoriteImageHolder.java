/*
 * Adds the image row views to the shared favorite ones: the image view, the large_img_tag view, a
 * circular progress view and an emoji text, each found once at construction.
 */
package com.cynonex.wave.ucm.ui.chat.ui.adapter.holder.favorite;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.wave.ucm.ui.chat.ui.widget.CircleProgressView;
import com.cynonex.wavesdk.R;

public class FavoriteImageHolder extends FavoriteBaseHolder {

    public ImageView mImageIv;
    public ImageView mImageLargeIv;
    public CircleProgressView mImgProgressBar;
    public TextView mEmojiTv;

    public FavoriteImageHolder(View message) {
        super(message);
        mImageIv = message.findViewById(R.id.iv_image);
        mImageLargeIv = message.findViewById(R.id.large_img_tag);
        mImgProgressBar = message.findViewById(R.id.circle_progress_image);
        mEmojiTv = message.findViewById(R.id.tv_emoji);
    }
}
