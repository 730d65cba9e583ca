/*
 * Holds one pager page: its root view, its map key, its page type and the MultiVideoLayout inside
 * it. Ordering, equality and hash code all use pageIndex only, so two entities with the same index
 * are equal whatever their views.
 */
package com.cynonex.wave.ucm.sfu;

import android.view.View;

public class VideoPageEntity implements Comparable<VideoPageEntity>{

    public View view;
    public int pageIndex;
    public int type;

    public MultiVideoLayout multiVideoView;

    public VideoPageEntity(View contentView, int position, int pageType, MultiVideoLayout videoLayout) {
        view = contentView;
        pageIndex = position;
        type = pageType;
        multiVideoView = videoLayout;
    }

    @Override
    public int compareTo(VideoPageEntity o) {
        return pageIndex - o.pageIndex;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj instanceof VideoPageEntity) {
            VideoPageEntity entity = (VideoPageEntity) obj;
            return pageIndex == entity.pageIndex;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals, which also looks only at pageIndex.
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
