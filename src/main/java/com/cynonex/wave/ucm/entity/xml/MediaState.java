/*
 * XStream model for an endpoint's media state: a media type attribute, a video-capable flag and an
 * optional nested video element.
 */
package com.cynonex.wave.ucm.entity.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

public class MediaState {

    @XStreamAsAttribute
    @XStreamAlias(value = "media-type")
    private String mediaType;

    /**
     * Child element, null when absent.
     */
    @XStreamAlias(value = "video")
    private Video video;

    /**
     * Java default false when the attribute is missing, so a missing attribute reads the same as
     * an explicit "false".
     */
    @XStreamAsAttribute
    @XStreamAlias(value = "video-capable")
    private boolean videoCapable;

    public boolean isVideoCapable() {
        return videoCapable;
    }

    public void setVideoCapable(boolean videoCapable) {
        this.videoCapable = videoCapable;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public Video getVideo() {
        return video;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    @Override
    public String toString() {
        return "MediaState{" +
                "videoCapable=" + videoCapable +
                ", mediaType='" + mediaType + '\'' +
                ", video=" + video +
                '}';
    }
}
