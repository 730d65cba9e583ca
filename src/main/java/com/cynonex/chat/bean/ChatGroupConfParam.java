/*
 * Holds the parameters of a conference linked to a chat session, read and written only through
 * getters and setters that check nothing.
 */
package com.cynonex.chat.bean;

import java.util.ArrayList;
import java.util.List;

public class ChatGroupConfParam {

    /**
     * 会议号
     */
    private String confNum;
    /**
     * 是否是视频会议
     */
    private boolean isVideo;

    /**
     * session id
     */
    private long sessionId;

    /**
     * 强关联或者弱关联
     */
    private boolean isStrongRelated = true;
    /**
     * 成员
     */
    private List<String> groupMembers;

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
     * A null member list yields a new empty list on each call that is not stored, so adding to it
     * leaves this object unchanged.
     */
    public List<String> getGroupMembers() {
        return groupMembers == null ? new ArrayList<>() : groupMembers;
    }

    public void setGroupMembers(List<String> groupMembers) {
        this.groupMembers = groupMembers;
    }

    /**
     * Defaults to true until setStrongRelated(false) is called, while the video flag defaults to
     * false.
     */
    public boolean isStrongRelated() {
        return isStrongRelated;
    }

    public void setStrongRelated(boolean strongRelated) {
        isStrongRelated = strongRelated;
    }

    /**
     * A null conference number reads back as an empty string.
     */
    public String getConfNum() {
        return confNum == null ? "" : confNum;
    }

    public void setConfNum(String confNum) {
        this.confNum = confNum;
    }
}
