/*
 * Holds one pager page: its inflated view, its key in the page map, its type and the video layout
 * inside it.
 */
package com.cynonex.wave.ucm.ui.phone.sfu;

import android.view.View;

public class VideoPageEntity implements Comparable<VideoPageEntity> {

    public View view;
    public int pageIndex;
    public int type;
    public MultiVideoLayout multiVideoView;

    public VideoPageEntity(View view, int pageIndex, int type, MultiVideoLayout multiVideoLayout) {
        this.view = view;
        this.pageIndex = pageIndex;
        this.type = type;
        this.multiVideoView = multiVideoLayout;
    }

    /**
     * Ordering, equality and hash all use pageIndex only, so two entries for the same key are
     * equal whatever their views.
     */
    @Override
    public int compareTo(VideoPageEntity videoPageEntity) {
        return this.pageIndex - videoPageEntity.pageIndex;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof VideoPageEntity) {
            VideoPageEntity entity = (VideoPageEntity) obj;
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
