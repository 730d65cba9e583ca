/*
 * Callback that receives the ImageView when a tap is reported outside the photo.
 */
package com.cynonex.chat.ui.widget.photoview;

import android.widget.ImageView;

public interface OnOutsidePhotoTapListener {
    void onOutsidePhotoTap(ImageView imageView);
}
