/*
 * Collects a video flag, a session id, a list of member strings, a confNum string and the
 * isStrongRelated flag, each with a getter and a setter. Getters return an empty list or string
 * when the field is null.
 */
package com.cynonex.wave.ucm.ui.chat.bean;

import java.util.ArrayList;
import java.util.List;

public class ChatGroupConfParam {


    private boolean isVideo;
    private long sessionId;
    private List<String> groupMembers;

    /**
     * 默认是强相关的会议
     */
    private boolean isStrongRelated = true;

    public boolean isVideo() {
        return isVideo;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * A null field yields a new ArrayList that is not kept. Members added to it only stick once
     * setGroupMembers has stored a real list.
     */
    public List<String> getGroupMembers() {
        return groupMembers == null ? new ArrayList<>() : groupMembers;
    }

    public void setGroupMembers(List<String> groupMembers) {
        this.groupMembers = groupMembers;
    }

    public boolean isStrongRelated() {
        return isStrongRelated;
    }

    public void setStrongRelated(boolean strongRelated) {
        isStrongRelated = strongRelated;
    }

    private String confNum;

    public String getConfNum() {
        return confNum == null ? "" : confNum;
    }

    public void setConfNum(String confNum) {
        this.confNum = confNum;
    }
}
