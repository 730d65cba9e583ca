package com.cynonex.wave.ucm.bean.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

/**
 * XML-mapped video stream of an endpoint: its media stream id and resolution as attributes.
 */
public class Video {

    @XStreamAsAttribute
    @XStreamAlias("msid")
    private String msid;

    @XStreamAsAttribute
    @XStreamAlias("resolution")
    private String resolution;

    public String getMsid() {
        return msid;
    }

    public String getResolution() {
        return resolution;
    }

    @Override
    public String toString() {
        return "Video{msid='" + msid + "', resolution='" + resolution + "'}";
    }
}
