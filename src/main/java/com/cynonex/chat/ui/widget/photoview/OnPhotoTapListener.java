/*
 * Callback that receives the tapped ImageView plus float x and y values for the tap.
 */
package com.cynonex.chat.ui.widget.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {

    void onPhotoTap(ImageView view, float x, float y);

}
