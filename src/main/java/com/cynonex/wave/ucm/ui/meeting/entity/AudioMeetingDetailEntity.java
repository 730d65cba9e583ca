/*
 * Pairs an AudioBookIdEntity with an AudioPrivilegeInfoEntity under the names bookid and
 * privilege_info; both start null, and the getters return them unchanged with no null fallback.
 */
package com.cynonex.wave.ucm.ui.meeting.entity;

public class AudioMeetingDetailEntity {

    private AudioBookIdEntity bookid;

    private AudioPrivilegeInfoEntity privilege_info;

    public void setBookid(AudioBookIdEntity bookid) {
        this.bookid = bookid;
    }

    public AudioBookIdEntity getBookid() {
        return bookid;
    }

    public void setPrivilege_info(AudioPrivilegeInfoEntity privilege_info) {
        this.privilege_info = privilege_info;
    }

    public AudioPrivilegeInfoEntity getPrivilege_info() {
        return privilege_info;
    }

}
