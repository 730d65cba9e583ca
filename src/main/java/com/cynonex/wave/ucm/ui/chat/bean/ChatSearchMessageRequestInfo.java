/*
 * Describes one search-message request: a tid, a first-page flag and an int direction, all filled
 * through `Builder`. The builder's tid defaults to the current time in milliseconds. Equality and
 * hashing use only the tid, so two requests that differ only in page or direction are treated as
 * equal.
 */
package com.cynonex.wave.ucm.ui.chat.bean;

import java.util.Objects;

public class ChatSearchMessageRequestInfo {
    /**
     * The tid is the only field that decides equality.
     */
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
        // `mFirstPage` and `mDirection` are ignored here, which matches `hashCode`.
        return mTid == that.mTid;
    }

    @Override
    public int hashCode() {
        // Hashes the tid alone, consistent with `equals`.
        return Objects.hash(mTid);
    }

    /**
     * The old tid is copied over the builder's timestamp default, so a request built from this
     * without calling `tid()` keeps the same tid and stays equal to this one.
     */
    public Builder builder() {
        Builder builder = new Builder();

        builder.mTid = getTid();
        builder.mFirstPage = isFirstPage();
        builder.mDirection = getDirection();

        return builder;
    }

    public static final class Builder {
        /**
         * The default is taken when the builder is created, not when `build()` runs. Two builders
         * created in the same millisecond get the same tid and so build equal requests.
         */
        private long mTid = System.currentTimeMillis();
        private boolean mFirstPage;
        private int mDirection;

        private Builder() {
        }

        public Builder tid(long tid) {
            mTid = tid;
            return this;
        }

        public Builder firstPage(boolean firstPage) {
            mFirstPage = firstPage;
            return this;
        }

        public Builder direction(int direction) {
            mDirection = direction;
            return this;
        }

        public ChatSearchMessageRequestInfo build() {
            return new ChatSearchMessageRequestInfo(this);
        }
    }
}
