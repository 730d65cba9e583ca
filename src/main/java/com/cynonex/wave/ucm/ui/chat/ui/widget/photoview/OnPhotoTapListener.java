package com.cynonex.wave.ucm.ui.chat.ui.widget.photoview;

import android.widget.ImageView;

/**
 * Receives the tapped ImageView together with the tap's x and y.
 */
public interface OnPhotoTapListener {

    /**
     * A simple callback to receive taps
     */
    void onPhotoTap(ImageView view, float x, float y);
}
