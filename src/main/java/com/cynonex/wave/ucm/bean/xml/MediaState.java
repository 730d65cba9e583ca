/*
 * Describes an endpoint's media for XStream: video-capable and media-type are attributes of the
 * element, while video is a nested element read into a Video object.
 */
package com.cynonex.wave.ucm.bean.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

public class MediaState {

    @XStreamAsAttribute
    @XStreamAlias("video-capable")
    private boolean videoCapable;

    @XStreamAsAttribute
    @XStreamAlias("media-type")
    private String mediaType;

    /**
     * User.getMediaState reads this element's resolution only when mediaType equals "video"; for
     * any other media type it is ignored there.
     */
    @XStreamAlias("video")
    private Video video;

    public MediaState() {
    }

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
