/*
 * Holds recording status that XStream maps from four attributes: type, recording, start-time and
 * current-time.
 */
package com.cynonex.wave.ucm.bean.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

public class RecordState {

    @XStreamAsAttribute
    @XStreamAlias("type")
    private String type;

    @XStreamAsAttribute
    @XStreamAlias("recording")
    private String recording;

    /**
     * These are primitive longs, so an attribute absent from the XML leaves 0.
     */
    @XStreamAsAttribute
    @XStreamAlias("start-time")
    private long startTime;

    @XStreamAsAttribute
    @XStreamAlias("current-time")
    private long currentTime;

    public RecordState() {
    }

    /**
     * Returns "" for a missing attribute so callers can compare without a null check. toString
     * prints the raw field, so it can still show null.
     */
    public String getType() {
        return type == null ? "" : type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRecording() {
        return recording == null ? "" : recording;
    }

    public void setRecording(String recording) {
        this.recording = recording;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    @Override
    public String toString() {
        return "RecordState{" +
                "type='" + type + '\'' +
                ", recording='" + recording + '\'' +
                ", startTime=" + startTime +
                ", currentTime=" + currentTime +
                '}';
    }
}
