/*
 * Callbacks a video model exposes: a click handler, its paged video view, and a page background
 * chosen by whether video is present.
 */
package com.cynonex.wave.ucm.ui.phone.video;

import android.view.View;

import com.cynonex.wave.ucm.view.VideoViewPage;

public interface INewVideoModel {

    void onVideoClick();

    VideoViewPage getViewpageView();

    View getViewPageItemBackground(boolean hasVideo);
}
