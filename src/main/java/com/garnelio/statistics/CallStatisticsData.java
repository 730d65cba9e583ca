/*
 * Tracks which statistics events have already been reported for one call on one line, so that each
 * counter is sent at most once per call. Instances come from the nested Builder. A fresh Builder
 * marks the camera as not yet opened and every counter as not yet added. resetState puts an
 * existing instance back to those same values in place, so the object held for a line can be
 * reused for its next call.
 */
package com.garnelio.statistics;

public class CallStatisticsData {

    private boolean mFirstOpenCamera;
    private boolean mAddedP2pCount;
    private boolean mAddedLiveChatCallCount;
    private boolean mAddedMeetingCount;
    private boolean mQueryContact;

    /**
     * Reachable only through Builder.build; copies each builder field through its setter.
     */
    private CallStatisticsData(Builder builder) {
        setFirstOpenCamera(builder.mFirstOpenCamera);
        setAddedP2pCount(builder.mAddedP2pCount);
        setAddedLiveChatCallCount(builder.mAddedLiveChatCallCount);
        setAddedMeetingCount(builder.mAddedMeetingCount);
        setQueryContact(builder.mQueryContact);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public boolean isFirstOpenCamera() {
        return mFirstOpenCamera;
    }

    public void setFirstOpenCamera(boolean firstOpenCamera) {
        mFirstOpenCamera = firstOpenCamera;
    }

    public boolean isAddedP2pCount() {
        return mAddedP2pCount;
    }

    public void setAddedP2pCount(boolean addedP2pCount) {
        mAddedP2pCount = addedP2pCount;
    }

    public boolean isAddedLiveChatCallCount() {
        return mAddedLiveChatCallCount;
    }

    public void setAddedLiveChatCallCount(boolean addedLiveChatCallCount) {
        mAddedLiveChatCallCount = addedLiveChatCallCount;
    }

    public boolean isAddedMeetingCount() {
        return mAddedMeetingCount;
    }

    public void setAddedMeetingCount(boolean addedMeetingCount) {
        mAddedMeetingCount = addedMeetingCount;
    }

    public boolean isQueryContact() {
        return mQueryContact;
    }

    public void setQueryContact(boolean queryContact) {
        mQueryContact = queryContact;
    }

    /**
     * Restores the defaults of a new Builder (camera true, every other flag false) without
     * replacing the object, so holders of this reference see the reset.
     */
    public void resetState() {
        mFirstOpenCamera = true;
        mAddedP2pCount = false;
        mAddedLiveChatCallCount = false;
        mAddedMeetingCount = false;
        mQueryContact = false;
    }

    /**
     * Returns a new Builder preloaded with this instance's current flags; because the fields are
     * booleans, building from it gives an independent object whose later changes do not affect
     * this one.
     */
    public Builder builder() {
        return newBuilder()
                .firstOpenCamera(isFirstOpenCamera())
                .addedP2pCount(isAddedP2pCount())
                .addedLiveChatCallCount(isAddedLiveChatCallCount())
                .addedMeetingCount(isAddedMeetingCount())
                .queryContact(isQueryContact());
    }

    public static final class Builder {
        /**
         * Starts true so the first camera open of a call is counted; the other flags start false,
         * meaning nothing has been reported yet.
         */
        private boolean mFirstOpenCamera = true;
        private boolean mAddedP2pCount;
        private boolean mAddedLiveChatCallCount;
        private boolean mAddedMeetingCount;
        private boolean mQueryContact;

        private Builder() {
        }

        public Builder firstOpenCamera(boolean firstOpenCamera) {
            mFirstOpenCamera = firstOpenCamera;
            return this;
        }

        public Builder addedP2pCount(boolean addedP2pCount) {
            mAddedP2pCount = addedP2pCount;
            return this;
        }

        public Builder addedLiveChatCallCount(boolean addedLiveChatCallCount) {
            mAddedLiveChatCallCount = addedLiveChatCallCount;
            return this;
        }

        public Builder addedMeetingCount(boolean addedMeetingCount) {
            mAddedMeetingCount = addedMeetingCount;
            return this;
        }

        public Builder queryContact(boolean queryContact) {
            mQueryContact = queryContact;
            return this;
        }

        public CallStatisticsData build() {
            return new CallStatisticsData(this);
        }
    }
}
