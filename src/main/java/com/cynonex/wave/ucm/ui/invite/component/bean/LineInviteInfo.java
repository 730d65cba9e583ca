/*
 * Describes one call line offered as an invite target: its id, caller name and number, connecting
 * timestamp, a live-chat flag, and an optional matched account or contact. Instances come from the
 * Builder, from the id-only constructor, or from builder(), which copies the current fields into a
 * fresh Builder so a modified copy can be built. Identity rests on the line id alone, so equals,
 * hashCode and getUniqueId ignore every other field.
 */
package com.cynonex.wave.ucm.ui.invite.component.bean;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;

import java.util.Objects;

public class LineInviteInfo {
    private int              mLineId;
    private String           mCallerName;
    private String           mCallerNumber;
    private long             mConnectingTimestamp;

    private UCMContactAccount mAccount;
    private UCMContactInfo    mContact;

    private boolean mIsLiveChat;

    /**
     * Routes the builder values through the setters; any field the builder never set keeps its
     * Java default, such as line id 0 and null names.
     */
    private LineInviteInfo(Builder builder) {
        setLineId(builder.mLineId);
        setCallerName(builder.mCallerName);
        setCallerNumber(builder.mCallerNumber);
        setConnectingTimestamp(builder.mConnectingTimestamp);
        setLiveChat(builder.mIsLiveChat);
        setAccount(builder.mAccount);
        setContact(builder.mContact);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getUniqueId() {
        return "lineId_" + mLineId;
    }

    public int getLineId() {
        return mLineId;
    }

    public void setLineId(int lineId) {
        mLineId = lineId;
    }

    public String getCallerName() {
        return mCallerName;
    }

    public void setCallerName(String callerName) {
        mCallerName = callerName;
    }

    public String getCallerNumber() {
        return mCallerNumber;
    }

    public void setCallerNumber(String callerNumber) {
        mCallerNumber = callerNumber;
    }

    /**
     * Sets only the id; names, account and contact stay null, the timestamp stays 0 and live chat
     * stays false.
     */
    public LineInviteInfo(int lineId) {
        mLineId = lineId;
    }

    public long getConnectingTimestamp() {
        return mConnectingTimestamp;
    }

    public void setConnectingTimestamp(long connectingTimestamp) {
        mConnectingTimestamp = connectingTimestamp;
    }

    public UCMContactAccount getAccount() {
        return mAccount;
    }

    public void setAccount(UCMContactAccount account) {
        mAccount = account;
    }

    public UCMContactInfo getContact() {
        return mContact;
    }

    public void setContact(UCMContactInfo contact) {
        mContact = contact;
    }

    public boolean isLiveChat() {
        return mIsLiveChat;
    }

    public void setLiveChat(boolean isLiveChat) {
        this.mIsLiveChat = isLiveChat;
    }

    /**
     * Copies every field into a new Builder so a caller can change some of them and build a new
     * instance; the account and contact references are shared with this object, not cloned.
     */
    public Builder builder() {
        Builder builder = new Builder();
        builder.mLineId = getLineId();
        builder.mCallerName = getCallerName();
        builder.mCallerNumber = getCallerNumber();
        builder.mConnectingTimestamp = getConnectingTimestamp() ;
        builder.mIsLiveChat = isLiveChat();
        builder.mAccount = getAccount();
        builder.mContact = getContact();
        return builder;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass, so a subclass instance never equals a LineInviteInfo. Only the line id is
        // compared, so two snapshots of one line with different caller data are equal.
        if (o == null || getClass() != o.getClass()) return false;

        LineInviteInfo that = (LineInviteInfo) o;
        return mLineId == that.mLineId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mLineId);
    }

    public static final class Builder {
        private int              mLineId;
        private String           mCallerName;
        private String           mCallerNumber;
        private long             mConnectingTimestamp;
        private boolean          mIsLiveChat;
        private UCMContactAccount mAccount;
        private UCMContactInfo    mContact;

        /**
         * Private, so a Builder is obtained only through newBuilder or builder().
         */
        private Builder() {
        }

        public Builder lineId(int val) {
            mLineId = val;
            return this;
        }

        public Builder callerName(String val) {
            mCallerName = val;
            return this;
        }

        public Builder callerNumber(String val) {
            mCallerNumber = val;
            return this;
        }

        public Builder connectingTimestamp(long val) {
            mConnectingTimestamp = val;
            return this;
        }

        public Builder isLiveChat(boolean val) {
            mIsLiveChat = val;
            return this;
        }

        public Builder account(UCMContactAccount val) {
            mAccount = val;
            return this;
        }

        public Builder contact(UCMContactInfo val) {
            mContact = val;
            return this;
        }

        /**
         * Performs no validation; any unset value passes through as its default.
         */
        public LineInviteInfo build() {
            return new LineInviteInfo(this);
        }
    }
}
