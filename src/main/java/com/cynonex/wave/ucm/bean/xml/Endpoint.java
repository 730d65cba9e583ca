/*
 * XStream model for one conference user's endpoint. It carries the endpoint's identity, state and
 * type, plus its mute, talking, sharing, focus and raised-hand flags, and a nested media state.
 * Booleans and the long field take their Java default when their attribute is missing. Mute flags
 * and sharing are boolean, while video mute and talk status stay as raw text.
 */
package com.cynonex.wave.ucm.bean.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamConverter;
import com.thoughtworks.xstream.converters.basic.BooleanConverter;

/**
 * Endpoint of a conference user. Attributes declared boolean are parsed from "true"/"false" text
 * unless noted otherwise;
 * a missing one stays false.
 */
public class Endpoint {

//     <endpoint
//    entity="1130e572-8e52-4ff8-a2be-0f624505d98fs"
//    state="full"
//    type="device"
//    status="ACTIVE"
//    muted="false"
//    mic-muted="false"
//    talk-status="0"
//    sharing-status="0"
//    >
//    <media-state
//    media-type="video"
//    video-capable="false"
//    ></media-state>
//    <transfer-host>
//    false
//    </transfer-host>
//    </endpoint>

    @XStreamAsAttribute
    @XStreamAlias(value = "entity")
    private String entity;

    /**
     * state, type and status are kept as raw text and not checked against a fixed set of values.
     */
    @XStreamAsAttribute
    @XStreamAlias(value = "state")
    private String state;

    @XStreamAsAttribute
    @XStreamAlias(value = "type")
    private String type;

    @XStreamAsAttribute
    @XStreamAlias(value = "status")
    private String status;

    /**
     * Covers audio mute as a whole; mic-muted is kept separately in micMuted.
     */
    @XStreamAsAttribute
    @XStreamAlias(value = "muted")
    private boolean muted;

    /**
     * Kept as text, not converted to boolean, so callers must compare the string themselves.
     */
    @XStreamAsAttribute
    @XStreamAlias(value = "video-muted")
    private String videoMuted;

    @XStreamAsAttribute
    @XStreamAlias(value = "mic-muted")
    private boolean micMuted;

    /**
     * Child element; null when the endpoint has no media-state element.
     */
    @XStreamAlias(value = "media-state")
    private MediaState mediaState;

    @XStreamAlias(value = "transfer-host")
    @XStreamAsAttribute
    private boolean transferHost;

    /**
     * Raw text such as "0", not parsed into a number here.
     */
    @XStreamAsAttribute
    @XStreamAlias(value = "talk-status")
    private String talkStatus;

    /**
     * Parsed from numeric text, "1" while sharing; a missing one leaves
     * it false.
     */
    @XStreamAsAttribute
    @XStreamAlias(value = "sharing-status")
    @XStreamConverter(value = BooleanConverter.class, strings = {"1", "0"}, booleans = {false})
    private boolean sharingStatus;

    /**
     * True for the endpoint the conference's layout centres on.
     */
    @XStreamAsAttribute
    @XStreamAlias(value = "focus")
    private boolean focus;

    /**
     * When the participant raised a hand, 0 while no hand is up.
     */
    @XStreamAsAttribute
    @XStreamAlias(value = "hand-up-time")
    private long handUpTime;

    /**
     * False when the attribute is missing.
     */
    public boolean isFocus() {
        return focus;
    }

    /**
     * Parsed as a long, so any non-zero value means a hand is up.
     */
    public long getHandUpTime() {
        return handUpTime;
    }

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public String getVideoMuted() {
        return videoMuted;
    }

    public void setVideoMuted(String videoMuted) {
        this.videoMuted = videoMuted;
    }

    public boolean isMicMuted() {
        return micMuted;
    }

    public void setMicMuted(boolean micMuted) {
        this.micMuted = micMuted;
    }

    public MediaState getMediaState() {
        return mediaState;
    }

    public void setMediaState(MediaState mediaState) {
        this.mediaState = mediaState;
    }

    public boolean isTransferHost() {
        return transferHost;
    }

    public void setTransferHost(boolean transferHost) {
        this.transferHost = transferHost;
    }

    public String getTalkStatus() {
        return talkStatus;
    }

    public void setTalkStatus(String talkStatus) {
        this.talkStatus = talkStatus;
    }


    public boolean isSharingStatus() {
        return sharingStatus;
    }

    public void setSharingStatus(boolean sharingStatus) {
        this.sharingStatus = sharingStatus;
    }

    @Override
    public String toString() {
        // Leaves out micMuted, focus and handUpTime.
        return "Endpoint{" +
                "entity='" + entity + '\'' +
                ", state='" + state + '\'' +
                ", type='" + type + '\'' +
                ", status='" + status + '\'' +
                ", muted='" + muted + '\'' +
                ", videoMuted='" + videoMuted + '\'' +
                ", mediaState=" + mediaState +
                ", transferHost=" + transferHost +
                ", talkStatus='" + talkStatus + '\'' +
                ", sharingStatus='" + sharingStatus + '\'' +
                '}';
    }

    /**
     * Setting 0 marks the hand as lowered locally without waiting for a new document.
     */
    public void setHandUpTime(long handUpTime) {
        this.handUpTime = handUpTime;
    }
}
