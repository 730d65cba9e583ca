/*
 * Holds the subject, camera flag and invitees for starting a meeting at once.
 * WaveMeetingNowCallback reads the subject and isOpenCamera fields once the request succeeds.
 */
package com.cynonex.wavesdk.bean;

import java.util.ArrayList;
import java.util.List;

public class WaveMeetingNowParams {

    /**
     * meeting subject.
     */
    public String subject = "";

    /**
     * open camera.
     */
    public boolean isOpenCamera;

    /**
     * meeting member.
     */
    public List<WaveMember> memberList;

    public String getSubject() {
        return subject == null ? "" : subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public boolean isOpenCamera() {
        return isOpenCamera;
    }

    public void setOpenCamera(boolean openCamera) {
        isOpenCamera = openCamera;
    }

    /**
     * A null memberList yields a new empty list, so adding to that result stores nothing on this
     * object.
     */
    public List<WaveMember> getMemberList() {
        return memberList == null ? new ArrayList<>() : memberList;
    }

    public void setMemberList(List<WaveMember> memberList) {
        this.memberList = memberList;
    }
}
