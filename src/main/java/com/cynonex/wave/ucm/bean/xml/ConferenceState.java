/*
 * Maps the conference-state element with XStream, each field being a child element under its
 * alias; the getters only return what was parsed.
 */
package com.cynonex.wave.ucm.bean.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * XML-mapped conference-state element: counts and flags of the whole conference as child
 * elements, with the recording status and the presenting user.
 */
public class ConferenceState {

    /**
     * Children that are absent keep Java defaults: user-count is 0, the three flags are false, and
     * presentation-user and record-state are null.
     */
    @XStreamAlias("user-count")
    private int userCount;

    @XStreamAlias("active")
    private boolean active;

    @XStreamAlias("locked")
    private boolean locked;

    @XStreamAlias("muted")
    private boolean muted;

    @XStreamAlias("presentation-user")
    private String presentationUser;

    /**
     * The nested element is parsed into its own RecordState object; callers must handle null when
     * the document has no record-state element.
     */
    @XStreamAlias("record-state")
    private RecordState recordState;

    public int getUserCount() {
        return userCount;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isMuted() {
        return muted;
    }

    public String getPresentationUser() {
        return presentationUser;
    }

    public RecordState getRecordState() {
        return recordState;
    }

    @Override
    public String toString() {
        return "ConferenceState{" +
                "userCount=" + userCount +
                ", active=" + active +
                ", locked=" + locked +
                ", muted=" + muted +
                ", presentationUser='" + presentationUser + '\'' +
                ", recordState=" + recordState +
                '}';
    }
}
