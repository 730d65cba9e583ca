/*
 * XStream model for a recording state. Its type and recording flag are text attributes, and its
 * start and current times are long attributes. The text getters map null to "", and the times read
 * 0 when their attributes are missing.
 */
package com.cynonex.wave.ucm.entity.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

public class RecordState {

    @XStreamAsAttribute
    @XStreamAlias(value = "type")
    private String type;

    @XStreamAsAttribute
    @XStreamAlias(value = "recording")
    private String recording;

    /**
     * Parsed as a long; 0 when the attribute is missing.
     */
    @XStreamAsAttribute
    @XStreamAlias(value = "start-time")
    private long startTime;

    /**
     * Parsed as a long; 0 when the attribute is missing.
     */
    @XStreamAsAttribute
    @XStreamAlias(value = "current-time")
    private long currentTime;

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
        // Leaves out currentTime.
        return "RecordState{" +
                "type='" + type + '\'' +
                ", recording='" + recording + '\'' +
                ", startTime=" + startTime +
                '}';
    }
}
