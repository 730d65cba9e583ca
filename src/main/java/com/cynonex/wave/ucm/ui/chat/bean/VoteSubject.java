/*
 * Holds a poll id, the poll's subject text and a message sequence number. getSubject returns ""
 * when the subject was never set.
 */
package com.cynonex.wave.ucm.ui.chat.bean;

public class VoteSubject {
    long pollId;
    long lastMsgSeq;
    String subject;

    /**
     * The parameters are pollId first, then lastMsgSeq. Both are long, so passing them swapped
     * still compiles.
     */
    public VoteSubject(long pollId, long lastMsgSeq, String subject) {
        this.lastMsgSeq = lastMsgSeq;
        this.pollId = pollId;
        this.subject = subject;
    }

    public long getLastMsgSeq() {
        return lastMsgSeq;
    }

    public void setLastMsgSeq(long lastMsgSeq) {
        this.lastMsgSeq = lastMsgSeq;
    }

    public long getPollId() {
        return pollId;
    }

    public void setPollId(long pollId) {
        this.pollId = pollId;
    }

    public String getSubject() {
        return subject == null ? "" : subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
