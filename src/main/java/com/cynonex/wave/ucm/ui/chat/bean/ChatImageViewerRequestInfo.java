/*
 * Describes one full-size image download as a value that can be compared: equals and hashCode use
 * direction, file id, account, session and merged chat sequence, but not tid, so two requests that
 * differ only in tid count as the same. Instances come from newBuilder or from builder() on an
 * existing one, which copies all six fields.
 */
package com.cynonex.wave.ucm.ui.chat.bean;

import java.util.Objects;

/**
 * <p>类的用途：用于同步下载大图所需要的参数信息</p>
 */
public class ChatImageViewerRequestInfo {

    /**
     * Compared in equals and hashCode; its values are not checked here.
     */
    private int mDirection;

    private long mFileId;

    /**
     * Left out of equals and hashCode, and still settable after construction, unlike account,
     * session and merged sequence, which have no setters.
     */
    private long mTid;

    private int mAccount;

    private long mSessionId;

    private long mMergedChatMsgSeq;

    /**
     * The first three fields go through setters and the rest are assigned directly; in both cases
     * the value is simply stored.
     */
    private ChatImageViewerRequestInfo(Builder builder) {
        setDirection(builder.mDirection);
        setFileId(builder.mFileId);
        setTid(builder.mTid);
        mAccount = builder.mAccount;
        mSessionId = builder.mSessionId;
        mMergedChatMsgSeq = builder.mMergedChatMsgSeq;
    }

    public int getAccount() {
        return mAccount;
    }

    public long getSessionId() {
        return mSessionId;
    }

    public long getMergedChatMsgSeq() {
        return mMergedChatMsgSeq;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getDirection() {
        return mDirection;
    }

    /**
     * These setters change fields used by equals and hashCode, so changing direction or file id on
     * an instance already held as a HashMap key or HashSet element leaves it in the wrong bucket.
     */
    public void setDirection(int direction) {
        mDirection = direction;
    }

    public long getFileId() {
        return mFileId;
    }

    public void setFileId(long fileId) {
        mFileId = fileId;
    }

    public long getTid() {
        return mTid;
    }

    public void setTid(long tid) {
        mTid = tid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The getClass test means an instance of a subclass never equals a base-class instance,
        // even with the same field values.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ChatImageViewerRequestInfo that = (ChatImageViewerRequestInfo) o;
        // Example: two requests with file 5, session 7 and the same direction, account and merged
        // sequence, but tids 1 and 2, are equal.
        return mDirection == that.mDirection &&
                mFileId == that.mFileId &&
                mAccount == that.mAccount &&
                mSessionId == that.mSessionId &&
                mMergedChatMsgSeq == that.mMergedChatMsgSeq;
    }

    /**
     * All five values are boxed and hashed on each call.
     */
    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal objects always give the same hash.
        return Objects.hash(mDirection, mFileId, mAccount, mSessionId, mMergedChatMsgSeq);
    }

    @Override
    public String toString() {
        return "ChatImageViewerRequestInfo{" +
                "mDirection=" + mDirection +
                ", mFileId=" + mFileId +
                ", mTid=" + mTid +
                ", mAccount=" + mAccount +
                ", mSessionId=" + mSessionId +
                ", mMergedChatMsgSeq=" + mMergedChatMsgSeq +
                '}';
    }

    /**
     * Copies all six fields, tid included, into a new Builder, so a changed copy can be built
     * without touching this instance.
     */
    public Builder builder() {
        return new Builder()
                .direction(this.getDirection())
                .fileId(this.getFileId())
                .tid(this.getTid())
                .account(this.getAccount())
                .sessionId(this.getSessionId())
                .mergedChatMsgSeq(this.getMergedChatMsgSeq());
    }

    public static final class Builder {
        private int mDirection;
        private long mFileId;
        private long mTid;
        private int mAccount;
        private long mSessionId;
        private long mMergedChatMsgSeq;

        /**
         * Private, so Builders come only from newBuilder or builder(); all fields start at 0.
         */
        private Builder() {

        }

        public Builder direction(int val) {
            mDirection = val;
            return this;
        }

        public Builder fileId(long val) {
            mFileId = val;
            return this;
        }

        public Builder tid(long val) {
            mTid = val;
            return this;
        }

        public Builder account(int val) {
            mAccount = val;
            return this;
        }

        public Builder sessionId(long val) {
            mSessionId = val;
            return this;
        }

        public Builder mergedChatMsgSeq(long val) {
            mMergedChatMsgSeq = val;
            return this;
        }

        public ChatImageViewerRequestInfo build() {
            return new ChatImageViewerRequestInfo(this);
        }
    }
}
