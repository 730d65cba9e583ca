/*
 * Holds one page of a paged video view: the page's view, its page index, a type code and the
 * MultiVideoLayout2 it belongs to. Ordering, equality and hash code all use only pageIndex, so two
 * entities with the same index count as the same element in sorted or hashed collections even when
 * their views differ.
 */
package com.cynonex.wave.ucm.ui.phone.sfu2;

import android.view.View;

public class VideoPageEntity implements Comparable<VideoPageEntity> {

    public int pageIndex;
    public View view;
    public int type;
    public MultiVideoLayout2 multiVideoView;

    public VideoPageEntity(View view, int pageIndex, int type, MultiVideoLayout2 multiVideoView) {
        this.view = view;
        this.pageIndex = pageIndex;
        this.type = type;
        this.multiVideoView = multiVideoView;
    }

    @Override
    public int compareTo(VideoPageEntity o) {
        // Ascending by page index: page 1 against page 3 gives 1 - 3 = -2, so page 1 sorts first.
        return this.pageIndex - o.pageIndex;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof VideoPageEntity) {
            VideoPageEntity entity = (VideoPageEntity) obj;
            // Only the index is compared, which keeps equals consistent with compareTo and
            // hashCode.
            if (this.pageIndex == entity.pageIndex) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return pageIndex;
    }

    @Override
    public String toString() {
        return "VideoPageEntity{" +
                ", pageIndex=" + pageIndex +
                ", type=" + type +
                '}';
    }
}
