/*
 * Holds the tid, poll id and message sequence for a poll request. Because the constructor is
 * private, instances come only from the nested Builder. newBuilder starts from zeros, builder()
 * starts from an existing instance's values, and build copies the builder's fields into a new
 * object.
 */
package com.cynonex.im.sdk.entity;

public class GetPollRequestInfo {
    private long mTid;
    private int mPollId;
    private long mMsgSeq;

    private GetPollRequestInfo(Builder builder) {
        setTid(builder.mTid);
        setPollId(builder.mPollId);
        setMsgSeq(builder.mMsgSeq);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public long getTid() {
        return mTid;
    }

    public void setTid(long mTid) {
        this.mTid = mTid;
    }

    public int getPollId() {
        return mPollId;
    }

    public void setPollId(int mPollId) {
        this.mPollId = mPollId;
    }

    public long getMsgSeq() {
        return mMsgSeq;
    }

    public void setMsgSeq(long mMsgSeq) {
        this.mMsgSeq = mMsgSeq;
    }



    /**
     * Returns a new Builder preloaded with this object's values, so a caller can change one field
     * and build a second request while this one stays as it is.
     */
    public Builder builder() {
        Builder builder = new Builder();
        builder.mTid = getTid();
        builder.mPollId = getPollId();
        builder.mMsgSeq = getMsgSeq();
        return builder;
    }



    public static final class Builder {
        private long mTid;
        private int mPollId;
        private long mMsgSeq;

        private Builder() {
        }

        public Builder tid(long mTid) {
            this.mTid = mTid;
            return this;
        }

        public Builder pollId(int mPollId) {
            this.mPollId = mPollId;
            return this;
        }

        public Builder msgSeq(long mMsgSeq) {
            this.mMsgSeq = mMsgSeq;
            return this;
        }

        public GetPollRequestInfo build() {
            return new GetPollRequestInfo(this);
        }
    }
}
