/*
 * Holds the voice mail counts of one account: all messages and urgent messages, each split into
 * unread and total. Instances come from the public constructor or from newBuilder(), and builder()
 * copies the current counts back into a Builder for edited copies. Every count is a plain int with
 * no range check, and any value not given to the Builder stays 0. Within this document only the
 * unread count is read, by the listener manager when it forwards unread updates.
 */
package com.cynonex.wave.ucm.ui.call.voicemail;

/**
 * voice mail counts of an account
 */
public class VoiceMailNumModel {
    // the id of account that belongs
    private int mAccountId;
    // unread notify in all voice mail
    private int mUnread;
    // total notify in all voice mail
    private int mTotal;
    // unread notify in urgent voice mail
    private int mUnreadUrgent;
    // total notify in urgent voice mail
    private int mTotalUrgent;

    public VoiceMailNumModel(int accountId, int unread, int total, int unreadUrgent, int totalUrgent) {
        mAccountId = accountId;
        mUnread = unread;
        mTotal = total;
        mUnreadUrgent = unreadUrgent;
        mTotalUrgent = totalUrgent;
    }

    /**
     * Copies every Builder value through the setters, so the result keeps no link to the Builder.
     */
    private VoiceMailNumModel(Builder builder) {
        setAccountId(builder.mAccountId);
        setUnread(builder.mUnread);
        setTotal(builder.mTotal);
        setUnreadUrgent(builder.mUnreadUrgent);
        setTotalUrgent(builder.mTotalUrgent);
    }


    public static Builder newBuilder() {
        return new Builder();
    }


    public int getAccountId() {
        return mAccountId;
    }

    public void setAccountId(int accountId) {
        this.mAccountId = accountId;
    }

    public int getUnread() {
        return mUnread;
    }

    public void setUnread(int unread) {
        this.mUnread = unread;
    }

    public int getTotal() {
        return mTotal;
    }

    public void setTotal(int total) {
        this.mTotal = total;
    }

    public int getUnreadUrgent() {
        return mUnreadUrgent;
    }

    public void setUnreadUrgent(int unreadUrgent) {
        this.mUnreadUrgent = unreadUrgent;
    }

    public int getTotalUrgent() {
        return mTotalUrgent;
    }

    public void setTotalUrgent(int totalUrgent) {
        this.mTotalUrgent = totalUrgent;
    }

    /**
     * Seeds a new Builder with all five counts; changing and building it leaves this instance
     * untouched.
     */
    public Builder builder() {
        Builder builder = new Builder();
        builder.mAccountId = getAccountId();
        builder.mUnread = getUnread();
        builder.mTotal = getTotal();
        builder.mUnreadUrgent = getUnreadUrgent();
        builder.mTotalUrgent = getTotalUrgent();
        return builder;
    }

    /**
     * Unset fields stay at the int default 0, so a Builder given only unread produces total,
     * unreadUrgent and totalUrgent of 0.
     */
    public static final class Builder {
        private int mAccountId;
        private int mUnread;
        private int mTotal;
        private int mUnreadUrgent;
        private int mTotalUrgent;

        private Builder() {
        }

        public Builder accountId(int val) {
            mAccountId = val;
            return this;
        }

        public Builder unread(int val) {
            mUnread = val;
            return this;
        }

        public Builder total(int val) {
            mTotal = val;
            return this;
        }

        public Builder unreadUrgent(int val) {
            mUnreadUrgent = val;
            return this;
        }

        public Builder totalUrgent(int val) {
            mTotalUrgent = val;
            return this;
        }

        public VoiceMailNumModel build() {
            return new VoiceMailNumModel(this);
        }
    }
}
