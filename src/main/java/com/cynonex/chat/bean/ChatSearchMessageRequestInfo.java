/*
 * Describes one search page request: a tid, whether it is the first page and a direction value.
 * Requests are made through the Builder, which gives tid the current time in milliseconds when
 * tid() is never called, and builder() copies a request back into a Builder. Equality and hashing
 * use only tid, so two requests with the same tid but a different page flag or direction count as
 * equal in comparisons and hash-based collections.
 */
package com.cynonex.chat.bean;

import java.util.Objects;

public class ChatSearchMessageRequestInfo {

    private long mTid;
    private boolean mFirstPage;
    private int mDirection;

    private ChatSearchMessageRequestInfo(Builder builder) {
        setTid(builder.mTid);
        setFirstPage(builder.mFirstPage);
        setDirection(builder.mDirection);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public long getTid() {
        return mTid;
    }

    public void setTid(long tid) {
        mTid = tid;
    }

    public boolean isFirstPage() {
        return mFirstPage;
    }

    public void setFirstPage(boolean firstPage) {
        mFirstPage = firstPage;
    }

    public int getDirection() {
        return mDirection;
    }

    public void setDirection(int direction) {
        mDirection = direction;
    }

    @Override
    public String toString() {
        return "ChatSearchMessageRequestInfo{" +
                "mTid=" + mTid +
                ", mFirstPage=" + mFirstPage +
                ", mDirection=" + mDirection +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ChatSearchMessageRequestInfo that = (ChatSearchMessageRequestInfo) o;
        // Only tid decides equality; the first-page flag and the direction are ignored.
        return mTid == that.mTid;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mTid);
    }

    /**
     * The copy keeps tid, so a request rebuilt from it still equals the original.
     */
    public Builder builder() {
        final ChatSearchMessageRequestInfo.Builder builder = new ChatSearchMessageRequestInfo.Builder();
        builder.mTid = this.getTid();
        builder.mFirstPage = this.isFirstPage();
        builder.mDirection = this.getDirection();
        return builder;
    }

    public static final class Builder {
        /**
         * The default is taken when the Builder is created, so two Builders made in the same
         * millisecond get the same tid and their requests compare equal.
         */
        private long mTid = System.currentTimeMillis();
        private boolean mFirstPage;
        private int mDirection;

        private Builder() {
        }

        public Builder tid(long tid) {
            this.mTid = tid;
            return this;
        }

        public Builder firstPage(boolean firstPage) {
            this.mFirstPage = firstPage;
            return this;
        }

        public Builder direction(int direction) {
            this.mDirection = direction;
            return this;
        }

        public ChatSearchMessageRequestInfo build() {
            return new ChatSearchMessageRequestInfo(this);
        }
    }
}
