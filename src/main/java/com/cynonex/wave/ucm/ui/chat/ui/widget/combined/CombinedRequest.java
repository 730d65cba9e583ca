package com.cynonex.wave.ucm.ui.chat.ui.widget.combined;

import com.cynonex.wave.ucm.ui.chat.ui.widget.Combined;

/**
 * One cell of a combined avatar to fetch: its member, its index in the collage and the size it is
 * drawn at.
 */
public class CombinedRequest {
    public final Combined combined;
    public final int index;
    public final int width;
    public final int height;

    public CombinedRequest(Combined combined, int index, int width, int height) {
        this.combined = combined;
        this.index = index;
        this.width = width;
        this.height = height;
    }
}
