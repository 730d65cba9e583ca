package com.cynonex.wave.ucm.ui.chat.ui.widget.photoview;

import android.widget.ImageView;

/**
 * Unlike OnPhotoTapListener, this passes only the ImageView and no tap coordinates.
 */
public interface OnOutsidePhotoTapListener {

    /**
     * The outside of the photo has been tapped
     */
    void onOutsidePhotoTap(ImageView imageView);
}
